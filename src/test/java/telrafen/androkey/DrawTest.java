/*
 * Draws each screen of both themes into a 1920x1080 bitmap with native graphics. The test fails if
 * a screen comes out identical to the one drawn just before, which shows that every state change
 * reaches the drawing. It moves through splash, lobby, menus, table, hand end and game end by
 * setting view and GameManager fields and calling GameManager callbacks directly, and ends on the
 * theme selector.
 */
package telrafen.androkey;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest extends Client {
    Bitmap last;

    void shows(String screen) {
        Bitmap b = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        app.gv.draw(new Canvas(b));
        // Only consecutive frames are compared, and the first frame has nothing to match.
        assertFalse(screen, last != null && b.sameAs(last));
        last = b;
    }

    @Test
    public void bothThemesDrawEveryScreen() {
        for(int theme = 0; theme < 2; theme ++) {
            // Ends theme 0's activity before relaunching with theme 1.
            if(theme == 1)
                controller.pause().stop().destroy();
            launch(theme);
            // A start time far in the future keeps the splash on screen while the account data
            // arrives.
            splash(Long.MAX_VALUE / 2);
            // Only the first launch asks for a name. The same device is known on the second
            // launch, as LobbyTest shows.
            if(theme == 0) {
                until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                answer("ayse");
            }
            until(() -> gm.credit >= 0 && gm.myscore >= 0);
            shows("splash");
            splash(0);
            until(this::input);
            shows("lobby");
            app.gv.menuOn = true;
            shows("lobby menu");
            app.gv.menuOn = false;
            gm.sitFast();
            until(() -> gm.tableId != 0);
            shows("waiting");
            gm.earlyStart();
            until(() -> gm.started && gm.hand.size() >= 14);
            shows("table");
            gm.toggleChat();
            app.gv.menuOn = true;
            shows("table menu");
            int[] left = new int[14];
            Arrays.fill(left, 512);
            // Calls the hand-end callback directly with made-up arrays instead of playing a hand.
            gm.handFinished(new int[14], left, 512, new int[]{8, 8, 8, 8}, gm.getServerConnection());
            shows("hand end");
            gm.handFinished = false;
            gm.gameFinished(gm.getServerConnection());
            shows("game end");
        }
        app.gv = new GVSelector(app, gm);
        shows("theme selector");
    }
}
