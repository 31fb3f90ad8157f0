/*
 * Runs the client side of a four-seat tile game over a server connection. Public methods that end
 * in a ConnectionBase parameter are server callbacks; the others send requests whose method names
 * start with "OkeyManager_". Game state lives in a few shared fields: hand (slot to tile), throwns
 * (four discard piles counted from this seat), turn, me, takenPlace and checkerTaken. Most of it
 * is changed under synchronized(lock). A turn runs as a take request, then a server reply that
 * places the drawn tile, then throwChecker, then checkerThrown, which removes the tile and moves
 * turn on. The UI is driven by posting numbered messages to handler or ctx.handler.
 */
package telrafen.androkey;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.appsflyer.AppsFlyerLib;

import telrafen.androkey.util.Inventory;
import telrafen.androkey.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import sunisandro.ConnectionBase;

public class GameManager extends sunisandro.Module {
    Checker indicator, okey;
    int me, turn;
    boolean started, windowActive;
    Androkey ctx;
    int messageFlag, chat, sound;
    public String device;
    String username = "", deviceId = "", roundWinner = "";
    int tableId, lastThrownId, lastTableNo;
    public int privateTableId;
    String[] names, devices;
    Object lock;
    boolean playerCreated, oldVersion, takenFromLeft, adRemoved, isThereNews = false, closentf, showNewCredits;
    public boolean firstMessageSent;
    /**
     * Seat numbers 1 to 4 index players and silenceList directly, and slot 0 goes unused. scores
     * is indexed by seat minus one, each seat starting at 10.
     */
    int[] players = new int[]{0, 0, 0, 0, 0}, silenceList = new int[]{0, 0, 0, 0, 0}, scores = new int[]{10, 10, 10, 10};
    /**
     * Holds the 14 tiles of the last winning hand. handFinished replaces this placeholder array.
     */
    Checker[] finishedCheckers = new Checker[]{new Checker(), new Checker(), new Checker(), new Checker(), 
            new Checker(), new Checker(), new Checker(), new Checker(), new Checker(), new Checker(), new Checker(),
            new Checker(), new Checker(), new Checker()};
    /**
     * Lobby players keyed by name. Views get copies of this table, so it is read and written only
     * under lock.
     */
    Hashtable<String, Player> playersData = new Hashtable<String, Player>();
    /**
     * credit, online and myscore stay at -1 until the server first reports them.
     */
    int credit = -1, online = -1, myscore = -1, handWinner, loginTime, roomCtr;
    Handler handler;
    boolean gameFinished, handFinished, checkerTaken;
    /**
     * Maps a board slot (0 to chsInRow*2-1, two rows) to the tile there. Empty slots have no key.
     */
    HashMap<Integer, Checker> hand = new HashMap<Integer, Checker>();
    ArrayList<Checker> left = new ArrayList<Checker>(), right = new ArrayList<Checker>();
    /**
     * Four discard piles, indexed by (seat - me + 4) % 4, so index 0 is this player's pile. The
     * newest tile sits at position 0 of each list.
     */
    ArrayList<ArrayList<Checker>> throwns = new ArrayList<ArrayList<Checker>>();
    /**
     * Tiles left in the draw pile. gameStarted resets it to 48 and each takenFromTable(conn)
     * callback takes one off.
     */
    int checkersOnTable = 48;
    int takenPlace = -1;
    long gameFinishTime, handFinishTime, pingTime, transferTimer;
    /**
     * Times are in milliseconds. waitingTime becomes turnTime after every throw and firstTurnTime
     * when tiles are dealt.
     */
    long waitingTime = 31000, turnTime = 31000, firstTurnTime = 46000;
    AudioClip turnSound;
    int white = Color.WHITE;
    String news = "";
    Inventory waitingInventory;
    Purchase waitingPurchase;
    String waitingSku;
    /**
     * The four discard piles are created before anything can index throwns. myVersion needs the
     * package version name to be a plain decimal such as "2.5", or parseDouble throws.
     */
    public GameManager(Context c, Handler h) {
        throwns.add(new ArrayList<Checker>());
        throwns.add(new ArrayList<Checker>());
        throwns.add(new ArrayList<Checker>());
        throwns.add(new ArrayList<Checker>());
        ctx = (Androkey)c;
        turnSound = getAudioClip(R.raw.turn);
        windowActive = true;
        handler = h;
        myVersion = Double.parseDouble(getVersionName(c));
    }
    boolean chatOn;
    /**
     * chatOn also decides in tableChat whether incoming lines pop up as a message or only go into
     * the history view.
     */
    void toggleChat(){
        chatOn = !chatOn;
        if(chatOn)
            ctx.history.setVisibility(View.VISIBLE);
        else ctx.history.setVisibility(View.GONE);
    }
    
