// Stand-in for the maker's net.galnenia.commons library (not available): a queue whose items run one by one on a worker thread.
package net.galnenia.commons.collections;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class JobQueue<T> {
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();
    private Thread worker;

    protected abstract void run(T item);

    public void push(T item) {
        queue.add(item);
        synchronized (this) {
            if (worker == null) {
                worker = new Thread(() -> {
                    for (; ; ) {
                        try {
                            run(queue.take());
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                }, "JobQueue");
                worker.setDaemon(true);
                worker.start();
            }
        }
    }
}
