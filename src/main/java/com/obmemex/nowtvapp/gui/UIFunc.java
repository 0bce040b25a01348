/*
 * Static UI helpers that turn screen events into Job or Response messages, move between activities
 * through activity-stack and tab parents, and serve images and font sizes. Lifecycle calls,
 * reloads, downloads and set-top-box commands all become Job objects that are filled with JRParam
 * values and then sent. Images are read from the app file path by a derived file name; a miss
 * returns a shared blank bitmap and sends a download job bound to the caller's Handler. Static
 * fields cache the main context, placeholder bitmaps, the font scale factor and the logo height.
 * setUIMainContext must run before the context-free progress dialog is used.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.LocalFile;
import com.selnelix.util.Strings;
import com.obmemex.android.ad.AdBannerView;
import com.obmemex.android.ad.common.AppConfigInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants.STBCAction;
import com.obmemex.nowtvapp.common.StbcConstants.STBCReturnCode;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.gui.components.BaseTabActivity;

import java.util.ArrayList;

/**
 * This is a functional class that provides UI components with services
 * 
 */
public class UIFunc {

	/**
	 * Flip directions
	 */
	public static enum FlipDir {
		LEFT,
		RIGHT;
	};

	// ====================================================================================

	private static Bitmap blankBitmap;    // ARGB_8888 placeholder for channel logos
	/**
	 * Built once by getBlankPoster and reused by every poster miss; clearResources leaves it in
	 * place.
	 */
	private static Bitmap blankPoster;    // ALPHA_8 placeholder for posters
	
	/**
	 * Set only by setUIMainContext and nulled by clearResources; the single-argument
	 * showFormattedProgressDialog depends on it.
	 */
	private static Context nowtvMainContext;
	
	/**
	 * Zero means the value has not been computed yet; getMaxChannelLogoHeight fills it once and
	 * keeps it for the rest of the process.
	 */
	private static float maxImageHeight;
	
	/** Prevent instantiation */
	private UIFunc() {}

	/**
	 * Resets only the context and the channel-logo placeholder, so the next getBlankChannelLogo
	 * builds a new bitmap; blankPoster, maxImageHeight and fontScaleFactor keep their cached
	 * values.
	 */
	static public void clearResources(){
		nowtvMainContext = null;
		blankBitmap = null;
	}
	
	
	/**
	 * Register the UI page
	 */
	public static void regUIHandler(Context context, Handler r) {
		// The registration, unregistration, background and foreground helpers all follow one
		// pattern: a Job of the matching type carries the context, is flagged through
		// doJobSynchronously, and is then sent. Unregistration passes the context alone, so that
		// context is how a page is identified.
		Job job = new Job(JobType.REG_UIHANDLER);
		job.set(JRParam.UICONTEXT, context);
		job.set(JRParam.UIHANDLER, r);
		job.doJobSynchronously();
		job.sendToTarget();
	}
	
	
	/**
	 * Unregister UI page
	 */
	public static void unregUIHandler(Context context) {
		Job job = new Job(JobType.UNREG_UIHANDLER);
		job.set(JRParam.UICONTEXT, context);
		job.doJobSynchronously();
		job.sendToTarget();
	}

	
	/**
	 * Tab loss focus (go to background)
	 */
	public static void uiIsBackground(Context context) {
		Job job = new Job(JobType.UI_IS_BACKGROUND);
		job.set(JRParam.UICONTEXT, context);
		job.doJobSynchronously();
		job.sendToTarget();
	}

	
	/**
	 * Tab get focus (go to foreground)
	 */
	public static void uiIsForeground(Context context) {
		Job job = new Job(JobType.UI_IS_FOREGROUND);
		job.set(JRParam.UICONTEXT, context);
		job.doJobSynchronously();
		job.sendToTarget();
	}

	/**
	 * Init Footer Web View UI
	 */
	public static void initFooterWebView(Activity view){
		try{
			// A missing banner view gives null and nothing happens; any exception from the cast or
			// the load is caught and only logged.
			AdBannerView webview = (AdBannerView)view.findViewById(R.id.ad_banner_webview);
			if(webview!=null){
				// The ad URL is loaded again only once the banner reports at least one earlier
				// load; a banner that has never loaded is left alone here.
				if(webview.getLoadCount()>0){
					webview.load(AppConfigInfo.getAdBannerURL());
				}
			}
			
		}catch(Exception e){
			Log.e("AdBanner","Error when load banner");
		}
	}
	
	public static void stopFooterWebView(Activity view){
	}

	
	/**
	 * Start UICls while keep caller UI alive
	 * @param caller
	 * @param uiCls
	 * @param ui2Extras 
	 */
	public static void startActivityNormal (Activity caller, Class<?> uiCls, Bundle ui2Extras) {
		Intent i = new Intent(caller, uiCls);
		// A null bundle is allowed and simply adds no extras.
		if (ui2Extras != null) {
			i.putExtras(ui2Extras);
		}
		caller.startActivity(i);
	}

	
	/**
	 * Start UICls while terminate caller UI
	 * @param caller
	 * @param uiCls
	 * @param ui2Extras 
	 */
	public static void startActivityKillSelf (Activity caller, Class<?> uiCls, Bundle ui2Extras) {
		Intent i = new Intent(caller, uiCls);
		if (ui2Extras != null) {
			i.putExtras(ui2Extras);
		}
		caller.startActivity(i);
		// finish is called after startActivity, so the caller closes only once the new activity
		// has been requested.
		caller.finish();
	}
	
	/**
	 * Start UICls while terminate caller UI, then bring UICls to front if it's launched already.
	 * @param caller
	 * @param uiCls
	 * @param ui2Extras 
	 */
	public static void startActivityRecycleKillSelf (Activity caller, Class<?> uiCls, Bundle ui2Extras) {
		Intent i = new Intent(caller, uiCls);
		if (ui2Extras != null) {
			i.putExtras(ui2Extras);
		}
		// REORDER_TO_FRONT moves an instance of uiCls that already exists in the task to the top
		// instead of creating another, and SINGLE_TOP routes the intent to it when it is already
		// on top.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		caller.startActivity(i);
		caller.finish();
	}
	
