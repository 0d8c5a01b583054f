// Stand-in for the maker's net.galnenia.commons library (not available): a fixed interval for scheduled jobs; stop() ends them.
package net.galnenia.commons.pool.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class SimpleTrigger {
    private final long interval;
    private final List<Future<?>> jobs = new CopyOnWriteArrayList<>();

    public SimpleTrigger(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void addJob(Future<?> job) {
        jobs.add(job);
    }

    public void stop() {
        for (Future<?> job : jobs)
            job.cancel(false);
        jobs.clear();
    }
}
