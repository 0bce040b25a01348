package com.selnelix.util;

import java.io.File;

/**
 * Helpers for the files the app keeps in its own folder (channel logos, vod images).
 */
public class LocalFile {

    public static boolean exists(String absPath) {
        return new File(absPath).exists();
    }

    /**
     * Deletes the plain files in dir whose names start with prefix. A missing folder deletes
     * nothing. Returns the number of files deleted.
     */
    public static int deleteFileWithPrefixFromDirectory(File dir, String prefix) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null)
            return count;
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith(prefix) && f.delete())
                count++;
        }
        return count;
    }

    /**
     * Deletes the ".png" files (any letter case) in dir. Returns the number of files deleted.
     */
    public static int deletePNGFromDirectory(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null)
            return count;
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".png") && f.delete())
                count++;
        }
        return count;
    }
}