	/**
	 * Used by a BaseTabPage or an activity in an ActivityStack.<BR>
	 * Start UICls through caller (BaseActivityStack) 
	 * @param baseTabPage
	 * @param uiCls
	 * @param ui2Extras 
	 */
	public static void startActivityFromParent (Activity baseTabPage, Class<?> uiCls, Bundle ui2Extras) {
		// Searches upward from the parent, not from the page itself, for the nearest
		// BaseActivityStack; if the chain runs out, the call returns without starting anything.
		Activity p = baseTabPage.getParent();
		while (!( p instanceof BaseActivityStack )) {
			p = p.getParent();
			if (p == null) {
				return;
			}
		}
		
		// Invoke the {@link BaseActivityStack#startChildActivity} method
		BaseActivityStack bas = (BaseActivityStack) p;
		// The stack, not this activity, starts the child, so the new page opens inside the same
		// tab's stack.
		bas.startChildActivity(uiCls, ui2Extras);
	}
	
	
	/**
	 * Used by a BaseTabPage or an activity in an ActivityStack.<BR>
	 * Kill all the UIs launched under current TabPage
	 * @param baseTabPage
	 */
	public static void killAllExceptRootPage (Activity baseTabPage) {
		// Uses the same upward search as startActivityFromParent; with no BaseActivityStack above
		// the page, nothing is closed.
		Activity stack = baseTabPage.getParent();
		while (!( stack instanceof BaseActivityStack )) {
			stack = stack.getParent();
			if (stack == null) {
				return;
			}
		}
		
		// Invoke the {@link BaseActivityStack#killAllChildrenExceptRoot} method
		BaseActivityStack bas = (BaseActivityStack) stack;
		bas.killAllChildrenExceptRoot();
	}

	
	/**
	 * Used by a BaseTabPage or an activity in an ActivityStack.<BR>
	 * Return TRUE if 'baseTabPage' is the topmost child of the nearest Activity-Stack above it.
	 * @param baseTabPage
	 * @return True / False
	 */
	public static boolean isTopmostActivity (Activity baseTabPage) {
		// The first BaseActivityStack found settles the answer: its topmost child is compared with
		// the page by reference. Stacks further up are never checked.
		Activity stack = baseTabPage.getParent();
		do {
			if (stack instanceof BaseActivityStack) {
				return (((BaseActivityStack)stack).getTopmostChildActivity() == baseTabPage)? true : false;
			}
			stack = stack.getParent();
		} while (stack != null);
		return false;
	}

	
	/**
	 * Used by a BaseTabPage or an activity in an ActivityStack.<BR>
	 * Return Parent Tab's Handler for post Job scheduling.
	 * @param baseTabActivity
	 * @return the handler, or null if no parent tab exists
	 */
	public static Handler getTabParentHandler (Activity baseTabActivity) {
		// Finds the nearest BaseTabActivity above the page whatever jobs it can handle; compare
		// findParentHandler, which also asks canHandleJob.
		Activity act = baseTabActivity.getParent();
		while (!( act instanceof BaseTabActivity )) {
			act = act.getParent();
			if (act == null) {
				return null;
			}
		}
		BaseTabActivity bta = (BaseTabActivity) act;
		return bta.getUIHandler();
	}
	
	// ====================================================================================
	

	/**
	 * Cache a main context for UI component, do not call this method.
	 * @param ctx
	 */
	public static void setUIMainContext(Context ctx) {
		nowtvMainContext = ctx;
	}
	
	public static Context getUIMainContext() {
		return nowtvMainContext;
	}
	
	
	/**
	 * Brings up an indeterminate progress dialog whose key events are filtered by
	 * {@link #dialogKeyFilterListener}.
	 * 
	 * @param msg
	 * @return the dialog shown
	 */
	static public ProgressDialog showFormattedProgressDialog (final String msg) {
		// Relies on the cached main context, so setUIMainContext must have run and clearResources
		// must not have cleared it since.
		return showFormattedProgressDialog (getUIMainContext(), msg);
	}
	

	static public ProgressDialog showFormattedProgressDialog (Context ctx, final String msg) {
		// Passing true makes the dialog indeterminate, and the empty string leaves it without a
		// title.
		ProgressDialog dlg = ProgressDialog.show (ctx, "", msg, true);
		// Installs the shared key filter so this dialog and every dialog built here treat keys the
		// same way.
		dlg.setOnKeyListener(dialogKeyFilterListener);
		return dlg;
	} 
	
	static public void uiQuit () {
		// Scheduled at the head of the queue, so the quit request runs ahead of any jobs still
		// waiting.
		Job job = new Job(JobType.UIQUIT);
		job.scheduleToQueueHead();
		job.sendToTarget();
	}
	
	
	// ------------------------------------------------------------------------------------	
	
