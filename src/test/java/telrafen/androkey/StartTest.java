/*
 * Launches the app once per theme to check which game view is built and placed first in the frame.
 * Then, with the server stopped, it checks that the connection_lost toast shows and the activity
 * finishes.
 */
package telrafen.androkey;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends Client {
    @Test
    public void buildsTheViewsOfEachTheme() {
        launch(0);
        assertTrue(app.gv instanceof GameView3);
        assertNotNull(app.history);
        assertSame(app.gv, ((ViewGroup) app.findViewById(R.id.frame)).getChildAt(0));
        controller.pause().stop().destroy();
        launch(1);
        assertTrue(app.gv instanceof GameView2);
    }

    @Test
    public void noServerMeansConnectionLostAndFinish() throws Exception {
        server.stop();
        launch(0);
        until(() -> app.isFinishing());
        assertEquals(app.getString(R.string.connection_lost), toast());
    }
}
