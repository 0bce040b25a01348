package com.obmemex.nmal.model;

/**
 * Live channel details, held as a single instance that Nmal.init creates.
 */
public class LiveDetail {

    private static LiveDetail instance;

    public static void initInstance() {
        if (instance == null)
            instance = new LiveDetail();
    }

    public static LiveDetail getInstance() {
        return instance;
    }
}