    /**
     * Toggles only when chat is open, so calling it never opens the panel.
     */
    void hideChat(){
        if(chatOn)
            toggleChat();
    }
    /**
     * Unlike hideChat, this also wipes the text already in the history view.
     */
    void closeChatBubble(){
        chatOn = false;
        ctx.history.setVisibility(View.GONE);
        ctx.history.setText("");
    }
      double myVersion;
    /**
     * Versions are compared as numbers. For example, a server "2.6" against a local 2.5 shows the
     * update notice, while an equal or lower version shows nothing.
     */
    public void checkVersion(String version, ConnectionBase conn){
        double serverVersion = Double.parseDouble(version);
        System.out.println(myVersion + " " + serverVersion);
        if(serverVersion > myVersion){
            showLongMessage(version + " " + getString(R.string.new_version));
        }
    }
    /**
     * Looks up the package that holds the Androkey component and returns its version name, or null
     * if the package manager cannot find it.
     */
    public static String getVersionName(Context context){
    try {
            ComponentName comp = new ComponentName(context, Androkey.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionName;
         } catch (PackageManager.NameNotFoundException e) {
            return null;
         }
    }
        /**
         * An empty string leaves isThereNews and any earlier news text as they were.
         */
        public void getNews(String mnews, ConnectionBase conn){
        System.out.println("news geldi " + mnews);
        if(!mnews.equals("")){
            isThereNews = true;
            news = mnews;
        }
    }
    /**
     * Called after login. It first asks for credits, the user's own score and the ad state, whose
     * replies come back through setCredits, updatePlayerScore and removeAd(conn). The loop is
     * bounded by points.length, so names and infos must be at least that long.
     */
    public void setPlayersData(String myname, String[] names, int[] points, String[] infos, int online, ConnectionBase conn) {
        getServerConnection().invokeMethod("OkeyManager_getCredits", new Object[0]);
        getServerConnection().invokeMethod("OkeyManager_getPlayerScore", new Object[]{myname});
        getServerConnection().invokeMethod("OkeyManager_adRemoved", new Object[0]);
        username = myname;
        this.online = online;
        synchronized(lock) {
            int z = 0;
            while(z < points.length) {
                playersData.put(names[z], new Player(names[z], points[z], infos[z]));
                z ++;
            }
            // The view receives a copy, so later changes to playersData do not show until
            // setPlayersData is called on the view again.
            if(ctx.gv != null)
                ctx.gv.setPlayersData(new Hashtable<String, Player>(playersData));
        }
        playerCreated = true;
        // Fresh points for every player come back through setPlayerScores.
        conn.invokeMethod("OkeyManager_getPlayerScores", new Object[0]);
    }

    public void setPlayerScores(String[] names, int[] points, ConnectionBase conn) {
        synchronized(lock) {
            int length = names.length;
            // Arrays of different lengths are dropped entirely rather than partly applied.
            if(length != points.length)
                return;
            for(int i = 0; i < length; i ++) {
                Player p = playersData.get(names[i]);
                if(p != null) {
                    p.points = points[i];
                    p.updateViewStr();
                }
            }
        }
    }

    public void refreshList(ConnectionBase conn) {
        ctx.gv.setPlayersData(new Hashtable<String, Player>(playersData));
    }

    /**
     * A name found in playersData gets its points updated. An unknown name that matches the user's
     * own goes into myscore, and any other unknown name is ignored.
     */
    public void updatePlayerScore(String name, int points, ConnectionBase conn) {
        synchronized(lock) {
            Player p = playersData.get(name);
            if(p != null) {
                p.points = points;
                p.updateViewStr();
            }
            else
                if(name.equals(username))
                    myscore = points;
        }
    }

    /**
     * points[i] belongs to seat i+1. For example, with me=3, points[2] is this player's score and
     * falls into myscore when the own name is not in playersData.
     */
    public void updateTableScores(int[] points, ConnectionBase conn) {
        synchronized(lock) {
            for(int i = 0; i < 4; i ++) {
                Player p = playersData.get(names[i + 1]);
                if(p != null) {
                    p.points = points[i];
                    p.updateViewStr();
                }
                else
                    if(i == me - 1)
                        myscore = points[i];
            }
        }
    }

    public void changeName(String newUsername) {
        // Names are lowercased before sending, while specialName sends its name as typed.
        String name = newUsername.toLowerCase();
        getServerConnection().invokeMethod("OkeyManager_changeName", new Object[]{name});
    }
    public void specialName(String newUsername) {
        getServerConnection().invokeMethod("OkeyManager_specialName", new Object[]{newUsername});        
    }
    public void removeAd() {
        getServerConnection().invokeMethod("OkeyManager_removeAd", new Object[0]);
    }  
    public void removeAdClick() {
        getServerConnection().invokeMethod("OkeyManager_removeAdClick", new Object[0]);
    }
    /**
     * Server confirmation that ads are off. Once adRemoved is set, showInterstitial stops posting
     * ads, and message 9 lets the UI update.
     */
    public void removeAd(ConnectionBase connection) {
        adRemoved = true;
        ctx.handler.obtainMessage(9, "").sendToTarget();
    }
    public void recordUserNotification(String token, int id){
        invokeMethod("addUserNotification", new Object[]{token, id});
    }

    public void setCredits(int credits, ConnectionBase connection) {
        credit = credits;
        // The congratulation dialog appears only once purchaseCompleted has set showNewCredits.
        if(showNewCredits)
        ctx.showDialogMessage("Tebrikler, yeni kredi miktar\u0131n\u0131z " + credit);
    }
    

    /**
     * Posts message 17, asks for the new balance and sets showNewCredits. The balance reply comes
     * back through setCredits.
     */
    public void purchaseCompleted(ConnectionBase conn){
        handler.obtainMessage(17, "").sendToTarget();
        getServerConnection().invokeMethod("OkeyManager_getCredits", new Object[0]);
        showNewCredits = true;
    }

    public void playerLoggedIn(String name, int points, String info, ConnectionBase conn) {
        synchronized(lock) {
            // The user's own login does not create an entry, but the online count rises for every
            // name.
            if(!name.equals(username)) {
                playersData.put(name, new Player(name, points, info));
                conn.invokeMethod("OkeyManager_getPlayerScore", new Object[]{name});
            }
            online ++;
            // ntfList maps a name to an expiry time in milliseconds. The notice and list refresh
            // happen only while that time is still in the future.
            if(ctx.ntfList.containsKey(name) && ctx.ntfList.get(name) > System.currentTimeMillis()){
                showCustomMessage(name + " " + getString(R.string.player_entered));
                ctx.gv.setPlayersData(new Hashtable<String, Player>(playersData));
            }
        }
    }

    public void playerLoggedOut(String name, ConnectionBase conn) {
        synchronized(lock) {
            playersData.remove(name);
            online --;
        }
    }

    /**
     * Changes for the user's own name are ignored. An unknown name is logged and dropped.
     */
    public void playerStatusChanged(String name, int status, ConnectionBase conn) {
        synchronized(lock) {
            if(!name.equals(username)) {
                Player p = playersData.get(name);
                if(p == null) {
                    System.out.println("olmayan isim:: " + name + "  " + status);
                    return;
                }
                p.status = status;
            }
        }
    }

    /**
     * Linear search over occupied slots using Checker.equals. Returns -1 when the tile is not in
     * the hand.
     */
    int findKey(Checker checker) {
        for(int i : hand.keySet()) {
            if(hand.get(i).equals(checker))
                return i;
        }
        return -1;
    }

    /**
     * Works only on the user's own turn and after a tile has been drawn. checkerTaken is cleared
     * before the server confirms, so a second tap cannot send the throw again.
     */
    void throwChecker(Checker checker) {
        synchronized(lock) {
            if(turn == me) {
                if(checkerTaken) {
                    checkerTaken = false;
                    gameMethod("throwChecker", new Object[]{checker.id});
                }
                else
                    showMessage(getString(R.string.take_checker));
            }
        }
    }

    public void checkerThrown(int id, ConnectionBase conn) {
        synchronized(lock) {
            // A repeated notice for the same tile id is ignored. The exception is when a tile was
            // taken from the left pile since then, which lets the same id be thrown again.
            if((lastThrownId == id) && !takenFromLeft)
                return;
            lastThrownId = id;
            waitingTime = turnTime;            
            // Only the thrower's client removes the tile from its hand. If the window is inactive
            // at that point, the game and the activity are closed.
            if(turn == me) {
                if(hand.containsValue(new Checker(id)))
                    hand.remove(findKey(new Checker(id)));
                else
                    System.out.println("problem oldu: olmayan tas " + id + " at\u0131lmaya \u00e7al\u0131\u015f\u0131ld\u0131");
                checkerTaken = false;
                if(!windowActive) {
                    ctx.finishGame();
                    Androkey.act.finish();
                }
            }
            // Puts the tile on the thrower's pile. For example, with me=2 and turn=4,
            // z=(4-2+4)%4=2.
            int z = (turn - me + 4) % 4;
            throwns.get(z).add(0, new Checker(id));
            // Seats cycle 1, 2, 3, 4, 1. The turn sound and vibration fire only when the new turn
            // is the user's own.
            turn ++;
            if(turn == 5)
                turn = 1;
            if(turn == me && sound == 1)
                turnSound.play();
            if(turn == me) {
                ctx.gv.vibrator.vibrate(25);
            }
            // Marks when the new turn began, for the turn timer.
            pingTime = System.currentTimeMillis();
            takenFromLeft = false;
        }
    }

    public void takenFromTable(ConnectionBase conn) {
        checkersOnTable --;
    }

    /**
     * Works only on the user's own turn, before drawing and onto an empty slot. takenPlace
     * reserves that slot for the server's reply, and tryMoveChecker will not let other tiles into
     * it meanwhile.
     */
    void takeFromTable(int place) {
        synchronized(lock) { 
            if(turn != me)
                return;
            if(checkerTaken)
                return;
            Checker check = hand.get(place);
            if(check != null)
                return;
            takenPlace = place;
            checkerTaken = true;
            gameMethod("takeFromTable", new Object[0]);
        }
    }

    /**
     * Same guards and slot reservation as takeFromTable, but the tile comes from the previous
     * seat's discard pile.
     */
    void takeFromLeft(int place) {
        synchronized(lock) {
            if(turn != me)
                return;
            if(checkerTaken)
                return;
            Checker check = hand.get(place);
            if(check != null)
                return;
            takenPlace = place;
            checkerTaken = true;
            gameMethod("takeFromLeft", new Object[0]);
        }
    }

    /**
     * If the reserved slot filled up while waiting, findPlace moves the tile to the first free
     * slot. Other seats' clients only drop the reservation.
     */
    public void takenFromTable(int id, ConnectionBase conn) {
        synchronized(lock) {
            if(turn == me) {
                if(hand.get(takenPlace) != null)
                    findPlace();
                hand.put(takenPlace, new Checker(id));
            }
            takenPlace = -1;
        }
    }

    public void takenFromLeft(int id, ConnectionBase conn) {
        synchronized(lock) {
            if(turn == me) {
                if(hand.get(takenPlace) != null)
                    findPlace();
                hand.put(takenPlace, new Checker(id));
            }
            takenPlace = -1;
        }
    }

    /**
     * Scans the fixed slots 0 to 19. If none is free, takenPlace keeps its old value.
     */
    void findPlace() {
        for(int i = 0; i < 20; i ++) {
            if(hand.get(i) == null) {
                takenPlace = i;
                return;
            }
        }
    }

    public void takenFromLeft(ConnectionBase conn) {
        synchronized(lock) {
            // Picks the pile of the seat just before the current one. For example, with me=1 and
            // turn=1, z=(1-1-1+4)%4=3, which is seat 4's pile, and its top tile is removed.
            int z = (turn - me - 1 + 4) % 4;
            if(throwns.get(z).size() > 0)
                throwns.get(z).remove(0);
            takenFromLeft = true;
        }
    }

    /**
     * Another player's leaving only clears that seat. When the user leaves, all table state is
     * reset below.
     */
    public void playerLeft(int place, ConnectionBase conn) {
        synchronized(lock) {
            if(place != me)
                showMessage(names[place] + " " + getString(R.string.player_left));
            players[place] = 0;
            names[place] = "";
            silenceList[place] = 0;
            if(place == me) {
                // An interstitial is shown when the user leaves the same table id twice in a row.
                if(tableId == lastTableNo)
                    showInterstitial();
                lastTableNo = tableId;
                ctx.handler.obtainMessage(14, "").sendToTarget();
                if(ctx.gv.menuOn)
                    ctx.gv.menuOn = false;
                scores = new int[]{10, 10, 10, 10};
                hand.clear();
                for(ArrayList<Checker> a : throwns)
                    a.clear();
                indicator = null;
                started = false;
                tableId = 0;
                ctx.gv.setPlayersData(new Hashtable<String, Player>(playersData));
                silenceList = new int[]{0, 0, 0, 0, 0};
                handler.obtainMessage(3, "").sendToTarget();
                
                // Cleared so the first throw at the next table is not taken for a duplicate.
                lastThrownId = 0;
            }
        }
    }
    /**
     * Incoming chat is processed only when chat is 1.
     */
    public void tableChat(int z, String message, ConnectionBase conn) {
        if(chat == 1) {
            final int place = z;
            // mask every filtered word
            final String str = message.replaceAll(list[0] + "|" + list[1] + "|" + list[2] + "|" + list[3] + "|" + list[4] + "|" + list[5] + "|" + list[6] + "|" +
                    list[7] + "|" + list[8] + "|" + list[9] + "|" + list[10] + "|" + list[11] + "|" + list[12] + "|" + 
                    list[13] + "|" + list[14] + "|" + list[15] + "|" + list[16] + "|" + list[17] + "|" + list[18] + "|" + 
                    list[19] + "|" + list[20] + "|" + list[21] + "|" + list[22] + "|" + list[23] + "|" + list[24] + "|" + 
                    list[25] + "|" + list[26] + "|" + list[27] + "|" + list[28] + "|" + list[29] + "|" + list[30] + "|" + 
                    list[31] + "|" + list[32] + "|" + list[33] + "|" + list[34] + "|" + list[35] + "|" + list[36] + "|" + 
                    list[37] + "|" + list[38] + "|" + list[39] + "|" + list[40] + "|" + list[41] + "|" + list[42], "***");
            if(!chatOn)
                showLongMessage(names[place] + ": " + str);
            // Theme 1 sends the line through handler message 13. Other themes append it on the UI
            // thread with the sender's name in bold white.
            if(ctx.theme == 1)
                ctx.handler.obtainMessage(13, "\n" + names[place] + ": " + str).sendToTarget();
            else
                ctx.runOnUiThread(new Runnable(){public void run() {
                    String title = "\n" + names[place] + ": ";
                    Spannable spn = new SpannableString(title);
                    spn.setSpan(new ForegroundColorSpan(white), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), 0);
                    ctx.history.append(spn);
                    ctx.history.append(str);
                    ctx.history.refreshDrawableState();
                }});
        }
    }
    public void sendTableChat(String message) {
        // A player who is not unlocked and has a score of 30 or less, which includes the unknown
        // score of -1, gets the requirement notice and nothing is sent.
        if(!ctx.gv.unlocked && (myscore <= 30)) {
            if(myscore < 31) {
                showLongMessage(getString(R.string.chatreq));
                return; 
            }
            else {
                showLongMessage("Emulat\u00f6rler sohbete kapal\u0131d\u0131r. Bilgi i\u00e7in destek@oyun.example");
                return;
            }
        }
        if(chat == 1) {
            getServerConnection().invokeMethod("OkeyManager_tableChat", new Object[]{message});
            // The first message ever sent is reported once as an analytics event. It is stored in
            // prefs with a synchronous commit so it is not reported again after a restart.
            if(!firstMessageSent) {
                AppsFlyerLib.getInstance().trackEvent(ctx.getApplicationContext(), "firstMessage", null);
                firstMessageSent = true;
                SharedPreferences.Editor edit = ctx.prefs.edit();
                edit.putBoolean("firstMessageSent", true);
                edit.commit();
            }
        }
        else
            showLongMessage(getString(R.string.open_chat));
    }
    /**
     * The server announces a silence. It is recorded in both directions, but only when this player
     * is one of the two sides.
     */
    public void silence(int silencer, int silenced, ConnectionBase conn){
        String msg = names[silencer] + ", " + names[silenced] + " " + getString(R.string.silence);
        if(silencer == me)
        silenceList[silenced] = 1;
        if(silenced == me)
        silenceList[silencer] = 1;
        showLongMessage(msg);
    }
    /**
     * Computer seats cannot be silenced. If the seat is already silenced, only the complaint
     * dialog opens and no new request is sent.
     */
    public void silence(int ix) {
        if(names[ix].equals("Bilgisayar") || names[ix].equals("Computer"))
            return;
        if(silenceList[ix] == 1) {
            ctx.complaint(names[ix]);
            return;
        }
        getServerConnection().invokeMethod("OkeyManager_silence", new Object[]{ix});
        ctx.complaint(names[ix]);
    }
    public void complaint(String oyuncu, String aciklama) {
        getServerConnection().invokeMethod("OkeyManager_complaint", new Object[]{oyuncu, aciklama});
    }
    public void nameChanged() {
        getServerConnection().invokeMethod("OkeyManager_nameChanged", new Object[]{username});
    }
    public void nameChanged(int pl, String newUsername, ConnectionBase conn) {
        names[pl] = newUsername;
    }
    /**
     * Drag-and-drop of a tile. The tile comes off its slot first so that slot counts as free. If
     * the target is taken, the run of tiles starting at place+dir is shifted right and the tile
     * goes to place+dir; if no shift is possible it returns to ix. For example, with dir=0, tiles
     * at 5 and 6 and slot 7 empty, the tiles move to 6 and 7 and the dragged tile lands on 5.
     */
    void moveChecker(Checker checker, int place, int dir) {
        int ix;
        synchronized(lock) {
            ix = findKey(checker);
            // A tile that is not in the hand gives ix=-1 and makes the method return without
            // changing anything.
            if(!inBoard(ix))
                return;
            hand.remove(ix);
            if(tryMoveChecker(checker, place)) {
                
                hand.put(place, checker);
                return;
            }
            if(slidable(place + dir)) {
                slide(hand.get(place + dir));
                hand.put(place + dir, checker);
            }
            else {
                hand.put(ix, checker);
            }
        }
    }

