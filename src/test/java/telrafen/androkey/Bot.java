/*
 * Acts as a second player in tests. It connects on construction, creates its account once the
 * connection starts, and records server callbacks as short strings that tests poll through heard.
 * note and heard synchronize on the bot, so the test can read the list while callbacks add to it.
 */
package telrafen.androkey;

import java.util.ArrayList;
import java.util.List;

import sunisandro.ConnectionBase;
import sunisandro.Module;

// A second player: a plain client of the server stand-in that notes what it is told.
public class Bot extends Module {
    String name;
    int tableId;
    List<String> heard = new ArrayList<String>();

    Bot(String name, int port) {
        this.name = name;
        connect("localhost", port);
    }

    void call(String method, Object... args) {
        // Server methods carry the OkeyManager_ prefix, so call("sit") invokes OkeyManager_sit.
        getServerConnection().invokeMethod("OkeyManager_" + method, args);
    }

    synchronized boolean heard(String what) {
        return heard.contains(what);
    }

    synchronized void note(String what) {
        heard.add(what);
    }

    public void start(ConnectionBase conn) {
        // The device id is the name plus "-device", so each bot name gets its own device.
        call("createAccount", name, name + "-device", "bot");
    }

    public void end(ConnectionBase conn) {
    }

    public void setPlayersData(String me, String[] names, int[] statuses, String[] infos, int online, ConnectionBase conn) {
        note("loggedIn");
    }

    public void setTableData(int id, int[] players, String[] names, int me, ConnectionBase conn) {
        // Only this callback records the table id.
        tableId = id;
        note("table");
    }

    public void callToPrivate(String from, ConnectionBase conn) {
        note("invited by " + from);
    }

    public void joinRequest(String from, ConnectionBase conn) {
        note("request from " + from);
    }

    public void playerEntered(int place, String who, ConnectionBase conn) {
        note("entered " + who);
    }

    public void tableChat(int place, String message, ConnectionBase conn) {
        note("chat " + message);
    }

    public void globalMessage(String message, ConnectionBase conn) {
        note("message " + message);
    }
}
