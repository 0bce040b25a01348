/*
 * Extends the web-image banner view with a load method that ignores null or empty URLs, counts
 * each accepted load, stores the URL in the public static API_AD_BANNER, then passes it to the
 * inherited loadAdUrl.
 */
package com.obmemex.android.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.obmemex.android.ad.util.Logger;
import com.obmemex.android.ad.view.WebImageAdvertisementBannerView;

public class AdBannerView extends WebImageAdvertisementBannerView {

	private static final String TAG = "AdBannerView";
	public static String API_AD_BANNER;
	
	/**
	 * Static, so every instance adds to one shared total that getLoadCount reads and
	 * resetLoadCount clears.
	 */
	private static int loadCount;
	
	public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdBannerView(Context context) {
		super(context);
	}
	
	/**
	 * get the total load count
	 */
	public int getLoadCount(){
		return loadCount;
	}
	
	/**
	 * reset load count
	 */
	public void resetLoadCount(){
		loadCount = 0;
	}
	
	public void load(String url){
		if(url == null || url.length() == 0)
			return;
		
		loadCount++;
		Logger.d(TAG, "ad banner reload");
		API_AD_BANNER = url;
		loadAdUrl(url);
	}

}
