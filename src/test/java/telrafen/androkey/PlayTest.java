/*
 * Plays hands end to end against the in-process OkeyServer. sit fixes the server's Random so the
 * deal, the indicator and the first turn repeat. Each test then drags or taps at screen points and
 * polls with until for the client state to catch up. Theme 0 is driven with tap and drag, and
 * theme 1 with tapArt and drag2, at different coordinates. Tests also change server fields such as
 * delay, turnTime, deck and scores to force timeouts, run-outs and game ends.
 */
package telrafen.androkey;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import okeyserver.OkeyServer;
import org.junit.Test;

public class PlayTest extends Client {
    // seed 12345: seat 2 starts, so seats 2-4 play first; seed 4242: the player starts with 15 tiles
    void sit(int theme, long seed) {
        // Set before lobby because the deal and the first turn (1 + random.nextInt(4)) are drawn
        // as soon as the table is full, and computer throws draw from the same Random.
        server.random = new Random(seed);
        lobby(theme, "ayse");
        if(theme == 0)
            tap(540, 520);
        else
            tapArt(200, 100);
        // The check is >= 14 because the starting seat is dealt 15 tiles and every other seat 14.
        until(() -> gm.started && gm.hand.size() >= 14);
    }

    void myTurn() {
        until(() -> gm.turn == gm.me && gm.hand.size() == (gm.checkerTaken ? 15 : 14));
    }

    List<Checker> hand() {
        // Copies the tiles while holding gm.lock, so the test compares a snapshot.
        synchronized(gm.lock) {
            return new ArrayList<>(gm.hand.values());
        }
    }

    OkeyServer.Table table() {
        // Returns the lowest-id table, since tables is a TreeMap, and holds the lock that the
        // server's synchronized handlers use.
        synchronized(server) {
            return server.tables.values().iterator().next();
        }
    }

    @Test
    public void takeFromTableThrowAndTurnComesBack() {
        // The player takes seat 1, the first computer seat that freeSeat finds.
        sit(0, 12345);
        myTurn();
        // Drops the tile taken from the deck into slot 20, the slot the next wait watches.
        drag(1000, 250, 1285, 950);
        until(() -> gm.hand.get(20) != null);
        Checker t = gm.hand.get(0);
        drag(115, 660, 1800, 450);
        until(() -> !gm.throwns.get(0).isEmpty());
        assertEquals(t, gm.throwns.get(0).get(0));
        assertFalse(hand().contains(t));
        myTurn();
        assertEquals(t, gm.throwns.get(0).get(0));
        assertEquals(2, gm.throwns.get(3).size());
        // 106 tiles, less the indicator and the 57 dealt, leaves 48. Seat 2 starts with 15 and
        // takes nothing, so seats 3 and 4, the player, then seats 2 to 4 again each take once,
        // which makes 6.
        assertEquals(48 - 6, gm.checkersOnTable);
    }

    @Test
    public void arrangeMovesAndSlidesTiles() {
        sit(1, 12345);
        Checker a = gm.hand.get(0), b = gm.hand.get(1), c = gm.hand.get(5), d = gm.hand.get(13);
        drag2(50, 300, 330, 440);
        assertSame(a, gm.hand.get(15));
        assertNull(gm.hand.get(0));
        // b lands in slot 5 and the tiles after it move one slot right, as c (5 to 6) and d (13 to
        // 14) show.
        drag2(120, 300, 380, 340);
        assertSame(b, gm.hand.get(5));
        assertSame(c, gm.hand.get(6));
        assertSame(d, gm.hand.get(14));
        assertNull(gm.hand.get(1));
        assertEquals(14, gm.hand.size());
        Checker e = gm.hand.get(2);
        drag2(190, 300, 795, 340);
        assertSame(e, gm.hand.get(2));
    }

