// Stand-in for the maker's net.galnenia.commons library (not available): a small log on java.util.logging.
package net.galnenia.commons.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LightLog {
    private final Logger logger;

    public LightLog(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(Throwable ex) {
        logger.log(Level.SEVERE, String.valueOf(ex), ex);
    }
}
