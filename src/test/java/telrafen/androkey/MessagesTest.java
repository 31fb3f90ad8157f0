/*
 * Tests server messages and how the app ends. A newer version and an announcement appear as
 * toasts, and a tap opens a link. Leaving a table offers sharing on one launch count and support
 * on a higher one. A quit chosen by the user ends without the connection-lost toast, while a
 * server shutdown after a relaunch shows it.
 */
package telrafen.androkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends Client {
    @Test
    public void newsVersionAndAnnouncementInTheme0() {
        server.latest = "9.5";
        server.announcement = "Bu surum eski, guncelleyin";
        lobby(0, "ayse");
        until(() -> ShadowToast.showedToast("9.5 " + app.getString(R.string.new_version))
                && ShadowToast.showedToast("Bu surum eski, guncelleyin"));
        // The tap at (110, 950) starts a view intent with the link.
        tap(110, 950);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://okey.example/turnuva", link.getDataString());
        // Here a server stop finishes the app without showing the connection-lost toast.
        server.stop();
        until(() -> app.isFinishing());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connection_lost)));
    }

    @Test
    public void shareThenSupportAfterATableInTheme1() {
        // A stored count of 2 becomes 3 in onCreate, and at that count leaving the first table
        // offers sharing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("loginTime", 2).commit();
        // With empty news, the tap below starts no activity.
        server.news = "";
        lobby(1, "ayse");
        assertFalse(ShadowToast.showedToast("1.0 " + app.getString(R.string.new_version)));
        tapArt(690, 30);
        assertNull(shadowOf(app).getNextStartedActivity());
        for(int i = 0; i < 2; i ++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tapArt(200, 100);
            until(() -> gm.started);
            // Menu item 0 leaves the table, which returns tableId to 0, and then a new dialog
            // opens.
            menu(0);
            until(() -> gm.tableId == 0);
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            // answer(null) presses yes on the confirm dialog.
            answer(null);
            Intent sent = shadowOf(app).getNextStartedActivity();
            if(i == 0)
                assertTrue(((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                        .endsWith(app.getString(R.string.market_link)));
            else
                assertEquals(app.getString(R.string.market_link), sent.getDataString());
            // With loginTime at 30 the second pass offers support, and yes opens the market link
            // directly.
            gm.loginTime = 30;
        }
    }

    @Test
    public void quitClosesQuietlyButALostConnectionIsToldInTheme0() {
        lobby(0, "ayse");
        // The latest dialog is the name dialog from login, so back must bring a different one.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        app.onBackPressed();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != name);
        answer(null);
        assertTrue(app.isFinishing());
        until(() -> {
            synchronized(server) {
                // Waits until the server lists no one online, which shows the close reached it.
                return server.online.isEmpty();
            }
        });
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connection_lost)));
        controller.pause().stop().destroy();
        // The relaunch logs in by device id. A server stop then finishes the app and shows the
        // connection-lost toast.
        launch(0);
        until(() -> gm.playerCreated);
        server.stop();
        until(() -> app.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.connection_lost)));
    }
}
