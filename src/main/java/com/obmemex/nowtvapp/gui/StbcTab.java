/*
 * Hosts three remote-control child activities (StbcFavourite, StbcGestureControl, StbcKeypad) in
 * mContainer through a LocalActivityManager, switching between them with three tab buttons.
 * onClick embeds the chosen child's window, stores the button's view id in selectedTab, swaps
 * button backgrounds for the current language and reports a screen name. The activity forwards its
 * create, resume, pause, stop, destroy and save-state calls to the manager so the children follow
 * its lifecycle. A ShakeDetector, started in onCreate and again on resume and stopped on pause,
 * moves from the gesture tab to the keypad tab. When no STB info exists on resume, the page
 * finishes itself and then ends the process in onDestroy.
 */
package com.obmemex.nowtvapp.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnelix.util.AppLog;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.gui.components.ShakeDetector;
import com.obmemex.nowtvapp.utils.GAReporter;

/**
 * STB Controller Tab.
 */
public class StbcTab extends BaseNormalActivity implements View.OnClickListener {
	
	/**
	 * Tag name for log, use class's name as tag name.
	 */
	private static final String TAG = "StbcTab";
	
	/**
	 * Key under which the manager's state is nested in the saved bundle; written in
	 * onSaveInstanceState and read in onCreate.
	 */
	private static final String STATES_KEY = "android:states";
	
	private LinearLayout mContainer;
	
	/**
	 * Holds the view id of the selected button, not an index. The initial 0 matches no button, so
	 * the first performClick is not skipped as a repeat tap.
	 */
	private int selectedTab = 0;
	private Button tab1;
	private Button tab2;
	private Button tab3;
	
	private ShakeDetector shakeDetector;
	private ShakeDetectedListener shakeDetectedListener = new ShakeDetectedListener();
	
	private class ShakeDetectedListener implements ShakeDetector.OnShakeDetectedListener {
	    /**
	     * Time of the last accepted shake or of the last reset.
	     */
	    private long shakeDetectedTime;

        public ShakeDetectedListener() {
            // Starting the window at construction time means shakes in the first 500 ms are
            // ignored.
            resetListener();
        }

        /**
         * @see com.obmemex.nowtvapp.gui.components.ShakeDetector.OnShakeDetectedListener#onShakeDetected()
         */
        @Override
        public void onShakeDetected() {
            if (bouncingOccurred())
                return;
            
            // Only the gesture tab reacts. performClick goes through onClick, so the switch,
            // backgrounds and analytics match a real tap.
            if (selectedTab == R.id.stbc_tab2)
                tab3.performClick();
        }
        
        private boolean bouncingOccurred() {
            long currTime = System.currentTimeMillis();
            // Example: a shake at 1000 ms is accepted, one at 1300 ms is ignored (300 < 500)
            // without moving the window, and one at 1600 ms is accepted (600 ms after 1000).
            if (currTime - shakeDetectedTime < 500)
                return true;
            
            shakeDetectedTime = currTime;
            return false;
        }
        
        public void resetListener() {
            // Called from onResume, so shakes in the first 500 ms after resuming are ignored.
            shakeDetectedTime = System.currentTimeMillis();
        }
	}
	
