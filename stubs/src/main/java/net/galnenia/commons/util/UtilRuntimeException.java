// Stand-in for the maker's net.galnenia.commons library (not available): an unchecked wrapper.
package net.galnenia.commons.util;

public class UtilRuntimeException extends RuntimeException {
    public UtilRuntimeException(Throwable cause) {
        super(cause);
    }
}
