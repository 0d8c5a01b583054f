// Stand-in for the maker's net.galnenia.commons library (not available): the program's error log, and paths under its
// home directory (the system property galnenia.home, else the working directory).
package net.galnenia.commons.util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemConfig {
    private static final Logger LOG = Logger.getLogger(SystemConfig.class.getName());
    private static final SystemConfig INSTANCE = new SystemConfig();

    public static SystemConfig getInstance() {
        return INSTANCE;
    }

    public String getRealPath(String name) {
        return new File(System.getProperty("galnenia.home", System.getProperty("user.dir")), name).getPath();
    }

    public static void error(Throwable ex) {
        LOG.log(Level.SEVERE, String.valueOf(ex), ex);
    }
}
