package com.selnelix.util;

/**
 * A value stepped between min and max, starting at min. The STB keypads count keys sent but not
 * yet acknowledged with it: new Counter(0, 5, false) reports busy once 5 keys are pending, and
 * idle once all are acknowledged.
 */
public class Counter {

    private final int min;
    private final int max;
    private final boolean cyclic;
    private int value;

    /**
     * @param cyclic true to wrap around at either end, false to stay at the end reached
     */
    public Counter(int min, int max, boolean cyclic) {
        this.min = min;
        this.max = max;
        this.cyclic = cyclic;
        this.value = min;
    }

    /**
     * Steps up by one. Returns true when the value is at max.
     */
    public synchronized boolean stepNext() {
        if (value < max)
            value++;
        else if (cyclic)
            value = min;
        return value == max;
    }

    /**
     * Steps down by one. Returns true when the value is back at min.
     */
    public synchronized boolean stepBack() {
        if (value > min)
            value--;
        else if (cyclic)
            value = max;
        return value == min;
    }
}
