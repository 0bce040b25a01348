package com.obmemex.gz.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Sets remote images on the rows of a list, gallery or grid, as RemoteSingleImageLoader does: rows
 * are recycled while images load, and each ImageView only ever gets the image of the url it was
 * last given.
 */
public class RemoteGroupImageLoader extends RemoteSingleImageLoader {

    private Bitmap loadingImage;

    public RemoteGroupImageLoader(AbsImageCacheHelper cache, AdapterView<?> parent) {
        super(parent.getContext(), cache);
    }

    /**
     * @param loadingImage shown while an image loads; null shows nothing
     */
    public void setLoadingImage(Bitmap loadingImage) {
        this.loadingImage = loadingImage;
    }

    /**
     * @param resId drawable shown while an image loads; 0 shows nothing
     */
    public void setLoadingImage(Resources resources, int resId) {
        loadingImage = resId != 0 ? BitmapFactory.decodeResource(resources, resId) : null;
    }

    /**
     * @param position the row's position in the adapter
     */
    public void setRemoteImage(ImageView view, String url, int position) {
        loadImage(view, url, loadingImage, 0);
    }
}
