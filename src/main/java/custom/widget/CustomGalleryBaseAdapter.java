/*
 * Base adapter that holds one gallery size so subclasses can give each item view matching layout
 * params; the size is 0 by 0 until setGalleryDimension is called.
 */
package custom.widget;

import android.widget.BaseAdapter;
import android.widget.Gallery;

public abstract class CustomGalleryBaseAdapter extends BaseAdapter {
    private int mGalleryWidth;
    private int mGalleryHeight;
    
    public void setGalleryDimension(int width, int height) {
        mGalleryWidth = width;
        mGalleryHeight = height;
    }
    
    public int getGalleryWidth() {
        return mGalleryWidth;
    }
    
    public int getGalleryHeight() {
        return mGalleryHeight;
    }
    
    public Gallery.LayoutParams getGalleryLayoutParams() { 
        return new Gallery.LayoutParams(mGalleryWidth, mGalleryHeight);
    }
    
    /**
     * Uses only its arguments, not the stored size.
     */
    public Gallery.LayoutParams getGalleryLayoutParams(int width, int height) {
        return new Gallery.LayoutParams(width, height);
    }
}