    @Test
    public void takeFromLeftThenPileRefuses() {
        sit(1, 12345);
        myTurn();
        // The only tile on the left pile at this point, since seat 4 has thrown once before the
        // player's first turn.
        Checker left = gm.throwns.get(3).get(0);
        drag2(50, 195, 330, 440);
        until(() -> gm.hand.get(15) != null && gm.throwns.get(3).isEmpty());
        assertEquals(left, gm.hand.get(15));
        tapArt(440, 180);
        assertEquals(app.getString(R.string.checker_taken), toast());
        // The new delay applies to the next computer move, so seat 2 holds the turn for the tap
        // below.
        server.delay = 60000;
        drag2(50, 300, 750, 240);
        until(() -> gm.turn != gm.me);
        tapArt(440, 180);
        assertEquals(app.getString(R.string.not_your_turn), toast());
    }

    @Test
    public void turnTimerRunsOutAndServerPlays() {
        sit(0, 12345);
        myTurn();
        List<Checker> before = hand();
        // Past this limit the server's ping handler takes the top deck tile and throws the seat's
        // last tile, which is that same tile, so the hand ends as it began.
        server.turnTime = 100;
        gm.waitingTime = 0;
        until(() -> !gm.throwns.get(0).isEmpty());
        myTurn();
        assertEquals(new HashSet<>(before), new HashSet<>(hand()));
        assertEquals(gm.turnTime, gm.waitingTime);
    }

    @Test
    public void indicatorLowersOtherScores() {
        sit(0, 4242);
        // If no tile in the hand matches the indicator, k stays -1.
        int k = -1;
        for(int i = 0; i < 15; i ++)
            if(gm.hand.get(i).same(gm.indicator))
                k = i;
        // Slots run 11 to a row, 130 px apart from x 115, with rows at y 660 and 870. Slot 12, for
        // example, is at (245, 870).
        drag(115 + 130 * (k % 11), k < 11 ? 660 : 870, 860, 400);
        until(() -> gm.scores[3] == 9);
        assertArrayEquals(new int[]{10, 9, 9, 9}, gm.scores);
        assertEquals("ayse " + app.getString(R.string.indicator_shown), toast());
    }

    @Test
    public void finishNeedsTakenTileThenHandAndGameEnd() {
        sit(1, 12345);
        myTurn();
        drag2(50, 300, 440, 225);
        assertEquals(app.getString(R.string.take_checker), toast());
        drag2(440, 180, 610, 430);
        until(() -> gm.hand.size() == 15);
        synchronized(server) {
            // Finishing takes 2 from every other seat, so each 2 becomes 0. The server then also
            // sends gameFinished and resets all scores to 10.
            table().scores = new int[]{10, 2, 2, 2};
        }
        Checker j = gm.hand.get(0);
        List<Checker> rest = hand();
        rest.remove(j);
        drag2(50, 300, 440, 225);
        // scores[1] at 10 shows that the reset after gameFinished has arrived, not only the hand's
        // {10, 0, 0, 0}.
        until(() -> gm.gameFinished && gm.scores[1] == 10);
        assertTrue(gm.handFinished);
        assertEquals("AYSE", gm.roundWinner);
        assertEquals(new HashSet<>(rest), new HashSet<>(Arrays.asList(gm.finishedCheckers)));
        assertArrayEquals(new int[]{10, 10, 10, 10}, gm.scores);
        GameView2 gv = (GameView2) app.gv;
        until(() -> !gv.inputActive);
        // Moving the finish times back skips the client's waits. The server starts the next hand
        // after twice handPause, with the winner to play.
        gm.handFinishTime -= 5000;
        gm.gameFinishTime -= 10000;
        until(() -> gv.inputActive && !gm.handFinished && !gm.gameFinished);
        until(() -> gm.started && gm.hand.size() == 15 && gm.turn == gm.me);
    }

    @Test
    public void checkersRunOutStartsNextHand() {
        sit(0, 12345);
        myTurn();
        synchronized(server) {
            // With the deck empty, the take ends the hand with checkersRunOut. A new hand starts
            // after handPause, with the same seat to play and 48 tiles left on the table.
            table().deck.clear();
        }
        drag(1000, 250, 1285, 950);
        until(() -> app.getString(R.string.checkers_run_out).equals(toast()));
        until(() -> gm.hand.size() == 15 && gm.checkersOnTable == 48);
        assertTrue(gm.throwns.get(3).isEmpty());
    }
}