    /**
     * Recursively pushes the whole run one step right, moving the farthest tile first. It relies
     * on slidable having already found room.
     */
    void slide(Checker checker) {
        int ix = findKey(checker);
        if(!tryMoveChecker(checker, ix + 1)) {
            slide(hand.get(ix + 1));
        }
        hand.remove(ix);
        hand.put(ix + 1, checker);
    }

    /**
     * Walks right through consecutive occupied slots. It returns true once a tile's next slot is
     * free, on the board and not reserved. It returns false at an empty starting slot or when the
     * run reaches the board edge or takenPlace.
     */
    boolean slidable(int ix) {
        Checker checker = hand.get(ix);
        if(checker == null)
            return false;
        if(!tryMoveChecker(checker, ix + 1))
            return slidable(ix + 1); 
        return true;
    }

    boolean tryMoveChecker(Checker checker, int i) {
        if(i == takenPlace || hand.get(i) != null || checker == null || !inBoard(i))
            return false;
        else return true;
    }

    /**
     * Two rows of chsInRow slots. For example, chsInRow=15 allows slots 0 to 29.
     */
    boolean inBoard(int i) {
        return (i >= 0 && i <= ctx.gv.chsInRow * 2 - 1);
    }

    void indicate(Checker checker) {
        gameMethod("indicate", new Object[]{checker.id});
        System.out.println("indicate called");
    }

