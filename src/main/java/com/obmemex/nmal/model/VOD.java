package com.obmemex.nmal.model;

/**
 * VOD catalogue, held as a single instance that Nmal.init creates.
 */
public class VOD {

    private static VOD instance;

    public static void initInstance() {
        if (instance == null)
            instance = new VOD();
    }

    public static VOD getInstance() {
        return instance;
    }
}
