package com.obmemex.gzmobile.res;

import android.content.Context;

import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.TradImageCacheHelper;

public final class ImageLoaderFactory {

    /** The cache of the on-demand search results, which AppLanding prunes. */
    private static final String CACHE_NAME = "searchVOD";

    private ImageLoaderFactory() {
    }

    /**
     * @return a loader caching in the "searchVOD" image cache
     */
    public static SingleImageLoader newSingleImageLoader(Context context) {
        return new SingleImageLoader(context, new TradImageCacheHelper(new ImageCacheParams(context, CACHE_NAME)));
    }
}
