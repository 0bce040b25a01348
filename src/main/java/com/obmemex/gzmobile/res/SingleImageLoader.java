package com.obmemex.gzmobile.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obmemex.gz.utils.AbsImageCacheHelper;
import com.obmemex.gz.utils.RemoteSingleImageLoader;

/**
 * Sets remote images on views, scaled down towards a given width. Made by ImageLoaderFactory.
 */
public class SingleImageLoader extends RemoteSingleImageLoader {

    SingleImageLoader(Context context, AbsImageCacheHelper cache) {
        super(context, cache);
    }

    /**
     * @return the image to show while loading: none (null), the view stays empty until the image
     * arrives
     */
    public Bitmap getLoadingImage() {
        return null;
    }

    /**
     * @param loadingImage shown until the image arrives; null shows nothing
     * @param widthPx      width in pixels the image is scaled down towards; 0 keeps full size
     */
    public void setRemoteImage(ImageView view, String url, Bitmap loadingImage, int widthPx) {
        loadImage(view, url, loadingImage, widthPx);
    }
}
