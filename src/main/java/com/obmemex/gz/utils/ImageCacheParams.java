package com.obmemex.gz.utils;

import android.content.Context;

import java.io.File;

/**
 * Names an image cache. Its files live in a folder of that name under the app's cache folder;
 * CacheFileManager prunes the same folder.
 */
public class ImageCacheParams {

    /** Folder holding the cached image files. */
    public final File diskCacheDir;

    public ImageCacheParams(Context context, String uniqueName) {
        diskCacheDir = getDiskCacheDir(context, uniqueName);
    }

    /**
     * @return the folder of the image cache with the given name
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }
}
