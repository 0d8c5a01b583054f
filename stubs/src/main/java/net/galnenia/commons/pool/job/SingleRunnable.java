// Stand-in for the maker's net.galnenia.commons library (not available): a job that skips a run while its previous run is still going.
package net.galnenia.commons.pool.job;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleRunnable implements Runnable {
    private final Runnable runnable;
    private final AtomicBoolean running = new AtomicBoolean();

    public SingleRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (!running.compareAndSet(false, true))
            return;
        try {
            runnable.run();
        } finally {
            running.set(false);
        }
    }
}