	/**
	 * The true argument puts the manager in single mode, so starting a child pauses the one
	 * currently shown.
	 */
	private LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stbc_tab);
		
		// No saved state exists on first launch, so the manager is created from null.
		Bundle lmasBundle = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
	    // Must run before any child is started, which ratioTab does through performClick.
	    mLocalActivityManager.dispatchCreate(lmasBundle);
		
		tab1 = (Button) findViewById(R.id.stbc_tab1);
		tab2 = (Button) findViewById(R.id.stbc_tab2);
		tab3 = (Button) findViewById(R.id.stbc_tab3);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);

		mContainer = (LinearLayout) findViewById(R.id.stbc_container);

		// Must follow the tab and container lookups, because it ends by embedding the first child.
		ratioTab();
		
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setOnShakeDetectedListener(shakeDetectedListener);
        shakeDetector.startDetector();
	}

	private void ratioTab() {

		float bottomTabImageWidthOriginal = 186;
		float bottomTabImageHeightOriginal = 58;
		// Tab width in px is the screen width minus three 14 dp gaps, split three ways. Example:
		// 1080 px at density 3 gives (1080 − 126) / 3 = 318, and the height below is 58 × 318 /
		// 186 ≈ 99 px.
		float newTabWidthInPx = (UIFunc.getScreenWidth()- 14*3 * getResources().getDisplayMetrics().density) / 3;
		float multiplyRatio = bottomTabImageWidthOriginal / newTabWidthInPx;
		
		ViewGroup.LayoutParams tabr = tab1.getLayoutParams();
		tabr.height = (int) (bottomTabImageHeightOriginal/multiplyRatio);
		// All three tabs share the height computed from the first one.
		tab2.getLayoutParams().height = tabr.height;
		tab3.getLayoutParams().height = tabr.height;
		
		// selectedTab is still 0 here, so this call changes nothing; the performClick that follows
		// selects tab1 and sets the backgrounds.
		setTabResource();
		tab1.performClick();
	}
	private void setTabResource(){
		// The language picks the _en or _ch drawables; the selected tab gets its "on" image and
		// the other two their "off" images.
		if (UserSettings.isEng()) {
			switch (selectedTab) {
			case R.id.stbc_tab1:
				tab1.setBackgroundResource(R.drawable.stbc_fav_on_en);
				tab2.setBackgroundResource(R.drawable.stbc_gesture_off_en);
				tab3.setBackgroundResource(R.drawable.stbc_keyboard_off_en);
				break;

			case R.id.stbc_tab2:
				tab1.setBackgroundResource(R.drawable.stbc_fav_off_en);
				tab2.setBackgroundResource(R.drawable.stbc_gesture_on_en);
				tab3.setBackgroundResource(R.drawable.stbc_keyboard_off_en);
				break;
			case R.id.stbc_tab3:
				tab1.setBackgroundResource(R.drawable.stbc_fav_off_en);
				tab2.setBackgroundResource(R.drawable.stbc_gesture_off_en);
				tab3.setBackgroundResource(R.drawable.stbc_keyboard_on_en);
				break;
			// Reached while selectedTab is 0, leaving the backgrounds untouched.
			default:
				break;
			}
		} else {
			switch (selectedTab) {
			case R.id.stbc_tab1:
				tab1.setBackgroundResource(R.drawable.stbc_fav_on_ch);
				tab2.setBackgroundResource(R.drawable.stbc_gesture_off_ch);
				tab3.setBackgroundResource(R.drawable.stbc_keyboard_off_ch);
				break;

			case R.id.stbc_tab2:
				tab1.setBackgroundResource(R.drawable.stbc_fav_off_ch);
				tab2.setBackgroundResource(R.drawable.stbc_gesture_on_ch);
				tab3.setBackgroundResource(R.drawable.stbc_keyboard_off_ch);
				break;
			case R.id.stbc_tab3:
				tab1.setBackgroundResource(R.drawable.stbc_fav_off_ch);
				tab2.setBackgroundResource(R.drawable.stbc_gesture_off_ch);
				tab3.setBackgroundResource(R.drawable.stbc_keyboard_on_ch);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w(TAG, "onResume");
		
		// Forwards resume to the current child activity.
		mLocalActivityManager.dispatchResume();
		
		UIFunc.makeHeaderVisible(this, false);
		
		if (!UserSettings.isStbInfoExist()) {
            // Without STB info, a SUICIDE response goes to this page's own handler, which closes
            // the page. The shake detector is not restarted in that case.
            new Response(uiHandler, JobType.SUICIDE).sendToTarget();
        } else {
            // Hide the Header and AdBanner
            UIFunc.makeHeaderVisible(this, false);
            // The ad banner is hidden as well while this page is in front.
            UIFunc.makeAdBannerVisible(this, false);
            
            // The window is reset before the detector starts so a shake during the transition is
            // ignored.
            shakeDetectedListener.resetListener();
            shakeDetector.startDetector();
        }
		
		// Same handling as the landing page's check, but in STB mode.
		APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
			
			@Override
			public void run(boolean error, boolean isU3) {
				if (error) {
					APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
				} else if (isU3) {
					DialogUtils.createNPXRedirectDialog(getParentContext(), "", getString(R.string.alert_u3check_message),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppLanding.getInstance().getTabHost().setCurrentTab(AppLanding.getInstance().tabPreviousSelectedID);

									AppUtil.installOrOpenNPX(getParentContext());
								}
						  	}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppLanding.getInstance().getTabHost().setCurrentTab(AppLanding.getInstance().tabPreviousSelectedID);
								}
						  	}).show();
				}
			}
		});
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Manager state is nested only when it returned some.
		Bundle lmasSaveState = mLocalActivityManager.saveInstanceState();
		if (lmasSaveState != null) {
			outState.putBundle(STATES_KEY, lmasSaveState);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.w(TAG, "onPause");
		// Forwards pause, telling the manager whether this activity is finishing.
		mLocalActivityManager.dispatchPause(isFinishing());
		// Show the Header
		UIFunc.makeHeaderVisible(this, true);
		// Detection stops while paused; onResume restarts it only if STB info exists.
		shakeDetector.stopDetector(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.w(TAG, "onStop");
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "onDestroy");
		mLocalActivityManager.dispatchDestroy(isFinishing());
		
		// Clearing the listener leaves the detector with no reference back to this page.
		shakeDetector.stopDetector(true);
        shakeDetector.setOnShakeDetectedListener(null);
        
        // If STB info is still missing here, for example after the SUICIDE-driven finish, the
        // whole process is ended.
        if (!UserSettings.isStbInfoExist()) {
            AppLog.d("Exit the app when user press back!!!");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
	}

	public Activity getCurrentActivity() {
		return mLocalActivityManager.getCurrentActivity();
	}
	
	public final LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}
	
	@SuppressLint("NewApi")
	public void setContentView(String IntentId, Class<?> cls) {
		Window w;
		// An IntentId already known to the manager is restarted, otherwise a new child is started;
		// either way only its Window is used.
		if (LocalActivityManagerUtils.isActivityExists(mLocalActivityManager, IntentId)) {
			w = LocalActivityManagerUtils.restartActivityForWindow(mLocalActivityManager, IntentId);
		} else {
			w = LocalActivityManagerUtils.startActivityForWindow(this, mLocalActivityManager, IntentId, cls, null);
		}
		// The container holds exactly one child view at a time.
		mContainer.removeAllViews();
		View wd = w.getDecorView();
		mContainer.addView(wd, w.getAttributes());
	}
	
	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
	
	/**
	 * UI Handler of current activity.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response response = new Response(msg);

			JobType jobType = response.getJobType();
			// Besides the common responses, only SUICIDE (posted by onResume) is handled here.
			if (handleCommonResponse(jobType, response) == true)
				return;
			// finish leads to onDestroy, which ends the process while STB info is missing.
			if (jobType == JobType.SUICIDE)
				finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stbc_tab1:
			// Tapping the tab that is already selected does nothing: no reload and no analytics.
			if (selectedTab == v.getId())
				break;
			
			setContentView("StbcFavourite", StbcFavourite.class);

			// selectedTab is updated after the content swap and before setTabResource, so the
			// backgrounds show the new selection.
			selectedTab = R.id.stbc_tab1;
			setTabResource();
			
			logGoogleAnalyst("favorite");
			break;
		case R.id.stbc_tab2:
			if (selectedTab == v.getId())
				break;
			
			setContentView("StbcGestureControl",
					StbcGestureControl.class);

			selectedTab = R.id.stbc_tab2;

			setTabResource();
			
			logGoogleAnalyst("gesture");
			break;
		case R.id.stbc_tab3:
			if (selectedTab == v.getId())
				break;

			setContentView("StbcKeypad",
					StbcKeypad.class);
			selectedTab = R.id.stbc_tab3;

			
			setTabResource();
			
			logGoogleAnalyst("keypad");
			break;
		}
	}
	
	void logGoogleAnalyst(String type) {
		// For example "keypad" gives "epgApp/remote/keypad".
		String name = "epgApp/remote" + '/' + type;
		Log.d("Google analyst", "screen name:" + name);
		GAReporter.getIntance().sendGAScreenReport(name);
	}
	
	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
		// A language change swaps the tab backgrounds; a font-size change has no effect on this
		// page.
		if (uiChangedSettings.isLangChanged()) {
			setTabResource();
		}
		
		if (uiChangedSettings.isFontSizeChanged()) {
		}
		
	}
}
