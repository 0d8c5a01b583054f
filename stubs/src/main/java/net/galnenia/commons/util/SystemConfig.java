// Stand-in for the maker's net.galnenia.commons library (not available): the program's error log.
package net.galnenia.commons.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemConfig {
    private static final Logger LOG = Logger.getLogger(SystemConfig.class.getName());

    public static void error(Throwable ex) {
        LOG.log(Level.SEVERE, String.valueOf(ex), ex);
    }
}
