// Stand-in for the maker's net.galnenia.commons library (not available): I/O helpers.
package net.galnenia.commons.util;

import java.io.File;
import java.io.IOException;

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

    /** a new empty file with the extension ext in the directory dir, which is made when missing */
    public static File createTempFile(String dir, String ext) throws IOException {
        File directory = new File(dir);
        directory.mkdirs();
        return File.createTempFile("tmp", "." + ext, directory);
    }
}
