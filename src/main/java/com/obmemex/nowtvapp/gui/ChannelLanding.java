/*
 * Builds the two-tab channel page, Favorites first and AllChannel second, each started by an
 * intent carrying categoryKey "ALL". After the tabs are added, it queues a
 * CHECK_IF_FAVORITE_EXISTS job whose reply arrives on uiHandler. An OK reply selects the favorites
 * tab and any other reply selects all channels. Each tab change re-styles the indicators, sends an
 * analytics screen name and asks UIFunc for a non-forced reload of the selected tab, while a
 * RELOAD_UI response asks for a forced reload. Language and font size changes are applied in
 * changeUI.
 */
package com.obmemex.nowtvapp.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selnelix.util.Strings;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseTabActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

public class ChannelLanding extends BaseTabActivity {
    private static final String TAG = "ChannelLanding";
	/**
	 * Fraction of the screen height given to the tab strip; for example, an 800-pixel screen gives
	 * (int)(800 × 0.08) = 64 pixels.
	 */
	private static final double TABWIDGET_HEIGHT_RATIO = 0.08;
	/**
	 * Child positions in the tab widget follow the order in which initTabs adds the tabs, so
	 * reordering the addTab calls means updating these.
	 */
	private static final int FAVCHANNELTABINDEX = 0;
	private static final int ALLCHANNELTABINDEX = 1;
	
    /**
     * Tab tags are the full class names of the tab activities, the same form FavoriteEdit passes
     * to UIFunc.reloadPageContent, so a tag identifies its page for reloads.
     */
    private static final String FAVCHANNELTAG = Strings.getFullClassName(Favorites.class);
	private static final String ALLCHANNELTAG = Strings.getFullClassName(AllChannel.class);
	
	//CPMS tag
	private CPMS cpms;
	
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        // Index of the last highlighted tab, or -1 before the first change, when there is no
        // previous indicator to reset.
        private int prevTabIndex = -1;
        
