/*
 * Shows the user's favourite channels as a grid of logos; tapping a logo asks the set-top box to
 * switch to that channel. Each resume hides the header and ad banner and sends
 * GET_FAVORITE_RESULTS. That reply stores displayContents and forces a GET_CHANNEL_LIST request.
 * The channel-list reply keeps only the favourites found in the channel list and fills the grid. A
 * tap stores the channel's PROG_NAME in stbId and sends RELOAD_UI with a switch flag. When a
 * RELOAD_UI message carrying that flag reaches uiHandler, handleRemoteMessage performs the switch
 * using stbId. STB_COMPANION replies go through processStbcResponse.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.GenreInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;

public class StbcFavourite extends BaseNormalActivity {

	private String TAG = StbcFavourite.class.getSimpleName();
	/**
	 * Holds the favourites from the latest reply, then is replaced by the filtered list from
	 * checkFavoriteInfoList.
	 */
	private ArrayList<DisplayContent> displayContents;
	/**
	 * The channel-only subset that ChannelAdapter reads for count, items and logos.
	 */
	private ArrayList<DisplayContent> favChannels;
	private GridView logoGridView;
	/**
	 * Set to "ALL" in onCreate; prepareGetChannelList falls back to a string resource only if it
	 * is null or empty.
	 */
	private String categoryKey = null;
	/**
	 * Filled by each channel-list reply; once non-null, it lets prepareGetChannelList skip a
	 * request that is not forced.
	 */
	private ArrayList<GenreInfo> genreInfoList = null;

	// ============================================================================================
	// Override Functions START
	// ============================================================================================
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stbc_fav);

		// Default to the ALL category key.
		categoryKey = "ALL";

		logoGridView = (GridView) findViewById(R.id.stbc_fav_channel_logo);

		ViewGroup viewGroup = (ViewGroup)findViewById(R.id.pageRootLayout);
		UIFunc.changeChildViewFontSize(viewGroup);
	}

	@Override
	protected void onResume() {
		// The favourites are fetched again on every resume, so the grid reflects changes made on
		// other pages; onPause puts the header and banner back.
		super.onResume();

		// When resumed, need to hide header and ads again.
		UIFunc.makeHeaderVisible(this, false);
		UIFunc.makeAdBannerVisible(this, false);

		// Get favorites and show on screen again
		getFavorites(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// When paused, show header and ads again.
		UIFunc.makeHeaderVisible(this, true);
		UIFunc.makeAdBannerVisible(this, true);
	}

	// ============================================================================================
	// Handler START
	// ============================================================================================
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Response response = new Response(msg);
			JobType jobType = response.getJobType();

			// Response from common things
			if (handleCommonResponse(jobType, response))
				return;

			// Runs for every message not handled as common, before the type checks below; it only
			// acts on RELOAD_UI and STB_COMPANION.
			handleRemoteMessage(response, jobType);

			if (jobType == JobType.GET_FAVORITE_RESULTS){

				if (response.isOK()) {
					// Show favorite
					displayContents = (ArrayList<DisplayContent>) response.get(JRParam.FAV_RESULT);
					// Convert null to has zero element
					if (displayContents == null)
						displayContents = new ArrayList<DisplayContent>();

					// Forced, so the channel list is requested even when genres are already
					// loaded. The progress dialog stays open until that reply arrives.
					prepareGetChannelList(true);

				} else {
					AppConstants.FavoriteError error = (AppConstants.FavoriteError) response
							.get(JRParam.FAV_ERR);
					// On failure no channel request follows, so the progress dialog is closed here
					// and the "no favourites" prompt replaces the grid.
					dismissProgressDialog();					
					findViewById(R.id.promptText_1).setVisibility(View.VISIBLE);
					logoGridView.setVisibility(View.GONE);
				}
			}

			if (jobType == JobType.GET_CHANNEL_LIST){
				if (response.isOK()){
					ArrayList<ChannelInfo> channelInfoList = (ArrayList<ChannelInfo>) response
							.get(JRParam.CHANNELINFO_LIST);
					genreInfoList = (ArrayList<GenreInfo>) response
							.get(JRParam.GENREINFO_LIST);
					// Returns null if either list is null, and showFavChannelList then shows the
					// prompt instead of the grid.
					displayContents = checkFavoriteInfoList(
							channelInfoList, displayContents);

					showFavChannelList(displayContents);

				} else {
					AppConstants.FavoriteError error = (AppConstants.FavoriteError) response
							.get(JRParam.FAV_ERR);
					findViewById(R.id.promptText_1).setVisibility(View.VISIBLE);
					logoGridView.setVisibility(View.GONE);
				}

				// Dismissed whether or not the channel list came back OK.
				dismissProgressDialog();
			}
		}
	};

	@Override
	protected void changeUI(UIChangedSettings settings) {
		if (settings.isLangChanged()) {
			TextView textView = (TextView) findViewById(R.id.promptText_1);
			// Only the prompt text is reset on a language change; logos do not depend on language.
			textView.setText(R.string.stbc_no_fav);
		}
		
		if (settings.isFontSizeChanged()) {
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pageRootLayout);
			UIFunc.changeChildViewFontSize(viewGroup);
		}
	}

	@Override
	protected Handler getUIHandler() {
		return this.uiHandler;
	}

	private void getFavorites(boolean progress) {
		showProgressDialogIfNotExists(R.string.PROGRESS_BAR_FAVORITE);

		// Placed at the queue head like the channel-list request; its reply is handled in
		// uiHandler under GET_FAVORITE_RESULTS.
		Job job = new Job(JobType.GET_FAVORITE_RESULTS, uiHandler);
		job.scheduleToQueueHead();
		job.sendToTarget();
	}

	private void showFavChannelList(ArrayList<DisplayContent> displayContents) {
		// Reset on each fill, because the loop below appends to it and would otherwise duplicate
		// tiles. The grid's adapter keeps reading the old list until then.
		favChannels = new ArrayList<DisplayContent>();

		// A null or empty list hides the grid and shows the prompt.
		if (displayContents != null && displayContents.size() != 0){

			final int itemSize = displayContents.size();
			for (int i = 0; i < itemSize; i++) {
				// Only channel entries become tiles; e.g. five favourites of which three are
				// channels give three tiles.
				if (displayContents.get(i).isChannel()) {
					favChannels.add(displayContents.get(i));
				}
			}

			// A fresh adapter is built on each fill, so the grid reads the new favChannels list.
			ChannelAdapter channelAdapter = new ChannelAdapter();
			logoGridView.setAdapter(channelAdapter);

			findViewById(R.id.promptText_1).setVisibility(View.GONE);
			logoGridView.setVisibility(View.VISIBLE);
		} else {

			findViewById(R.id.promptText_1).setVisibility(View.VISIBLE);
			logoGridView.setVisibility(View.GONE);
		}
	}

	// ============================================================================================
	// Additional Functions START
	// ============================================================================================
	private void handleRemoteMessage(Response response, JobType jobType) {
		Log.d("STB", "handleRemoteMessage");

		// The flag set by stbSwitch selects the action: a VOD switch runs without a progress
		// dialog, while a channel switch shows one with stbId appended. Both read the stbId stored
		// by the last tap.
		if (jobType == JobType.RELOAD_UI) {

			if (response.get(JRParam.STBC_SWITCH_VOD) !=null) {
				Log.d("STB", "STBC_SWITCH_VOD " + stbId);
				UIFunc.swtichSetTopBoxToVodProduct(stbId, uiHandler, false);
			}else if (response.get(JRParam.STBC_SWITCH_CHANNEL) !=null) {
				Log.d("STB", "STBC_SWITCH_CHANNEL " + stbId);
				showProgressDialogIfNotExists(getString(R.string.switching_channel_progress)+stbId);
				UIFunc.swtichSetTopBoxToChannel(stbId, uiHandler);
			}
		}  else if (jobType == JobType.STB_COMPANION) {
			Log.d("STB", "STB_COMPANION");
			// The progress dialog is closed after processing, whatever the return code.
			processStbcResponse(response);
			dismissProgressDialog();
		}

	}

	/**
	 * Written by WatchNowButtonClickListener just before stbSwitch and read back when the
	 * RELOAD_UI message arrives, so it holds the last tapped channel.
	 */
	private String stbId; 
	private void stbSwitch(boolean isForChannal) {
		// Built without this page's handler; it carries the page's full class name, and exactly
		// one of the two switch flags that handleRemoteMessage checks.
		Job job = new Job(JobType.RELOAD_UI);
		job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(getClass()));
		if (isForChannal) {
			job.set(JRParam.STBC_SWITCH_CHANNEL, true);
		} else {
			job.set(JRParam.STBC_SWITCH_VOD, true);
		}

		job.sendToTarget();
	}

	private void handleRemoteButtonVisibility(Button btnComp) {
		if (UserSettings.isStbInfoExist()) {
			AppLog.d("UserSettings.isStbInfoExist()");
			btnComp.setVisibility(View.VISIBLE);
		} else {
			btnComp.setVisibility(View.GONE);
		}
	}

	private void processStbcResponse(Response response) {
		Log.d("STB", this.getClass().getSimpleName() + " processStbcResponse");

		StbcResponse stbcRes = (StbcResponse)response.get(JRParam.STBC_RESPONSE); 
		// A missing StbcResponse counts as UNKNOWN_ERR, so it still reaches the error dialog
		// below.
		StbcConstants.STBCReturnCode retCode = (stbcRes != null) ? stbcRes.getRetCode() : StbcConstants.STBCReturnCode.UNKNOWN_ERR;

		// An invalid device gets a toast and a return to the root page. Since INVALID_DEVICE is
		// not SUCCESS, the result dialog below is also shown.
		if (retCode == StbcConstants.STBCReturnCode.INVALID_DEVICE) {
			Log.d("STB", this.getClass().getSimpleName() + " processStbcResponse go back to StbcLanding page");
			Toast.makeText(this, R.string.err_stbc_invaliddevice_msg, Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			UIFunc.killAllExceptRootPage(this);
		}

		if (retCode != StbcConstants.STBCReturnCode.SUCCESS) {
			StbcConstants.STBCAction stbcAction = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
			UIFunc.showStbcResultDialog(stbcAction, retCode, getPopupDialog(), true);
		}
	}

	private void prepareGetChannelList(boolean forceReload) {
		// Skips the request when genres are loaded and reload is not forced; the only caller here
		// passes true.
		if (!forceReload && genreInfoList != null) {
			return;
		}
		if (Strings.isNullOrEmpty(categoryKey)) {
			categoryKey = getString(R.string.allchannel_default_banner);
		}
		Job job = new Job(JobType.GET_CHANNEL_LIST, uiHandler);
		// GENREINFO_LIST set to true asks for genres alongside the channels; the reply's genre
		// list is stored at the GET_CHANNEL_LIST branch.
		job.scheduleToQueueHead().set(JRParam.CATEGORY_KEY, categoryKey)
				.set(JRParam.GENREINFO_LIST, true);
		job.sendToTarget();
	}

	// ============================================================================================
	// Inner Class/Static Nested Class START
	// ============================================================================================
	class ChannelAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Read once when the adapter is built and used to size every logo tile.
		 */
		private int screenWidth;

		public ChannelAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}

		@Override
		public int getCount() {
			return favChannels.size();
		}

		@Override
		public DisplayContent getItem(int position) {
			return favChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = inflater.inflate(R.layout.stbc_fav_channellogo_item, null);
			final ImageView logoImage = (ImageView) view.findViewById(R.id.stbc_fav_item);
			logoImage.setImageBitmap(UIFunc.getChannelLogoOnDemand(getItem(position).get(DisplayContent.Field.PROG_NAME), uiHandler));
			ViewGroup.LayoutParams params = logoImage.getLayoutParams();
			// Tile height from width in pixels, e.g. 1080: (1080 - 26 - 52) = 1002, / 3 = 334 with
			// integer division, * 0.9 = 300.6, cast to 300.
			params.height = (int) ((screenWidth - 13*2 - 13*4) / 3 * 0.9);
			System.out.println(params.height);
			logoImage.setLayoutParams(params);

			// Swaps the tile background on press and release. Because it returns true for every
			// event, the click fires only through performClick on ACTION_UP, and a cancelled touch
			// does not click.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						logoImage.setBackgroundResource(R.drawable.favbox_on);
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						logoImage.setBackgroundResource(R.drawable.favbox_off);
						v.performClick();
					} else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						logoImage.setBackgroundResource(R.drawable.favbox_off);
					}
					return true;
				}
			});			
			// Every tile is treated as a channel; its PROG_NAME is passed along as the id the box
			// should switch to.
			view.setOnClickListener(new WatchNowButtonClickListener(true,
					getItem(position).get(DisplayContent.Field.PROG_NAME)));
			return view;
		}

	}
	
	private class WatchNowButtonClickListener implements View.OnClickListener {

		private boolean isChannel;
		private String clickStbId;

		public WatchNowButtonClickListener(boolean isChannel, String stbId) {
			super();
			this.isChannel = isChannel;
			this.clickStbId = stbId;
		}

		@Override
		public void onClick(View v) {
			// Copies the id into the page-wide field that handleRemoteMessage reads once RELOAD_UI
			// comes back.
			stbId = clickStbId;
			Log.d("STB", "stb id = " + stbId);
			stbSwitch(isChannel);
			
		}
	}
	protected ArrayList<DisplayContent> checkFavoriteInfoList(
			ArrayList<ChannelInfo> channelInfoList, ArrayList<DisplayContent> tempFavoriteList){
		// Either list missing yields null rather than an empty list.
		if(channelInfoList == null || tempFavoriteList == null){
			return null;
		}

		ArrayList<DisplayContent> checkedFavoriteList = new ArrayList<DisplayContent>();

		// Keeps the favourites' order. Non-channel entries pass through unchanged, and a channel
		// is kept only if its PROG_NAME matches some channel id, ignoring case. The inner loop
		// does not stop at a match, so a favourite matching two channel ids, e.g. "abc" and "ABC",
		// is added twice.
		for (DisplayContent favoriteInfo : tempFavoriteList) { // for each
															// favorite info

			if (favoriteInfo.isChannel()) { // its a channel

				String channelID = favoriteInfo.get(DisplayContent.Field.PROG_NAME);

				Log.d(TAG, "check if esist for channel id at all channel list :"
						+ channelID);

				for (ChannelInfo channel : channelInfoList) { // loop for the channel
													// info in channle info
													// model
					if (channelID.equalsIgnoreCase((channel.getId()))) {

						// then add the channel into the favorite channel list
						// if it match checked
						// with channel-info-list

						checkedFavoriteList.add(favoriteInfo);
						Log.d(TAG,
								"checked have esisted then  add back favorite  channel  id to temp favorite channel list for channel:"
										+ channelID);
					}
				}
			} else {

				// if its is not a channel , just add the return the temp list
				checkedFavoriteList.add(favoriteInfo);
			}
		}

		return checkedFavoriteList;

	}

	@Override
	public void onBackPressed() {
		Log.w(TAG, "KEYCODE_BACK");
		super.onBackPressed();
	}

}
