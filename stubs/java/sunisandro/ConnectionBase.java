// Stand-in for the sunisandro RPC library: a TCP connection that carries calls as
// (name, args) and runs each incoming one on the module's public method of that name
// whose parameters are the args followed by the connection.
package sunisandro;

import java.io.*;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectionBase {
    Module module;
    Socket socket;
    ObjectOutputStream out;
    boolean closed;
    ExecutorService sender = Executors.newSingleThreadExecutor();

    ConnectionBase(final Module module, final String host, final int port) {
        this.module = module;
        module.connection = this; // start() may run before connect() returns
        sender.execute(new Runnable() {public void run() {
            try {
                open(new Socket(host, port));
            } catch (IOException e) {
                close();
            }
        }});
    }

    ConnectionBase(Module module, Socket socket) throws IOException {
        this.module = module;
        open(socket);
    }

    void open(Socket s) throws IOException {
        socket = s;
        socket.setTcpNoDelay(true);
        out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        new Thread(new Runnable() {public void run() {
            try {
                ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                module.start(ConnectionBase.this);
                while (true)
                    dispatch((String) in.readObject(), (Object[]) in.readObject());
            } catch (Exception e) {
                close();
            }
        }}).start();
    }

    void dispatch(String name, Object[] args) throws Exception {
        for (Method m : module.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != args.length + 1 || types[args.length] != ConnectionBase.class)
                continue;
            boolean fits = true;
            for (int i = 0; i < args.length; i++)
                fits &= args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
            if (!fits)
                continue;
            Object[] all = new Object[args.length + 1];
            System.arraycopy(args, 0, all, 0, args.length);
            all[args.length] = this;
            try {
                m.invoke(module, all);
            } catch (java.lang.reflect.InvocationTargetException e) {
                e.getCause().printStackTrace();
            }
            return;
        }
        System.out.println("no method " + name + " for " + args.length + " args");
    }

    static Class<?> box(Class<?> c) {
        return c == int.class ? Integer.class : c;
    }

    // never blocks: the call is written by the connection's own thread
    public synchronized void invokeMethod(final String name, final Object[] args) {
        if (closed)
            return;
        sender.execute(new Runnable() {public void run() {
            try {
                out.writeObject(name);
                out.writeObject(args);
                out.reset();
                out.flush();
            } catch (Exception e) {
                close();
            }
        }});
    }

    public void close() {
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            sender.shutdown();
        }
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
        module.end(this);
    }
}
