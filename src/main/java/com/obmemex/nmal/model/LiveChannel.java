package com.obmemex.nmal.model;

/**
 * Live channel list, held as a single instance that Nmal.init creates.
 */
public class LiveChannel {

    private static LiveChannel instance;

    public static void initInstance() {
        if (instance == null)
            instance = new LiveChannel();
    }

    public static LiveChannel getInstance() {
        return instance;
    }
}
