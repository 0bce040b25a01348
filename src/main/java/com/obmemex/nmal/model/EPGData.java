package com.obmemex.nmal.model;

/**
 * EPG data of the library (not the app's com.obmemex.nowtvapp.bg.EPGData), held as a single instance that Nmal.init creates.
 */
public class EPGData {

    private static EPGData instance;

    public static void initInstance() {
        if (instance == null)
            instance = new EPGData();
    }

    public static EPGData getInstance() {
        return instance;
    }
}