    /**
     * Every seat except the one showing the indicator loses a point. For example, turn=2
     * decrements scores[0], scores[2] and scores[3].
     */
    public void indicate(ConnectionBase conn) {
        showMessage(names[turn] + " " + getString(R.string.indicator_shown));
        System.out.println("indicated ");
        for(int i = 1; i < 5; i ++) {
            if(i == turn)
                continue;
            scores[i - 1] --;
        }
        conn.invokeMethod("OkeyManager_getPlayerScoresInTable", new Object[0]);
    }

    /**
     * names and pl are indexed by seat and me is the user's own seat. The silence list is reset
     * for the new table.
     */
    public void setTableData(int id, int[] pl, String[] names, int me, ConnectionBase conn) {
        tableId = id;
        players = pl;
        this.names = names;
        //silencelist temizle
        silenceList = new int[] { 0, 0, 0, 0, 0 };
        this.me = me;
        handler.obtainMessage(2, "").sendToTarget();
        conn.invokeMethod("OkeyManager_getPlayerScoresInTable", new Object[0]);
        lastThrownId = 0;
          // tables in this id range use shorter turn timers
          if(id >= 10000000 && id < 20000000){
            
            turnTime = 16000; firstTurnTime = 31000;}
            
            else{turnTime = 31000; firstTurnTime = 46000;}
              
          }

