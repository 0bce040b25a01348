package com.obmemex.gz.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks on its own HandlerThread, like java.util.Timer. One repeated execution can be
 * scheduled at a time. After quit() nothing runs any more.
 */
public class HandlerTimer {

    private final HandlerThread thread;

    private final Handler handler;

    private Runnable repeatTask;

    private boolean quit;

    /**
     * @param isDaemon whether the timer's thread is a daemon thread
     */
    public HandlerTimer(boolean isDaemon) {
        thread = new HandlerThread("HandlerTimer");
        thread.setDaemon(isDaemon);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * @return true between scheduleRepeatExecution and cancelRepeatExecution (or cancelAll)
     */
    public synchronized boolean isRepeatExecutionRunning() {
        return repeatTask != null;
    }

    /**
     * Runs the task after delayMs, then every periodMs until cancelled. Replaces an earlier
     * repeated execution.
     */
    public synchronized void scheduleRepeatExecution(final Runnable task, long delayMs, final long periodMs) {
        cancelRepeatExecution();
        if (quit) {
            return;
        }
        repeatTask = new Runnable() {
            @Override
            public void run() {
                task.run();
                synchronized (HandlerTimer.this) {
                    if (repeatTask == this) {
                        handler.postDelayed(this, periodMs);
                    }
                }
            }
        };
        handler.postDelayed(repeatTask, delayMs);
    }

    public synchronized void cancelRepeatExecution() {
        if (repeatTask != null) {
            handler.removeCallbacks(repeatTask);
            repeatTask = null;
        }
    }

    /**
     * Removes every pending task.
     */
    public synchronized void cancelAll() {
        repeatTask = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the timer's thread. Calling it again does nothing.
     */
    public synchronized void quit() {
        if (!quit) {
            quit = true;
            cancelAll();
            thread.quit();
        }
    }
}
