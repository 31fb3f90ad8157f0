package telrafen.androkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends Client {
    AlertDialog shown() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String said() {
        return shadowOf(shown()).getMessage().toString();
    }

    @Test
    public void menuAtTheTableInTheme0() {
        lobby(0, "ayse");
        tap(540, 520);
        until(() -> gm.started);
        // Items 10 and 11 turn sound and chat off.
        menu(10);
        assertEquals(0, gm.sound);
        menu(11);
        assertEquals(0, gm.chat);
        app.chat.setText("selam");
        // With chat off, sending only brings up the open_chat toast.
        app.chat.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> app.getString(R.string.open_chat).equals(toast()));
        int first = gm.tableId;
        // Item 9 moves to another started table. Item 0 goes back to the room, which hides chat
        // and closes the menu.
        menu(9);
        until(() -> gm.tableId != first && gm.tableId != 0 && gm.started);
        menu(0);
        until(() -> gm.tableId == 0);
        assertEquals(View.INVISIBLE, app.chat.getVisibility());
        assertFalse(app.gv.menuOn);
    }

    @Test
    public void themeSelectorIsUsedAtTheNextStart() {
        lobby(1, "ayse");
        menu(13);
        View sel = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(sel instanceof GVSelector);
        long t = SystemClock.uptimeMillis();
        // This touch picks the theme that starts GameView3 next time, and the activity then
        // finishes.
        sel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        until(() -> app.isFinishing());
        assertEquals(app.getString(R.string.themeselected), toast());
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Androkey.class).setup();
        assertTrue(controller.get().gv instanceof GameView3);
    }

    @Test
    public void friendIsAnnouncedWithACustomToastInTheme0() {
        lobby(0, "ayse");
        menu(12);
        assertEquals(app.getString(R.string.ntfmenu), shadowOf(shown()).getTitle());
        answer("mehmet");
        // An entry whose time has already passed does not announce its player.
        app.ntfList.put("ali", System.currentTimeMillis() - 1);
        new Bot("ali", port);
        until(() -> gm.playersData.containsKey("ali"));
        new Bot("mehmet", port);
        until(() -> gm.playersData.containsKey("mehmet") && custom().size() > 0);
        // Only the entry that is still in time gets the custom toast.
        assertEquals(List.of("mehmet " + app.getString(R.string.player_entered)), custom());
    }

    List<String> custom() {
        return shadowOf(app.getApplication()).getShownToasts().stream().map(Toast::getView)
                .filter(v -> v != null && v.findViewById(R.id.txtvw) != null)
                .map(v -> ((TextView) v.findViewById(R.id.txtvw)).getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void spendingCreditsInTheme1() {
        Bot bot = new Bot("mehmet", port);
        lobby(1, "ayse");
        synchronized(server) {
            // A score of 9 so that lowering it by 4 leaves 5.
            server.account("ayse").score = 9;
        }
        menu(4);
        answer(null);
        // Removing the ad hides adMobView and leaves 80 credits.
        until(() -> app.adMobView.getVisibility() == View.GONE && gm.credit == 80);
        menu(3);
        LinearLayout fields = (LinearLayout) shadowOf(shown()).getView();
        ((EditText) fields.getChildAt(0)).setText("mehmet");
        ((EditText) fields.getChildAt(1)).setText("70");
        answer(null);
        // 80 - 70 = 10 credits are left, and the recipient ends with 170.
        until(() -> gm.credit == 10);
        synchronized(server) {
            assertEquals(170, server.account("mehmet").credits);
        }
        menu(6);
        answer("4");
        until(() -> gm.myscore == 5);
        menu(5);
        // Item 5 asks to buy credits. Billing fails here, so the flow ends with purchase_failed.
        assertEquals(app.getString(R.string.buy_credits), said());
        answer(null);
        until(() -> app.getString(R.string.purchase_failed).equals(toast()));
    }

    @Test
    public void buyingAndRenamingInTheme0() {
        new Bot("mehmet", port);
        lobby(0, "ayse");
        // This tap starts a purchase that fails.
        tap(100, 490);
        until(() -> app.getString(R.string.purchase_failed).equals(toast()));
        menu(7);
        // paid makes the next purchase flow succeed. The message that follows ends with 1100.
        app.mHelper.paid = true;
        answer(null);
        until(() -> said().endsWith(" 1100"));
        // The waiting purchase has been cleared once the server answered.
        assertNull(gm.waitingPurchase);
        menu(7);
        // This name differs from a taken one only in case and is still refused.
        answer("Mehmet");
        String taken = app.getString(R.string.name_taken);
        until(() -> said().startsWith(taken));
        shown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        menu(5);
        AlertDialog ask = shown();
        answer("Mehmet");
        until(() -> shown() != ask && said().startsWith(taken));
        answer("Zeynep");
        // A free name finishes the activity, and the server stores the name in lower case.
        until(() -> app.isFinishing());
        synchronized(server) {
            assertEquals("zeynep", server.account("zeynep").name);
            assertEquals(1085, server.account("zeynep").credits);
        }
    }
}
