/*
 * Base class for the app tests. Before each test it starts an OkeyServer on a free port and stores
 * that port in the preferences Androkey reads. After each test it stops the server and closes the
 * app's connection. Helpers launch the activity with a chosen theme, log in through the name
 * dialog and drive the view with made-up touches. until is the way to wait: it pumps the main
 * looper and sleeps in 10 ms steps so other threads can run, and fails after 10 seconds.
 */
package telrafen.androkey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okeyserver.OkeyServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Starts the server stand-in on a free port and Androkey under Robolectric on a 1920x1080 screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public abstract class Client {
    OkeyServer server;
    ActivityController<Androkey> controller;
    Androkey app;
    GameManager gm;
    int port;

    @Before
    public void startServer() throws Exception {
        server = new OkeyServer();
        // Short server pauses keep the waits inside until brief.
        server.delay = 50;
        server.handPause = 200;
        // Port 0 asks for any free port, and the one returned is the one the app must use.
        port = server.listen(0);
        // Androkey's onCreate reads "port" from these preferences, so it connects here instead of
        // to the resource default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("port", port).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // closes the app's connection quietly, so that its end can't reach the next test's activity
    @After
    public void closeApp() {
        // app stays null when a test never launched the activity.
        if(app != null)
            app.finishGame();
    }

    Androkey launch(int theme) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("androkeytheme", theme).commit();
        // setup() runs create, start and resume, so onCreate has already started connecting when
        // this returns.
        controller = Robolectric.buildActivity(Androkey.class).setup();
        app = controller.get();
        gm = app.gm;
        return app;
    }

    // a player with an account, past the splash, in the lobby
    Androkey login(int theme, String name) {
        launch(theme);
        // A device without an account gets the name dialog, and answer sends the name.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        answer(name);
        until(() -> gm.playerCreated);
        until(() -> gm.credit >= 0);
        return app;
    }

    // the same, past the splash
    Androkey lobby(int theme, String name) {
        login(theme, name);
        // A splash start time of 0 makes the splash look long over, so the view moves on to the
        // lobby and input becomes active.
        splash(0);
        until(this::input);
        return app;
    }

    // moves the splash's start time of either view
    void splash(long t) {
        if(app.gv instanceof GameView3)
            ((GameView3) app.gv).initTime = t;
        else
            ((GameView2) app.gv).initTime = t;
    }

    boolean input() {
        return app.gv instanceof GameView3 ? ((GameView3) app.gv).inputActive : ((GameView2) app.gv).inputActive;
    }

    void until(BooleanSupplier done) {
        // Each pass runs 10 ms of main-looper time and sleeps 10 ms of real time for other
        // threads. The last idle runs whatever the final check left posted.
        long end = System.currentTimeMillis() + 10000;
        while(!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void answer(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With null, OK is pressed without typing, for confirm dialogs that have no field.
        // Otherwise the dialog's view must be an EditText.
        if(text != null)
            ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        app.gv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // A single move goes straight to the end point.
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // theme 1 draws on 800x480, scaled to this screen
    void drag2(float x1, float y1, float x2, float y2) {
        // Scales 800x480 art to 1920x1080: 2.4 = 1920 / 800 and 2.25 = 1080 / 480, so (100, 100)
        // becomes (240, 225).
        drag(x1 * 2.4f, y1 * 2.25f, x2 * 2.4f, y2 * 2.25f);
    }

    // waits for a dialog to be shown and gives its message
    String dialog() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a tap at the coordinates of the shown view's own art (theme 1 draws on 800x480)
    void tapArt(float x, float y) {
        // Uses the shown view's own scale factors, so the same art coordinates work in either
        // theme.
        if(app.gv instanceof GameView2)
            tap(x * ((GameView2) app.gv).scaleX, y * ((GameView2) app.gv).scaleY);
        else
            tap(x * ((GameView3) app.gv).scaleX, y * ((GameView3) app.gv).scaleY);
    }

    // opens the in-game menu and taps its item i (0 go to room ... 13 theme)
    void menu(int i) {
        // In theme 1 the items sit in two columns 350 apart and rows 55 apart, so item 3 is at
        // (540, 152).
        if(app.gv instanceof GameView2) {
            tapArt(735, 460);
            tapArt(190 + 350 * (i % 2), 97 + 55 * (i / 2));
        } else {
            // In theme 0 the menu button and items move 180 to the left at a table (non-zero
            // tableId), so item 0 at a table is tapped at (540, 210).
            int a = gm.tableId == 0 ? 0 : -180;
            tapArt(gm.tableId == 0 ? 100 : 1780, gm.tableId == 0 ? 700 : 890);
            tapArt(720 + a + 725 * (i % 2), 210 + 125 * (i / 2));
        }
    }
}
