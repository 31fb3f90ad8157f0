package telrafen.androkey;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TableTest extends Client {
    Bot bot(String name) {
        Bot b = new Bot(name, port);
        // The bot waits for its login, so it counts as online before the player looks for it.
        until(() -> b.heard("loggedIn"));
        return b;
    }

    boolean dealt() {
        return gm.started && gm.hand.size() >= 14;
    }

    boolean seated(String name) {
        return gm.names != null && Arrays.asList(gm.names).contains(name);
    }

    @Test
    public void playNowSitNextToGoToRoomAndNewGame() {
        Bot bot = bot("mehmet");
        lobby(1, "ayse");
        tapArt(200, 100);
        until(this::dealt);
        int first = gm.tableId;
        // Normal table ids start at 1, fast ones at 10000001 and private ones at 20000001.
        assertTrue(first > 0 && first < 10000000 && gm.hand.size() <= 15);
        bot.call("sitNextTo", "ayse");
        // mehmet takes a computer's seat at the player's normal table.
        until(() -> ("mehmet " + app.getString(R.string.player_entered)).equals(toast()) && bot.tableId == first);
        assertTrue(seated("mehmet"));
        tapArt(735, 460);
        tapArt(100, 100);
        // Back in the room the hand is cleared. The table stays, since mehmet is still at it.
        until(() -> gm.tableId == 0);
        assertFalse(gm.started);
        assertTrue(gm.hand.isEmpty());
        // His table still has computer seats, so his row shows it as open.
        until(() -> gm.playersData.get("mehmet").status == GameView2.IN_GAME_AVL);
        tapArt(200, 200);
        until(this::dealt);
        assertEquals(first, gm.tableId);
        assertEquals("ayse", gm.names[gm.me]);
        tapArt(735, 460);
        tapArt(500, 310);
        // A new game never picks the table just left, so the player ends up at another table
        // without mehmet.
        until(() -> gm.tableId != first && gm.tableId != 0 && dealt());
        assertFalse(seated("mehmet"));
    }

    @Test
    public void fastTableWaitsUntilEarlyStart() {
        Bot bot = bot("mehmet");
        lobby(0, "ayse");
        tap(540, 900);
        assertEquals(app.getString(R.string.fasttable_desc), dialog());
        answer(null);
        until(() -> gm.tableId >= 10000000 && gm.turnTime == 16000);
        // A fast table starts only when full or on an early start.
        assertFalse(gm.started);
        bot.call("sitNextToFast", "ayse");
        until(() -> seated("mehmet"));
        assertFalse(gm.started);
        tap(960, 870);
        until(this::dealt);
        assertEquals(bot.tableId, gm.tableId);
        // The early start fills the empty seats with computers. Seat 0 is unused, so its name is
        // empty.
        assertEquals(Arrays.asList("", "ayse", "mehmet", "Bilgisayar", "Bilgisayar"), Arrays.asList(gm.names));
    }

    @Test
    public void rowOfPlayerAtFastOrPrivateTable() {
        Bot mehmet = bot("mehmet"), zeynep = bot("zeynep");
        mehmet.call("sitFast");
        zeynep.call("openPrivateTable");
        lobby(0, "ayse");
        until(() -> gm.playersData.get("mehmet").status == GameView3.IN_FASTGAME_AVL
                && gm.playersData.get("zeynep").status == GameView3.IN_PRIVATEGAME_AVL);
        tap(1200, 370);
        until(() -> zeynep.heard("request from ayse"));
        // A private table's owner only gets a request, and the player stays in the room.
        assertEquals(app.getString(R.string.sitnexttoprivatedesc), toast());
        assertEquals(0, gm.tableId);
        tap(1200, 260);
        assertTrue(dialog().startsWith("mehmet"));
        answer(null);
        until(() -> gm.tableId == mehmet.tableId && seated("mehmet"));
    }

    @Test
    public void ownerOpensPrivateTableAndInvites() {
        Bot bot = bot("mehmet");
        lobby(1, "ayse");
        tapArt(200, 150);
        assertEquals(app.getString(R.string.privatetable_desc), dialog());
        answer(null);
        // The owner's privateTableId is the id of the table itself.
        until(() -> gm.tableId >= 20000000 && gm.privateTableId == gm.tableId);
        assertFalse(gm.started);
        tapArt(565, 137);
        dialog();
        answer("mehmet");
        until(() -> bot.heard("invited by ayse"));
        bot.call("acceptInvitation", "ayse");
        until(() -> seated("mehmet") && bot.tableId == gm.tableId);
    }

    @Test
    public void invitedPlayerAccepts() {
        Bot bot = bot("mehmet");
        lobby(0, "ayse");
        bot.call("openPrivateTable");
        until(() -> bot.tableId != 0);
        bot.call("callToPrivate", "ayse");
        assertTrue(dialog().startsWith("mehmet"));
        answer(null);
        until(() -> gm.tableId == bot.tableId && bot.heard("entered ayse"));
        // A guest's privateTableId differs from the table's id; only the owner's matches.
        assertNotEquals(gm.tableId, gm.privateTableId);
    }

    @Test
    public void ownerAcceptsOrRejectsJoinRequests() {
        Bot mehmet = bot("mehmet"), zeynep = bot("zeynep");
        lobby(0, "ayse");
        tap(540, 740);
        dialog();
        answer(null);
        until(() -> gm.tableId != 0 && gm.privateTableId == gm.tableId);
        mehmet.call("sitNextToPrivate", "ayse");
        assertTrue(dialog().startsWith("mehmet"));
        answer(null);
        until(() -> mehmet.tableId == gm.tableId && seated("mehmet"));
        zeynep.call("sitNextToPrivate", "ayse");
        assertTrue(dialog().startsWith("zeynep"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> zeynep.heard("message ayse masaya kabul etmedi"));
        // A refusal only sends zeynep a message, so she stays at no table.
        assertEquals(0, zeynep.tableId);
        assertFalse(seated("zeynep"));
    }
}
