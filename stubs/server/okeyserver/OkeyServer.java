// Stand-in for Androkey's game server: in memory, one process, many clients. It answers the
// client's OkeyManager_* calls with the calls GameManager waits for, computed from its own
// state. It is not the real server: no persistence, no checks beyond what the client needs.
package okeyserver;

import java.io.IOException;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sunisandro.ConnectionBase;
import sunisandro.Module;

public class OkeyServer extends Module {
    public static final int IN_ROOM = 0, IN_GAME_AVL = 1, IN_GAME_NAVL = 2, IN_FASTGAME_AVL = 3, IN_PRIVATEGAME_AVL = 4;
    public static final int NORMAL = 0, FAST = 1, PRIVATE = 2;
    public static final String COMPUTER = "Bilgisayar";

    public int port = Integer.getInteger("okey.port", 8765);
    public int delay = Integer.getInteger("okey.delay", 1500);
    public String news = System.getProperty("okey.news", "Turnuva https://okey.example/turnuva");
    public String latest = System.getProperty("okey.latest", "1.0");
    public String announcement = System.getProperty("okey.announcement", "");
    public int turnTime = Integer.getInteger("okey.turnTime", 30000);
    public int handPause = Integer.getInteger("okey.handPause", 5000);
    public Random random = new Random();

    public static class Account {
        public String name, deviceId, device;
        public int credits = 100, score, status;
        public boolean adRemoved;
        public ConnectionBase conn;
        public Table table;
        public int seat;
    }

    public static class Table {
        public final int id, kind;
        public Account owner;
        public Account[] humans = new Account[5];
        public boolean[] computers = new boolean[5];
        public boolean started, playing, taken;
        public int turn, indicator, moves;
        public long turnStart;
        public List<Integer> deck = new ArrayList<>();
        public List<List<Integer>> tiles = new ArrayList<>(), piles = new ArrayList<>();
        public int[] scores = {10, 10, 10, 10};
        boolean[][] silenced = new boolean[5][5];

        Table(int id, int kind) {
            this.id = id;
            this.kind = kind;
            for(int i = 0; i < 5; i ++) {
                tiles.add(new ArrayList<>());
                piles.add(new ArrayList<>());
            }
        }

        public boolean empty(int s) {
            return humans[s] == null && !computers[s];
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<ConnectionBase, Account> online = new LinkedHashMap<>();
    public final Map<Integer, Table> tables = new TreeMap<>();
    public final List<String> complaints = new ArrayList<>();
    final Set<ConnectionBase> conns = new LinkedHashSet<>();
    int normalId = 1, fastId = 10000001, privateId = 20000001;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "okey-timer");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws IOException {
        OkeyServer s = new OkeyServer();
        System.out.println("OkeyServer listening on port " + s.listen(s.port));
    }

    // stops listening and closes every client connection
    public void stop() {
        List<ConnectionBase> cs;
        synchronized(this) {
            cs = new ArrayList<>(conns);
        }
        try {
            stopListening();
        } catch(Exception e) {
        }
        for(ConnectionBase c : cs)
            c.close();
    }

    public synchronized void start(ConnectionBase conn) {
        conns.add(conn);
    }

    public synchronized void end(ConnectionBase conn) {
        conns.remove(conn);
        Account a = online.get(conn);
        if(a != null)
            logout(a);
    }

    public synchronized Account account(String name) {
        if(name != null)
            for(Account a : accounts.values())
                if(a.name.equalsIgnoreCase(name.trim()))
                    return a;
        return null;
    }

    // ---- sending

    void call(ConnectionBase c, String m, Object... args) {
        c.invokeMethod(m, args);
    }

    void send(Account a, String m, Object... args) {
        if(a != null && a.conn != null)
            call(a.conn, m, args);
    }

    void toTable(Table t, String m, Object... args) {
        for(int s = 1; s < 5; s ++)
            send(t.humans[s], m, args);
    }

    void toOthers(Account a, String m, Object... args) {
        for(Account o : online.values())
            if(o != a)
                send(o, m, args);
    }

