// Stand-in for the maker's net.galnenia.commons library (not available): background jobs on the JDK's executors.
package net.galnenia.commons.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Jobs {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(Jobs::daemon);
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(Jobs::daemon);

    private Jobs() {
    }

    private static Thread daemon(Runnable r) {
        Thread thread = new Thread(r, "Jobs");
        thread.setDaemon(true);
        return thread;
    }

    public static void run(Runnable job) {
        POOL.execute(job);
    }

    /** runs the jobs one after another, in the order they were given */
    public static void runWithQueue(Runnable job) {
        QUEUE.execute(job);
    }
}