    /**
     * Restores a game already in progress. The player whose turn it is starts with checkerTaken
     * set, so they can throw without drawing.
     */
    public void setGameData(int indid, int turn, int checkersontable, int pingTime, int[] pieces, int[] scores, ConnectionBase conn) {
        synchronized(lock) {
            started = true;
            this.turn = turn;
            checkerTaken = false;
            this.checkersOnTable = checkersontable;
            // The server sends seconds. The 1000L factor makes the product a long.
            this.pingTime = pingTime * 1000L;
            if(this.turn == me)
                checkerTaken = true;
            indicator = new Checker(indid);
            // The okey is one number above the indicator in the same color, wrapping 13 to 1. For
            // example, indicator no=13 and color=2 gives t=1 and okey id 1*100+2*10+1=121.
            int t = indicator.no + 1;
            if(t == 14)
                t = 1;
            okey = new Checker(t * 100 + indicator.color * 10 + 1);
            if(turn == me && sound == 1)
                turnSound.play();
            int i = 0;
            
            for(int piece : pieces)
                hand.put(i ++, new Checker(piece));
            
            this.scores = scores;
        }
    }

    /**
     * Answers the server's check with the device string, and sends nothing while it is null.
     */
    public void checkPieces(ConnectionBase conn) {
        String pieces = getPieces();
        if(pieces != null)
            getServerConnection().invokeMethod("OkeyManager_checkPieces", new Object[]{pieces});
    }

    
    public void checkersRunOut(ConnectionBase conn) {
        synchronized(lock) {
            showMessage(getString(R.string.checkers_run_out));
            // With the draw pile empty, the seat whose turn it was is recorded as handWinner, and
            // the hand, piles and reservation are cleared.
            handWinner = turn;
            hand.clear();
            takenPlace = -1;
            for(ArrayList<Checker> a : throwns)
                a.clear();
        }
    }

