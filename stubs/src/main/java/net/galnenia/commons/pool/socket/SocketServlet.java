// Stand-in for the maker's net.galnenia.commons library (not available): listens on a port, one thread per connection
// calling dispose() for each message until the connection is closed; close() ends the port and its connections.
package net.galnenia.commons.pool.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SocketServlet {
    private final String name;
    private ServerSocket serverSocket;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    protected SocketServlet(String name) {
        this.name = name;
    }

    public abstract void dispose(SocketContext socketContext);

    public abstract void start() throws Exception;

    protected void startChannel(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(socket), name + "-" + socket.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ignore) {
                }
            }
        }, name + "-accept");
        acceptor.start();
    }

    private void serve(Socket socket) {
        sockets.add(socket);
        try {
            SocketContext context = new SocketContext(socket);
            SocketContext.setContext(context);
            while (!context.isClosed())
                dispose(context);
        } catch (IOException ignore) {
        } finally {
            SocketContext.setContext(null);
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    public void close() {
        try {
            if (serverSocket != null)
                serverSocket.close();
            for (Socket socket : sockets)
                socket.close();
        } catch (IOException ignore) {
        }
    }
}
