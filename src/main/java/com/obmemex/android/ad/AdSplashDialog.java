/*
 * Fetches an ad record and then its image in the background, and shows them as a full-screen image
 * dialog over the given activity. The handler, dismiss task, load task and dialog are static, so
 * every call shares them. showSplashDialog calls stopSplashDialog first, so a new request replaces
 * an earlier one. A dialog exists only after onPostExecute, so stopSplashDialog may find a load, a
 * dialog or neither.
 */
package com.obmemex.android.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obmemex.android.ad.model.AdContent;
import com.obmemex.android.ad.util.AdActionUtil;
import com.obmemex.android.ad.util.AdContentManager;
import com.obmemex.android.ad.util.Logger;

/**
 * Full-screen splash ad over an activity. The ad and its image are fetched in the background; the
 * dialog shows only when both arrive, and closes after SHOW_TIME_MS, on a tap (which follows the
 * ad) or on stopSplashDialog. One splash at a time.
 */
public class AdSplashDialog {

    private static final String TAG = "AdSplashDialog";
    private static final long SHOW_TIME_MS = 5000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in stopSplashDialog can find and drop the pending
     * auto-close.
     */
    private static final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            stopSplashDialog();
        }
    };

    private static AsyncTask<Void, Void, Bitmap> loadTask;
    private static Dialog dialog;

    /**
     * A null or empty url shows nothing.
     */
    public static void showSplashDialog(final Activity activity, final String url) {
        if (url == null || url.length() == 0)
            return;
        stopSplashDialog();

        loadTask = new AsyncTask<Void, Void, Bitmap>() {
            // Set in doInBackground and read in onPostExecute; it stays null when the server gave
            // no ad.
            private AdContent adContent;

            @Override
            protected Bitmap doInBackground(Void... params) {
                adContent = AdContentManager.getAdContent(url);
                if (adContent == null)
                    return null;
                return AdContentManager.getAdImage(adContent.getImage());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The task has finished, so a later stopSplashDialog has nothing to cancel.
                loadTask = null;
                // A finishing activity can no longer host the dialog, so the ad is dropped.
                if (bitmap == null || activity.isFinishing()) {
                    Logger.d(TAG, "no splash ad");
                    return;
                }
                show(activity, adContent, bitmap);
            }
        };
        loadTask.execute();
    }

    private static void show(final Activity activity, final AdContent adContent, Bitmap bitmap) {
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.BLACK);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and drops the pending auto-close before following the ad.
                stopSplashDialog();
                AdActionUtil.click(activity, adContent);
            }
        });

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        dialog.show();
        // The impression is reported only once the dialog is on screen.
        AdActionUtil.performImpressionTag(adContent);
        // Auto-closes after SHOW_TIME_MS, 5000 ms, unless it is stopped sooner.
        handler.postDelayed(dismissTask, SHOW_TIME_MS);
    }

    /**
     * Stops a splash still loading and closes one showing.
     */
    public static void stopSplashDialog() {
        handler.removeCallbacks(dismissTask);
        if (loadTask != null) {
            // cancel(true) may interrupt the fetch, and a cancelled AsyncTask skips onPostExecute,
            // so the dialog never appears.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }
}
