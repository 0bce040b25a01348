package com.obmemex.gz.res;

import android.content.Context;
import android.util.Log;

import com.obmemex.gz.utils.ImageCacheParams;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Prunes the image cache folders (see ImageCacheParams) by age and by total size. A missing folder
 * is left alone.
 */
public final class CacheFileManager {

    private static final String TAG = "CacheFileManager";

    private CacheFileManager() {
    }

    /**
     * Deletes the files of the named cache that were last modified more than maxAgeSeconds ago.
     */
    public static void deleteOutdateCache(Context context, String cacheName, long maxAgeSeconds) {
        File[] files = ImageCacheParams.getDiskCacheDir(context, cacheName).listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - maxAgeSeconds * 1000L;
        int deleted = 0;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest && file.delete()) {
                deleted++;
            }
        }
        Log.i(TAG, cacheName + ": " + deleted + " outdated file(s) deleted");
    }

    /**
     * Deletes the least recently modified files of the named cache until its files take at most
     * maxBytes in total.
     */
    public static void shrinkFolderSize(Context context, String cacheName, long maxBytes) {
        File[] files = ImageCacheParams.getDiskCacheDir(context, cacheName).listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        // Read once, so that files touched while sorting cannot break the ordering.
        final Map<File, Long> lastModified = new HashMap<File, Long>();
        for (File file : files) {
            total += file.length();
            lastModified.put(file, file.lastModified());
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return lastModified.get(f1).compareTo(lastModified.get(f2));
            }
        });
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                total -= length;
            }
        }
        Log.i(TAG, cacheName + ": shrunk to " + total + " bytes");
    }
}
