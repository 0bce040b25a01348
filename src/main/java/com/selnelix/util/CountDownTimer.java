package com.selnelix.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A one-shot timer that calls onFinish on its own background thread when the countdown ends.
 * resetTimer starts it again from a new delay and cancel stops it. Not android.os.CountDownTimer:
 * this one needs no Looper, so it can be made and reset from any thread.
 */
public abstract class CountDownTimer {

    private final ScheduledExecutorService executor = Executors
            .newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "CountDownTimer");
                    t.setDaemon(true);
                    return t;
                }
            });

    private ScheduledFuture<?> pending;
    // Raised by every reset and cancel, so a countdown already running when it was replaced does
    // not call onFinish.
    private int generation;

    /**
     * @param millisInFuture the delay for a countdown started now
     * @param startNow true to start counting down at once, false to wait for resetTimer
     */
    public CountDownTimer(long millisInFuture, boolean startNow) {
        if (startNow)
            resetTimer(millisInFuture);
    }

    public abstract void onFinish();

    /**
     * Drops any pending countdown and calls onFinish after delayMs. A delay of zero or less fires
     * as soon as possible.
     */
    public synchronized void resetTimer(long delayMs) {
        cancel();
        final int gen = generation;
        pending = executor.schedule(new Runnable() {
            @Override
            public void run() {
                expire(gen);
            }
        }, Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        generation++;
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    private void expire(int gen) {
        synchronized (this) {
            if (gen != generation)
                return;
            pending = null;
        }
        // Called without holding this timer's lock: onFinish may take its owner's lock, and the
        // owner calls resetTimer and cancel while holding it.
        onFinish();
    }
}
