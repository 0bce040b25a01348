/*
 * Defines an abstract cache of Bitmaps stored by String key. Subclasses supply the storage,
 * lookup, removal, clearing, counting and a filename per key, and the shared removeImages loops
 * over a key list and calls removeImage for each key.
 */
package com.obmemex.gz.utils;

import android.graphics.Bitmap;

import java.util.List;

public abstract class AbsImageCacheHelper {
    abstract public boolean containsKey (String key);
    abstract public void putImage (String key, Bitmap bitmap);
    abstract public Bitmap getImage (String key);
    abstract public void removeImage (String key);
    abstract public void clear ();
    abstract public int size ();

    /******************************************************************************************************
     * Extra functionalities
     ******************************************************************************************************/
    /**
     * Get cached filename
     * @param key cached key
     * @return filename
     */
    abstract public String getFilename (String key);

    /**
     * A null list is ignored, and a key listed twice makes removeImage run twice, with whatever
     * effect the subclass gives that.
     */
    public void removeImages (List<String> keys) {
        if (keys != null) {
            for (String key : keys) {
                removeImage(key);
            }
        }
    }
}
