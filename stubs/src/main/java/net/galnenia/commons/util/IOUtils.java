// Stand-in for the maker's net.galnenia.commons library (not available): I/O helpers.
package net.galnenia.commons.util;

public final class IOUtils {
    private IOUtils() {
    }

    /** closes each one that is not null, ignoring errors */
    public static void close(AutoCloseable... closeables) {
        for (AutoCloseable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