    public void playerEntered(int i, String name, ConnectionBase conn) {
        players[i] = 1;
        names[i] = name;
        // The entry notice and score request are skipped for the user's own seat and for computer
        // players.
        if(i != me && !name.equals("Bilgisayar") && !name.equals("Computer")) {
            showMessage(name + " " + getString(R.string.player_entered));
            conn.invokeMethod("OkeyManager_getPlayerScore", new Object[]{name});
        }
    }

    /**
     * Starts a fresh game with a full 48-tile pile and the turn clock set to now. The tiles
     * themselves arrive through handoutCheckers.
     */
    public void gameStarted(int indid, int turn, ConnectionBase conn) {
        started = true;
        this.turn = turn;
        checkerTaken = false;
        checkersOnTable = 48;
        pingTime = System.currentTimeMillis();
        if(this.turn == me)
            checkerTaken = true;
        indicator = new Checker(indid);
        int t = indicator.no + 1;
        if(t == 14)
            t = 1;
        okey = new Checker(t * 100 + indicator.color * 10 + 1);
        if(turn == me && sound == 1)
            turnSound.play();
    }
    
    /**
     * Dealt tiles fill slots 0, 1, 2 and so on in the order received.
     */
    public void handoutCheckers(int[] pieces, ConnectionBase conn) {
        synchronized(lock) {
            waitingTime = firstTurnTime;        
            int i = 0;
            for(int piece : pieces)
                hand.put(i ++, new Checker(piece));
        }
    }

    /**
     * turn is taken as the winning seat. checkerIds must hold at least 14 ids.
     */
    public void handFinished(int[] pieces, int[] checkerIds, int left, int[] scores, ConnectionBase conn) {
        synchronized(lock) {

            showMessage(names[turn] + " " + getString(R.string.player_won_hand));
            roundWinner = names[turn].toUpperCase();
            finishedCheckers = new Checker[14];
            for(int i = 0; i < 14; i ++)
                finishedCheckers[i] = new Checker(checkerIds[i]);
            this.scores = scores;
            handWinner = turn;
            hand.clear();
            takenPlace = -1;
            takenFromLeft = false;
            for(ArrayList<Checker> a : throwns)
                a.clear();
            handFinishTime = System.currentTimeMillis();
            handFinished = true;
            conn.invokeMethod("OkeyManager_getPlayerScoresInTable", new Object[0]);
        }

    }

    /**
     * Local table scores go back to 10 each for the next game.
     */
    public void gameFinished(ConnectionBase conn) {
        gameFinishTime = System.currentTimeMillis();
        gameFinished = true;
        scores = new int[] { 10, 10, 10, 10 };
    }

    /**
     * Only allowed after drawing. j is the finishing tile and is sent on its own. The other tiles
     * go into a (slot positions) and b (ids) in slot order, so the hand may hold at most 14 tiles
     * besides j.
     */
    public void finishHand(Checker j) {
        if(!checkerTaken) {
            showMessage(getString(R.string.take_checker));
            return;
        }
        int[] a = new int[14];
        int[] b = new int[14];
        int z = 0;
        for(int i = 0; i < ctx.gv.chsInRow * 2; i ++) {
            Checker tmp = hand.get(i);
            if(tmp != null)
                if(!tmp.equals(j)) {
                    a[z] = i;
                    // Second-row positions are shifted up by one, leaving a gap index between the
                    // rows. For example, with chsInRow=15, slot 15 is sent as 16.
                    if(i > ctx.gv.chsInRow -1 )
                        a[z] ++;
                    b[z] = tmp.id;
                    z ++;
                    System.out.print(z + ":" +tmp.id + " ");
                }
            
        }
        gameMethod("finish", new Object[]{a, b, j.id});
    }

