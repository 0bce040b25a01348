package com.selnelix.base;

/**
 * The display language as the library classes (Strings, the EPG models, ProgramManager) see it.
 * The app's UserSettings pushes every change here.
 */
public class Settings {

    /**
     * 0 English, 1 Chinese, -1 not loaded yet. Like UserSettings, it reads as not English until
     * the saved setting is loaded.
     */
    private static volatile int language = -1;

    public static void setLanguage(int value) {
        language = value;
    }

    public static boolean isEng() {
        return language == 0;
    }
}
