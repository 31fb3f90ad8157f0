// Stand-in for an Android device: runs Androkey under Robolectric on a 1920x1080 landscape
// screen and takes taps and typing from standard input, one command a line:
// tap x y | drag x1 y1 x2 y2 | type text | ok | cancel | send | back | wait s | shot file.png | start | quit
// After each it prints the toasts and dialog texts that appeared and the activities the app started.
// A finishing activity is taken through pause, stop and destroy, as Android does.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import telrafen.androkey.Androkey;
import telrafen.androkey.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    ActivityController<Androkey> controller;
    Androkey app;
    int toasts, dialogs;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Device.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        start();
        String line;
        while((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            String[] n = arg.split("\\s+");
            View screen = app.getWindow().getDecorView();
            switch(w[0]) {
            case "tap":
                touch(screen, MotionEvent.ACTION_DOWN, n[0], n[1]);
                touch(screen, MotionEvent.ACTION_UP, n[0], n[1]);
                break;
            case "drag":
                touch(screen, MotionEvent.ACTION_DOWN, n[0], n[1]);
                // A drag is a single MOVE straight to the end point, while a finger on a real
                // screen reports a run of moves in between.
                touch(screen, MotionEvent.ACTION_MOVE, n[2], n[3]);
                touch(screen, MotionEvent.ACTION_UP, n[2], n[3]);
                break;
            case "type":
                EditText field = emptyField(dialog() == null ? null : dialog().getWindow().getDecorView());
                (field != null ? field : (EditText) app.findViewById(R.id.chat)).setText(arg);
                break;
            case "ok":
            case "cancel":
                if(dialog() != null)
                    dialog().getButton(w[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "send":
                ((EditText) app.findViewById(R.id.chat)).onEditorAction(EditorInfo.IME_ACTION_SEND);
                break;
            case "back":
                // This calls onBackPressed directly instead of sending the key event a real device
                // delivers.
                app.onBackPressed();
                break;
            case "wait":
                idle((long) (Double.parseDouble(arg) * 1000));
                break;
            case "shot":
                Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + arg);
                break;
            case "start":
                if(app.isFinishing())
                    start();
                break;
            case "quit":
                return;
            default:
                System.out.println("commands: tap x y | drag x1 y1 x2 y2 | type text | ok | cancel | send | back | wait s | shot file.png | start | quit");
            }
            idle(400);
            report();
            if(app.isFinishing() && !app.isDestroyed())
                controller.pause().stop().destroy();
            if(app.isFinishing())
                System.out.println("[the app has finished: start opens it again]");
        }
    }

    void start() throws Exception {
        controller = Robolectric.buildActivity(Androkey.class).setup();
        app = controller.get();
        idle(1000);
        report();
    }

    void idle(long ms) {
        for(long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    void touch(View screen, int action, String x, String y) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, Float.parseFloat(x), Float.parseFloat(y), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    EditText emptyField(View v) {
        if(v instanceof EditText && ((EditText) v).getText().length() == 0)
            return (EditText) v;
        for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = emptyField(((ViewGroup) v).getChildAt(i));
            if(e != null)
                return e;
        }
        return null;
    }

    void report() throws Exception {
        List<Toast> shown = shadowOf(app.getApplication()).getShownToasts();
        for(; toasts < shown.size(); toasts++) {
            Toast t = shown.get(toasts);
            Object text = t.getView() != null ? ((TextView) t.getView().findViewById(R.id.txtvw)).getText()
                    : ReflectionHelpers.getField(Shadow.extract(t), "text");
            System.out.println("[toast] " + text);
        }
        List<Dialog> open = ShadowDialog.getShownDialogs();
        for(; dialogs < open.size(); dialogs++) {
            Dialog d = open.get(dialogs);
            if(d instanceof AlertDialog)
                System.out.println("[dialog] " + shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage());
        }
        for(Intent i; (i = shadowOf(app.getApplication()).getNextStartedActivity()) != null; ) {
            Intent chosen = i.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("[opens] " + i.getAction() + " " + (chosen != null ? chosen.getStringExtra(Intent.EXTRA_TEXT) : i.getDataString()));
        }
    }
}
