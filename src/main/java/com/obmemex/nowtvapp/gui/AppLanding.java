/*
 * Runs the app's main screen, a TabHost with five tabs (channel, VOD, STB control, live chat,
 * more), each backed by its own activity stack, plus a header with search and watch-channel
 * buttons and an ad banner. onCreate builds the tabs, starts the splash and banner ads, loads the
 * channel maps on a background thread and refreshes the login session. Other pages change this
 * screen by sending Job messages that uiHandler handles: header, button and banner visibility, and
 * switching tabs. Selecting the live chat tab opens a separate activity for a result, and
 * onActivityResult returns to the tab that was shown before. onPause schedules a delayed
 * CHK_KILLAPP job that can finish the activity, and onResume cancels it.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.android.ad.AdBannerView;
import com.obmemex.android.ad.AdSplashDialog;
import com.obmemex.android.ad.common.AppConfigInfo;
import com.obmemex.gz.model.ChannelInfo;
import com.obmemex.gz.res.CacheFileManager;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.gui.components.BaseTabActivity;
import com.obmemex.nowtvapp.nowselect.NowSelectActivityStack;

/**
 * The main tab activity hosting the "Channel", "VOD", "STB control", "Live Chat" and "More" tabs. It uses the TabHost to group activities and UI objects to show the header, tab, banner, etc.
 * Each tab is backed by its own activity stack.
 */
public class AppLanding extends BaseTabActivity {
	private static final String TAG = "AppLanding";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
	 * creation and after destruction.
	 */
	public static AppLanding instance;

	/**
	 * These indexes must match the order in which initTabs adds the tabs: channel, VOD, STB
	 * control, live chat, more.
	 */
	private static final int CHANNELTABINDEX = 0;
	private static final int VODTABINDEX = 1;
	private static final int STBCTABINDEX = 2;
	private static final int LIVECHAT_INDEX = 3;
	private static final int MOREINDEX = 4;
	/**
	 * Stored in selectedSearchTag when the recommend tab is active.
	 */
	private static final int RECOMMENDINDEX = 3;
	/**
	 * Index of the last regular tab shown, or -1 before any tab change. It is static, so it
	 * outlives a single instance. onActivityResult uses it to come back from live chat.
	 */
	private static int prevTabIndex = -1;
	private final Activity thisActivity = this;
	/**
	 * Each tag is the full class name of a tab's stack activity. It serves as the TabHost tab id
	 * and is compared with getCurrentTabTag() and SELECT_TAB_TAG.
	 */
	private final static String CHANNELTAG = Strings.getFullClassName(ChannelActivityStack.class);
	private final static String VODTAG = Strings.getFullClassName(VodActivityStack.class);
	private final static String STBCTAG = Strings.getFullClassName(StbcActivityStack.class);
	private final static String MORETAG = Strings.getFullClassName(MoreActivityStack.class);
	private final static String RECOMMENDTAG = Strings.getFullClassName(RecommendActivityStack.class);
	private static final String LIVECHAT_TAG = Strings.getFullClassName(LiveChatActivityStack.class);
	/**
	 * Records the stack that was current when the live chat tab was picked.
	 */
	private static BaseActivityStack activityBeforeLiveChat;
	/**
	 * Index of the tab from which the search page was opened, or -1 before the first search. The
	 * tab listener finishes a topmost SearchActivity when the user moves to a tab with a different
	 * index.
	 */
	private int selectedSearchTag = -1;
	/**
	 * Fraction of the screen height given to the tab bar. For example, a 1280 px screen gives
	 * (int)(1280 * 0.12) = 153 px.
	 */
	private static final double TABWIDGET_HEIGHT_RATIO = 0.12;

	/**
	 * Ordinals double as menu item ids (Refresh 0, EditFav 1, Settings 2). onOptionsItemSelected
	 * maps ids back through values(), so the order of the constants must not change.
	 */
	private enum MenuOptions {
		Refresh, EditFav, Settings
	}

	/**
	 * Index of the tab shown before the latest regular tab change, copied from prevTabIndex in the
	 * tab listener.
	 */
	public int tabPreviousSelectedID = 0;
	
