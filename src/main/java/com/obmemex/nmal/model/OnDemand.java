package com.obmemex.nmal.model;

/**
 * On-demand catalogue, held as a single instance that Nmal.init creates.
 */
public class OnDemand {

    private static OnDemand instance;

    public static void initInstance() {
        if (instance == null)
            instance = new OnDemand();
    }

    public static OnDemand getInstance() {
        return instance;
    }
}
