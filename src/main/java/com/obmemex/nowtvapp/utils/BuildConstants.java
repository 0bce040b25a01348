/*
 * Holds the build debug flag; init passes it, the slot app name and the splash and banner slot ids
 * to the ad library, then calls initUrls last.
 */
package com.obmemex.nowtvapp.utils;

import com.obmemex.android.ad.common.AppConstants;
import com.obmemex.android.ad.common.GlobalInfo;

public class BuildConstants
{
	public static final boolean DEBUG = false;
	
	public static void init()
	{
		GlobalInfo.setDebug(DEBUG);
		AppConstants.setSlotAppName("TV");

		AppConstants.setSplashAdSlotId("SLT-0000001");
		AppConstants.setBannerAdSlotId("SLT-0000002");

		AppConstants.initUrls();
	}
}//BuildConstants