	// Consumes the search key so it does not reach the dialog
	static public DialogInterface.OnKeyListener dialogKeyFilterListener = new DialogInterface.OnKeyListener() {
		public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
			// Any other key returns false, so Back and the rest of the keys still reach the
			// dialog's own handling.
			return (keyCode == KeyEvent.KEYCODE_SEARCH);
		}
	};
	
	// ------------------------------------------------------------------------------------
	
	static public Bundle createBundle (String[] keyvals) {
		// Even indices are keys and the next index is the value, so {"a","1","b","2"} gives a=1
		// and b=2. An empty array gives an empty bundle; an array of odd length throws
		// ArrayIndexOutOfBoundsException at the last key.
		Bundle b = new Bundle();
        for (int i=0; i<keyvals.length; i+=2) {
        	b.putString(keyvals[i], keyvals[i+1]);
        }
		return b;
	}
	
	// ------------------------------------------------------------------------------------

	/**
	 * This checks if given Extras Bundle contains a notification "key" entry,
	 * then starts the Detail Page, delayed by 'nowDelay' if it is positive.
	 * 
	 * @param extras
	 * @param nowDelay
	 */
	static public void checkToLaunchProgramDetail (Bundle extras, long nowDelay) {
		// Only bundles that carry a non-null "key" string start the Detail page; for any other
		// bundle, including null, nothing is sent.
		if ( isNotificationBundle(extras) ) {
			Job j = new Job(JobType.START_UI);
			// The job names ChannelActivityStack as the source and Detail as the target, passes
			// the whole notification bundle on as extras, and asks for the topmost UI to be
			// killed.
			j.set(JRParam.SRC_LAUNCH_UI, ChannelActivityStack.class)
			 .set(JRParam.TARGET_LAUNCH_UI, Detail.class)
			 .set(JRParam.EXTRAINFO, extras)
			 .set(JRParam.KILL_TOPMOST_UI, true);
			// A zero or negative delay sends the job at once; only a positive value goes through
			// sendDelay.
			if ( nowDelay > 0 ) {
				j.sendDelay(nowDelay);
			} else {
				j.sendToTarget();
			}
		}
	}

	/**
	 * Answer whether a Notification Bundle has the "key".
	 * @param extras
	 * @return TRUE if the bundle holds a "key" string
	 */
	private static boolean isNotificationBundle (Bundle extras) {
		return ( (extras != null) && (extras.getString("key") != null) );
	}
	
	// ------------------------------------------------------------------------------------

	/**
	 * Submits a Job to reload the contents of the given page.  The page name is the UI's class name.
	 * 
	 * @param pageName
	 */
	static public void reloadPageContent (String pageName, boolean reload) {
		Job job = new Job(JobType.RELOAD_UI);
		// scheduleToQueueHead returns the job, so the page name is set on the same object and the
		// reload is queued first.
		job.scheduleToQueueHead().set(JRParam.UI_PAGENAME, pageName);
		// FORCE_RELOAD is set only when reload is true; a false request is marked by the parameter
		// being absent.
		if ( reload ) {
			job.set(JRParam.FORCE_RELOAD, true);
		}
		job.sendToTarget();
	}

	
	// ------------------------------------------------------------------------------------	
	// Font size / Density
	// ------------------------------------------------------------------------------------
	
	/*
	 * Change font size of child view of UserInterface, auto-scaled according 
	 * to --> terminal / font size / user overwrite.
	 */
	static private float fontScaleFactor;			// global factor applied to calculation according to PIXEL size / density
	
	/**
	 * Walks the view tree recursively. The first time it meets a TextView it stores that view's
	 * pixel size times the scale factor as a tag, and each call resets the size from the stored
	 * value, so calling it again after a user setting changes does not compound the scaling.
	 */
	static public void changeChildViewFontSize (ViewGroup vg) {
		for (int i=0, childCount=vg.getChildCount(); i<childCount; ++i) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
            	changeChildViewFontSize ((ViewGroup)v);
            } 
            else if (v instanceof TextView) {
            	TextView tv = (TextView) v;
            	Float origFontSize = (Float) tv.getTag(R.integer.TagId_FontSize);
            	if (origFontSize == null) {
            		origFontSize = (tv.getTextSize() * getFontScaleFactor());
            		tv.setTag(R.integer.TagId_FontSize, origFontSize);
            	}
            	// Now reset with the current setting
            	tv.setTextSize(UserSettings.getScaledFontSize(origFontSize));
            }
            else if (v instanceof Button) {
            	Button bt = (Button) v;
            	Float origFontSize = (Float) bt.getTag(R.integer.TagId_FontSize);
            	if (origFontSize == null) {
            		origFontSize = (bt.getTextSize() * getFontScaleFactor());
            		bt.setTag(R.integer.TagId_FontSize, origFontSize);
            	}
            	// Now reset with the current setting
            	bt.setTextSize(UserSettings.getScaledFontSize(origFontSize));
            }
		}
	}

	
	static private DisplayMetrics getDispalyMetrics() 
	{
		// Reads metrics for the default display through the application context, so no Activity is
		// needed.
		Display display = ((WindowManager) Constants.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm;
	}
	
	@SuppressWarnings("deprecation")
	static public int getScreenHeight()
	{
		WindowManager wm = (WindowManager) Constants.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// These deprecated Display getters give the current orientation's size, so height and
		// width swap when the device rotates.
		return wm.getDefaultDisplay().getHeight();
	}
	@SuppressWarnings("deprecation")
	static public int getScreenWidth()
	{
		WindowManager wm = (WindowManager) Constants.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	
	/**
	 * Get the ratio between default UI layout and current device.
	 */
	static public float getFontScaleFactor()
	{
		// Below 0.001 the factor counts as not yet computed; once set it stays cached. min is the
		// shorter screen side in pixels, compared against a 320-pixel baseline.
		if (fontScaleFactor < 0.001)
		{
			DisplayMetrics dm = getDispalyMetrics();
			float min = Math.min(dm.heightPixels, dm.widthPixels);
			float dpi = dm.scaledDensity;
			if(dpi < 1.1)							// ldpi, mdpi
			{
				// At low and medium density the factor is pulled halfway back toward 1. For
				// example, min 480 at scaledDensity 1.0 gives factor 1.5, diff 0.5, and a result
				// of 1.25.
				double factor = min / 320.0f/ dpi;
				float diff = (float) Math.abs(factor - 1);
				fontScaleFactor = factor > 1 ? (1 + diff * 0.5f) : (1 - diff * 0.5f);
			}
			else									// HDPI, XHDPI, XXHDPI
			{
				// At scaledDensity 2 or above the divisor grows quickly: 3.0 becomes 3 × 1.333 × 2
				// ≈ 8.0, and 1080 / 320 / 8.8 ≈ 0.38. Below 2 the density is used as it is, so 1.5
				// on a 720 screen gives 2.25 / 2.3 ≈ 0.98.
				dpi = dpi < 2 ? dpi : dpi * (1.333f * (dpi - 1));
				double factor = min / 320.0f/ (0.8f + dpi);
				float diff = (float) Math.abs(factor - 1);
				// Both branches work out to the factor itself: 1 + |f − 1| when f > 1, and 1 − |f
				// − 1| otherwise.
				fontScaleFactor = factor > 1 ? 1 + diff : 1 - diff;
			}
		}
		return fontScaleFactor; 
	}
	
	
	static public void setTextAndShow(Activity activity, int viewId, int resId)
	{
		// Expects viewId to exist in the activity and to be a TextView; the text is set from a
		// string resource and the view is then made visible.
		TextView tv = (TextView) activity.findViewById(viewId);
		tv.setText(resId);
		tv.setVisibility(TextView.VISIBLE);
	}
	
	/**
	 * @param chId
	 * @param bindingHandler
	 * @param imageView
	 */
	public static void setChannelLogoToImageView(String chId, Handler bindingHandler, ImageView imageView)
	{
		Bitmap bitmap = getChannelLogoOnDemand(chId, bindingHandler);
		// When no bitmap comes back, the ImageView keeps whatever it was showing.
		if (bitmap != null)
		{
			imageView.setImageBitmap (bitmap);
		}
	}
	
	/**
	 * @param chId
	 * @param bindingHandler
	 * @return the bitmap, if bitmap is not loaded, a blank bitmap will be returned.
	 */
			
	public static Bitmap getChannelLogoOnDemand(String chId, Handler bindingHandler)
	{
		// Returns at once in both cases. On a miss it sends a download job bound to bindingHandler
		// and hands back the shared blank logo, so the caller's handler has to refresh the view
		// when the job replies. Each call that misses sends another download job.
		Bitmap bitmap = loadChannelLogo(chId);
		if (bitmap == null)
		{	
			downloadChannelLogo(chId, getMaxChannelLogoHeight(), bindingHandler);
			bitmap = getBlankChannelLogo();
		}
		return bitmap;
	}
	
	
	
	
	/**
	 * --> Load channel-logo-icon ...
	 * 
	 * @return the Channel Logo bitmap from local storage, or null if none is stored
	 */
	private static Bitmap loadChannelLogo (String channelId) {

		// Try the language-neutral logo first
		Bitmap channelLogo = __loadImage (channelId, false);
		// Example for channel 12 with a non-English setting: ch12.png is tried first, then
		// ch12_c.png.
		if (channelLogo == null) {
			// Fall back to the language-specific logo
			channelLogo = __loadImage (channelId, true);
		}

		return channelLogo;
	}

	
	

	/*
	 * 
	 * Internal helping functions.
	 * 
	 *
	 */
	private static Bitmap __loadImage (String chId, boolean alternate) {
		String imgFileName = getImageFileNameFromChannelID(chId, alternate);
		// The file name is added directly to Constants.getAppFilePath(), so that path has to end
		// with a separator.
		String offlinePath = Constants.getAppFilePath() + imgFileName;
		Bitmap img = null;
		try {
			// A missing file gives null without an attempt to decode; exceptions from decoding are
			// printed and also give null.
			if (LocalFile.exists(offlinePath)) {
				img = BitmapFactory.decodeFile(offlinePath);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return img;
	}
	
	

	private static void downloadChannelLogo (String channelId, float maxHeight, Handler bindingHandler) {
		
		// Try to download the channel logo
		ArrayList<String> imgURLList = new ArrayList<String>(2);
		// The URL list and the file-name list share the same order, neutral first and then the
		// language-specific one, so index i of one list matches index i of the other and follows
		// the order loadChannelLogo reads them in.
		imgURLList.add(UIFunc.getImageURL(channelId, false));
		imgURLList.add(UIFunc.getImageURL(channelId, true));
		
		ArrayList<String> imgFileNameList = new ArrayList<String>(2);
		imgFileNameList.add(UIFunc.getImageFileNameFromChannelID(channelId, false));
		imgFileNameList.add(UIFunc.getImageFileNameFromChannelID(channelId, true));
		// Binding the job to the handler is what lets the caller be told when the download is
		// done; maxHeight is passed on as IMGHEIGHT.
		Job job = new Job(JobType.DOWNLOAD_CHANNELICON, bindingHandler);
		job.set	 (JRParam.CHANNELID, channelId)
			.set (JRParam.IMGURLLIST, imgURLList)
			.set (JRParam.IMGFILENAMELIST, imgFileNameList)
			.set (JRParam.IMGHEIGHT, maxHeight);
		job.sendToTarget();
	}

	
	
	/**
	 * @param channelId
	 * @param alternate true return image File Name for the current language
	 * @return image filename
	 */
	private static String getImageFileNameFromChannelID (String channelId, boolean alternate)
	{
		// Any setting that is not English uses the "_c" suffix and English uses "_e";
		// alternate=false gives the plain "ch<id>.png".
		return (alternate)? ((UserSettings.isEng()==false)? ("ch" + channelId + "_c.png") : ("ch" + channelId + "_e.png")) : ("ch" + channelId + ".png");
	}
	
	
	
	
	private static String getImageURL (String channelId, boolean alternate) {
		if (!alternate) {
			// Uses the same suffix rule as getImageFileNameFromChannelID, so a downloaded file can
			// be saved under the name the loader will look for.
			return AppConstants.URL_IMAGE_PREFIX_PRODUCTION + channelId + ".png";
		}
		if (!UserSettings.isEng()) { // aka 'TCHI'
			return AppConstants.URL_IMAGE_PREFIX_PRODUCTION + channelId + "_c.png";
		}
		return AppConstants.URL_IMAGE_PREFIX_PRODUCTION + channelId + "_e.png";
	}
	
	

	
	public static Bitmap getBlankChannelLogo () {
		if ( blankBitmap == null ) {
			int height = (int) getMaxChannelLogoHeight();
			// The width is twice the height. With a logo height of 88 the placeholder is 176×88
			// ARGB_8888, whose pixels start fully transparent. The same instance is also used as
			// the placeholder for VOD images.
			blankBitmap = Bitmap.createBitmap (height * 2, height, Bitmap.Config.ARGB_8888);
		}
		return blankBitmap;
	}
	
	public static Bitmap getBlankPoster () {
		if ( blankPoster == null ) {
			// A fixed 300×300 alpha-only bitmap, independent of display metrics.
			blankPoster = Bitmap.createBitmap (300, 300, Bitmap.Config.ALPHA_8);
		}
		return blankPoster;
	}

	
	/** 
	 * @param dp
	 * @return the size in pixels
	 */
	public static float getPixelFromDp (float dp) {
		// A DIP value is multiplied by the display density, so 10 dp at density 2.0 is 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				                         dp, UIFunc.getDispalyMetrics()
	                             );
	}
	
	
	private static float getMaxChannelLogoHeight () {
		if ( maxImageHeight < 0.1 ) {
			// Max 'height' size of an image
			//
			float height_sp = UserSettings.getMaxFontSize();
			float font_px = UIFunc.getPixelFromDp(height_sp);		// <== in pixels
			// Since font_px is height_sp times density, this ratio is the display density in
			// pixels per dp.
			final float px_per_unit = (font_px / height_sp);		// <== pixels per unit
			
			float h0 = (4 * px_per_unit);
			float h1 = (0 * px_per_unit);
			float h2 = (2 * font_px);								// <== two lines of text
			// Four dp of padding plus two lines of text at the maximum font size. For example, max
			// font 20 at density 2 gives 8 + 0 + 80 = 88 pixels.
			maxImageHeight = (h0 + h1 + h2);
		}
		return maxImageHeight;
	}

	
	static public Bitmap getVodImageOnDemand (String blobPath, Handler bindingHandler) {
		// Wraps the path in a one-element array, so the returned list always has exactly one
		// entry.
		ArrayList<Bitmap> bmps = getVodImageOnDemand (new String[] { blobPath }, bindingHandler);
		return bmps.get(0);
	}
	
	static public ArrayList<Bitmap> getVodImageOnDemand (String[] blobPaths, Handler bindingHandler) {
		boolean allLoaded = true;
		Bitmap loadedBmp;
		ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();

		// Try load from persistent 
		for (String path : blobPaths) {
			// Every path is tried first so the code can tell whether even one image is missing.
			if ( (loadedBmp = loadVodImage(path)) == null ) {
				loadedBmp = getBlankChannelLogo();
				allLoaded = false;
			}
			bmps.add(loadedBmp);
		}
		
		// Download all of them if any Bitmap was not found in persistent 
		if ( !allLoaded ) {
			bmps.clear();
			for (int i=0; i<blobPaths.length; ++i) {
				bmps.add(getBlankChannelLogo());
			}
			downloadVodImages (blobPaths, false, bindingHandler);
		}
		return bmps;
	}
	
	
	private static Bitmap loadVodImage (String blobPath) {
		// Uses the same sanitised name as the downloader, and failures give null as in
		// __loadImage.
		String offlpath = Constants.getAppFilePath() + getVodImageFileName(blobPath);
		Bitmap img = null;
		try {
			if ( LocalFile.exists(offlpath) ) {
				img = BitmapFactory.decodeFile(offlpath);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return img;
	}
	
	
	/**
	 * Replaces characters that are not allowed in file names with '_', then adds a prefix and
	 * suffix. For example, "img/a:b.jpg" becomes "vod_img_a_b.jpg.png".
	 */
	private static String getVodImageFileName (final String blobPath) {
		StringBuilder fname = new StringBuilder(blobPath);
		for (int i=0; i<fname.length(); ++i) {
			char c = fname.charAt(i);
			if ( (c == '\\') || (c == '/') || (c == ':') || (c == '*') || 
			     (c== '?') || (c == '<') || (c == '>') || (c == '|') ) {
				fname.setCharAt(i, '_');
			}
		}
		fname.insert(0, "vod_");
		return fname.append(".png").toString();
	}
	
	private static void downloadVodImages (String[] blobPaths, boolean isPoster, Handler bindingHandler) {
		ArrayList<String> imgURLList = new ArrayList<String>();
		ArrayList<String> imgFileNameList = new ArrayList<String>();
		for (String bp : blobPaths) {
			// Each URL is the EPG host followed by the raw blob path, while the file name is the
			// sanitised form of that path; the two lists line up by index.
			imgURLList.add(AppConstants.EPG_SERVER_HOST + bp);
			imgFileNameList.add(getVodImageFileName(bp));
		}
		Job job = new Job(JobType.DOWNLOAD_VODIMAGES, bindingHandler);
		job.set (JRParam.IMGURLLIST, imgURLList)
			.set (JRParam.IMGFILENAMELIST, imgFileNameList);
		if ( isPoster ) {
			// For a poster download, the first blob path is also passed as VOD_POSTER_URL.
			job.set (JRParam.VOD_POSTER_URL, blobPaths[0]);
		}
		job.sendToTarget();
	}
	
	static public Bitmap getVodPosterOnDemand (String blobPath, Handler bindingHandler) {
		// Posters share file naming with the other VOD images, so a poster and a VOD image with
		// the same blob path use the same local file.
		Bitmap bmp = loadVodImage(blobPath);
		if ( bmp == null ) {
			downloadVodImages (new String[] { blobPath }, true, bindingHandler);
			bmp = UIFunc.getBlankPoster();
		} 
		return bmp;
	}
	
	// ------------------------------------------------------------------------------------
	
	/**
	 * Walks up the parent chain and returns the UI handler of the first
	 * BaseTabActivity able to handle the given job type, or null if none.
	 */
	private static Handler findParentHandler (Activity activity, JobType jobType) {
		// Starts at the parent and skips any BaseTabActivity that cannot handle the job, so the
		// nearest tab able to take it receives the message.
		Activity act = activity.getParent();
		while (act != null) {
			if (act instanceof BaseTabActivity && ((BaseTabActivity) act).canHandleJob(jobType)) {
				return ((BaseTabActivity) act).getUIHandler();
			}
			act = act.getParent();
		}
		return null;
	}
	
	public static void makeHeaderVisible (Activity activity, boolean isVisible) {
		// The flag is added only when isVisible is true; hiding is sent as the same Response
		// without UI_HEADER_VISIBLE. If no capable parent tab exists, nothing is sent.
		Handler handler = findParentHandler(activity, JobType.UI_MAKE_HEADER_VISIBLE);
		if (handler != null) {
			Response response = new Response(handler, JobType.UI_MAKE_HEADER_VISIBLE);
			if ( isVisible ) {
				response.set(JRParam.UI_HEADER_VISIBLE, true);
			}
			response.sendToTarget();
		}
	}
	
	public static void updateSearchButtonVisibily (Activity activity) {
		Handler handler = findParentHandler(activity, JobType.UI_SHOW_SEARCH_BUTTON);
		if (handler != null) {
			new Response(handler, JobType.UI_SHOW_SEARCH_BUTTON).sendToTarget();
		}
	}
	
	public static void makeWatchChannelButtonVisible (final Activity curActivity, final boolean isVisible) {
		// The check calls back later. The handler is looked up at callback time, and nothing is
		// sent when the check fails or when checkIsU3User reports true.
		APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
			@Override
			public void run (boolean hasError, boolean isU3User) {
				if ( !hasError ) {
					Handler handler = UIFunc.findParentHandler(curActivity, JobType.UI_MAKE_WATCHCHANNEL_VISIBLE);
					if ( !isU3User && handler != null ) {
						Response response = new Response(handler, JobType.UI_MAKE_WATCHCHANNEL_VISIBLE);
						// As with the header, visibility is expressed only by the flag being
						// present.
						if ( isVisible ) {
							response.set(JRParam.UI_WATCHCHANNEL_VISIBLE, true);
						}
						response.sendToTarget();
					}
				}
			}
		});
	}
	
	public static void makeAdBannerVisible (Activity activity, boolean isVisible) {
		Handler handler = findParentHandler(activity, JobType.UI_MAKE_AD_BANNER_VISIBLE);
		if (handler != null) {
			Response response = new Response(handler, JobType.UI_MAKE_AD_BANNER_VISIBLE);
			// Same convention as makeHeaderVisible: an absent UI_AD_BANNER_VISIBLE means hide.
			if ( isVisible ) {
				response.set(JRParam.UI_AD_BANNER_VISIBLE, true);
			}
			response.sendToTarget();
		}
	}
	
	public static void showCurrentTabPage (Activity activity) {
		Handler handler = findParentHandler(activity, JobType.UI_SHOW_TABPAGE);
		if (handler != null) {
			Response response = new Response(handler, JobType.UI_SHOW_TABPAGE);
			// The page is identified by the activity's full class name, the same kind of name
			// reloadPageContent uses.
			response.set(JRParam.UI_PAGENAME, Strings.getFullClassName(activity.getClass()));
			response.sendToTarget();
		}
	}
	
	public static void getVodInfoList (JRParam requestType, String pageId, Handler bindingHandler) {
		Job job = new Job(JobType.GET_VODINFO_LIST, bindingHandler);
		job.set(JRParam.VOD_PAGE_ID, pageId);
		// VOD_REQUEST_CATEGORY is always set, and requestType is added as a second flag chosen by
		// the caller. The job goes to the head of the queue.
		job.set(JRParam.VOD_REQUEST_CATEGORY, true);
		job.set(requestType, true);
		job.scheduleToQueueHead();
		job.sendToTarget();
	}
	
	// ------------------------------------------------------------------------------------
	
	public static void swtichSetTopBoxToChannel (String chId, Handler stbcHandler) {
		// The STB_COMPANION job carries the action and the channel id; its result comes back
		// through stbcHandler.
		Job j = new Job(JobType.STB_COMPANION, stbcHandler);
		j.set(JRParam.STBC_ACTION, STBCAction.SwitchChannel);
		j.set(JRParam.STBC_CHANNELID, chId);
		j.sendToTarget();
	}
	
	
	public static void swtichSetTopBoxToVodProduct (String vodId, Handler stbcHandler) {
		// Defaults to a product lookup rather than a category path.
		UIFunc.swtichSetTopBoxToVodProduct (vodId, stbcHandler, true);
	}
	
	public static void swtichSetTopBoxToVodProduct (String vodId, Handler stbcHandler, boolean isProduct) {
		Log.e("VOD", "UIFunc.swtichSetTopBoxToVodProduct " + vodId);
		Job j = new Job(JobType.STB_COMPANION, stbcHandler);
		j.set(JRParam.STBC_ACTION, STBCAction.BrowseURL);
		if ( isProduct ) {
			// %26 is the percent-encoded '&', so the type and product pair travels as one encoded
			// value.
			j.set(JRParam.STBC_VOD_PRODUCT_ID, "type=vod%26product=" + vodId);
		}
		else {
			// A false isProduct treats vodId as a category path and sends it under a different
			// parameter.
			j.set(JRParam.STBC_VOD_PRODUCT_CATEGORY_PATH, "type=vod%26category=" + vodId);
		}
		j.sendToTarget();
	}
	
	// ------------------------------------------------------------------------------------

	// Rows: { action ordinal, return code ordinal, title string id, message string id }
	private static final int[][] STBC_ErrMsgIdTbl = {
		{		//-- STBC-1 --//		
			STBCAction.BindWithPairCode.ordinal(), 		    
			STBCReturnCode.SUCCESS.ordinal(), 			    
			R.string.err_stbc_pair_success_title, 
			R.string.err_stbc_pair_success_msg	
		},
		{		
			STBCAction.BindWithPairCode.ordinal(), 			
			STBCReturnCode.MISSING_PARAMETER.ordinal(), 	    
			R.string.err_stbc_pair_fail_title,             
			R.string.err_stbc_internalerror_msg 
		},			 	
		{		
			STBCAction.BindWithPairCode.ordinal(), 			
			STBCReturnCode.INTERNAL_ERROR.ordinal(), 		    
			R.string.err_stbc_pair_fail_title,
			R.string.err_stbc_internalerror_msg 
		},				 	
		{		
			STBCAction.BindWithPairCode.ordinal(), 		
			STBCReturnCode.INVALID_VERSION.ordinal(), 			
			R.string.err_stbc_pair_fail_title, 			    
			R.string.err_stbc_invalidversion_msg 
		},			 	 	
		{		
			STBCAction.BindWithPairCode.ordinal(), 			
			STBCReturnCode.INVALID_PAIRCODE.ordinal(), 			
			R.string.err_stbc_pair_fail_title, 			    
			R.string.err_stbc_pair_invalid_paircode_msg 
		},			 	
		{	
			STBCAction.BindWithPairCode.ordinal(), 			
			STBCReturnCode.EXPIRED_PAIRCODE.ordinal(), 		    
			R.string.err_stbc_pair_fail_title, 			    
			R.string.err_stbc_pair_expired_paircode_msg 
		},			 	
		{		
			STBCAction.BindWithPairCode.ordinal(), 			
			STBCReturnCode.STB_NOT_FOUND.ordinal(), 		    
			R.string.err_stbc_pair_fail_title, 			    
			R.string.err_stbc_stbnotfound_msg 
		},				 	

		
		//-- STBC-2 --//
		{		
			STBCAction.UnBind.ordinal(),					
			STBCReturnCode.SUCCESS.ordinal(), 				   
			R.string.err_stbc_unbind_success_title, 
			R.string.err_stbc_unbind_success_msg 
		},			 	
		{		
			STBCAction.UnBind.ordinal(), 					   
			STBCReturnCode.MISSING_PARAMETER.ordinal(), 	   
			R.string.err_stbc_unbind_fail_title, 			   
			R.string.err_stbc_internalerror_msg 
		},				 	
		{		
			STBCAction.UnBind.ordinal(), 					    
			STBCReturnCode.INTERNAL_ERROR.ordinal(), 		    
			R.string.err_stbc_unbind_fail_title, 			    
			R.string.err_stbc_internalerror_msg 
		},			 	
		{		
			STBCAction.UnBind.ordinal(), 				       
			STBCReturnCode.INVALID_VERSION.ordinal(), 		   
			R.string.err_stbc_unbind_fail_title, 			    
			R.string.err_stbc_invalidversion_msg 
		},			 	
		{		
			STBCAction.UnBind.ordinal(), 						
			STBCReturnCode.INVALID_DEVICE.ordinal(), 		    
			R.string.err_stbc_unbind_fail_title, 			    
			R.string.err_stbc_internalerror_msg 
		},				 	

		
		//-- STBC-3 --//
		{		
			STBCAction.SendInput.ordinal(), 					
			STBCReturnCode.MISSING_PARAMETER.ordinal(), 	    
			R.string.err_stbc_internalerror_title, 			    
			R.string.err_stbc_internalerror_msg 
		},			 	
		{		
			STBCAction.SendInput.ordinal(), 					
			STBCReturnCode.INTERNAL_ERROR.ordinal(), 		    
			R.string.err_stbc_internalerror_title, 			    
			R.string.err_stbc_internalerror_msg 
		},		 	 	
		{		
			STBCAction.SendInput.ordinal(), 					
			STBCReturnCode.INVALID_VERSION.ordinal(), 		    
			R.string.err_stbc_incompatibleversion_title, 		
			R.string.err_stbc_invalidversion_msg 
		},				 	
		{		
			STBCAction.SendInput.ordinal(), 					
			STBCReturnCode.INVALID_DEVICE.ordinal(), 		    
			R.string.err_stbc_internalerror_title, 			    
			R.string.err_stbc_internalerror_msg 
		},				 	
		{		
			STBCAction.SendInput.ordinal(), 					
			STBCReturnCode.STB_NOT_FOUND.ordinal(), 		    
			R.string.err_stbc_instructionfailed_title, 			
			R.string.err_stbc_stbnotfound_msg 
		},				 	
		{		
			STBCAction.SendInput.ordinal(), 					
			STBCReturnCode.INVALID_KEYCODE.ordinal(), 			
			R.string.err_stbc_internalerror_title, 			
			R.string.err_stbc_internalerror_msg 
		},				 

		
		//-- STBC-4 --//
		{		
			STBCAction.SwitchChannel.ordinal(), 				
			STBCReturnCode.SUCCESS_LOCK.ordinal(), 			    
			R.string.err_stbc_instructionfailed_title, 		
			R.string.err_stbc_successlock_msg 
		},			 
	 	{		
	 		STBCAction.SwitchChannel.ordinal(),                 
	 		STBCReturnCode.MISSING_PARAMETER.ordinal(), 	 	
	 		R.string.err_stbc_internalerror_title,          
	 		R.string.err_stbc_internalerror_msg 
	 	},
	 	{		
	 		STBCAction.SwitchChannel.ordinal(), 			    
	 		STBCReturnCode.INTERNAL_ERROR.ordinal(), 	 	    
	 		R.string.err_stbc_internalerror_title,           
	 		R.string.err_stbc_internalerror_msg 
	 	},			 	
		{		
	 		STBCAction.SwitchChannel.ordinal(), 			   
	 		STBCReturnCode.INVALID_VERSION.ordinal(), 	 		
	 		R.string.err_stbc_incompatibleversion_title,    
	 		R.string.err_stbc_invalidversion_msg 
	 	},				 	
	 	{		
	 		STBCAction.SwitchChannel.ordinal(), 				
	 		STBCReturnCode.INVALID_DEVICE.ordinal(),        
	 		R.string.err_stbc_internalerror_title,          
	 		R.string.err_stbc_internalerror_msg 
	 	},				 	
	 	{		
	 		STBCAction.SwitchChannel.ordinal(), 			   
	 		STBCReturnCode.INVALID_CHANNELID.ordinal(),     
	 		R.string.err_stbc_instructionfailed_title,     
	 		R.string.err_stbc_invalidchannel_msg 
	 	},				 	
	 	{		
	 		STBCAction.SwitchChannel.ordinal(), 				    
	 		STBCReturnCode.STB_NOT_FOUND.ordinal(),             
	 		R.string.err_stbc_instructionfailed_title,          
	 		R.string.err_stbc_stbnotfound_msg 
	 	},				 	
	 	{		
	 		STBCAction.SwitchChannel.ordinal(), 				   
	 		STBCReturnCode.INVALID_PIN.ordinal(),               
	 		R.string.err_stbc_instructionfailed_title,          
	 		R.string.err_stbc_internalerror_msg 
	 	},				 	
	 	{		
	 		STBCAction.SwitchChannel.ordinal(), 	    	    
	 		STBCReturnCode.STB_BUSY.ordinal(),             
	 		R.string.err_stbc_internalerror_title,             
	 		R.string.err_stbc_internalerror_msg 
	 	},				 	 	


		//-- STBC-5 --//
		{		
			STBCAction.BrowseURL.ordinal(), 				    
			STBCReturnCode.SUCCESS.ordinal(), 			   
			R.string.err_stbc_vod_success_title,                
			R.string.err_stbc_vod_success_msg 
		},		 
	 	{		
			STBCAction.BrowseURL.ordinal(), 				
			STBCReturnCode.MISSING_PARAMETER.ordinal(),        
			R.string.err_stbc_internalerror_title,          
			R.string.err_stbc_internalerror_msg 
		},				 	
		{		
			STBCAction.BrowseURL.ordinal(), 					
			STBCReturnCode.INTERNAL_ERROR.ordinal(), 		    
			R.string.err_stbc_internalerror_title, 			    
			R.string.err_stbc_internalerror_msg 
		},				 	
		{		
			STBCAction.BrowseURL.ordinal(), 					
			STBCReturnCode.INVALID_VERSION.ordinal(), 		    
			R.string.err_stbc_incompatibleversion_title,     
			R.string.err_stbc_invalidversion_msg 
		},					 	
		{		
			STBCAction.BrowseURL.ordinal(), 					
			STBCReturnCode.INVALID_DEVICE.ordinal(), 		    
			R.string.err_stbc_internalerror_title, 		    
			R.string.err_stbc_internalerror_msg 
		},				 	
		{		
			STBCAction.BrowseURL.ordinal(), 					
			STBCReturnCode.STB_NOT_FOUND.ordinal(), 		    
			R.string.err_stbc_instructionfailed_title,       
			R.string.err_stbc_stbnotfound_msg 
		},				 	
		{		
			STBCAction.BrowseURL.ordinal(), 				    
			STBCReturnCode.STB_BUSY.ordinal(),             
			R.string.err_stbc_instructionfailed_title,          
			R.string.err_stbc_invalidchannel_msg 
		} 
	};
	
	private static int getStbcErrorMsgId (STBCAction action, STBCReturnCode errcode) {
		// Scans row by row; the first row whose action and return code ordinals both match gives
		// column 3. Pairs not listed fall back to the generic internal-error message.
		for (int i=0; i<STBC_ErrMsgIdTbl.length; ++i) {
			if ( (action.ordinal() == STBC_ErrMsgIdTbl[i][0]) && 
			     (errcode.ordinal() == STBC_ErrMsgIdTbl[i][1])
			) {
				return STBC_ErrMsgIdTbl[i][3];
			}
		}
		return R.string.err_stbc_internalerror_msg;		// Default Message-ID for non-described STBC ErrCode
	}
	
	private static int getStbcErrorTitleId (STBCAction action, STBCReturnCode errcode) {
		// Same lookup as the message, using column 2. Unlisted pairs get a title by action:
		// pairing failure, unbind failure, or generic internal error.
		for (int i=0; i<STBC_ErrMsgIdTbl.length; ++i) {
			if ( (action.ordinal() == STBC_ErrMsgIdTbl[i][0]) && 
			     (errcode.ordinal() == STBC_ErrMsgIdTbl[i][1])
			) {
				return STBC_ErrMsgIdTbl[i][2];
			}
		}
		if ( action == STBCAction.BindWithPairCode ) {
			return R.string.err_stbc_pair_fail_title;  		// Fallback
		}
		else if ( action == STBCAction.UnBind ) {
			return R.string.err_stbc_unbind_fail_title;  	// Fallback
		}
		else {
			return R.string.err_stbc_internalerror_title;  	// Fallback
		}
	}
	
	/**
	 * Fills the given dialog with the title, message and icon for the STBC result and shows it.
	 * @param action The channel action
	 * @param errorCode The STBC return code
	 * @param dlg The dialog to fill; nothing happens if null
	 * @param closeButton Whether to add a close button
	 */
	public static void showStbcResultDialog (STBCAction action, STBCReturnCode errorCode, AlertDialog dlg, boolean closeButton) {
		if (dlg == null) {
			return;
		}
		// Every return code declared after ERR_INTERNAL_START is folded into INTERNAL_ERROR, so
		// the enum's order decides which codes are shown as internal errors.
		if ( errorCode.ordinal() > STBCReturnCode.ERR_INTERNAL_START.ordinal() ) {
			errorCode = STBCReturnCode.INTERNAL_ERROR;
		}
		Context ctx = dlg.getContext();
		// The title is given as a resource id, while the message is resolved to a string through
		// the dialog's own context.
		dlg.setTitle( getStbcErrorTitleId (action, errorCode) );
		dlg.setMessage( ctx.getString( getStbcErrorMsgId (action, errorCode) ) );
		// Only SUCCESS gets the info icon; every other code, SUCCESS_LOCK included, gets the alert
		// icon.
		dlg.setIcon( (errorCode == STBCReturnCode.SUCCESS)? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		if ( closeButton ) {
			// The positive button just dismisses the dialog, and it is attached before show.
			dlg.setButton(AlertDialog.BUTTON_POSITIVE,
						  Constants.getString(R.string.button_prompt_close), 
						  new DialogInterface.OnClickListener() {
								public void onClick (DialogInterface dialog, int which) {
									dialog.dismiss();
								}
						  }
			);
		}
		dlg.show();
	}
	
	/**
	 * WebViewClient for a footer web view. It shrinks the view after a load error and sends
	 * clicked links to other apps instead of loading them inside the view.
	 */
	private static class FooterWebViewClient extends WebViewClient {
		private Activity ctxt;

		@SuppressWarnings("unused")
		private FooterWebViewClient() {
		}

		/**
		 * The activity is kept to start dial and view intents from link clicks.
		 */
		public FooterWebViewClient(Activity view) {
			super();
			ctxt = view;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, final String failingUrl) {
			AppLog.d("WebViewClient errorCode = " + errorCode);
			AppLog.d("WebViewClient description = " + description);
			AppLog.d("WebViewClient failingUrl = " + failingUrl);
			if (Constants.getApplication() != null) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// Sets the view's height to 12% of the screen height, for example 230 pixels on a
				// 1920-pixel screen. This is skipped when no application object is available.
				params.height = (int) (UIFunc.getScreenHeight() * 0.12);
				view.setLayoutParams(params);
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer through ACTION_DIAL, so nothing is called directly; any
			// other URL is passed to ACTION_VIEW.
			if(url.startsWith("tel:")){
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse(url)); 
				ctxt.startActivity(dialIntent);
			}else{
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				ctxt.startActivity(intent);
			}
			view.reload();
			// Returning true stops the WebView from navigating, and the reload puts the original
			// page back.
			return true;
		}		
	}
}
