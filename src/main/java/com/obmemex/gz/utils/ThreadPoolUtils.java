package com.obmemex.gz.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background pool for network and disk work.
 */
public final class ThreadPoolUtils {

    private static final int POOL_SIZE = 5;

    private static final ExecutorService POOL = Executors.newFixedThreadPool(POOL_SIZE,
            new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ThreadPoolUtils-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private ThreadPoolUtils() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
