/*
 * Checks table chat end to end with a bot seated next to the player. In theme 0 it covers sending,
 * the lock on chat, masking of a rude word and toggling the history. In theme 1 it covers opening
 * the history, silencing a player and filing a complaint.
 */
package telrafen.androkey;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends Client {
    Bot sitWithBot(int theme) {
        lobby(theme, "ayse");
        // Taps the spot that sits the player at a table: (540, 520) in theme 0's art and (200,
        // 100) in theme 1's 800x480 art.
        tapArt(theme == 0 ? 540 : 200, theme == 0 ? 520 : 100);
        until(() -> gm.started);
        Bot bot = new Bot("mehmet", port);
        until(() -> bot.heard("loggedIn"));
        bot.call("sitNextTo", "ayse");
        // The bot asks to sit beside the player and then appears in seat 2 of gm.names.
        until(() -> "mehmet".equals(gm.names[2]));
        return bot;
    }

    void send(String text) {
        app.chat.setText(text);
        app.chat.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A condition that is already true still idles the main looper once, so the send's effects
        // run before the caller asserts.
        until(() -> true);
    }

    String history() {
        return app.history.getText().toString();
    }

    @Test
    public void tableChatInTheme0() {
        Bot bot = sitWithBot(0);
        assertEquals(View.VISIBLE, app.chat.getVisibility());
        // With the view locked, sending shows the chatreq toast instead of sending.
        app.gv.unlocked = false;
        send("selam");
        assertEquals(app.getString(R.string.chatreq), toast());
        app.gv.unlocked = true;
        send("selam");
        until(() -> bot.heard("chat selam"));
        assertEquals("", app.chat.getText().toString());
        assertTrue(app.prefs.getBoolean("firstMessageSent", false));
        bot.call("tableChat", "hadi pezevenk oyna");
        // The history starts with a newline and each line reads "name: text". The bot's rude word
        // arrives as ***.
        until(() -> history().equals("\nayse: selam\nmehmet: hadi *** oyna"));
        assertEquals("mehmet: hadi *** oyna", toast());
        // (1700, 1030) toggles the history in screen pixels and (1790, 200) closes it. Two toggles
        // in a row leave it hidden.
        tap(1700, 1030);
        assertEquals(View.VISIBLE, app.history.getVisibility());
        bot.call("tableChat", "tamam");
        until(() -> history().endsWith("\nmehmet: tamam"));
        // The toast still shows the earlier line, so a message that arrives while the history is
        // open shows no new toast.
        assertEquals("mehmet: hadi *** oyna", toast());
        tap(1790, 200);
        assertEquals(View.GONE, app.history.getVisibility());
        tap(1700, 1030);
        tap(1700, 1030);
        assertEquals(View.GONE, app.history.getVisibility());
    }

    @Test
    public void historySilenceAndComplaintInTheme1() {
        Bot bot = sitWithBot(1);
        bot.call("tableChat", "selam");
        until(() -> history().equals("\nmehmet: selam"));
        tapArt(245, 155);
        assertEquals(View.VISIBLE, app.history.getVisibility());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tapArt(111, 96);
        // The tap at (111, 96) must open no dialog, while (684, 96) opens the complaint dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        tapArt(684, 96);
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        answer("kufur etti");
        // Seat 2 is the bot. Its silence flag becomes 1, the server records the complaint, and a
        // toast reports that the chat was closed.
        until(() -> gm.silenceList[2] == 1);
        until(() -> {
            synchronized(server) {
                return server.complaints.contains("ayse -> mehmet: kufur etti");
            }
        });
        until(() -> "ayse, mehmet sohbetini kapattı.".equals(toast()));
    }
}
