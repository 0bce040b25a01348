package com.obmemex.gz.androidos;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {

    private static final long KEEP_ALIVE_SECONDS = 30;

    private ThreadManager() {
    }

    /**
     * A single-thread executor whose waiting tasks run newest first.
     */
    public static ThreadPoolExecutor newLIFOExecutor(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable task) {
                        return offerFirst(task);
                    }
                }, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Cancels the future (interrupting it if it runs) and takes the task, or the future, out of the
     * executor's queue. Either may be null.
     *
     * @return true if something was cancelled or removed
     */
    public static boolean tryToCancelTask(ThreadPoolExecutor executor, Runnable task, Future<?> future) {
        boolean cancelled = false;
        if (future != null) {
            cancelled = future.cancel(true);
            if (future instanceof Runnable) {
                executor.remove((Runnable) future);
            }
        }
        if (task != null) {
            cancelled |= executor.remove(task);
        }
        executor.purge();
        return cancelled;
    }
}
