// Stand-in for the maker's net.galnenia.commons library (not available): the shared schedule, on the JDK's ScheduledExecutorService.
package net.galnenia.commons.util.imp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.galnenia.commons.pool.job.SimpleTrigger;

public class DefaultSchedule {
    private static final DefaultSchedule INSTANCE = new DefaultSchedule();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "DefaultSchedule");
        thread.setDaemon(true);
        return thread;
    });

    public static DefaultSchedule getInstance() {
        return INSTANCE;
    }

    public DefaultSchedule getSchedule() {
        return this;
    }

    public void addJob(Runnable job, SimpleTrigger trigger) {
        Runnable safe = () -> {
            try {
                job.run();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        };
        trigger.addJob(executor.scheduleWithFixedDelay(safe, trigger.getInterval(), trigger.getInterval(), TimeUnit.MILLISECONDS));
    }
}