    void ping() {
        if(getServerConnection() != null)
            getServerConnection().invokeMethod("OkeyManager_ping", new Object[0]);
    }

    /**
     * A new game is requested when one was already started or when the player is not at a table
     * (tableId 0). A seated player whose game has not started sends nothing.
     */
    void newGame() {
        if(started)
            getServerConnection().invokeMethod("OkeyManager_newGame", new Object[0]);
        else if(!started && tableId == 0)
            getServerConnection().invokeMethod("OkeyManager_newGame", new Object[0]);
    }

    public void earlyStart() {
        invokeMethod("earlyStart", new Object[0]);
    }
    
    /**
     * Sum of the occupied-seat flags for seats 1 to 4, plus one.
     */
    int waiting() {
        return players[1] + players[2] + players[3] + players[4] + 1;
    }

    public void globalMessage(String msg, ConnectionBase conn) {
        // Some server texts, matched by these substrings, set messageFlag so that end() does not
        // add its connection-lost notice.
        if(msg.contains("eski") || msg.contains("tarihine kadar") || msg.contains("Bu cihaz") || msg.contains("oklu hesap yasak"))
            messageFlag = 1;
        showLongMessage(msg);
    }

    public void online(int num, ConnectionBase conn) {
        online = num;
    }

    /**
     * Does nothing outside a table. Otherwise there is a 5% chance of an interstitial, roomCtr is
     * counted and a room request is sent.
     */
    public void gotoRoom() {
        if(tableId == 0)
            return;
        if(Math.random() < 0.05)
            showInterstitial();
        roomCtr ++;
        getServerConnection().invokeMethod("OkeyManager_gotoRoom", new Object[0]);
        // When loginTime ends in 03, for example 3 or 103, the share dialog opens and loginTime is
        // bumped so it does not open again. At 30, 100 and 150 the support prompt opens on every
        // call.
        if(loginTime % 100 == 3){
            loginTime ++;
            ctx.shareDialog();
        }
        else if(loginTime==30 || loginTime==100 || loginTime==150){
            ctx.supportApp();
        }

    }

    /**
     * The request goes out only when not at a table. The view's listener is unregistered either
     * way.
     */
    public void sitNextTo(String uname) {
        if(tableId == 0)
            getServerConnection().invokeMethod("OkeyManager_sitNextTo", new Object[]{uname});
        System.out.println("unreg");
        ctx.gv.unregisterListener();
    }

    public void sitNextToFastTry(String uname) {
        if(tableId == 0)
            invokeMethod("sitNextToFastTry", new Object[]{uname});
        ctx.gv.unregisterListener();
    }

    public void sitNextToFast(String uname) {
        if(tableId == 0)
            getServerConnection().invokeMethod("OkeyManager_sitNextToFast", new Object[]{uname});
        ctx.gv.unregisterListener();
    }
    public void sitNextToPrivate(String uname) {
        if(tableId == 0) {
            getServerConnection().invokeMethod("OkeyManager_sitNextToPrivate", new Object[]{uname});
            showLongMessage(R.string.sitnexttoprivatedesc);
        }
        ctx.gv.unregisterListener();
    }

    public void joinRequest(String uname, ConnectionBase conn) {
        ctx.joinRequest(uname);
    }
    public void acceptUserToPrivate(String uname) {
        invokeMethod("acceptUserToPrivate", new Object[]{uname});
    }
    public void rejectUserToPrivate(String uname) {
        invokeMethod("rejectUserToPrivate", new Object[]{uname});
    }

    public void sit() {
        if(tableId == 0)
            getServerConnection().invokeMethod("OkeyManager_sit", new Object[0]);
        ctx.gv.unregisterListener();
    }
    public void sitFastTry() {
        invokeMethod("sitFastTry", new Object[0]);
    }
    /**
     * An empty name means sitting at any fast table. Otherwise the user sits next to that player.
     */
    public void askForFast(String uname, ConnectionBase conn) {
        if(uname.equals(""))
            ctx.sitFast();
        else ctx.sitNextToFast(uname); 
    }
    public void sitFast() {
        getServerConnection().invokeMethod("OkeyManager_sitFast", new Object[0]);
    }
    
    public void openPrivateTry() {
        invokeMethod("openPrivateTry", new Object[0]);
    }
    public void askForPrivate(ConnectionBase conn) {
        ctx.openPrivate();
    }    
    public void openPrivate() {
        getServerConnection().invokeMethod("OkeyManager_openPrivateTable", new Object[0]);
    }
    public void setPrivateOwner(int id, ConnectionBase conn) {
        privateTableId = id;
    }
    public void invite(String uname) {
        invokeMethod("callToPrivate", new Object[]{uname});
    }