    void later(long ms, Runnable r) {
        timer.schedule(() -> {
            synchronized(OkeyServer.this) {
                try {
                    r.run();
                } catch(RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    static int[] ints(List<Integer> l) {
        int[] r = new int[l.size()];
        for(int i = 0; i < r.length; i ++)
            r[i] = l.get(i);
        return r;
    }

    // ---- accounts and the lobby

    void login(Account a, ConnectionBase c) {
        if(a.conn != null && a.conn != c)
            logout(a);
        a.conn = c;
        a.status = IN_ROOM;
        online.put(c, a);
        List<Account> others = new ArrayList<>(online.values());
        others.remove(a);
        String[] names = new String[others.size()], infos = new String[others.size()];
        int[] statuses = new int[others.size()];
        for(int i = 0; i < names.length; i ++) {
            names[i] = others.get(i).name;
            statuses[i] = others.get(i).status;
            infos[i] = others.get(i).device;
        }
        send(a, "setPlayersData", a.name, names, statuses, infos, online.size());
        toOthers(a, "playerLoggedIn", a.name, a.status, a.device);
    }

    void logout(Account a) {
        online.remove(a.conn);
        leave(a, false);
        a.conn = null;
        a.status = IN_ROOM;
        toOthers(a, "playerLoggedOut", a.name);
    }

    void setStatus(Account a, int s) {
        if(a.status == s)
            return;
        a.status = s;
        for(Account o : online.values())
            send(o, "playerStatusChanged", a.name, s);
    }

    int status(Account a) {
        Table t = a.table;
        if(t == null)
            return IN_ROOM;
        if(freeSeat(t) == 0)
            return IN_GAME_NAVL;
        return t.kind == NORMAL ? IN_GAME_AVL : t.kind == FAST ? IN_FASTGAME_AVL : IN_PRIVATEGAME_AVL;
    }

    void refresh(Table t) {
        for(int s = 1; s < 5; s ++)
            if(t.humans[s] != null)
                setStatus(t.humans[s], status(t.humans[s]));
    }

    // ---- tables

    Table table(int kind) {
        Table t = new Table(kind == NORMAL ? normalId ++ : kind == FAST ? fastId ++ : privateId ++, kind);
        if(kind == NORMAL)
            Arrays.fill(t.computers, 1, 5, true);
        tables.put(t.id, t);
        return t;
    }

    // the seat a newcomer takes: a computer's at a normal table, an empty one at a waiting
    // fast table, either at a private table; 0 if none
    int freeSeat(Table t) {
        for(int s = 1; s < 5; s ++)
            if(t.kind != NORMAL && !t.started && t.empty(s))
                return s;
        if(t.kind != FAST)
            for(int s = 1; s < 5; s ++)
                if(t.computers[s])
                    return s;
        return 0;
    }

    int humans(Table t) {
        int n = 0;
        for(int s = 1; s < 5; s ++)
            if(t.humans[s] != null)
                n ++;
        return n;
    }

    void clearSilence(Table t, int s) {
        for(int i = 0; i < 5; i ++)
            t.silenced[s][i] = t.silenced[i][s] = false;
    }

    void sitKind(Account a, int kind, Table not) {
        leave(a, true);
        for(Table t : tables.values())
            if(t != not && t.kind == kind && freeSeat(t) > 0) {
                join(a, t);
                return;
            }
        join(a, table(kind));
    }

    void join(Account a, Table t) {
        if(a.table == t)
            return;
        leave(a, true);
        int s = freeSeat(t);
        if(s == 0 || tables.get(t.id) != t)
            return;
        sitAt(a, t, s);
        after(t);
    }

    void sitAt(Account a, Table t, int s) {
        if(t.playing && t.turn == s && !t.taken)
            take(t); // the computer takes its tile, the newcomer throws
        t.computers[s] = false;
        t.humans[s] = a;
        a.table = t;
        a.seat = s;
        clearSilence(t, s);
        t.moves ++;
        int[] pl = new int[5];
        String[] nm = {"", "", "", "", ""};
        for(int i = 1; i < 5; i ++) {
            pl[i] = i == s || t.empty(i) ? 0 : 1; // the receiver's own seat is not counted
            nm[i] = t.humans[i] != null ? t.humans[i].name : t.computers[i] ? COMPUTER : "";
        }
        send(a, "setTableData", t.id, pl, nm, s);
        if(t.playing) {
            if(t.turn == s)
                t.turnStart = System.currentTimeMillis();
            send(a, "setGameData", t.indicator, t.turn, t.deck.size(), (int) (t.turnStart / 1000),
                    ints(t.tiles.get(s)), t.scores.clone());
        }
        for(int i = 1; i < 5; i ++)
            if(i != s)
                send(t.humans[i], "playerEntered", s, a.name);
        next(t);
    }

    // starts the first hand once no seat is empty, then tells the room the new statuses
    void after(Table t) {
        boolean full = true;
        for(int s = 1; s < 5; s ++)
            full &= !t.empty(s);
        if(!t.started && full)
            startHand(t, 1 + random.nextInt(4));
        refresh(t);
    }

    void leave(Account a, boolean tellSelf) {
        Table t = a.table;
        if(t == null)
            return;
        int s = a.seat;
        for(int i = 1; i < 5; i ++)
            if(t.humans[i] != null && (tellSelf || t.humans[i] != a))
                send(t.humans[i], "playerLeft", s);
        t.humans[s] = null;
        a.table = null;
        a.seat = 0;
        clearSilence(t, s);
        t.moves ++;
        if(humans(t) == 0) {
            tables.remove(t.id);
            t.playing = false;
        }
        else {
            t.computers[s] = t.started;
            next(t);
            refresh(t);
        }
        setStatus(a, IN_ROOM);
    }

    // ---- the game

    void startHand(Table t, int turn) {
        t.deck.clear();
        for(int no = 1; no <= 13; no ++)
            for(int color = 1; color <= 4; color ++)
                for(int index = 1; index <= 2; index ++)
                    t.deck.add(no * 100 + color * 10 + index);
        t.deck.add(1);
        t.deck.add(2);
        Collections.shuffle(t.deck, random);
        int i;
        do
            i = random.nextInt(t.deck.size());
        while(t.deck.get(i) <= 2);
        t.indicator = t.deck.remove(i);
        for(int s = 1; s < 5; s ++) {
            t.tiles.get(s).clear();
            t.piles.get(s).clear();
            for(int k = s == turn ? 15 : 14; k > 0; k --)
                t.tiles.get(s).add(t.deck.remove(t.deck.size() - 1));
        }
        t.turn = turn;
        t.taken = true;
        t.turnStart = System.currentTimeMillis();
        t.started = t.playing = true;
        t.moves ++;
        toTable(t, "gameStarted", t.indicator, turn);
        for(int s = 1; s < 5; s ++)
            send(t.humans[s], "handoutCheckers", ints(t.tiles.get(s)));
        next(t);
    }

    void nextHand(Table t, long ms, int turn) {
        later(ms, () -> {
            if(tables.get(t.id) == t && !t.playing) {
                startHand(t, turn);
                refresh(t);
            }
        });
    }

    // a computer's turn: after delay it takes, after another it throws
    void next(Table t) {
        if(!t.playing || !t.computers[t.turn])
            return;
        int m = t.moves;
        later(delay, () -> {
            if(t.moves != m || !t.playing || tables.get(t.id) != t)
                return;
            List<Integer> mine = t.tiles.get(t.turn);
            if(!t.taken)
                take(t);
            else
                throwTile(t, mine.get(random.nextInt(mine.size())));
        });
    }

    void take(Table t) {
        if(t.deck.isEmpty()) {
            t.playing = false;
            t.moves ++;
            toTable(t, "checkersRunOut");
            nextHand(t, handPause, t.turn);
            return;
        }
        int id = t.deck.remove(t.deck.size() - 1);
        t.tiles.get(t.turn).add(id);
        t.taken = true;
        t.moves ++;
        send(t.humans[t.turn], "takenFromTable", id);
        toTable(t, "takenFromTable");
        next(t);
    }

    void takeLeft(Table t) {
        List<Integer> pile = t.piles.get(t.turn == 1 ? 4 : t.turn - 1);
        if(t.taken || pile.isEmpty())
            return;
        int id = pile.remove(pile.size() - 1);
        t.tiles.get(t.turn).add(id);
        t.taken = true;
        t.moves ++;
        send(t.humans[t.turn], "takenFromLeft", id);
        toTable(t, "takenFromLeft");
        next(t);
    }

    void throwTile(Table t, int id) {
        if(!t.taken || !t.tiles.get(t.turn).remove((Integer) id))
            return;
        t.piles.get(t.turn).add(id);
        toTable(t, "checkerThrown", id);
        t.turn = t.turn % 4 + 1;
        t.taken = false;
        t.turnStart = System.currentTimeMillis();
        t.moves ++;
        next(t);
    }

    void finish(Table t, int[] a, int[] b, int id) {
        int f = t.turn;
        t.playing = false;
        t.moves ++;
        for(int s = 1; s < 5; s ++)
            if(s != f)
                t.scores[s - 1] -= 2;
        toTable(t, "handFinished", a, b, id, t.scores.clone());
        Account w = t.humans[f];
        if(w != null) {
            w.score += 2;
            toTable(t, "updatePlayerScore", w.name, w.score);
        }
        boolean over = false;
        for(int x : t.scores)
            over |= x <= 0;
        if(over) {
            toTable(t, "gameFinished");
            t.scores = new int[]{10, 10, 10, 10};
        }
        nextHand(t, over ? handPause * 2L : handPause, f);
    }

    Account me(ConnectionBase c) {
        return online.get(c);
    }

    Account online(String name) {
        Account a = account(name);
        return a != null && a.conn != null ? a : null;
    }

    // ---- calls from clients

    public synchronized void OkeyManager_unl(ConnectionBase c) {
    }

    public synchronized void OkeyManager_removeAdClick(ConnectionBase c) {
    }

    public synchronized void OkeyManager_checkPieces(String pieces, ConnectionBase c) {
    }

    public synchronized void OkeyManager_nameChanged(String name, ConnectionBase c) {
    }

    public synchronized void OkeyManager_getOnline(ConnectionBase c) {
        call(c, "online", online.size());
    }

    public synchronized void OkeyManager_takeData(String deviceId, ConnectionBase c) {
        if(online.containsKey(c))
            return;
        Account a = accounts.get(deviceId);
        if(a != null)
            login(a, c);
        else
            call(c, "askAccountName");
    }

    public synchronized void OkeyManager_createAccount(String name, String deviceId, String device, ConnectionBase c) {
        if(online.containsKey(c))
            return;
        Account a = accounts.get(deviceId);
        if(a == null) {
            if(name == null || name.trim().isEmpty() || account(name) != null) {
                call(c, "askAccountNameAgain", name);
                return;
            }
            a = new Account();
            a.name = name.trim();
            a.deviceId = deviceId;
            a.device = device;
            accounts.put(deviceId, a);
        }
        login(a, c);
    }

    public synchronized void OkeyManager_checkVersion(String v, ConnectionBase c) {
        call(c, "checkVersion", latest);
    }

    public synchronized void OkeyManager_getAnnouncement(ConnectionBase c) {
        if(announcement != null && !announcement.isEmpty())
            call(c, "globalMessage", announcement);
    }

    public synchronized void OkeyManager_getNews(ConnectionBase c) {
        call(c, "getNews", news);
    }

    public synchronized void OkeyManager_getCredits(ConnectionBase c) {
        Account a = me(c);
        if(a != null)
            send(a, "setCredits", a.credits);
    }

    public synchronized void OkeyManager_getPlayerScore(String n, ConnectionBase c) {
        Account b = account(n);
        if(b != null)
            call(c, "updatePlayerScore", b.name, b.score);
    }

    public synchronized void OkeyManager_getPlayerScores(ConnectionBase c) {
        Account a = me(c);
        List<Account> others = new ArrayList<>(online.values());
        others.remove(a);
        String[] names = new String[others.size()];
        int[] scores = new int[others.size()];
        for(int i = 0; i < names.length; i ++) {
            names[i] = others.get(i).name;
            scores[i] = others.get(i).score;
        }
        call(c, "setPlayerScores", names, scores);
    }

    public synchronized void OkeyManager_adRemoved(ConnectionBase c) {
        Account a = me(c);
        if(a != null && a.adRemoved)
            send(a, "removeAd");
    }

    public synchronized void OkeyManager_getPlayerScoresInTable(ConnectionBase c) {
        Account a = me(c);
        if(a == null || a.table == null)
            return;
        int[] scores = new int[4];
        for(int s = 1; s < 5; s ++)
            if(a.table.humans[s] != null)
                scores[s - 1] = a.table.humans[s].score;
        send(a, "updateTableScores", scores);
    }

    public synchronized void OkeyManager_sit(ConnectionBase c) {
        Account a = me(c);
        if(a != null)
            sitKind(a, NORMAL, null);
    }

    public synchronized void OkeyManager_sitNextTo(String n, ConnectionBase c) {
        Account a = me(c), b = online(n);
        if(a == null)
            return;
        if(b != null && b.table != null && b.table.kind == NORMAL && freeSeat(b.table) > 0)
            join(a, b.table);
        else
            sitKind(a, NORMAL, null);
    }

    public synchronized void OkeyManager_newGame(ConnectionBase c) {
        Account a = me(c);
        if(a != null)
            sitKind(a, NORMAL, a.table);
    }

    public synchronized void OkeyManager_gotoRoom(ConnectionBase c) {
        Account a = me(c);
        if(a != null)
            leave(a, true);
    }

    public synchronized void OkeyManager_sitFastTry(ConnectionBase c) {
        call(c, "askForFast", "");
    }

    public synchronized void OkeyManager_sitNextToFastTry(String n, ConnectionBase c) {
        call(c, "askForFast", n);
    }

    public synchronized void OkeyManager_sitFast(ConnectionBase c) {
        Account a = me(c);
        if(a != null)
            sitKind(a, FAST, null);
    }

    public synchronized void OkeyManager_sitNextToFast(String n, ConnectionBase c) {
        Account a = me(c), b = online(n);
        if(a != null && b != null && b.table != null && b.table.kind == FAST && freeSeat(b.table) > 0)
            join(a, b.table);
    }

    public synchronized void OkeyManager_earlyStart(ConnectionBase c) {
        Account a = me(c);
        Table t = a == null ? null : a.table;
        if(t == null || t.started || t.kind == NORMAL || t.kind == PRIVATE && t.owner != a)
            return;
        for(int s = 1; s < 5; s ++)
            if(t.empty(s)) {
                t.computers[s] = true;
                toTable(t, "playerEntered", s, COMPUTER);
            }
        after(t);
    }

    public synchronized void OkeyManager_openPrivateTry(ConnectionBase c) {
        call(c, "askForPrivate");
    }

    public synchronized void OkeyManager_openPrivateTable(ConnectionBase c) {
        Account a = me(c);
        if(a == null)
            return;
        leave(a, true);
        Table t = table(PRIVATE);
        t.owner = a;
        join(a, t);
        send(a, "setPrivateOwner", t.id);
    }

    public synchronized void OkeyManager_callToPrivate(String n, ConnectionBase c) {
        Account a = me(c), b = online(n);
        if(a != null && b != null && b.table == null)
            send(b, "callToPrivate", a.name);
    }

    public synchronized void OkeyManager_acceptInvitation(String d, ConnectionBase c) {
        Account a = me(c), b = account(d);
        Table t = b == null ? null : b.table;
        if(a != null && t != null && t.kind == PRIVATE && freeSeat(t) > 0)
            join(a, t);
    }

    public synchronized void OkeyManager_sitNextToPrivate(String n, ConnectionBase c) {
        Account a = me(c), b = account(n);
        Table t = b == null ? null : b.table;
        if(a != null && t != null && t.kind == PRIVATE && t.owner != null && t.owner.table == t)
            send(t.owner, "joinRequest", a.name);
    }

    public synchronized void OkeyManager_acceptUserToPrivate(String name, ConnectionBase c) {
        Account a = me(c), b = online(name);
        Table t = a == null ? null : a.table;
        if(t != null && t.kind == PRIVATE && t.owner == a && b != null && b.table == null && freeSeat(t) > 0)
            join(b, t);
    }

    public synchronized void OkeyManager_rejectUserToPrivate(String name, ConnectionBase c) {
        Account a = me(c), b = online(name);
        if(a != null && b != null)
            send(b, "globalMessage", a.name + " masaya kabul etmedi");
    }

    public synchronized void OkeyManager_game(String method, Object[] p, ConnectionBase c) {
        Account a = me(c);
        Table t = a == null ? null : a.table;
        if(t == null || !t.playing || t.turn != a.seat)
            return;
        switch(method) {
            case "takeFromTable":
                if(!t.taken)
                    take(t);
                break;
            case "takeFromLeft":
                takeLeft(t);
                break;
            case "throwChecker":
                throwTile(t, (Integer) p[0]);
                break;
            case "indicate":
                toTable(t, "indicate");
                for(int s = 1; s < 5; s ++)
                    if(s != t.turn)
                        t.scores[s - 1] --;
                break;
            case "finish":
                finish(t, (int[]) p[0], (int[]) p[1], (Integer) p[2]);
                break;
        }
    }

    // a turn that lasted too long is played by the server, as a computer would
    public synchronized void OkeyManager_ping(ConnectionBase c) {
        Account a = me(c);
        Table t = a == null ? null : a.table;
        if(t == null || !t.playing
                || System.currentTimeMillis() - t.turnStart <= (t.kind == FAST ? turnTime / 2 : turnTime))
            return;
        if(!t.taken)
            take(t);
        List<Integer> mine = t.tiles.get(t.turn);
        if(t.playing && t.taken)
            throwTile(t, mine.get(mine.size() - 1));
    }

    public synchronized void OkeyManager_tableChat(String m, ConnectionBase c) {
        Account a = me(c);
        Table t = a == null ? null : a.table;
        if(t == null)
            return;
        for(int s = 1; s < 5; s ++)
            if(!t.silenced[s][a.seat])
                send(t.humans[s], "tableChat", a.seat, m);
    }

    public synchronized void OkeyManager_silence(int i, ConnectionBase c) {
        Account a = me(c);
        Table t = a == null ? null : a.table;
        if(t == null || i < 1 || i > 4)
            return;
        t.silenced[a.seat][i] = true;
        toTable(t, "silence", a.seat, i);
    }

    public synchronized void OkeyManager_complaint(String p, String text, ConnectionBase c) {
        Account a = me(c);
        String s = (a == null ? "?" : a.name) + " -> " + p + ": " + text;
        complaints.add(s);
        System.out.println("complaint: " + s);
    }

    void rename(Account a, String name, int cost, String taken) {
        if(a == null || a.credits < cost)
            return;
        if(name == null || name.trim().isEmpty() || account(name) != null) {
            send(a, taken);
            return;
        }
        toOthers(a, "playerLoggedOut", a.name);
        a.name = name.trim();
        a.credits -= cost;
        toOthers(a, "playerLoggedIn", a.name, a.status, a.device);
        send(a, "setCredits", a.credits);
        send(a, "nameChanged");
    }

    public synchronized void OkeyManager_changeName(String name, ConnectionBase c) {
        rename(me(c), name, 15, "nameTaken");
    }

    public synchronized void OkeyManager_specialName(String name, ConnectionBase c) {
        rename(me(c), name, 170, "specialNameTaken");
    }

    public synchronized void OkeyManager_removeAd(ConnectionBase c) {
        Account a = me(c);
        if(a == null || a.credits < 20)
            return;
        a.credits -= 20;
        a.adRemoved = true;
        send(a, "setCredits", a.credits);
        send(a, "removeAd");
    }

    public synchronized void OkeyManager_sendCredits(String pieces, int amount, String uname, ConnectionBase c) {
        Account a = me(c), b = account(uname);
        if(a == null)
            return;
        if(b == null || b == a || amount <= 0 || a.credits < amount) {
            send(a, "globalMessage", "Kredi g\u00f6nderilemedi");
            return;
        }
        a.credits -= amount;
        b.credits += amount;
        send(a, "setCredits", a.credits);
        send(b, "setCredits", b.credits);
    }

    public synchronized void OkeyManager_lowerScore(int n, ConnectionBase c) {
        Account a = me(c);
        if(a == null)
            return;
        a.score = Math.max(0, a.score - n);
        send(a, "updatePlayerScore", a.name, a.score);
    }

    public synchronized void OkeyManager_purchase(String sku, String orderId, ConnectionBase c) {
        Account a = me(c);
        if(a == null)
            return;
        a.credits += "credits1000".equals(sku) ? 1000 : "credits50".equals(sku) ? 50 : 0;
        send(a, "purchaseCompleted");
    }
}
