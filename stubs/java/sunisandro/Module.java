// Stand-in for the sunisandro RPC library: a module is the side of a connection
// whose public methods the other side calls by name.
package sunisandro;

import java.io.IOException;
import java.net.ServerSocket;

public abstract class Module {
    ConnectionBase connection;
    ServerSocket server;

    public ConnectionBase getServerConnection() {
        return connection;
    }

    public void connect(String host, int port) {
        connection = new ConnectionBase(this, host, port);
    }

    // serves every client that connects on this port (0: any free one) with this module
    public int listen(int port) throws IOException {
        server = new ServerSocket(port);
        new Thread(new Runnable() {public void run() {
            while (!server.isClosed()) {
                try {
                    new ConnectionBase(Module.this, server.accept());
                } catch (IOException e) {
                }
            }
        }}).start();
        return server.getLocalPort();
    }

    public void stopListening() throws IOException {
        server.close();
    }

    public abstract void start(ConnectionBase conn);

    public abstract void end(ConnectionBase conn);
}
