/*
 * Runs a four-player tile game's whole screen, covering the splash, the lobby player list, the
 * in-game menu, the waiting and result screens and the table itself, all drawn in a fixed
 * 1920x1080 space that onDraw scales to the view. The constructor loads bitmaps from the tile
 * sheet and builds the paints. The first layout starts a Timer whose UpdateTask asks for a redraw
 * every mPeriod ms and moves timed screens along. Touches are scaled back into the same space and
 * routed to pressed, dragged and released, which hit-test with findMenuIndex, findNameIndex and
 * findPlace and then call GameManager. The touch handlers, drawing and timer all synchronize on
 * lock, which is also handed to gm.
 */
package telrafen.androkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class GameView3 extends GameView {

    /**
     * Status codes matched against Player.status in drawRoom and released; any other value is
     * drawn with the unavailable icon and its row cannot be joined.
     */
    public static final int IN_ROOM = 0;
    public static final int IN_GAME_AVL = 1;
    public static final int IN_GAME_NAVL = 2;
    public static final int IN_FASTGAME_AVL = 3;
    public static final int IN_PRIVATEGAME_AVL = 4;

    /**
     * cw and texHeg are recomputed in the constructor; cw ends up as one column of the 13-column
     * tile sheet.
     */
    int cw = 1, texHeg = 18;
    /**
     * Timer interval in milliseconds; 25 ms gives about 40 redraw requests per second.
     */
    protected long mPeriod = 25;
    /**
     * Normal-table button rectangle in virtual coordinates; the private button sits at tby and the
     * fast button one tbstep lower, at 840.
     */
    int qjx = 427, qjy = 420, qjwid = 335, qjheg = 205;
    int tby = 660, tbwid = 235, tbheg = 165, tbstep = 180;
    /**
     * Indexed by a seat's silenceList value, so 0 picks the plain icon and 1 the other; the pairs
     * are filled after the images load.
     */
    Bitmap[] silListr = new Bitmap[2];
    Bitmap[] silListl = new Bitmap[2];
    /**
     * True while the splash shows; UpdateTask clears it 3700 ms after initTime and enables input
     * at the same moment.
     */
    boolean initScr = true;
    long initTime = System.currentTimeMillis();
    Anim logo;
    /**
     * Device-pixel to virtual-pixel factors, replaced in onLayout; touch handlers divide by them
     * and onDraw multiplies.
     */
    float scaleX = .5f, scaleY = .5f;
    int kredialy = 407, kredialwid = 216, kredialheg = 176;
    int menuby = 650, menuwid = 216, menuheg = 176;
    int menu2x = 1710, menu2y = 830, menu2wid = 153, menu2heg = 130;
    int newsx = 42, newsy = 881, newswid = 140;
    int historyx = 1600, historyy = 995, historywid = 250, historyheg = 80;
    int t1x = 1420, t1y = 290;
    int t4x = 21, t2y = 60;
    /**
     * Viewport of the scrolling player list; drawRoom clips rows to it and findNameIndex maps
     * touches inside it to rows.
     */
    int nlx = 820, nly = 199, nlwid = 950, nlheg = 803;
    int refreshx = 710, refreshy = 750, refreshwid = 90, refreshheg = 215;
    /**
     * Menu window origin and the text row pitch used by drawMenu; findMenuIndex uses its own 125
     * px rows inside the same window.
     */
    int menux = 395, menuy = 135, menustep = 123;
    int mfx = 110, mfy = 110;
    Rect bnd1 = new Rect();
    Rect bnd2 = new Rect();

    /**
     * The first reading's x value is kept as a baseline, and any later reading that differs from
     * it sets the inherited unlocked flag. A first reading of exactly 0 leaves s1 at 0, so the
     * next reading becomes the baseline instead.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {

        float s1, s2;

        public void onSensorChanged(SensorEvent event) {
            if (s1 == 0) {
                s1 = event.values[0];
            } else {
                float f = event.values[0];
                if (s1 != f)
                    unlocked = true;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * getImage downsamples, by a power of two, any resource whose larger side exceeds this many
     * pixels.
     */
    int IMAGE_MAX_SIZE = 2000;
    /**
     * Stands for the face-down table pile: it is drawn on the table and selected when a player
     * takes from the table, and drawChecker maps its no of 0 to the sheet's bottom row.
     */
    Checker emptyCh = new Checker();
    /**
     * Lobby hit result from findNameIndex: 0 normal table, 1 refresh, 2 private, 3 fast, 4 and up
     * are name rows in nameList order, and -1 is none.
     */
    int selectedIndex = -1;

    int ofx = 25;
    int ofy = 48;
    /**
     * Offsets of the bouncing turn indicator relative to a player panel.
     */
    int ix = 32;
    int iy = -55;
    /**
     * Scratch bounds reused by every text measurement, so its contents are only meaningful right
     * after a getTextBounds call.
     */
    Rect tsize = new Rect();
    /**
     * Scroll bar geometry: sch is the height of each end cap, and scrollHeg is the thumb's travel,
     * 803 - 134 = 669 px, starting at scStart.
     */
    int sch = 67, scrwid = 90, scrollHeg = nlheg - sch * 2, scStart = nly;
    /**
     * Thumb offset within 0..scrollHeg, set by pressing or dragging on the track and turned into
     * translate by drawRoom.
     */
    float cursor;

    /**
     * Set by findPlace to 0 for the left half of a hand cell and 1 for the right half; released
     * passes it to moveChecker.
     */
    int side = 0;
    int cursorWid;
    boolean menuPressed, registered;
    Checker selected;
    /**
     * One of the *_SELECTED codes, set on press and consumed on release to decide which game
     * action runs.
     */
    int state;
    /**
     * Last touch point in virtual coordinates; onDraw draws the selected checker there.
     */
    float sx, sy;
    GameManager gm;
    String[] nameList;
    /**
     * Vertical scroll of the player list in pixels. drawRoom computes it and findNameIndex reads
     * it, so hit tests use the offset of the last frame drawn.
     */
    float translate;

    int height;
    /**
     * False during the splash and the result screens, when onTouchEvent swallows every event.
     */
    boolean inputActive;
    Rect istR;
    int ch;
    int margin;
    int gamewid;
    int adHeg;

    int btheg;
    int btwid;
    boolean memoryProblem;

    /**
     * Handed to gm in the constructor so the game manager, touch handling, drawing and the timer
     * thread all serialize on one monitor.
     */
    public Object lock;
    private Timer mUpdateTimer;

    // images
    Bitmap stones;
    Bitmap lobby, bcreditn, bmenun, bmenup, bnormaln, bprivaten, bfastn,
            bnormalp, bprivatep, bfastp, lnormaln, lnormalp, lfastn, lfastp,
            lprivaten, lprivatep, lunavailable, news, brefreshn, brefreshp,
            gameback, tiles, historybox, menub, historyb, historyp, silr, sildr,
            sill, sildl, indicator, chatclose, scrolln, waitingscreen,
            inviteplayer, menuwindow, roundwinner, gameend, splash, playnow,
            wright, wleft, pright, pleft;

    int silwid;
    boolean started;

    // paints
    Paint pw, pr, pt, pscr, pbr1, pbr2, pbr3, pbtn, alpaint, pLine, pButton,
            pTimes, pKart, pOnTable, pName, pSec, pMenu, pWaiting, pRound,
            pRound2, pEnd, pSplash, pSplash2;
    SensorManager sm;
    /**
     * Values of state; NO_SELECTED means no checker is being dragged.
     */
    static final int NO_SELECTED = 0, OWN_SELECTED = 1,
            TABLE_SELECTED = 2, LEFT_SELECTED = 3;
    static Androkey ctx;
    private Hashtable<String, Player> playersData;

    /**
     * Builds the view for one GameManager: derives sizes from the tile sheet, loads all theme
     * images, creates paints, registers the accelerometer, snapshots the player list and builds
     * the logo animation.
     */
    public GameView3(Androkey androkey, GameManager gm) {
        super(androkey);

        ctx = androkey;

        this.gm = gm;

        memoryProblem = false;

        chsInRow = 11;

        lock = new Object();
        gm.lock = lock;

        // The tile sheet is 13 columns by 5 rows; rows 1 to 4 hold the numbered tiles and row 5
        // the blank faces used for emptyCh.
        stones = getImage(R.drawable.tiles);

        cw = stones.getWidth() / 13;

        ch = stones.getHeight() / 5;

        // These sizes scale a 70 px reference tile. With cw = 140, margin would be 30, gamewid 140
        // * 11 + 60 = 1600 and texHeg 90.
        margin = cw * 15 / 70;

        gamewid = cw * chsInRow + margin * 2;

        texHeg = cw * 45 / 70;

        // The second line moves adHeg halfway toward 75; with cw = 70 it is already 75 and stays
        // there.
        adHeg = cw * 75 / 70;
        adHeg = adHeg + (75 - adHeg) / 2;

        cursor = adHeg;

        cursorWid = cw * 50 / 70;

        btheg = cw * 50 / 70;

        btwid = cw * 375 / 70;

        cursor = 0;

        // Fixed values for the 1920x1080 layout replace btheg, margin and texHeg, while gamewid
        // keeps the margin computed above; cursor also ends at 0.
        btheg = 115;
        margin = 50;
        texHeg = 100;

        // If any decode runs out of memory, the remaining images in this block stay null. The
        // theme preference is then set to 1, a toast is posted on the UI thread and the activity
        // is asked to finish, but construction carries on past the catch.
        try {
            lobby = getImage(R.drawable.lobby);
            bcreditn = getImage(R.drawable.bcreditn);
            bmenun = getImage(R.drawable.bmenun);
            bmenup = getImage(R.drawable.bmenup);
            bnormaln = getImage(R.drawable.bnormaln);
            bprivaten = getImage(R.drawable.bprivaten);
            bfastn = getImage(R.drawable.bfastn);
            bnormalp = getImage(R.drawable.bnormalp);
            bprivatep = getImage(R.drawable.bprivatep);
            bfastp = getImage(R.drawable.bfastp);
            lnormaln = getImage(R.drawable.lnormaln);
            lnormalp = getImage(R.drawable.lnormalp);
            lfastn = getImage(R.drawable.lfastn);
            lfastp = getImage(R.drawable.lfastp);
            lprivaten = getImage(R.drawable.lprivaten);
            lprivatep = getImage(R.drawable.lprivatep);
            lunavailable = getImage(R.drawable.lunavailable);
            news = getImage(R.drawable.news);
            brefreshn = getImage(R.drawable.brefreshn);
            brefreshp = getImage(R.drawable.brefreshp);

            gameback = getImage(R.drawable.gameback1);
            tiles = getImage(R.drawable.tiles);
            historybox = getImage(R.drawable.historybox);
            menub = getImage(R.drawable.menub);
            historyb = getImage(R.drawable.historyb);
            historyp = getImage(R.drawable.historyp);
            silr = getImage(R.drawable.silr);
            sildr = getImage(R.drawable.sildr);
            sill = getImage(R.drawable.sill);
            sildl = getImage(R.drawable.sildl);
            indicator = getImage(R.drawable.indicator);
            chatclose = getImage(R.drawable.chatclose);
            scrolln = getImage(R.drawable.scrolln);

            playnow = getImage(R.drawable.playnow);
            inviteplayer = getImage(R.drawable.inviteplayer);
            waitingscreen = getImage(R.drawable.waitingscreen);
            menuwindow = getImage(R.drawable.menuwindow);
            roundwinner = getImage(R.drawable.roundwinner);
            gameend = getImage(R.drawable.gameend);
            splash = getImage(R.drawable.splash);

            wright = getImage(R.drawable.wright);
            wleft = getImage(R.drawable.wleft);
            pright = getImage(R.drawable.pright);
            pleft = getImage(R.drawable.pleft);

        } catch (OutOfMemoryError e) {
            memoryProblem = true;
            SharedPreferences.Editor edit = ctx.prefs.edit();
            edit.putInt("androkeytheme", 1);
            edit.commit();

            this.ctx.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ctx, ctx.getString(R.string.themememory),
                            Toast.LENGTH_LONG).show();
                }
            });
            this.ctx.checkMsgAndFinish();
        }
        // Silence icon pairs for right-side and left-side seats, picked by silenceList value in
        // onDraw.
        silListr[0] = silr;
        silListr[1] = sildr;
        silListl[0] = sill;
        silListl[1] = sildl;
        silwid = 100;
        pw = new Paint();
        pw.setARGB(250, 210, 210, 210);
        pr = new Paint();
        pr.setARGB(250, 250, 20, 20);
        pt = new Paint();
        // Text sizes here scale with the tile height, so ch / 2 is half a tile tall.
        pt.setTextSize(ch / 2);
        pt.setARGB(255, 211, 211, 211);
        pt.setAntiAlias(true);
        pscr = new Paint();
        pscr.setTextSize(ch / 4 - 2);
        pscr.setARGB(255, 180, 215, 224);
        pscr.setAntiAlias(true);
        pbr1 = new Paint();
        pbr1.setARGB(255, 150, 60, 20);
        pbr2 = new Paint();
        pbr2.setARGB(255, 190, 80, 20);
        pbr3 = new Paint();
        pbr3.setARGB(255, 90, 50, 20);

        pbtn = new Paint();
        pbtn.setARGB(255, 3, 62, 107);

        // Button and white text sizes follow 33/70 of a tile width, less 5 px.
        int cwi = cw * 33 / 70;
        pbtn.setTextSize(cwi - 5);
        pw.setTextSize(cwi - 5);
        pbtn.setAntiAlias(true);
        pw.setAntiAlias(true);
        alpaint = new Paint();
        alpaint.setARGB(177, 115, 175, 255);

        // This face is set only on pButton; the other paints use the default typefaces.
        Typeface typeface = Typeface.createFromAsset(ctx.getAssets(),
                "uvndalat.ttf");
        Typeface.createFromAsset(ctx.getAssets(), "tnr.ttf");

        pLine = new Paint();
        pLine.setARGB(255, 30, 30, 30);
        pLine.setAntiAlias(true);
        pLine.setTextSize(50);
        pLine.setTypeface(Typeface.DEFAULT_BOLD);

        pButton = new Paint();
        pButton.setARGB(255, 254, 217, 162);
        pButton.setAntiAlias(true);
        pButton.setTextSize(51);
        pButton.setTypeface(typeface);

        pTimes = new Paint();
        pTimes.setARGB(255, 254, 217, 162);
        pTimes.setAntiAlias(true);
        pTimes.setTextSize(63);
        pTimes.setTypeface(Typeface.DEFAULT_BOLD);

        pKart = new Paint();
        pKart.setARGB(255, 254, 217, 162);
        pKart.setAntiAlias(true);
        pKart.setTextSize(45);

        pOnTable = new Paint();
        pOnTable.setARGB(255, 77, 77, 77);
        pOnTable.setAntiAlias(true);
        pOnTable.setTextSize(53);

        pName = new Paint();
        pName.setColor(Color.WHITE);
        pName.setAntiAlias(true);
        pName.setTextSize(41);

        pSec = new Paint();
        pSec.setARGB(255, 255, 255, 255);
        pSec.setAntiAlias(true);
        pSec.setTextSize(45);
        pSec.setTypeface(Typeface.DEFAULT_BOLD);

        pMenu = new Paint();
        pMenu.setARGB(255, 255, 217, 161);
        pMenu.setTextSize(57);
        pMenu.setAntiAlias(true);

        pWaiting = new Paint();
        pWaiting.setARGB(255, 154, 171, 60);
        pWaiting.setTextSize(58);
        pWaiting.setAntiAlias(true);
        pWaiting.setTypeface(Typeface.DEFAULT_BOLD);

        pRound = new Paint();
        pRound.setColor(Color.BLACK);
        pRound.setTextSize(72);
        pRound.setAntiAlias(true);
        pRound.setTypeface(Typeface.DEFAULT_BOLD);

        pRound2 = new Paint();
        pRound2.setARGB(255, 254, 218, 160);
        pRound2.setTextSize(40);
        pRound2.setAntiAlias(true);
        pRound2.setTypeface(Typeface.DEFAULT_BOLD);

        pEnd = new Paint();
        pEnd.setARGB(255, 254, 218, 160);
        pEnd.setTextSize(58);
        pEnd.setAntiAlias(true);
        pEnd.setTypeface(Typeface.DEFAULT_BOLD);

        pSplash = new Paint();
        pSplash.setARGB(255, 255, 255, 255);
        pSplash.setTextSize(70);
        pSplash.setAntiAlias(true);

        pSplash2 = new Paint();
        pSplash2.setARGB(255, 255, 255, 255);
        pSplash2.setTextSize(40);
        pSplash2.setAntiAlias(true);

        // registered records the registration so unregisterListener calls the sensor manager at
        // most once.
        sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(sensorListener, sm
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        registered = true;
        vibrator = (Vibrator) ctx.getSystemService(
                Context.VIBRATOR_SERVICE);
        // A device without an accelerometer never calls the listener, so unlocked is set directly
        // here.
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            unlocked = true;
        }
        setFocusable(true);

        // The description message is shown only while gm.loginTime is below 7.
        if (gm.loginTime < 7) {
            gm.showLongMessage(gm.getString(R.string.desc_1));
        }

        // The lobby works on a copy of gm.playersData taken under lock; it is refreshed only when
        // the refresh button is released.
        synchronized (lock) {
            setPlayersData(new Hashtable<String, Player>(gm.playersData));
        }

        // draw1 of this animation is drawn in the lobby and draw2 on the waiting screen; running
        // out of memory here takes the same theme-reset path as above.
        try {
            Bitmap[] l1 = new Bitmap[13];
            l1[0] = getImage(R.drawable.l1);
            Bitmap[] rr = new Bitmap[] { getImage(R.drawable.ll1) };
            logo = new Anim(l1, rr);

        } catch (OutOfMemoryError e) {
            memoryProblem = true;
            SharedPreferences.Editor edit = ctx.prefs.edit();
            edit.putInt("androkeytheme", 1);
            edit.commit();

            this.ctx.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ctx, ctx.getString(R.string.themememory),
                            Toast.LENGTH_LONG).show();
                }
            });
            this.ctx.checkMsgAndFinish();
        }
    }

    /**
     * Safe to call twice: the flag is cleared after the first call, and resume does not register
     * the listener again.
     */
    public void unregisterListener() {
        if (registered) {
            sm.unregisterListener(sensorListener);
        }
        registered = false;
    }

    /**
     * Stores the table and builds an alphabetically sorted key list. drawRoom and released both
     * walk nameList in this order, so row number no - 4 names the same player in each.
     */
    public void setPlayersData(Hashtable<String, Player> pd) {
        playersData = pd;
        nameList = playersData.keySet().toArray(new String[0]);
        Arrays.sort(nameList);
    }

    /**
     * Decodes a raw resource in two passes over one stream. The first pass reads only the bounds,
     * and reset rewinds for the real decode. On IOException the result is null, and the stream is
     * closed in every case.
     */
    public Bitmap getImage(int id) {
        InputStream is = null;
        Bitmap decoded = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            is = ctx.getResources().openRawResource(id);
            BitmapFactory.decodeStream(is, null, o);
            is.reset();

            int scale = 1;
            // Sample size is 2 to the rounded log base one half of (max / largest side). A 3000 px
            // side gives log ratio 0.58, rounded to 1, so scale 2; a 9000 px side gives 2.17,
            // rounded to 2, so scale 4.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(IMAGE_MAX_SIZE
                                / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // inPurgeable lets the platform reclaim the pixel memory of these bitmaps under memory
            // pressure.
            o2.inPurgeable = true;

            decoded = BitmapFactory.decodeStream(is, null, o2);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
        return decoded;
    }

    /**
     * Fixes the virtual canvas at 1920x1080; the 800x480 values are overwritten at once. right and
     * bottom serve as the view's size, which matches when the view sits at its parent's origin.
     */
    @Override
    protected void onLayout(boolean changed,
            int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        scaleX = (float) right / 800;
        scaleY = (float) bottom / 480;
        height = 480;

        scaleX = (float) right / 1920;
        scaleY = (float) bottom / 1080;
        height = 1080;
        istR = new Rect(0, height - ch * 2 - texHeg, gamewid, height - texHeg
                - 0);

        // Only the first layout starts the timer; later layouts keep the running one, and started
        // lets resume restart it after halt.
        try {
            if (mUpdateTimer == null) {
                started = true;
                startUpdateTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timer first, so at most one UpdateTask schedule runs. Its first run is
     * immediate, followed by one every mPeriod ms on the Timer's own thread.
     */
    protected void startUpdateTimer() {
        stopUpdateTimer();

        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new UpdateTask(), 0, mPeriod);
    }

    protected void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
    }

    /**
     * Stops both background sources of work: sensor callbacks and the redraw timer.
     */
    public void halt() {
        unregisterListener();
        stopUpdateTimer();
    }

    /**
     * Restarts only the timer; before the first layout, started is false and nothing happens.
     */
    public void resume() {
        if (started) {
            startUpdateTimer();
        }
    }

    /**
     * Always consumes the event. Each handler runs under lock so that it sees gm state consistent
     * with the timer thread and drawing; coordinates are still device pixels here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputActive)
            return true;

        synchronized (lock) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragged(event);
                break;
            case MotionEvent.ACTION_UP:
                released(event);
                break;
            case MotionEvent.ACTION_DOWN:
                pressed(event);
            }
            return true;
        }
    }

    /**
     * Tests the buttons before the list and returns the first match. A list row is (translate -
     * (nly + 5) + y) / btheg + 4; unscrolled, y = 450 gives 246 / 115 = 2, so r = 6, the third
     * name. An r past the end of nameList is not rejected here; released simply finds no row for
     * it.
     */
    int findNameIndex(float x, float y) {

        int px = (int) x, py = (int) y;

        if (isin(px, py, qjx, qjy, qjwid, qjheg)) {
            return 0;
        } else if (isin(px, py, qjx, tby, tbwid, tbheg)) {
            return 2;
        } else if (isin(px, py, qjx, tby + tbstep, tbwid, tbheg)) {
            return 3;
        } else if (isin(x, y, refreshx, refreshy, refreshwid, refreshheg)) {
            return 1;
        } else if (isin(px, py, nlx, nly, nlwid, nlheg)) {
            int r = (int) ((translate - (nly + 5) + y) / btheg);
            r = r + 4;

            if (r <= 3)
                return -1;

            return r;
        }
        return -1;
    }

    /**
     * The menu is a 2-column grid of 725 x 125 px cells inside a 1450 x 875 box, shifted 180 px
     * left at a table, and the index is row * 2 + column. For example, in the lobby x = 1220 and y
     * = 410 give row 2, column 1, so index 5, change name.
     */
    int findMenuIndex(float x, float y) {
        int a;
        a = 0;
        if (gm.tableId != 0)
            a = -180;

        if (!isin(x, y, menux + 25 + a, menuy + 15, 1450, 875))
            return -1;

        x = x - (menux + 25 + a);
        y = y - (menuy + 15);

        int k = (int) y / 125;
        int d = (int) x / 725;

        return k * 2 + d;
    }

    /**
     * Handles a touch-down in virtual coordinates, checking first for an open menu, then for the
     * lobby, then for the table.
     */
    protected void pressed(MotionEvent event) {
        float x, y;
        x = event.getX();
        y = event.getY();

        // scale
        x = x / scaleX;
        y = y / scaleY;
        // While the menu is open, a press runs the item under it and nothing else; the release
        // that follows only closes the menu. Indices without a case, including -1, do nothing.
        if (menuOn) {
            int r = findMenuIndex(x, y);

            switch (r) {
            case 0:
                gm.gotoRoom();
                break;
            case 1:
                ctx.openPurchase(ctx.sku50);
                break;
            case 2:
                ctx.openPurchase(ctx.sku1000);
                break;
            case 3:
                ctx.transferCredits();
                break;
            case 4:
                // Credit thresholds are checked here before the activity is called; remove-ad also
                // does nothing once gm.adRemoved is set.
                if (gm.credit >= 20) {
                    if (gm.adRemoved)
                        break;

                    ctx.removeAd();
                } else {
                    ctx.notEnoughCredits();
                }
                break;
            case 5:
                if (gm.credit >= 15) {
                    ctx.changeName("");
                } else {
                    ctx.notEnoughCredits();
                }
                break;
            case 6:
                ctx.lowerScore();
                break;
            case 7:
                if (gm.credit >= 170) {
                    ctx.specialName("");
                } else {
                    ctx.notEnoughCredits2();
                }
                break;
            case 8:
                ctx.share();
                break;
            case 9:
                gm.newGame();
                break;
            case 10:
                // sound and chat flip between 0 and 1.
                gm.sound = (gm.sound + 1) % 2;
                break;
            case 11:
                gm.chat = (gm.chat + 1) % 2;
                break;
            case 12:
                ctx.openHowTo();
                break;
            case 13:
                ctx.changeTheme();
                break;
            }
            return;
        }
        // Lobby hit tests in priority order: menu button, which only arms menuPressed for the
        // release, then credits, then the news badge, then the scroll track, then buttons and
        // rows.
        if (gm.tableId == 0) {// in room
            if (isin(x, y, 0, menuby, menuwid, menuheg)) {
                menuPressed = true;
                return;
            }

            if (isin(x, y, 0, kredialy, kredialwid, kredialheg)) {
                ctx.openPurchase(ctx.sku50);
                vibrator.vibrate(15);
                return;
            }

            if (gm.isThereNews) {
                if (isin((int) x, (int) y, newsx, newsy, newswid,
                        newswid)) {
                    // The link is the second whitespace-separated token of gm.news.
                    String url = gm.news.split("\\s")[1];
                    ctx.openLink(url);
                    return;
                }
            }
            if (isin((int) x, (int) y, nlx + nlwid, scStart, scrwid, sch * 2
                    + scrollHeg)) {
                // The thumb is centered on the touch below the top cap and clamped to
                // 0..scrollHeg.
                cursor = y - sch - scStart;

                if (cursor < 0)
                    cursor = 0;
                else if (cursor > scrollHeg)
                    cursor = scrollHeg;
                return;
            }

            // Only records the hit; released performs the action if the finger is still on the
            // same item.
            selectedIndex = findNameIndex(x, y);

            return;
        } else {
            // At a table in this id range that has not started, only the early-start rectangle,
            // where onDraw shows playnow, responds.
            if (!gm.started && gm.tableId > 10000000) {
                if (isin(x, y, 845, 810, 240, 130)) {
                    gm.earlyStart();
                }
            } else {

                if (gm.chatOn && isin(x, y, 1738, 145, 115, 115)) {
                    gm.hideChat();
                    return;
                }

                // The invite button, 210 px above the menu button, exists only on the player's own
                // private table, with an id strictly between 20000000 and 30000000; after
                // inviting, the press still goes on to findPlace.
                if (gm.tableId > 20000000
                        && gm.tableId < 30000000
                        && gm.tableId == gm.privateTableId) {
                    if (isin(x, y, menu2x, menu2y - 210, menu2wid, menu2heg)) {
                        ctx.invite();
                    }
                }

                // findPlace codes: 0..21 hand slots, 32 table pile, 33 throw, 36 left pile, 37 to
                // 39 silence, 40 indicator, 41 chat, 42 menu, and -1 none.
                int p = findPlace((int) x, (int) y);
                if (p == -1)
                    return;

                Checker tch = null;
                // An empty hand slot returns early and leaves any current selection unchanged.
                if (p < chsInRow * 2) {
                    tch = gm.hand.get(p);
                    if (tch == null)
                        return;
                    state = OWN_SELECTED;
                } else if (p == 32) {
                    // Taking from the table or the left pile needs the player's turn with no
                    // checker yet taken; otherwise a message explains which rule failed and tch
                    // stays null.
                    if (!gm.checkerTaken && gm.turn == gm.me) {
                        tch = emptyCh;
                        state = TABLE_SELECTED;
                    } else if (gm.checkerTaken) {
                        gm.showMessage(gm.getString(R.string.checker_taken));
                    } else if (gm.turn != gm.me) {
                        gm.showMessage(gm.getString(R.string.not_your_turn));
                    }
                } else if (p == 36) {
                    if (gm.throwns.get(3).size() > 0) {
                        if (!gm.checkerTaken && gm.turn == gm.me) {
                            tch = gm.throwns.get(3).get(0);
                            state = LEFT_SELECTED;
                        } else if (gm.checkerTaken) {
                            gm.showMessage(gm.getString(R.string.checker_taken));
                        } else if (gm.turn != gm.me) {
                            gm.showMessage(gm.getString(R.string.not_your_turn));
                        }
                    }
                } else if (p == 37 || p == 38 || p == 39) {
                    int k;
                    // Turns the place code into a seat numbered 1..4 counted from the player. With
                    // me = 3 and p = 38, (3 + 2) % 4 = 1; with me = 1 and p = 39, 4 % 4 = 0, which
                    // maps to 4.
                    k = (gm.me + (p - 36)) % 4;
                    if (k == 0)
                        k = 4;

                    gm.silence(k);
                } else if (p == 41) {// toggle chat
                    gm.toggleChat();
                    vibrator.vibrate(15);
                } else if (p == 42) {// menu
                    menuPressed = true;
                }

                // Reached for every non-empty code, so codes that select nothing set selected to
                // null and cancel an earlier drag.
                sx = x;
                sy = y;
                selected = tch;
            }
        }
    }

    /**
     * Handles touch-up: it closes the menu, completes a lobby action, or completes a drag on the
     * table.
     */
    protected void released(MotionEvent event) {
        float x, y;
        x = event.getX();
        y = event.getY();

        // scale
        x = x / scaleX;
        y = y / scaleY;

        // The press already ran the menu item, so any release just closes the menu.
        if (menuOn) {
            menuOn = false;
            return;
        }

        if (gm.tableId == 0) {
            // The menu toggles only if the press also started on the menu button; menuPressed is
            // cleared either way.
            if (menuPressed && isin(x, y, 0, menuby, menuwid, menuheg)) {
                menuOn ^= true;
                vibrator.vibrate(15);
                menuPressed = false;
                return;
            }

            menuPressed = false;

            if (selectedIndex == -1)
                return;

            if (selectedIndex == 0) {
                gm.sit();
                selectedIndex = -1;
                return;
            }

            // Refresh takes a fresh snapshot of gm.playersData, which re-sorts nameList.
            if (selectedIndex == 1) {// refresh
                setPlayersData(new Hashtable<String, Player>(gm.playersData));
                selectedIndex = -1;
                return;
            }

            if (selectedIndex == 2) {// private table
                gm.openPrivateTry();
                selectedIndex = -1;
                return;
            }

            if (selectedIndex == 3) {// fast table
                gm.sitFastTry();
                selectedIndex = -1;
                return;
            }

            // Walks the rows in the order drawRoom used, with row numbers starting at 4. Only a
            // joinable status calls the matching sit method; an unavailable row leaves
            // selectedIndex as it is.
            int no = 4;
            int stat;
            for (String s : nameList) {
                Player v = playersData.get(s);
                stat = v.status;
                if (selectedIndex == no
                        && (stat == IN_GAME_AVL
                                || stat == IN_FASTGAME_AVL
                                || stat == IN_PRIVATEGAME_AVL)) {

                    if (stat == IN_GAME_AVL)
                        gm.sitNextTo(s);
                    else if (stat == IN_FASTGAME_AVL)
                        gm.sitNextToFastTry(s);
                    else if (stat == IN_PRIVATEGAME_AVL)
                        gm.sitNextToPrivate(s);

                    selectedIndex = -1;
                    return;
                }
                no++;
            }
            return;
        }

        // Shifting y up by half a tile aims at the center of the dragged checker, which onDraw
        // draws with its top a full tile above the finger.
        int p = findPlace((int) x, (int) y - ch / 2);

        // Release targets for an own checker: the table pile finishes the hand, the throw slot
        // throws, a hand slot moves it using side, and the indicator slot indicates. Table and
        // left-pile selections can only land in a hand slot.
        if (p == 32 && state == OWN_SELECTED) {// finish hand
            gm.finishHand(selected);
        } else if (p == 33 && state == OWN_SELECTED) {// throw
            gm.throwChecker(selected);
        }

        else if (state == OWN_SELECTED && isbtw(p, 0, chsInRow * 2 - 1)) {// move
                                                                          // own
                                                                          // checker
            gm.moveChecker(selected, p, side);
        } else if (state == TABLE_SELECTED && isbtw(p, 0, chsInRow * 2 - 1)) {// take
                                                                               // from
                                                                               // table
            gm.takeFromTable(p);
        } else if (state == LEFT_SELECTED && isbtw(p, 0, chsInRow * 2 - 1)) {// take
                                                                              // from
                                                                              // left
            gm.takeFromLeft(p);
        } else if (state == OWN_SELECTED && p == 40) {// indicate
            gm.indicate(selected);
        } else if (isin(x, y, menu2x, menu2y, menu2wid, menu2heg)) {
            menuOn ^= true;
            gm.hideChat();
        }
        menuPressed = false;
        unselect();
    }

    /**
     * Clears the dragged checker; called after every table release.
     */
    public void unselect() {
        selected = null;
        state = NO_SELECTED;
    }

    /**
     * Tracks a moving finger: in the lobby it moves the scroll thumb and cancels a press that
     * slides off its item; at a table it only moves a selected checker.
     */
    protected void dragged(MotionEvent event) {
        float x, y;
        x = event.getX();
        y = event.getY();

        // scale
        x = x / scaleX;
        y = y / scaleY;

        if (menuOn) {
            return;
        }

        int ox = (int) x;
        int oy = (int) y;

        // Moves inside this fixed 130x50 region are ignored entirely.
        if (isin(ox, oy, 670, 435, 130, 50)) {
            return;
        }

        if (gm.tableId == 0) {
            if (isin(ox, oy, nlx + nlwid, scStart, scrwid, sch * 2 + scrollHeg)) {
                cursor = y - sch - scStart;
                if (cursor < 0)
                    cursor = 0;
                else if (cursor > scrollHeg)
                    cursor = scrollHeg;
            }

            int ind = findNameIndex(x, y);
            // Sliding off the pressed item sets -1, so the release does nothing; this is how a
            // lobby tap is aborted.
            if (ind != selectedIndex) {
                selectedIndex = -1;
            }

            return;
        }

        if (selected == null)
            return;

        sx = x;
        sy = y;
    }

    /**
     * Draws one of six screens in priority order (splash, lobby, waiting, round result, game end,
     * table) in virtual coordinates after scaling. Nothing is drawn until gm reports the player
     * created.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!gm.playerCreated)
            return;

        canvas.scale(scaleX, scaleY);

        synchronized (lock) {
            if (initScr == true) {
                canvas.drawBitmap(splash, 0, 0, null);
                String hi = gm.getString(R.string.welcome) + " "
                        + gm.username;
                canvas.drawText(hi, 960 - getTextWid(hi, pSplash) / 2, 700,
                        pSplash);
                String on = gm.getString(R.string.online) + " "
                        + gm.online;
                canvas.drawText(on, 960 - getTextWid(on, pSplash) / 2, 900,
                        pSplash);
                String ver = gm.getString(R.string.version) + " "
                        + gm.myVersion;
                canvas.drawText(ver, 1530, 1010, pSplash2);
                return;
            }

            if (gm.tableId == 0) {
                drawRoom(canvas);
                if (menuOn) {
                    drawMenu(canvas);
                }
                return;
            }

            if (!gm.started) {
                canvas.drawBitmap(waitingscreen, 0, 0, null);
                logo.draw2(canvas, 0, 0);
                // The waiting text is gm.waiting() followed by the localized suffix; the play-now
                // button shows only for table ids above 10000000, matching the early-start hit
                // test in pressed.
                canvas.drawText(gm.waiting() + gm.getString(R.string.waiting),
                        715, 760, pWaiting);
                if (gm.tableId > 10000000) {
                    canvas.drawBitmap(playnow, 845, 810, null);
                }
                return;
            } else if (gm.handFinished) {
                canvas.drawBitmap(roundwinner, 0, 0, null);
                pRound.getTextBounds(gm.roundWinner, 0,
                        gm.roundWinner.length(), tsize);
                int ww = tsize.width();
                canvas.drawText(gm.roundWinner, 960 - ww / 2, 360, pRound);

                pRound2.getTextBounds(
                        gm.getString(R.string.round_winner), 0,
                        gm.getString(R.string.round_winner)
                                .length(), tsize);
                int w1 = tsize.width();
                canvas.drawText(gm.getString(R.string.round_winner),
                        960 - w1 / 2, 283, pRound2);

                // Centers 14 tiles overlapped by 6 px each, so the row is (cw - 6) * 14 wide.
                int wo = (1920 - (cw - 6) * 14) / 2;
                for (int i = 0; i < 14; i++) {
                    Checker checker = gm.finishedCheckers[i];
                    if (checker == selected)
                        continue;
                    drawChecker(wo + i * (cw - 6), 530, checker, canvas);
                }
                int w0 = getTextWid(gm.getString(R.string.can_leave), pWaiting);
                canvas.drawText(gm.getString(R.string.can_leave),
                        960 - w0 / 2, 900, pWaiting);
                return;
            } else if (gm.gameFinished) {
                canvas.drawBitmap(gameend, 0, 0, null);
                // gm.names is indexed by seats 1..4, while gm.scores uses 0..3 for the same seats.
                canvas.drawText(gm.names[1], 545, 300, pEnd);
                canvas.drawText("" + gm.scores[0], 1320, 300, pEnd);
                canvas.drawText(gm.names[2], 545, 465, pEnd);
                canvas.drawText("" + gm.scores[1], 1320, 465, pEnd);
                canvas.drawText(gm.names[3], 545, 630, pEnd);
                canvas.drawText("" + gm.scores[2], 1320, 630, pEnd);
                canvas.drawText(gm.names[4], 545, 795, pEnd);
                canvas.drawText("" + gm.scores[3], 1320, 795, pEnd);
                int w3 = getTextWid(gm.getString(R.string.new_game_starting), pWaiting);
                canvas.drawText(gm.getString(R.string.new_game_starting),
                        960 - w3 / 2, 930, pWaiting);
                return;
            }

            canvas.drawBitmap(gameback, 0, 0, null);

            if (gm.tableId > 20000000
                    && gm.tableId < 30000000
                    && gm.tableId == gm.privateTableId) {
                canvas.drawBitmap(inviteplayer, menu2x, menu2y - 210, null);
            }

            // Whole seconds left in the turn: (waitingTime - 1000) / 1000 minus the seconds
            // elapsed since pingTime, floored at 0. With waitingTime 16000 and 4500 ms elapsed,
            // this gives 15 - 4 = 11.
            int t = (int) ((gm.waitingTime - 1000) / 1000 - (int) (System
                    .currentTimeMillis() - gm.pingTime) / 1000);
            if (t < 0)
                t = 0;
            canvas.drawText(t + "", 942, 500, pSec);

            for (int i : gm.hand.keySet()) {
                Checker checker = gm.hand.get(i);
                if (checker == selected || checker == null)
                    continue;
                // Hand slots 0..21 form two rows of 11: x wraps every 11 cells, and the row is (i
                // * cw) / (cw * 11), which is 0 or 1, evaluated before multiplying by ch + 13.
                // Slot 13 lands at column 2 of the lower row.
                int x = cw * i % (cw * chsInRow) + margin;
                int y = height - ch * 2 + i * cw / (cw * chsInRow)
                        * (ch + 13) - texHeg - 9;
                drawChecker(x, y, checker, canvas);
            }

            // Seats run 1..4, so a sum that is a multiple of 4 maps to 4. These icons are for the
            // next three seats, at right, top-left and bottom-left.
            int k, m;
            k = (gm.me + 1) % 4;
            if (k == 0)
                k = 4;
            m = gm.silenceList[k];
            canvas.drawBitmap(silListr[m], 1325, 165, null);
            k = (gm.me + 2) % 4;
            if (k == 0)
                k = 4;
            m = gm.silenceList[k];
            canvas.drawBitmap(silListl[m], 490, 165, null);
            k = (gm.me + 3) % 4;
            if (k == 0)
                k = 4;
            m = gm.silenceList[k];
            canvas.drawBitmap(silListl[m], 490, 395, null);

            canvas.drawBitmap(wright, t1x, t1y, null);
            canvas.drawBitmap(wright, t1x, t2y, null);
            canvas.drawBitmap(wleft, t4x, t2y, null);
            canvas.drawBitmap(wleft, t4x, t1y, null);

            // Turn relative to the player: 0 is self at the lower right, 1 upper right, 2 upper
            // left, 3 lower left. With me = 2 and turn = 1, (1 - 2 + 4) % 4 = 3.
            int nr = (gm.turn - gm.me + 4) % 4;
            long tt = System.currentTimeMillis() % 1000;

            // Bounce of 0 to 25 px and back once per second, following a half sine of the
            // millisecond clock.
            int dd = (int) (Math.sin(tt * Math.PI / 1000) * 25);

            if (nr == 0) {
                canvas.drawBitmap(pright, t1x, t1y, null);
            } else if (nr == 1) {
                canvas.drawBitmap(pright, t1x, t2y, null);
            } else if (nr == 2) {
                canvas.drawBitmap(pleft, t4x, t2y, null);
            } else if (nr == 3) {
                canvas.drawBitmap(pleft, t4x, t1y, null);
            }

            // names and points
            Player v = playersData.get(gm.names[gm.me]);
            canvas.drawText("" + gm.myscore, t1x + 120, t1y + 83, pName);
            // Wraps seat me + n back into 1..4; with me = 3, me + 2 = 5 becomes 1. A name missing
            // from the lobby snapshot skips its points.
            k = gm.me + 1 > 4 ? (gm.me + 1) % 4 : gm.me + 1;
            v = playersData.get(gm.names[k]);
            if (v != null)
                canvas.drawText("" + v.points, t1x + 120, t2y + 83, pName);
            k = gm.me + 2 > 4 ? (gm.me + 2) % 4 : gm.me + 2;
            v = playersData.get(gm.names[k]);
            if (v != null)
                canvas.drawText("" + v.points, t4x + 180, t2y + 83, pName);
            k = gm.me + 3 > 4 ? (gm.me + 3) % 4 : gm.me + 3;
            v = playersData.get(gm.names[k]);
            if (v != null)
                canvas.drawText("" + v.points, t4x + 180, t1y + 83, pName);

            String nm1 = gm.names[gm.me];
            String nm2 = gm.names[gm.me + 1 > 4 ? (gm.me + 1) % 4
                    : gm.me + 1];
            String nm3 = gm.names[gm.me + 2 > 4 ? (gm.me + 2) % 4
                    : gm.me + 2];
            String nm4 = gm.names[gm.me + 3 > 4 ? (gm.me + 3) % 4
                    : gm.me + 3];

            canvas.drawText(nm1, t1x + 23, t1y + 167, pName);
            canvas.drawText(nm2, t1x + 23, t2y + 167, pName);
            canvas.drawText(nm3, t4x + 180, t2y + 167, pName);
            canvas.drawText(nm4, t4x + 180, t1y + 167, pName);

            drawChecker(995, 215, emptyCh, canvas);
            canvas.drawText("" + gm.checkersOnTable, 1035, 310, pOnTable);
            if (gm.indicator != null) {
                drawChecker(925 - cw, 215, gm.indicator, canvas);
            }

            // throwns is indexed by relative position; list 3 is the pile the player may take
            // from. While it is being dragged only the tile underneath is drawn, and with two or
            // more the second is drawn beneath the top one.
            ArrayList<Checker> cl = gm.throwns.get(0);
            if (cl.size() > 0)
                drawChecker(t1x + 330, t1y + 2, cl.get(0), canvas);
            cl = gm.throwns.get(1);
            if (cl.size() > 0)
                drawChecker(t1x + 330, t2y + 2, cl.get(0), canvas);
            cl = gm.throwns.get(2);
            if (cl.size() > 0)
                drawChecker(t4x, t2y + 2, cl.get(0), canvas);
            cl = gm.throwns.get(3);
            int cln = cl.size();
            if (cln > 1) {
                if (state != LEFT_SELECTED) {
                    drawChecker(t4x, t1y + 2, cl.get(1), canvas);
                    drawChecker(t4x, t1y + 2, cl.get(0), canvas);
                } else {
                    drawChecker(t4x, t1y + 2, cl.get(1), canvas);
                }
            } else if (cln == 1) {
                if (state != LEFT_SELECTED)
                    drawChecker(t4x, t1y + 2, cl.get(0), canvas);
            }

            if (nr == 0) {
                canvas.drawBitmap(indicator, t1x + 381, t1y + iy + dd, null);
            } else if (nr == 1) {
                canvas.drawBitmap(indicator, t1x + 381, t2y + iy + dd, null);
            } else if (nr == 2) {
                canvas.drawBitmap(indicator, t4x + ix + 15, t2y + iy + dd,
                        null);
            } else if (nr == 3) {
                canvas.drawBitmap(indicator, t4x + ix + 15, t1y + iy + dd,
                        null);
            }

            canvas.drawBitmap(menub, menu2x, menu2y, null);

            if (gm.chatOn) {
                canvas.drawBitmap(historyp, historyx, historyy, null);
                canvas.drawBitmap(historybox, 92, 166, null);
                canvas.drawBitmap(chatclose, 1738, 145, null);
            } else {
                canvas.drawBitmap(historyb, historyx, historyy, null);
            }

            // The dragged checker is drawn after the table so it stays on top, but under the menu.
            if (selected != null) {
                drawChecker(sx - cw / 2, sy - ch, selected, canvas);
            }

            if (menuOn) {
                drawMenu(canvas);
            }
        }
    }

    /**
     * Measures through the shared tsize, overwriting whatever bounds it held.
     */
    int getTextWid(String s, Paint p) {
        p.getTextBounds(s, 0, s.length(), tsize);
        return tsize.width();
    }

    /**
     * Labels are laid out in 7 rows of two columns in the same order as the indices handled in
     * pressed: the left column holds even indices, the right column odd ones. It moves 180 px left
     * at a table, matching findMenuIndex.
     */
    public void drawMenu(Canvas canvas) {
        int a = 0;
        if (gm.tableId != 0)
            a = -180;

        canvas.drawBitmap(menuwindow, menux + a, menuy, null);
        float x01 = menux + mfx + a;
        float x02 = x01 + 710;
        float y01 = menuy + mfy;
        canvas.drawText(gm.getString(R.string.goto_room), x01, y01,
                pMenu);
        canvas.drawText(gm.getString(R.string.credit50), x02, y01,
                pMenu);
        y01 += menustep;
        canvas.drawText(gm.getString(R.string.credits1000), x01, y01,
                pMenu);
        canvas.drawText(gm.getString(R.string.transfer), x02, y01, pMenu);
        y01 += menustep;
        canvas.drawText(gm.getString(R.string.remove_ad_menu), x01, y01, pMenu);
        canvas.drawText(gm.getString(R.string.change_name_menu), x02, y01,
                pMenu);
        y01 += menustep;
        canvas.drawText(gm.getString(R.string.lowerscore), x01, y01, pMenu);
        canvas.drawText(gm.getString(R.string.special_name_cr), x02, y01, pMenu);
        y01 += menustep;
        canvas.drawText(gm.getString(R.string.share_menu), x01, y01, pMenu);
        canvas.drawText(gm.getString(R.string.new_game), x02, y01, pMenu);
        y01 += menustep;
        if (gm.sound == 0) {
            canvas.drawText(gm.getString(R.string.soundon), x01, y01, pMenu);
        } else {
            canvas.drawText(gm.getString(R.string.soundoff), x01, y01, pMenu);
        }
        if (gm.chat == 0) {
            canvas.drawText(gm.getString(R.string.chaton), x02, y01, pMenu);
        } else {
            canvas.drawText(gm.getString(R.string.chatoff), x02, y01, pMenu);
        }
        y01 += menustep;
        canvas.drawText(gm.getString(R.string.ntfmenu), x01, y01, pMenu);
        // The theme number is shown one-based.
        canvas.drawText(gm.getString(R.string.thememenuitem) + " " + (ctx.theme + 1), x02, y01, pMenu);
    }

    /**
     * Draws the lobby: profile text, the clipped and scrolled player list, the scroll thumb and
     * the buttons, using pressed images where selectedIndex or menuPressed matches.
     */
    void drawRoom(Canvas canvas) {

        if (playersData == null)
            return;

        // Up to 7 rows fit without scrolling. Beyond that, the thumb fraction scales the overflow:
        // 12 players with the thumb halfway give 5 * 115 * 0.5 = 287.5 px.
        if (playersData.size() <= 7) {
            translate = 0;
        } else {
            translate = (playersData.size() - 7) * btheg * (cursor / scrollHeg);
        }

        canvas.drawBitmap(lobby, 0, 0, null);
        logo.draw1(canvas, 400, 190);

        canvas.drawText(gm.username, 15, 130, pTimes);
        canvas.drawText(gm.getString(R.string.score) + " " + gm.myscore, 15, 193, pKart);
        canvas.drawText(gm.getString(R.string.credit) + " " + gm.credit, 15, 250, pKart);
        // The save and clip keep scrolled rows inside the list viewport; restore lifts the clip
        // before the scroll bar and buttons are drawn.
        canvas.save();

        canvas.clipRect(nlx, nly, nlx + nlwid, nly + nlheg);

        int no = 4;
        int stat;
        Bitmap icon;

        for (String s : nameList) {

            Player v = playersData.get(s);
            stat = v.status;

            if (stat == IN_GAME_AVL)// available game
            {
                icon = selectedIndex == no ? lnormalp : lnormaln;
            } else if (stat == IN_FASTGAME_AVL)// fast table
            {
                icon = selectedIndex == no ? lfastp : lfastn;
            } else if (stat == IN_PRIVATEGAME_AVL)// private table
            {
                icon = selectedIndex == no ? lprivatep : lprivaten;
            } else// player is in game
            {
                icon = lunavailable;
            }

            // Row placement mirrors findNameIndex: top at nly + 5 + btheg * (no - 4) - translate.
            canvas.drawBitmap(icon, nlx, nly + 5 + btheg * (no - 4)
                    - translate, null);
            canvas.drawText(v.viewStr, nlx + 140, nly + 75 + (no - 4) * btheg
                    - translate, pLine);

            no++;
        }
        canvas.restore();

        // scroll
        canvas.drawBitmap(scrolln, nlx + nlwid, scStart + cursor, null);

        // creditn
        canvas.drawBitmap(bcreditn, 0, kredialy, null);

        // menun
        if (menuPressed)
            canvas.drawBitmap(bmenup, 0, menuby, null);
        else
            canvas.drawBitmap(bmenun, 0, menuby, null);

        if (gm.isThereNews) {
            canvas.drawBitmap(news, newsx, newsy, null);
        }

        // Pressed button images also move their label down 7 px.
        if (selectedIndex == 0)// normal table
            canvas.drawBitmap(bnormalp, qjx, qjy, null);
        else
            canvas.drawBitmap(bnormaln, qjx, qjy, null);

        if (selectedIndex == 2) {// private table
            canvas.drawBitmap(bprivatep, qjx, tby, null);
            canvas.drawText(gm.getString(R.string.privatetable), qjx + 20,
                    tby + 130 + 7, pButton);
        } else {
            canvas.drawBitmap(bprivaten, qjx, tby, null);
            canvas.drawText(gm.getString(R.string.privatetable), qjx + 20,
                    tby + 130, pButton);
        }
        if (selectedIndex == 3) {// fast table
            canvas.drawBitmap(bfastp, qjx, tby + tbstep, null);
            canvas.drawText(gm.getString(R.string.fasttable), qjx + 20,
                    tby + 130 + 7 + tbstep, pButton);
        } else {
            canvas.drawBitmap(bfastn, qjx, tby + tbstep, null);
            canvas.drawText(gm.getString(R.string.fasttable), qjx + 20,
                    tby + 130 + tbstep, pButton);
        }
        if (selectedIndex == 1) {// refresh
            canvas.drawBitmap(brefreshp, refreshx, refreshy, null);
        } else {
            canvas.drawBitmap(brefreshn, refreshx, refreshy, null);
        }
    }

    /**
     * Copies one tile-sized cell of the sheet: column no - 1 and row color - 1, so no = 7 and
     * color = 2 read x 6cw..7cw and y ch..2ch. A no of 0 takes a blank from the bottom row, at
     * column 1 when index is 0 and column 0 otherwise. It draws through pw, which is slightly
     * translucent.
     */
    void drawChecker(float left, float top, Checker checker, Canvas canvas) {

        Rect r;

        if (checker.no == 0) {// emptyChecker
            if (checker.index == 0) {
                r = new Rect(cw, ch * 4, cw * 2, ch * 5);
            } else {
                r = new Rect(0, ch * 4, cw, ch * 5);
            }
        } else {
            r = new Rect((checker.no - 1) * cw, checker.color * ch - ch, checker.no * cw,
                    checker.color * ch);
        }

        RectF to = new RectF(left, top, left + cw, top + ch);

        canvas.drawBitmap(tiles, r, to, pw);
    }

    /**
     * Maps a virtual point to a place code; the first matching region wins and -1 means none. In
     * the hand area, the row comes from y + texHeg measured from height - 2ch, and the column from
     * x / cw. A point 3.7 tiles in on the first row gives k = 3 and side = 1, and k outside 0..21
     * is rejected. side changes only in this branch.
     */
    public int findPlace(int x, int y) {
        int k = -1;

        if (isin(x, y, margin, 560, chsInRow * cw, ch * 2 + 10)) {// own hand
            x = x - margin;
            y = y + texHeg;

            int kk = y - (height - ch * 2);
            k = kk / ch * chsInRow + x / cw;

            if (x % cw > cw / 2)
                side = 1;
            else
                side = 0;

            if (!isbtw(k, 0, chsInRow * 2 - 1))
                return -1;

            return k;
        }

        else if (isin(x, y, 995, 215, cw, ch + 30)) {// table
            return 32;
        }

        else if (isin(x, y, t1x + 330, t1y)) {// throw
            return 33;
        }

        else if (isin(x, y, t4x, t1y)) {// left away
            return 36;
        }

        else if (isin(x, y, 1325, 165, silwid, silwid)) {// silence right
            return 37;
        }

        else if (isin(x, y, 490, 165, silwid, silwid)) {// silence top
            return 38;
        }

        else if (isin(x, y, 490, 410, silwid, silwid)) {// silence left
            return 39;
        }

        else if (isin(x, y, 925 - cw, 215)) {// indicator
            return 40;
        }

        else if (isin(x, y, historyx, historyy, historywid, historyheg)) {
            return 41;
        }

        else if (isin(x, y, menu2x, menu2y, menu2wid, menu2heg)) {
            return 42;
        }

        return k;
    }

    /**
     * Hit box exactly one tile in size, with its top-left at (a, b) and both edges inclusive.
     */
    public boolean isin(int x, int y, int a, int b) {
        return isbtw(x, a, a + cw) && isbtw(y, b, b + ch);
    }

    /**
     * Coordinates are truncated to int before an inclusive test against a box c wide and d tall.
     */
    public boolean isin(float x, float y, float a, float b, int c, int d) {
        return isbtw((int) x, a, c + a) && isbtw((int) y, b, d + b);
    }

    /**
     * Inclusive range test that accepts the bounds in either order.
     */
    public static boolean isbtw(float w, float h, float b) {
        return w >= h && w <= b || w <= h && w >= b;
    }

    /**
     * Runs on the Timer thread. It requests a redraw through postInvalidate, which is allowed off
     * the UI thread, then under lock pings the server once the turn time has passed since the last
     * ping and ends timed screens. Input stays off during the 5 s round result and the 10 s game
     * end; after a round ends, that tick returns early and skips the game-end check.
     */
    private class UpdateTask extends TimerTask {
        public void run() {
            GameView3.this.postInvalidate();
            synchronized (lock) {
                if (gm.started
                        && System.currentTimeMillis() > gm.pingTime
                                + gm.waitingTime) {
                    gm.ping();
                }

                if (initScr && System.currentTimeMillis() > initTime + 3700) {
                    inputActive = true;
                    initScr = false;
                }

                if (gm.handFinished) {
                    inputActive = false;
                    if (System.currentTimeMillis() > gm.handFinishTime + 5000) {
                        gm.handFinished = false;
                        inputActive = true;
                        return;
                    }
                }
                if (gm.gameFinished) {
                    inputActive = false;
                    if (System.currentTimeMillis() > gm.gameFinishTime + 10000) {
                        gm.gameFinished = false;
                        inputActive = true;
                        return;
                    }
                }
            }
        }
    }
}