	/**
	 * Tag of the last regular (non-live-chat) tab selected. The search button reads it to pick the
	 * source stack for the search page.
	 */
	public static String SELECT_TAB_TAG = CHANNELTAG;//default has channel tag

    public static AppLanding getInstance(){
        return instance;
    }
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The locale is applied before setContentView so that the inflated layout picks up the
		// user's chosen language.
		Constants.setApplication(this.getApplicationContext());
		UserSettings.updateAppLocale(this);
		setContentView(R.layout.applanding);
		UIFunc.setUIMainContext(this);

		((Button) findViewById(R.id.SearchButton)).setOnClickListener(searchButtonClickListener);
		((Button) findViewById(R.id.watchChannel)).setOnClickListener(watchChannelButtonClickListener);

		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.landingHeader));

		AdBannerView adBannerView = (AdBannerView) findViewById(R.id.ad_banner_webview);
		if (adBannerView != null) {
			// Resets the banner's load counter before onResume loads the banner URL.
			adBannerView.resetLoadCount();
		}

		// Must follow setContentView so that getTabHost works on the layout's TabHost.
		initTabs();
		UIFunc.checkToLaunchProgramDetail(getIntent().getExtras(), 1000);

		AdSplashDialog.showSplashDialog(this, AppConfigInfo.getAdSplashURL());

        // The channel maps are fetched off the UI thread, and onCreate does not wait for them.
        initChannelInfo();

        updateSessionAtStart();
	}

    /**
     * Registers a callback on the shared WebTvApiRequest, then requests a session update. A reply
     * goes to UpdateSessionResponseHandler, and a failure clears the stored NowID login data. The
     * callback is set before the request so the response has a handler.
     */
    private void updateSessionAtStart(){
        Log.e(TAG, "update user login session at app start!!!");
        WebTvApiRequest webTvApiRequest = WebTvApiRequest.getInstance();
        webTvApiRequest.setCallback(new WebTvApiRequest.Callback() {
            @Override
            public void onResponseReceived(
                    WebTvApiRequest.WebTvApiRequestType webTvApiRequestType,
                    String s) {
                new UpdateSessionResponseHandler()
                        .parseResponse(s);
            }

            @Override
            public void onFailure(
                    WebTvApiRequest.WebTvApiRequestType webTvApiRequestType,
                    String s) {
                NowIDLoginStatus.getInstance().clearData();
            }
        });

        webTvApiRequest.updateSession(false);
    }
	
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so getInstance no longer hands out the destroyed activity while the
        // resources below are released.
        instance = null;
        Log.i("Applanding", "onDestroy()");
        UIFunc.stopFooterWebView(this);
        UIFunc.clearResources();
        Constants.clearResources();
        UIFunc.uiQuit();
        // Remove outdated cache files and limit the size of each cache folder
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("CacheFileManager", "Begin to manage cache files.");
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "banners", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "banners", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "channel", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "channel", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "vod", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "vod", 20971520L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "channel_detail", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "channel_detail", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "vod_detail", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "vod_detail", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "whatsnew", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "whatsnew", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "searchVOD", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "searchVOD", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "search_vod_detail", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "search_vod_detail", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "search_movie_detail", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "search_movie_detail", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "root_category", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "root_category", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "gridTemplate", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "gridTemplate", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "gridDetail", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "gridDetail", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "movieTemplate", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "movieTemplate", 10485760L);
                    CacheFileManager.deleteOutdateCache(getApplicationContext(), "movieDetail", 604800L);
                    CacheFileManager.shrinkFolderSize(getApplicationContext(), "movieDetail", 10485760L);
                    Log.i("CacheFileManager", "End of managing cache files.");
                } catch (Exception e) {
                    Log.i("CacheFileManager", "Manage cache files failed : " + e);
                }
            }
        });
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		UserSettings.updateAppLocale(this);
		// Cancels the kill check that onPause scheduled, so returning within the delay keeps the
		// app alive.
		Job.killScheduledJob(JobType.CHK_KILLAPP);
		AdBannerView adBannerView = (AdBannerView) findViewById(R.id.ad_banner_webview);
		if (adBannerView != null) {
			// The banner URL is reloaded on every resume, not only on the first one.
			adBannerView.load(AppConfigInfo.getAdBannerURL());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the splash dialog, then schedules CHK_KILLAPP on uiHandler with a delay of 120000.
		// If the activity is not resumed before then, uiHandler decides whether to close it.
		AdSplashDialog.stopSplashDialog();
		new Job(JobType.CHK_KILLAPP, this.uiHandler).sendDelay(120000);
	}

	/**
	 * set the listener for the search button
	 */
	private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Records which tab the search came from. On the STB control tab none of the checks
            // match, so selectedSearchTag keeps its earlier value.
            AppLog.d("search button is pressed");
            //reset selectedSearchTag
            
            if (isChannelTabActive()){
            	selectedSearchTag = CHANNELTABINDEX;
            }
            else if(isNowSelecteTabActive()){
            	selectedSearchTag = VODTABINDEX;
            }
            else if(isRecommendTabActive()){
            	selectedSearchTag = RECOMMENDINDEX;
            }
            else if(isMoreTabActive()){
            	selectedSearchTag = MOREINDEX;
            }
            
            // The source stack comes from SELECT_TAB_TAG. It falls back to VodActivityStack when
            // the tag is neither channel, recommend nor more, which covers both the VOD and STB
            // control tabs.
            Class clz =VodActivityStack.class;
            if (SELECT_TAB_TAG.equals(Strings.getFullClassName(ChannelActivityStack.class)))
            	clz =ChannelActivityStack.class;
            else if (SELECT_TAB_TAG.equals(Strings.getFullClassName(RecommendActivityStack.class)))
               clz =RecommendActivityStack.class;
            else if (SELECT_TAB_TAG.equals(Strings.getFullClassName(MoreActivityStack.class)))
               clz =MoreActivityStack.class;
            
			Job job = new Job(JobType.START_UI);
			// Queued at the head of the job queue so the search page opens before pending jobs.
			// srchUserInput is passed as null, so the search starts with no query.
			job.scheduleToQueueHead().set(JRParam.SRC_LAUNCH_UI, clz).set(JRParam.TARGET_LAUNCH_UI,
					SearchActivity.class).set(JRParam.EXTRAINFO, UIFunc.createBundle(new String[] { "srchUserInput",
					null }));
			job.sendToTarget();
		}

	};

	/**
	 * The listener will be invoked when Watch Channel button is clicked
	 */
	private View.OnClickListener watchChannelButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			/*
			* Observe the U3 Login state from STBC U3 gateway, once no U3 user ID in STBC then
			* allow user to switch channel
			*/
			APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
				@Override
				public void run(boolean apiCallError, boolean isSTBU3User) {
					// On an API error only a generic prompt is shown. A U3 user gets a dialog
					// whose button installs or opens NPX. Otherwise the channel switch goes ahead.
					if (apiCallError) {
						APIHelper_V2.showGeneralApiErrorPrompt(AppLanding.this);
					} else {
						if (isSTBU3User) {
							DialogUtils.createNPXRedirectDialog(AppLanding.this,
									"",
									AppLanding.this.getString(R.string.alert_u3check_message),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											AppUtil.installOrOpenNPX(AppLanding.this);
										}
									}, null)
									.show();
						}else{
							switchChannelAtChannelChildPage();
						}
					}
				}
			});

		}

	};

	/**
	 * Handle tab activity changes event
	 */
	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			// Live chat is not shown inside the tab frame. It is started as a separate activity
			// with request code 1. SELECT_TAB_TAG and prevTabIndex stay unchanged, so
			// onActivityResult can return to the earlier tab.
			if (LIVECHAT_TAG.equals(tabId)) {
				BaseActivityStack currentAct = (BaseActivityStack) getLocalActivityManager().getCurrentActivity();
				activityBeforeLiveChat = currentAct;
				Intent intent = new Intent(getApplicationContext(), LiveChatActivity.class);
				startActivityForResult(intent, 1);
			} else {
				setSearchButtonVisible();
				setBannerVisible();
				// Only regular tabs update SELECT_TAB_TAG, which the search button later reads.
				SELECT_TAB_TAG = getTabHost().getCurrentTabTag();
				TabHost tabHost = getTabHost();
				TabWidget tabWidget = tabHost.getTabWidget();
				// When prevTabIndex is -1, getChildTabViewAt returns null, so the icon swap and
				// the VOD reload are skipped. This happens on a first launch, when TabHost selects
				// the first added tab and the listener runs during initTabs.
				View p = tabWidget.getChildTabViewAt(prevTabIndex);
				View c = tabHost.getCurrentTabView();
				int ind = tabHost.getCurrentTab();
	
				if (p != null && c != null) {
					// The previous tab gets its "off" drawable and the current tab its "on"
					// drawable. Each is chosen for the current language by getTabIcon.
					setTabViewImage(p, getTabIcon(prevTabIndex, false));
					setTabViewImage(c, getTabIcon(ind, true));
	
					if (ind == VODTABINDEX) {
						/*
						 * Reload the VOD landing content
						 */
						UIFunc.reloadPageContent(Strings.getFullClassName(VodLanding.class), false);
					}
				}
	
				// Shift the history: the old previous index goes to tabPreviousSelectedID, and the
				// current index becomes the previous one for the next change.
				tabPreviousSelectedID = prevTabIndex;
				prevTabIndex = ind;

				UIFunc.initFooterWebView(AppLanding.this);
				
				BaseActivityStack currentRootAct = (BaseActivityStack) getLocalActivityManager().getCurrentActivity();
				Activity topAct = currentRootAct.getTopmostChildActivity();

				// A search page left on top of the new tab's stack is finished unless this is the
				// tab the search was opened from. For example, a search opened on channel (0) and
				// a switch to VOD (1) finishes it.
				if (null != topAct
						&& Strings.getFullClassName(topAct.getClass()).equals(SearchActivity.class.getName())
						&& ind != selectedSearchTag )   {
					topAct.finish();
				}
			}
		}

	};

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Response wraps the Message. Jobs the base class handles through handleCommonResponse
			// stop here.
			Response res = new Response(msg);
			JobType jobtype = res.getJobType();
			Log.d(TAG, "message handled: " + msg);

			if (handleCommonResponse(jobtype, res)) // handle common response here
				return;

			if (jobtype == JobType.UI_MAKE_HEADER_VISIBLE) {
				// For the visibility jobs, any non-null parameter value means show and a missing
				// value means hide.
				boolean v = res.get(JRParam.UI_HEADER_VISIBLE) != null;
				setHeaderVisible(v);

			} else if (jobtype == JobType.UI_MAKE_WATCHCHANNEL_VISIBLE) {
				boolean v = res.get(JRParam.UI_WATCHCHANNEL_VISIBLE) != null;
				setWatchChannelButtonVisible(v);

			} else if (jobtype == JobType.UI_SHOW_TABPAGE) {
				String pagename = (String) res.get(JRParam.UI_PAGENAME);
				getTabHost().setCurrentTabByTag(pagename);

			} else if (jobtype == JobType.UI_MAKE_AD_BANNER_VISIBLE) {
				boolean v = res.get(JRParam.UI_AD_BANNER_VISIBLE) != null;
				setAdBannerVisible(v);
			} else if (jobtype == JobType.START_UI) {
				Class targetClass = (Class) res.get(JRParam.TARGET_LAUNCH_UI);
				// Switches to the tab whose tag is the target class's full name. This only selects
				// a tab when the target is one of the stack classes used as tags.
				getTabHost().setCurrentTabByTag(Strings.getFullClassName(targetClass));

			} else if (jobtype == JobType.CHK_KILLAPP) {
				// When the check is OK, the topmost page is finished first. SUICIDE is then sent
				// to the UI at once and again after 1000, and it finishes this activity. When the
				// check is not OK, the check is rescheduled with the same 120000 delay as onPause.
				if (res.isOK()) {
					new Job(JobType.FINISH_TOPMOST_UI).sendToTarget();
					Job job = new Job(JobType.SUICIDE, uiHandler);
					job.directSendToUI();
					job.sendDelay(1000);
				} else
					new Job(JobType.CHK_KILLAPP, uiHandler).sendDelay(120000);

			} else if (jobtype == JobType.SUICIDE) {
				finish();

			} else if (jobtype == JobType.UI_SHOW_SEARCH_BUTTON) {
				setSearchButtonVisible();
			}
		}
	};

	/**
	 * Ask the topmost child page of the current tab to switch channel on the STB
	 */
	private void switchChannelAtChannelChildPage() {
		BaseActivityStack currentRootAct = (BaseActivityStack) getLocalActivityManager().getCurrentActivity();
		Activity topAct = currentRootAct.getTopmostChildActivity();
		if (topAct == null)
			return;
		Job job = new Job(JobType.RELOAD_UI);
		job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(topAct.getClass()))
				.set(JRParam.STBC_SWITCH_CHANNEL, Boolean.valueOf(true));
		if (topAct != null) {
			// Only these three page types add a channel id. Any other topmost page receives the
			// job without CHANNELID.
			if (topAct instanceof ProgramListFlipper) {
				job.set(JRParam.CHANNELID, ((ProgramListFlipper) topAct).getChannelId());
			} else if (topAct instanceof Detail) {
				job.set(JRParam.CHANNELID, ((Detail) topAct).getChannelId());
			} else if (topAct instanceof ProgramDetailActivity) {
				job.set(JRParam.CHANNELID, ((ProgramDetailActivity) topAct).getChannelId());
			}
		}
		job.sendToTarget();
	}

	/**
	 * Set the ratio of the tab widget to the screen
	 */
	private void setTabWidgetHeight() {
		// The height is computed from UIFunc's screen height at the moment this is called, before
		// the tabs are added.
		TabWidget tw = getTabHost().getTabWidget();
		android.view.ViewGroup.LayoutParams parms = tw.getLayoutParams();
		int ht = (int) (UIFunc.getScreenHeight() * TABWIDGET_HEIGHT_RATIO);
		parms.height = ht;
		tw.setLayoutParams(parms);
	}

	/**
	 * Initialize tab indicator view
	 * @param iconResId
	 * @return
	 */
	private View makeTabIndicatorView(int iconResId) {
		// Tab indicators are plain ImageViews. setTabViewImage casts every tab view to ImageView,
		// and that cast holds only because every indicator is built here.
		ImageView v = new ImageView(this);
		setTabViewImage(v, iconResId);
		return v;
	}

	/**
	 * Set tab selected / unselected image at tab index
	 * @param v
	 * @param resId
	 */
	private void setTabViewImage(View v, int resId) {
		ImageView iv = (ImageView) v;
		// The drawable is set as the background rather than the image content.
		iv.setBackgroundResource(resId);
	}

	/**
	 * Get tab icon as a resource id
	 * @param tabIndex
	 * @param active
	 * @return
	 */
	private int getTabIcon(int tabIndex, boolean active) {

		// Picks the English or other-language drawable, then the on or off state. An index with no
		// tab here returns 0.
		if (tabIndex == CHANNELTABINDEX) {
			return UserSettings.isEng() ? (active ? R.drawable.ch_e_on : R.drawable.ch_e_off) : (active ? R.drawable.ch_c_on
					: R.drawable.ch_c_off);
		} else if (tabIndex == MOREINDEX) {
			return UserSettings.isEng() ? (active ? R.drawable.more_e_on : R.drawable.more_e_off)
					: (active ? R.drawable.more_c_on : R.drawable.more_c_off);
		} else if (tabIndex == VODTABINDEX) {
			return UserSettings.isEng() ? (active ? R.drawable.vod_e_on : R.drawable.vod_e_off) : (active ? R.drawable.vod_c_on
					: R.drawable.vod_c_off);
		} else if (tabIndex == STBCTABINDEX) {
			return UserSettings.isEng() ? (active ? R.drawable.stbc_e_on : R.drawable.stbc_e_off)
					: (active ? R.drawable.stbc_c_on : R.drawable.stbc_c_off);
		} else if (tabIndex == LIVECHAT_INDEX) {
			return UserSettings.isEng() ? (active ? R.drawable.tab_livechat_pressed : R.drawable.tab_livechat)
									: (active ? R.drawable.tab_livechat_tc_pressed  : R.drawable.tab_livechat_tc);
		}

		return 0;
	}

	/**
	 * Combine all tabs to the main page with the specified indicator
	 */
	private void initTabs() {

		setTabWidgetHeight();

		TabHost tabHost = getTabHost(); // The activity TabHost

		// The listener is registered before any tab is added, so it also runs when TabHost selects
		// the first added tab.
		tabHost.setOnTabChangedListener(tabChangeListener);

		TabHost.TabSpec spec;
		Intent intent;

		// Initialize a TabSpec for each tab and add it to the TabHost
		// Set Channel tab spec
		intent = new Intent().setClass(this, ChannelActivityStack.class);
		// Channel is the only tab whose indicator starts in the "on" state, because it is the
		// first tab added and so the one selected at start.
		spec = tabHost.newTabSpec(CHANNELTAG).setIndicator(makeTabIndicatorView(getTabIcon(CHANNELTABINDEX, true)))
				.setContent(intent);
		tabHost.addTab(spec);

		// Set VOD tab spec
		intent = new Intent().setClass(this, VodActivityStack.class);
		spec = tabHost.newTabSpec(VODTAG).setIndicator(makeTabIndicatorView(getTabIcon(VODTABINDEX, false)))
				.setContent(intent);

		tabHost.addTab(spec);

		// Set StbC tab spec
		intent = new Intent().setClass(this, StbcActivityStack.class);
		spec = tabHost.newTabSpec(STBCTAG).setIndicator(makeTabIndicatorView(getTabIcon(STBCTABINDEX, false)))
				.setContent(intent);
		tabHost.addTab(spec);

		// Set LiveChat tab spec and setting it.
		intent = new Intent().setClass(this, LiveChatActivityStack.class);
		spec = tabHost.newTabSpec(LIVECHAT_TAG).setIndicator(makeTabIndicatorView(getTabIcon(LIVECHAT_INDEX, false)))
				.setContent(intent);
		tabHost.addTab(spec);

		// Set More tab spec
		intent = new Intent().setClass(this, MoreActivityStack.class);
		spec = tabHost.newTabSpec(MORETAG).setIndicator(makeTabIndicatorView(getTabIcon(MOREINDEX, false)))
				.setContent(intent);

		tabHost.addTab(spec);

	}

	/**
	 * Return to the previously selected tab when the live chat activity finishes
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are not checked. The only activity started for a result here is live chat
		// (code 1), and coming back reselects the tab saved in prevTabIndex.
		TabHost tabHost = getTabHost();
		UIFunc.initFooterWebView(AppLanding.this);
		tabHost.setCurrentTab(prevTabIndex);
	}

	/**
	 * Check if the current tab is "Channel"
	 * 
	 * @return
	 */
	private boolean isChannelTabActive() {
		// Compares the tag ignoring case. The same pattern is used by the other is...TabActive
		// checks below.
		return getTabHost().getCurrentTabTag().equalsIgnoreCase(CHANNELTAG);
	}

	private boolean isStbCTabActive() {
		return getTabHost().getCurrentTabTag().equalsIgnoreCase(STBCTAG);
	}

	private boolean isRecommendTabActive() {
		return getTabHost().getCurrentTabTag().equalsIgnoreCase(RECOMMENDTAG);
	}
	private boolean isNowSelecteTabActive() {
		return getTabHost().getCurrentTabTag().equalsIgnoreCase(VODTAG);
	}
	private boolean isMoreTabActive() {
		return getTabHost().getCurrentTabTag().equalsIgnoreCase(MORETAG);
	}
	/**
	 * Check if the Child Activity already exist in the current Tab
	 * @param className
	 * @return
	 */
	
	private boolean isChildAlreadyExistInCurrentTab(Class<?> className) {
		BaseActivityStack currentChAct = (BaseActivityStack)getLocalActivityManager().getCurrentActivity();
		return currentChAct.isChildActivityAlreadyExist(className);
		
	}
	/**
	 * Set the visible of the Landing Header
	 * @param visible
	 */
	private void setHeaderVisible(boolean visible) {
		findViewById(R.id.landingHeader).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set the visible of the watch channel button
	 * @param visible
	 */
	private void setWatchChannelButtonVisible(boolean visible) {
		findViewById(R.id.watchChannel).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set the visible of the adBanner
	 * @param visible
	 */
	private void setAdBannerVisible(boolean visible) {
		View adView = findViewById(R.id.ad_banner_webview);
		if (adView != null) {
	        Log.d("Ad", "setAdBannerVisible:" + visible);

			adView.setVisibility(visible ? View.VISIBLE : View.GONE);

		}
	}

	/**
	 * Set the visible of the search button
	 */
	private void setSearchButtonVisible() {
		// On the more tab, the button shows only while the recommend page reports that it is
		// showing.
		if (isChannelTabActive() || isNowSelecteTabActive() || isRecommendTabActive()
				||(isMoreTabActive() && RecommendActivity.isRecommendActivityShowing)) {
			findViewById(R.id.SearchButton).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the rest of the header does
			// not shift.
			findViewById(R.id.SearchButton).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Set the visible of the banner: hidden on the recommend and STB control tabs, and when the search page
	 * is the topmost child of the channel or VOD tab.
	 */
	private void setBannerVisible() {
		
		if (isRecommendTabActive()) {
			// This toggles the whole ad_banner_layout, while setAdBannerVisible toggles only the
			// inner ad_banner_webview. A job can therefore hide the banner view inside a layout
			// that is shown.
			findViewById(R.id.ad_banner_layout).setVisibility(View.GONE);
		} else if (isChannelTabActive() || isNowSelecteTabActive()) {
			
			BaseActivityStack currentRootAct = (BaseActivityStack) getLocalActivityManager().getCurrentActivity();
			Activity topAct = currentRootAct.getTopmostChildActivity();

			if (Strings.getFullClassName(topAct.getClass()).equals(SearchActivity.class.getName())) {
				findViewById(R.id.ad_banner_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ad_banner_layout).setVisibility(View.VISIBLE);
			}
		} else if (isStbCTabActive()) {
			findViewById(R.id.ad_banner_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ad_banner_layout).setVisibility(View.VISIBLE);
		}
	}

	private void launchChildActivityInChannelStack(Class<?> className, boolean bKillAllChildActivity, Bundle extras) {

		// The cast holds only while the channel tab is current. The EditFav case checks this
		// before calling.
		ChannelActivityStack currentAct = (ChannelActivityStack) getLocalActivityManager().getCurrentActivity();
		if (bKillAllChildActivity)
			currentAct.killAllChildrenExceptRoot();

		currentAct.startChildActivity(className, extras);
	}

	@Override
	protected void changeUI(UIChangedSettings uiChSettings) {
		// After a language change, all five indicators are reloaded in the new language, with only
		// the current tab in the "on" state. The watch-channel label and the footer are refreshed
		// too.
		if (uiChSettings.isLangChanged()) {
			TabHost tabHost = getTabHost();
			TabWidget tabWidget = tabHost.getTabWidget();
			int ind = tabHost.getCurrentTab();
			setTabViewImage(tabWidget.getChildTabViewAt(CHANNELTABINDEX), getTabIcon(CHANNELTABINDEX,
					ind == CHANNELTABINDEX));
			setTabViewImage(tabWidget.getChildTabViewAt(MOREINDEX), getTabIcon(MOREINDEX, ind == MOREINDEX));
			setTabViewImage(tabWidget.getChildTabViewAt(VODTABINDEX), getTabIcon(VODTABINDEX, ind == VODTABINDEX));
			setTabViewImage(tabWidget.getChildTabViewAt(STBCTABINDEX), getTabIcon(STBCTABINDEX, ind == STBCTABINDEX));
			setTabViewImage(tabWidget.getChildTabViewAt(LIVECHAT_INDEX), getTabIcon(LIVECHAT_INDEX, ind == LIVECHAT_INDEX));

			((Button) findViewById(R.id.watchChannel)).setText(R.string.button_watch_channel); // update the watchChannel button text

			UIFunc.initFooterWebView(AppLanding.this);
		}

		if (uiChSettings.isFontSizeChanged()) {
			UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.landingHeader));
		}

	}

	/**
	 * This is called when the menu button is pressed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt each time it is opened. Refresh and Edit favourites appear only on
		// the channel tab, while Settings is always added.
		menu.clear();

		if (isChannelTabActive()) {
			menu.add(Menu.NONE, MenuOptions.Refresh.ordinal(), Menu.NONE, Constants.getString(R.string.option_menu_refresh))
					.setIcon(R.drawable.menu_refresh).setEnabled(!isStbCTabActive());
			menu.add(Menu.NONE, MenuOptions.EditFav.ordinal(), Menu.NONE, Constants.getString(R.string.option_menu_editfav))
					.setIcon(R.drawable.menu_editfav).setEnabled(isChannelTabActive());
		}
		menu.add(Menu.NONE, MenuOptions.Settings.ordinal(), Menu.NONE, Constants.getString(R.string.option_menu_settings))
				.setIcon(R.drawable.menu_settings);

		return true;
	}
	
	private void refreshCurrentPage() {
		// Reloads the topmost page of the current tab by class name, with true as the flag that
		// the VOD reload in the tab listener passes as false.
		BaseActivityStack currentRootAct = (BaseActivityStack) getLocalActivityManager().getCurrentActivity();
		Activity topAct = currentRootAct.getTopmostChildActivity();
		UIFunc.reloadPageContent(Strings.getFullClassName(topAct.getClass()), true);
	}
	

	/**
	 * Called when an options item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item ids are the MenuOptions ordinals given in onPrepareOptionsMenu.
		MenuOptions e = MenuOptions.values()[item.getItemId()];
		switch (e) {
		case Refresh:
			refreshCurrentPage();
			break;
		case EditFav:
			// Pushed on top of the existing channel pages (no children are killed), with
			// categoryKey "ALL".
			if (isChannelTabActive() && !isChildAlreadyExistInCurrentTab(FavoriteEdit.class)) {
				launchChildActivityInChannelStack(FavoriteEdit.class, false, UIFunc.createBundle(new String[] { "categoryKey",
						"ALL" }));
			}
			break;
		case Settings:
			UIFunc.startActivityNormal(this, Setting.class, null);
			break;
		}
		return true;
	}

	/**
	 * Trigger a search request when the search key is pressed on the channel tab
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key triggers a search only on the channel tab. The event still goes to super
		// on every tab.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (isChannelTabActive()) 
				onSearchRequested();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
		
		System.out.println("on search request");
		return super.onSearchRequested();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UserSettings.updateAppLocale(this);
	}

	@Override
	public boolean canHandleJob(JobType jobtype) {
		// The job types listed here are the ones this activity declares it can handle.
		return jobtype == JobType.UI_MAKE_HEADER_VISIBLE
				|| jobtype == JobType.UI_MAKE_WATCHCHANNEL_VISIBLE 
				|| jobtype == JobType.UI_SHOW_TABPAGE
				|| jobtype == JobType.UI_MAKE_AD_BANNER_VISIBLE 
				|| jobtype == JobType.UI_SHOW_SEARCH_BUTTON;
	}

	@Override
	public Handler getUIHandler() {
		return uiHandler;
	}

    /**
     * Each language map is tried up to five times in turn, with no pause between attempts. On the
     * first non-null result, the getter is called once more for the value that is stored. If all
     * five attempts give null, nothing is stored for that language.
     */
    private void initChannelInfo() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                //如果获取失败，最多尝试5次
                for (int i = 0; i < 5; i++) {
                    if (ChannelInfo.getChannelMapCh(AppLanding.this) != null) {
                        ChannelInfo.setChannelMapCh(ChannelInfo.getChannelMapCh(AppLanding.this));
                        break;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (ChannelInfo.getChannelMapEn(AppLanding.this) != null) {
                        ChannelInfo.setChannelMapEn(ChannelInfo.getChannelMapEn(AppLanding.this));
                        break;
                    }
                }
            }
        });

    }


}