        public void onTabChanged(String tabId) {
            TabHost tabHost = getTabHost();
            TabWidget tabWidget = tabHost.getTabWidget();
            if (prevTabIndex >= 0) {
                View prevChildTabView = tabWidget.getChildTabViewAt(prevTabIndex);
                prevChildTabView.setBackgroundResource(R.drawable.channeltab_indicator_bg);
            }
            
            View currentTabView = tabHost.getCurrentTabView();
            currentTabView.setBackgroundResource(R.drawable.channeltab_indicator_hilight_bg);
            
            // Recorded after highlighting so the next change can restore this tab's plain
            // background.
            prevTabIndex = tabHost.getCurrentTab();
            
            String screenName;
            // Any tag other than the favorites tag is reported as the all-channel screen.
            if (FAVCHANNELTAG.equals(tabId)) {
            	screenName = "epgApp/channel-fav";
            } else {
            	screenName = "epgApp/channel-all";
            }
            Log.d("Google analyst", "screen name:" + screenName);
            GAReporter.getIntance().sendGAScreenReport(screenName);
            
            // false asks for a non-forced reload of the newly selected tab's page; RELOAD_UI in
            // uiHandler passes true instead.
            UIFunc.reloadPageContent(tabHost.getCurrentTabTag(), false);
        }
    };

    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Response rsp = new Response(msg);
            
            JobType jobType = rsp.getJobType();
            // Responses that the base class handles stop here.
            if (handleCommonResponse(jobType, rsp)) {
                return;
            }
            
            if (jobType == JobType.CHECK_IF_FAVORITE_EXISTS) {
                String tagAfterFavCheck;
                if (rsp.isOK()) {
                    tagAfterFavCheck = FAVCHANNELTAG;
                } else {
                    tagAfterFavCheck = ALLCHANNELTAG;
                }
                TabHost tabHost = getTabHost();
                // TabHost fires tabChangeListener only when this differs from the current tab, and
                // that listener reloads the page.
                tabHost.setCurrentTabByTag(tagAfterFavCheck);
                
            } else if (jobType == JobType.RELOAD_UI) {
                boolean forceReload = true; 
                UIFunc.reloadPageContent(getTabHost().getCurrentTabTag(), forceReload);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channellanding);
		
		initTabs();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A new CPMS object is made on every resume, so a page view is logged each time the
		// activity returns to the foreground, always with the same page name whichever tab is
		// selected.
		Log.d("CPMS_" + TAG, "log CPMS to server");
		String pageName = "Channel/AllChannel";
		Log.d("CPMS_" + TAG, "pageName = " + pageName);
		cpms = new CPMS(this, pageName);
		cpms.logPageView();
	}
	
	/**
	 * The only tags added in initTabs are FAVCHANNELTAG and ALLCHANNELTAG.
	 */
	public void changeTabByTag(String tag) {
		TabHost tabHost = getTabHost();
        tabHost.setCurrentTabByTag(tag);
	}
	
	private void setTabWidgetHeight() {
		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();
		ViewGroup.LayoutParams params = tabWidget.getLayoutParams();
		int height = (int)(UIFunc.getScreenHeight() * TABWIDGET_HEIGHT_RATIO); 
		params.height = height;
		
		tabWidget.setLayoutParams(params);
	}
	
	/**
	 * Plain centred white-text indicator that starts with the unselected background;
	 * tabChangeListener swaps the background on selection, and changeUI relies on it being a
	 * TextView.
	 */
	private View makeTabIndicatorView(int nameResourceId) {
	    TextView tabIndicatorView = new TextView(this);
	    
	    tabIndicatorView.setBackgroundResource(R.drawable.channeltab_indicator_bg);
	    tabIndicatorView.setGravity(Gravity.CENTER);
	    tabIndicatorView.setText(nameResourceId);
	    tabIndicatorView.setTextColor(Color.WHITE);
	    
	    return tabIndicatorView;
	}
	
	private void initTabs() {
		setTabWidgetHeight();
		
		TabHost tabHost = getTabHost();
		// Registered before any addTab, so the listener also sees the selection TabHost makes when
		// the first tab is added.
		tabHost.setOnTabChangedListener(tabChangeListener);
		
		//favorites tab
		Intent intent = new Intent().setClass(this, Favorites.class);
		
		//prepare arguments
		Bundle args = new Bundle();
        args.putString("categoryKey", "ALL");
        intent.putExtras(args);
         
		TabHost.TabSpec spec =  tabHost.newTabSpec(FAVCHANNELTAG)
						.setIndicator(makeTabIndicatorView(R.string.tab_title_favorites))
						.setContent(intent);
		tabHost.addTab(spec);

		//allchannel tab
		intent = new Intent().setClass(this, AllChannel.class);
		
		//prepare arguments
        args = new Bundle();
        args.putString("categoryKey", "ALL");
        intent.putExtras(args);
		
        spec =  tabHost.newTabSpec(ALLCHANNELTAG)
				.setIndicator(makeTabIndicatorView(R.string.tab_title_allchannel))
				.setContent(intent);
		tabHost.addTab(spec);
		 
		// Favorites is already current from the first addTab, so this causes no change event; the
		// final choice comes from checkFavChannelExists.
		tabHost.setCurrentTabByTag(FAVCHANNELTAG);
        
        //change child view font size before the tab header is shown
        ViewGroup contentView = (ViewGroup)findViewById(android.R.id.tabhost);
        UIFunc.changeChildViewFontSize(contentView);
        
        // Runs last, after both tags exist, because its reply selects one of them by tag.
        checkFavChannelExists();
	}
	
	private void checkFavChannelExists() {
		Job job = new Job(JobType.CHECK_IF_FAVORITE_EXISTS, uiHandler);
        // Placed at the head of the job queue, and the reply goes to uiHandler.
        job.scheduleToQueueHead();
        job.sendToTarget();
	}

	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
	    TabHost tabHost = getTabHost();
	    TabWidget tabWidget = tabHost.getTabWidget();
	    
		// Indicator text is reloaded from string resources so the new language shows; the indexes
		// depend on the add order in initTabs.
		if (uiChangedSettings.isLangChanged()) {
		    TextView tabView = (TextView)tabWidget.getChildTabViewAt(FAVCHANNELTABINDEX);
            tabView.setText(R.string.tab_title_favorites);
            
            tabView = (TextView)tabWidget.getChildTabViewAt(ALLCHANNELTABINDEX);
            tabView.setText(R.string.tab_title_allchannel);
		}
		
		// This check is separate from the language check, so both changes can apply in one call.
		if (uiChangedSettings.isFontSizeChanged()) {
            //change child view font size
            ViewGroup contentView = (ViewGroup)findViewById(android.R.id.tabhost);
            UIFunc.changeChildViewFontSize(contentView);

		}
	}

	@Override
	public Handler getUIHandler() {
		return uiHandler;
	}
}
