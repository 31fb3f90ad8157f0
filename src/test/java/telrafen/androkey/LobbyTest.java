/*
 * Covers the lobby. A device that already has an account logs in with no name dialog and moves
 * from splash to lobby. Empty and taken names are asked again until a free one is given. The lobby
 * list follows another player's arrival, table status, score and departure.
 */
package telrafen.androkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LobbyTest extends Client {
    @Test
    public void knownDeviceLogsInStraightToSplashThenLobby() {
        login(0, "ayse");
        controller.pause().stop().destroy();
        // Clearing the recorded dialogs makes the null check below see only dialogs from the
        // relaunch.
        ShadowAlertDialog.reset();
        launch(0);
        until(() -> gm.playerCreated);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("ayse", gm.username);
        // No bot was made in this test, so this client is the only one online.
        assertEquals(1, gm.online);
        GameView3 gv = (GameView3) app.gv;
        assertTrue(gv.initScr);
        until(() -> !gv.initScr);
        assertTrue(gv.inputActive);
    }

    @Test
    public void emptyOrTakenNameIsAskedAgain() {
        // The bot takes its name first, so the same name is taken when the app offers it.
        Bot bot = new Bot("mehmet", port);
        launch(1);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        answer("");
        // An empty name brings a new dialog rather than the same one.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        answer("mehmet");
        until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("mehmet"));
        answer("zeynep");
        until(() -> gm.playerCreated);
        assertEquals("zeynep", gm.username);
        assertTrue(gm.playersData.containsKey("mehmet"));
    }

    @Test
    public void lobbyFollowsOtherPlayers() {
        login(0, "ayse");
        GameView3 gv = (GameView3) app.gv;
        gv.initTime = 0;
        until(() -> gv.inputActive);
        Bot bot = new Bot("mehmet", port);
        until(() -> gm.playersData.containsKey("mehmet"));
        // The player data already holds the bot, but the lobby list shows it only after the tap at
        // (750, 850).
        assertFalse(Arrays.asList(gv.nameList).contains("mehmet"));
        tap(750, 850);
        assertTrue(Arrays.asList(gv.nameList).contains("mehmet"));
        tap(1800, 600);
        // A tap at y = 600 moves the cursor to 600 minus sch and scStart, with a delta of 0.
        assertEquals(600 - gv.sch - gv.scStart, gv.cursor, 0);
        bot.call("sit");
        until(() -> gm.playersData.get("mehmet").status == GameView3.IN_GAME_AVL);
        // A score changed on the server shows only after the scores are asked for again. The bot's
        // label then reads its name followed by [7].
        server.account("mehmet").score = 7;
        app.gm.getServerConnection().invokeMethod("OkeyManager_getPlayerScores", new Object[0]);
        until(() -> gm.playersData.get("mehmet").points == 7);
        assertEquals("mehmet[7]", gm.playersData.get("mehmet").viewStr);
        // Closing the bot's connection removes it from the player data.
        bot.getServerConnection().close();
        until(() -> !gm.playersData.containsKey("mehmet"));
    }
}
