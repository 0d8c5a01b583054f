// Stand-in for the maker's net.galnenia.commons library (not available): one accepted connection, bound to the thread that serves it.
package net.galnenia.commons.pool.socket;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketContext {
    private static final ThreadLocal<SocketContext> CONTEXT = new ThreadLocal<>();
    private final Socket socket;
    private final DataInputStream input;
    private final OutputStream output;
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private volatile boolean closed;

    SocketContext(Socket socket) throws IOException {
        this.socket = socket;
        this.output = socket.getOutputStream();
        // the end of the stream, or a reset connection, is reported as SocketClosedException
        this.input = new DataInputStream(new FilterInputStream(new BufferedInputStream(socket.getInputStream())) {
            @Override
            public int read() throws IOException {
                return check(guard(() -> super.read()));
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return check(guard(() -> super.read(b, off, len)));
            }
        });
    }

    private interface Read {
        int read() throws IOException;
    }

    private int guard(Read read) throws IOException {
        try {
            return read.read();
        } catch (IOException ex) {
            if (ex instanceof SocketClosedException)
                throw ex;
            closed = true;
            throw new SocketClosedException();
        }
    }

    private int check(int n) throws SocketClosedException {
        if (n < 0) {
            closed = true;
            throw new SocketClosedException();
        }
        return n;
    }

    public static SocketContext getContext() {
        return CONTEXT.get();
    }

    static void setContext(SocketContext context) {
        if (context == null)
            CONTEXT.remove();
        else
            CONTEXT.set(context);
    }

    public DataInputStream getDataInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void close() throws IOException {
        closed = true;
        socket.close();
    }

    public boolean isClosed() {
        return closed || socket.isClosed();
    }
}
