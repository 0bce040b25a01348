package com.selnelix.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

/**
 * Small helpers used from finally blocks and background jobs; none of them throws.
 */
public class LibUtil {

    /**
     * Null is ignored, and an IOException from close is dropped.
     */
    public static void close(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            AppLog.d(e.getMessage());
        }
    }

    /**
     * An interrupt ends the sleep early and keeps the thread's interrupt flag set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A new random id each call, e.g. "3f2504e0-4f89-11d3-9a0c-0305e82c3301".
     */
    public static String getRandomString() {
        return UUID.randomUUID().toString();
    }
}
