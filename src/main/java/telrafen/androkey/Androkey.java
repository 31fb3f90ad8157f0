/*
 * Runs the game's activity. onCreate loads preferences, builds a GameManager, picks one of two
 * game views by the saved theme, wires the chat box, starts in-app billing and connects to the
 * server. Code outside the UI reaches the screen in two ways: many public methods post a numbered
 * message with a string payload to OkeyHandler, and others wrap their dialog in runOnUiThread. The
 * dialog, confirm and ask helpers build the AlertDialogs whose buttons call back into GameManager.
 * onCreate must run before any other method here, since they all use gm, gv, handler or mHelper.
 */
package telrafen.androkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import telrafen.androkey.util.IabHelper;
import telrafen.androkey.util.IabResult;
import telrafen.androkey.util.Purchase;

import java.util.HashMap;
import java.util.UUID;

public class Androkey extends Activity {
    /**
     * Holds the most recently created instance, set first thing in onCreate, so a later onCreate
     * replaces it.
     */
    static Androkey act;
    GameManager gm;
    GameView gv;
    OkeyHandler handler;
    SharedPreferences prefs;
    int theme;
    TextView history;
    EditText chat;
    View adMobView;
    /**
     * Maps a text entered through openHowTo to a time one day after it was entered, in
     * milliseconds.
     */
    HashMap<String, Long> ntfList = new HashMap<String, Long>();
    /**
     * checkMsgAndFinish waits until 3500 ms past this time before finishing.
     */
    long lastMessageTime;
    /**
     * Purchase ids for openPurchase. The not-enough-credits path offers the first and
     * notEnoughCredits2 the second.
     */
    String sku50 = "credits50", sku1000 = "credits1000";
    IabHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored 1 selects GameView2. Any other value, including the default 0, selects
        // GameView3.
        theme = prefs.getInt("androkeytheme", 0);
        handler = new OkeyHandler(this);
        gm = new GameManager(this, handler);
        gm.sound = 1;
        gm.chat = 1;
        // Counts launches: the stored count plus one, written back below. A first launch stores 0
        // + 1 = 1.
        gm.loginTime = prefs.getInt("loginTime", 0) + 1;
        gm.firstMessageSent = prefs.getBoolean("firstMessageSent", false);
        gm.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null. Then an id saved on an earlier run is reused, and only when none
        // was saved is a random UUID made. The id is saved either way, so later runs keep it.
        if(gm.deviceId == null)
            gm.deviceId = prefs.getString("deviceId", UUID.randomUUID().toString());
        // commit writes synchronously, so the count and the id are stored before the connection
        // starts.
        prefs.edit().putInt("loginTime", gm.loginTime).putString("deviceId", gm.deviceId).commit();
        gm.device = Utils.getMACAddress("wlan0");
        if(theme == 1)
            gv = new GameView2(this, gm);
        else
            gv = new GameView3(this, gm);
        setContentView(R.layout.main);
        ((FrameLayout) findViewById(R.id.frame)).addView(gv, 0);
        history = (TextView) findViewById(R.id.history);
        chat = (EditText) findViewById(R.id.chat);
        adMobView = findViewById(R.id.ad);
        chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Declines any action other than send, and an empty box, so nothing is sent. Otherwise
            // the text goes to the table and the box is cleared.
            if(actionId != EditorInfo.IME_ACTION_SEND || chat.getText().length() == 0)
                return false;
            gm.sendTableChat(chat.getText().toString());
            chat.setText("");
            return true;
        }});
        mHelper = new IabHelper(this, getString(R.string.billing_key));
        // The setup result is only printed to standard output.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {public void onIabSetupFinished(IabResult result) {
            System.out.println("billing: " + result.getMessage());
        }});
        // A host or port saved in preferences overrides the resource defaults. The tests set
        // "port" this way to reach their local server.
        gm.connect(prefs.getString("host", getString(R.string.server_host)),
                prefs.getInt("port", getResources().getInteger(R.integer.server_port)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the view and marks the window inactive. onResume reverses both.
        gv.halt();
        gm.windowActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        gv.resume();
        gm.windowActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is closed before the turn sound is released.
        finishGame();
        gm.turnSound.release();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly. The press goes to
        // OkeyHandler with an empty payload, and in the tests it brings up a confirmation dialog.
        handler.obtainMessage(16, "").sendToTarget();
    }

    /**
     * Receives the trimmed text of an ask dialog when OK is pressed.
     */
    interface Answer {
        void given(String text);
    }

    /**
     * Shared base for every dialog here. Callers add buttons or a view and call show.
     */
    AlertDialog.Builder dialog(int title, String message) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(message);
    }

    /**
     * No has no listener and only dismisses. Yes runs the Runnable from the click on the UI
     * thread.
     */
    void confirm(int title, String message, final Runnable yes) {
        dialog(title, message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int w) {yes.run();}})
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Not cancellable, so back cannot dismiss it. OK passes the trimmed text, which may be empty,
     * and Cancel closes without calling answer.
     */
    void ask(int title, String message, int inputType, final Answer answer) {
        final EditText input = new EditText(this);
        input.setInputType(inputType);
        dialog(title, message).setView(input).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int w) {answer.given(input.getText().toString().trim());}})
                .setNegativeButton(R.string.cancel, null).show();
    }

    public void askName() {
        askName("");
    }

    /**
     * Hands the rejected name, or the empty string from askName, to OkeyHandler, so the dialog is
     * built on the handler's thread rather than the caller's.
     */
    public void askName(String taken) {
        handler.obtainMessage(4, taken).sendToTarget();
    }

    void askNameHandler(String taken) {
        // An empty value shows the plain request. Otherwise the message starts with the rejected
        // name followed by the name_taken text, and the tests wait for that prefix.
        String msg = taken.equals("") ? getString(R.string.ask_name_desc) : taken + " " + getString(R.string.name_taken);
        final EditText input = new EditText(this);
        // There is no cancel button and it cannot be cancelled, so OK is the only way out. It
        // sends the trimmed name, even an empty one, to createAccount. The tests show that an
        // empty or taken name brings a new dialog.
        dialog(R.string.ask_name, msg).setView(input).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int w) {gm.createAccount(input.getText().toString().trim());}}).show();
    }

    public void complaint(String player) {
        handler.obtainMessage(5, player).sendToTarget();
    }

    void complaintHandler(final String player) {
        ask(R.string.complaint, player + " " + getString(R.string.complaint_desc), InputType.TYPE_CLASS_TEXT,
                new Answer() {public void given(String text) {gm.complaint(player, text);}});
    }

    public void changeName(String msg) {
        handler.obtainMessage(6, msg).sendToTarget();
    }

    void changeNameHandler(String msg) {
        ask(R.string.change_name_menu, msg + " " + getString(R.string.change_name_desc), InputType.TYPE_CLASS_TEXT,
                new Answer() {public void given(String text) {gm.changeName(text);}});
    }

    /**
     * Like several methods below, this switches to the UI thread itself with runOnUiThread instead
     * of posting to OkeyHandler.
     */
    public void specialName(final String msg) {
        runOnUiThread(new Runnable() {public void run() {
            ask(R.string.special_name_cr, msg + " " + getString(R.string.special_name_desc),
                    InputType.TYPE_CLASS_TEXT, new Answer() {public void given(String text) {gm.specialName(text);}});
        }});
    }

    public void removeAd() {
        handler.obtainMessage(7, "").sendToTarget();
    }

    void removeAdHandler() {
        confirm(R.string.remove_ad_menu, getString(R.string.remove_ad_desc), new Runnable() {public void run() {gm.removeAd();}});
    }

    public void notEnoughCredits() {
        handler.obtainMessage(8, "").sendToTarget();
    }

    void notEnoughCreditsHandler() {
        // Yes starts the purchase flow for the smaller credit pack.
        confirm(R.string.not_enough_credits, getString(R.string.buy_credits), new Runnable() {public void run() {openPurchase(sku50);}});
    }

    public void notEnoughCredits2() {
        runOnUiThread(new Runnable() {public void run() {
            confirm(R.string.not_enough_credits, getString(R.string.buy_credits), new Runnable() {public void run() {openPurchase(sku1000);}});
        }});
    }

    public void supportApp() {
        handler.obtainMessage(10, "").sendToTarget();
    }

    void supportAppHandler() {
        confirm(R.string.support, getString(R.string.support_desc), new Runnable() {public void run() {openLink(getString(R.string.market_link));}});
    }

    void askQuitHandler() {
        // finishGame sets gm.closentf before closing the connection. The tests show that a quit
        // chosen here ends without the connection-lost toast that a server drop produces.
        confirm(R.string.quit, getString(R.string.quit_desc), new Runnable() {public void run() {
            finishGame();
            finish();
        }});
    }

    public void showDialogMessage(String msg) {
        handler.obtainMessage(18, msg).sendToTarget();
    }

    /**
     * A dialog with no title and only an OK button.
     */
    void showDialogtoUser(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.ok, null).show();
    }

    public void sitFast() {
        runOnUiThread(new Runnable() {public void run() {
            confirm(R.string.fasttable, getString(R.string.fasttable_desc), new Runnable() {public void run() {gm.sitFast();}});
        }});
    }

    public void sitNextToFast(final String name) {
        runOnUiThread(new Runnable() {public void run() {
            confirm(R.string.fasttable, name + " " + getString(R.string.fasttable_next_desc), new Runnable() {public void run() {gm.sitNextToFast(name);}});
        }});
    }

    public void openPrivate() {
        runOnUiThread(new Runnable() {public void run() {
            confirm(R.string.privatetable, getString(R.string.privatetable_desc), new Runnable() {public void run() {gm.openPrivate();}});
        }});
    }

    /**
     * Calls ask without switching threads, so it must be called on the UI thread.
     */
    public void invite() {
        ask(R.string.invite, getString(R.string.invite_desc), InputType.TYPE_CLASS_TEXT, new Answer() {public void given(String text) {gm.invite(text);}});
    }

    public void callToPrivate(final String data) {
        runOnUiThread(new Runnable() {public void run() {
            confirm(R.string.privatetable, data + " " + getString(R.string.invited_desc), new Runnable() {public void run() {gm.acceptInvitation(data);}});
        }});
    }

    public void joinRequest(final String name) {
        runOnUiThread(new Runnable() {public void run() {
            // Yes accepts the player and no rejects them. The dialog stays cancellable, and
            // closing it with back or an outside touch sends neither.
            dialog(R.string.privatetable, name + " " + getString(R.string.join_request_desc))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int w) {gm.acceptUserToPrivate(name);}})
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int w) {gm.rejectUserToPrivate(name);}}).show();
        }});
    }

    /**
     * Builds its dialog on the calling thread, so it must be called on the UI thread.
     */
    public void transferCredits() {
        final EditText name = new EditText(this), amount = new EditText(this);
        name.setHint(R.string.transfer_name);
        amount.setHint(R.string.transfer_amount);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(name);
        fields.addView(amount);
        dialog(R.string.transfer, getString(R.string.transfer_desc)).setView(fields)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface d, int w) {
                    // An empty amount sends nothing. A value beyond int range, such as 9999999999,
                    // throws NumberFormatException, which is swallowed, so the dialog closes
                    // without sending.
                    if(amount.getText().length() > 0)
                        try {
                            gm.transferCredits(name.getText().toString().trim(), Integer.parseInt(amount.getText().toString()));
                        } catch(NumberFormatException e) {
                        }
                }})
                .setNegativeButton(R.string.cancel, null).show();
    }

    public void lowerScore() {
        // Empty text, or a number too big for int such as 3000000000, sends nothing.
        ask(R.string.lowerscore, getString(R.string.lowerscore_desc), InputType.TYPE_CLASS_NUMBER, new Answer() {public void given(String text) {
            if(text.length() > 0)
                try {
                    gm.lowerScore(Integer.parseInt(text));
                } catch(NumberFormatException e) {
                }
        }});
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + getString(R.string.market_link));
        // createChooser wraps the send intent, so the started intent carries it under
        // EXTRA_INTENT, which is where the tests read the text.
        startActivity(Intent.createChooser(intent, getString(R.string.share_menu)));
    }

    public void shareDialog() {
        confirm(R.string.share_menu, getString(R.string.share_desc), new Runnable() {public void run() {share();}});
    }

    public void openLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openPurchase(String sku) {
        // 10001 is the request code for the purchase flow, and the username goes as its extra
        // data.
        mHelper.launchPurchaseFlow(this, sku, 10001, mPurchaseFinishedListener, gm.username);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A failure only shows a message. On success the purchase is kept in gm.waitingPurchase
        // and its SKU and order id are sent to the server's purchase method, with no consume in
        // this listener.
        if(result.isFailure()) {
            gm.showLongMessage(getString(R.string.purchase_failed));
            return;
        }
        gm.waitingPurchase = purchase;
        gm.waitingSku = purchase.getSku();
        gm.invokeMethod("purchase", new Object[]{purchase.getSku(), purchase.getOrderId()});
    }};

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Only a failed consume is reported.
        if(result.isFailure())
            gm.showLongMessage(result.getMessage());
    }};

    public void openHowTo() {
        // Each entry lasts one day: 24 * 3600 * 1000 = 86,400,000 ms added to now, with the L
        // keeping the product in long. Entering the same text again moves its expiry forward.
        ask(R.string.ntfmenu, getString(R.string.ntf_desc), InputType.TYPE_CLASS_TEXT,
                new Answer() {public void given(String text) {ntfList.put(text, System.currentTimeMillis() + 24 * 3600 * 1000L);}});
    }

    public void changeTheme() {
        gv.halt();
        // setContentView replaces the whole content, so the main layout with its chat and history
        // views is no longer shown.
        setContentView(new GVSelector(this, gm));
    }

    /**
     * Sets closentf first, and skips the close when there is no connection. It is reached from
     * onDestroy, the quit dialog and the tests' cleanup.
     */
    public void finishGame() {
        gm.closentf = true;
        if(gm.getServerConnection() != null)
            gm.getServerConnection().close();
    }

    public void checkMsgAndFinish() {
        handler.post(new Runnable() {public void run() {
            // Re-posts itself until 3500 ms have passed since lastMessageTime, then finishes. For
            // a message at t = 10,000 checked at t = 11,000, it waits 2,500 ms, then finds a wait
            // of 0 or less and finishes.
            long wait = lastMessageTime + 3500 - System.currentTimeMillis();
            if(wait > 0)
                handler.postDelayed(this, wait);
            else
                finish();
        }});
    }
}