    public void callToPrivate(String data, ConnectionBase conn) {
        ctx.callToPrivate(data);
    }
    public void acceptInvitation(String data) {
        invokeMethod("acceptInvitation", new Object[]{data});
    }
    public void askAccountName(ConnectionBase conn) {
        ctx.askName();
    }
    
    /**
     * A null device is replaced by a placeholder before the account request is sent.
     */
    public void createAccount(String uname) {
        if(device == null)
            device = "devicenull";
        System.out.println("new account: " + uname + " " + deviceId + " " + device);
        getServerConnection().invokeMethod("OkeyManager_createAccount", new Object[]{uname, deviceId, device});
    }

    public void askAccountNameAgain(String uname, ConnectionBase conn) {
        ctx.askName(uname);
    }
    
    public void nameTaken(ConnectionBase conn) {
        ctx.changeName(getString(R.string.name_taken));
    }
    public void specialNameTaken(ConnectionBase conn) {
        ctx.specialName(getString(R.string.name_taken));
    }
    /**
     * A confirmed name change closes the activity.
     */
    public void nameChanged(ConnectionBase conn) {
        ctx.finish();
    }
   /**
    * Message 15 asks the UI to show an ad, unless the server has reported ads removed.
    */
   public void showInterstitial() {
       if(!adRemoved)
       handler.obtainMessage(15, "interstitial").sendToTarget();
   }
   /**
    * A null device string is replaced by fixed text before the transfer request is sent.
    */
   public void transferCredits(String uname, int amount){
        String pieces = getPieces();
        if(pieces == null)
            pieces = "yeni versiyon";
        invokeMethod("sendCredits", new Object[]{pieces, amount, uname});
    }

    public String getPieces() {
        return device;    
    }
    /**
     * Filter words for tableChat. Only indices 0 to 42 go into its pattern, so a new entry counts
     * only once it is added there too.
     */
    String[] list = {"pkk", "sex", "orospu", "orsp",  "\u015ferefsiz","azg\u0131n", "gerizekal\u0131","sik",
        "pezevenk","sexy","got", "g\u00f6t", "aq", "amk", "p\u0131c",
        "pi\u00e7", "sikici", "s\u0131k\u0131c\u0131", "ococugu",
        "sik\u0131c\u0131", "s\u0131kici", "kahpe", "kaltak", "orospu","orosbu","orsb",
        "sakso","eskrt","ka\u015far", "kahbe", "travesti", "pezo", "ipne", "ibne",
        "am\u0131n", "yarak", "yara\u011f","yarag","yarrak","yarra\u011f","yarrag", "amina","amini"};

    /**
     * Runs when the connection opens and sends the first requests. Replies come back through
     * callbacks such as checkVersion, online and getNews.
     */
    @Override
    public void start(ConnectionBase conn) {
        System.out.println("started..");
        getServerConnection().invokeMethod("OkeyManager_unl", new Object[0]);
        getServerConnection().invokeMethod("OkeyManager_getOnline", new Object[0]);
        getServerConnection().invokeMethod("OkeyManager_takeData", new Object[]{deviceId});
        System.out.println("data taken");
        getServerConnection().invokeMethod("OkeyManager_checkVersion", new Object[]{getVersionName(ctx)});
        getServerConnection().invokeMethod("OkeyManager_getAnnouncement", new Object[0]);
        getServerConnection().invokeMethod("OkeyManager_getNews", new Object[0]);
    }

    @Override
    public void end(ConnectionBase conn) {
        // closentf silences the disconnect handling entirely. Otherwise the lost-connection notice
        // is skipped once after a flagged global message, and the flag is then reset.
        if(closentf)
            return;
        if(messageFlag != 1)
        showLongMessage(getString(R.string.connection_lost));
        messageFlag = 0;
        Androkey.act.checkMsgAndFinish();
    }
    /**
     * Every in-game action is wrapped as a method name plus parameters and sent through the single
     * OkeyManager_game call.
     */
    public void gameMethod(String method, Object[] params) {
        System.out.println(method);
        getServerConnection().invokeMethod("OkeyManager_game", new Object[]{method, params});
    }

    public AudioClip getAudioClip(int resId) {
        return new AudioClip(ctx, resId);
    }

    /**
     * Code 0 means a short message, 1 a long one and 19 a custom one. The int overloads resolve
     * string resources first.
     */
    public void showMessage(String msg) {
        handler.obtainMessage(0, msg).sendToTarget();
    }
    
    public void showMessage(int msg) {
        handler.obtainMessage(0, getString(msg)).sendToTarget();
    }

    public void showLongMessage(String msg) {
        handler.obtainMessage(1, msg).sendToTarget();
    }
    
    public void showLongMessage(int msg) {
        handler.obtainMessage(1, getString(msg)).sendToTarget();
    }
    public void showCustomMessage(String msg) {
        handler.obtainMessage(19, msg).sendToTarget();
    }

    public String getString(int res) {
        return ctx.getResources().getText(res).toString();
    }

    public void lowerScore(int num){
        invokeMethod("lowerScore", new Object[]{num});
    }
    /**
     * Adds the "OkeyManager_" prefix that the server method names share.
     */
    public void invokeMethod(String method, Object[] params) {
        getServerConnection().invokeMethod("OkeyManager_" + method, params);
    }
}
