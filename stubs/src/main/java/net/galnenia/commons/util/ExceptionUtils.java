// Stand-in for the maker's net.galnenia.commons library (not available): rethrows a checked exception unchecked.
package net.galnenia.commons.util;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static RuntimeException wrapException(Throwable ex) {
        if (ex instanceof RuntimeException)
            throw (RuntimeException) ex;
        if (ex instanceof Error)
            throw (Error) ex;
        throw new RuntimeException(ex);
    }
}
