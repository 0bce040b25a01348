package com.obmemex.nmal.model;

/**
 * Live catalogue, held as a single instance that Nmal.init creates.
 */
public class LiveCatalog {

    private static LiveCatalog instance;

    public static void initInstance() {
        if (instance == null)
            instance = new LiveCatalog();
    }

    public static LiveCatalog getInstance() {
        return instance;
    }
}
