// Stand-in for the maker's net.galnenia.commons library (not available): the peer closed the connection.
package net.galnenia.commons.pool.socket;

import java.io.EOFException;

public class SocketClosedException extends EOFException {
    public SocketClosedException() {
        super("socket closed");
    }
}
