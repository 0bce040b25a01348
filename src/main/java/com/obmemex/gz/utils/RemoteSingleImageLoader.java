package com.obmemex.gz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sets remote images on ImageViews. A cached image is set at once; otherwise the view shows the
 * loading image (or nothing) while the image is downloaded through NetUtils in the background,
 * cached, and set on the main thread. Each view shows the url it was last given: a view rebound to
 * another url (a recycled list row) never gets the older image. Downloads of the same url are
 * shared. Call from the main thread.
 */
public class RemoteSingleImageLoader {

    private static final String TAG = RemoteSingleImageLoader.class.getSimpleName();

    private static final int DOWNLOAD_THREADS = 3;

    private static final ExecutorService DOWNLOADER = Executors.newFixedThreadPool(DOWNLOAD_THREADS,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "RemoteImageLoader");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final AbsImageCacheHelper cache;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The url each view was last given; guarded by itself, like downloading. */
    private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();

    private final Set<String> downloading = new HashSet<String>();

    public RemoteSingleImageLoader(Context context, AbsImageCacheHelper cache) {
        this.cache = cache;
    }

    public void setRemoteImage(ImageView view, String url) {
        loadImage(view, url, null, 0);
    }

    /**
     * @param loadingImage shown until the image arrives; null shows nothing
     * @param reqWidth     width in pixels the downloaded image is scaled down towards; 0 keeps it
     *                     as it is
     */
    protected void loadImage(ImageView view, final String url, Bitmap loadingImage, final int reqWidth) {
        if (url == null || url.length() == 0) {
            synchronized (boundUrls) {
                boundUrls.remove(view);
            }
            show(view, loadingImage);
            return;
        }
        Bitmap cached = cache.getImage(url);
        boolean startDownload;
        synchronized (boundUrls) {
            boundUrls.put(view, url);
            startDownload = cached == null && downloading.add(url);
        }
        show(view, cached != null ? cached : loadingImage);
        if (!startDownload) {
            return;
        }
        DOWNLOADER.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (boundUrls) {
                    if (!boundUrls.containsValue(url)) {
                        // every view waiting for it has moved on
                        downloading.remove(url);
                        return;
                    }
                }
                Bitmap bitmap = null;
                try {
                    bitmap = decode(NetUtils.getByteArray(url), reqWidth);
                    cache.putImage(url, bitmap);
                } catch (Exception e) {
                    Log.w(TAG, "Download " + url + " failed : " + e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (boundUrls) {
                            downloading.remove(url);
                            if (result == null) {
                                return;
                            }
                            for (Map.Entry<ImageView, String> entry : boundUrls.entrySet()) {
                                if (url.equals(entry.getValue())) {
                                    entry.getKey().setImageBitmap(result);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the bitmap; null clears the view.
     */
    private static void show(ImageView view, Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static Bitmap decode(byte[] data, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqWidth > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= reqWidth) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
