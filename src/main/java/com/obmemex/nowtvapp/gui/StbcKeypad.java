/*
 * Shows an on-screen remote whose buttons each send one set-top-box key code, flashing the pressed
 * button's highlight image briefly. Button ids, backgrounds, highlight images, key codes and a
 * size class live in one table; initPageControls copies images and key code into each button's
 * view tags and sizes the buttons from the parent container, and changeKeyBg swaps the tagged
 * images for the current language. The click listener reads those tags, flashes the highlight and
 * calls sendKeyCode, which posts an STB_COMPANION job whose reply comes back through uiHandler to
 * processStbcResponse. A Counter stepped by both methods decides when a busy dialog is shown and
 * dismissed.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.selnelix.util.AppLog;
import com.selnelix.util.Counter;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.LinkedList;

public class StbcKeypad extends BaseNormalActivity
{
	private String TAG = StbcKeypad.class.getSimpleName();
	/**
	 * Stepped forward per key sent and back per STB_COMPANION reply; created in onCreate, before
	 * initPageControls attaches any button listener.
	 */
	private Counter nonAckKeyCodeCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stbckeypad);

		this.nonAckKeyCodeCounter = new Counter(0, 5, false);
	}

	/**
	 * Runs from onAttachedToWindow rather than onCreate, and reads the height of stbc_container
	 * through getParent(), so this activity must be hosted by a parent that has that view.
	 */
	private void initPageControls()
	{
		View propLayout = findViewById(R.id.keypadLayout);

		// buttons are scaled to the container height minus 68dp
		int md_height = getParent().findViewById(R.id.stbc_container).getHeight() - (int)(getResources().getDisplayMetrics().density*68);

		for (int i = 0; i < button2KeycodeTbl.length; ++i)
		{
			// Each button carries its English background, English highlight and key code as tags,
			// which the click listener and the restore runnable read back later.
			Button button = (Button) propLayout.findViewById(button2KeycodeTbl[i][0]);
			button.setTag(R.integer.TagId_StbcKeypadBg, Integer.valueOf(button2KeycodeTbl[i][1]));
			button.setTag(R.integer.TagId_StbcKeypadHighlightBg, Integer.valueOf(button2KeycodeTbl[i][3]));
			button.setTag(R.integer.TagId_StbcKeyCode, Integer.valueOf(button2KeycodeTbl[i][4]));

			button.setOnClickListener(keypadButtonClickListener);
			
			ViewGroup.LayoutParams param = button.getLayoutParams();
			// Column 5 is a size class. Class 3 with md_height 640 gives 94 high by 184 wide; with
			// md_height 600 it gives 600*94/640 = 88 and 88*184/94 = 172 after integer division.
			// Class 4 keeps a 76:138 ratio and class 5 94:110; any other value leaves the layout's
			// size.
			switch (button2KeycodeTbl[i][5]) {
			case 3:
				param.height = (md_height * 94 / 640);
				param.width = param.height * 184 / 94;
				break;
			case 4:
				param.height = (md_height * 76 / 640);
				param.width = param.height * 138 / 76;
				break;
			case 5:
				param.height = (md_height * 94 / 640);
				param.width = param.height * 110 / 94;
				break;
			}
			button.setLayoutParams(param);
		}

		findViewById(R.id.button_cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		// Runs after the tags above are set, so language-specific images override the English
		// defaults.
		changeKeyBg();

		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
	}

	private void changeKeyBg()
	{
		// Picks column 1 (English backgrounds) or column 2 (Chinese ones) of the table for every
		// row.
		final int langIndex = UserSettings.isEng() ? 1 : 2;

		View propLayout = findViewById(R.id.keypadLayout);
		for (int i = 0; i < button2KeycodeTbl.length; ++i)
		{
			final int resId = button2KeycodeTbl[i][langIndex];
			// In Chinese mode rows with 0 in column 2 (digits, power and the four colour keys) are
			// skipped, so they keep the English background and highlight tags set in
			// initPageControls. A row with a nonzero column 2 also needs a nonzero column 7, since
			// that value becomes its highlight tag.
			if (resId != 0)
			{
				Button button = (Button) propLayout.findViewById(button2KeycodeTbl[i][0]);
				button.setTag(R.integer.TagId_StbcKeypadBg, Integer.valueOf(resId));
				if(UserSettings.isEng())
				{
					button.setTag(R.integer.TagId_StbcKeypadHighlightBg, Integer.valueOf(button2KeycodeTbl[i][3]));
				}
				else
				{
					button.setTag(R.integer.TagId_StbcKeypadHighlightBg, Integer.valueOf(button2KeycodeTbl[i][7]));
				}
				// Shows the new image at once; the tag set above keeps the post-click restore on
				// the same image.
				button.setBackgroundResource(resId);
			}
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		initPageControls();
	}

	// @formatter:off
	private final int[][] button2KeycodeTbl = new int[][]{
		// ID					English Bg									Chinese Bg									English Highlight Bg						KeyCode	Size	?	Chinese Highlight Bg
		{R.id.button_0, 		R.drawable.b0_off, 							0,											R.drawable.b0_on,							528, 	5, 1, R.drawable.b0_on},
		{R.id.button_1, 		R.drawable.b1_off, 							0,											R.drawable.b1_on,							529, 	5, 1, R.drawable.b1_on},
		{R.id.button_2, 		R.drawable.b2_off, 							0,											R.drawable.b2_on,							530, 	5, 1, R.drawable.b2_on},
		{R.id.button_3, 		R.drawable.b3_off, 							0,											R.drawable.b3_on,							531, 	5, 1, R.drawable.b3_on},
		{R.id.button_4, 		R.drawable.b4_off, 							0,											R.drawable.b4_on,							532, 	5, 1, R.drawable.b4_on},
		{R.id.button_5, 		R.drawable.b5_off, 							0,											R.drawable.b5_on,							533, 	5, 1, R.drawable.b5_on},
		{R.id.button_6, 		R.drawable.b6_off, 							0,											R.drawable.b6_on,							534, 	5, 1, R.drawable.b6_on},
		{R.id.button_7, 		R.drawable.b7_off, 							0,											R.drawable.b7_on,							535, 	5, 1, R.drawable.b7_on},
		{R.id.button_8, 		R.drawable.b8_off, 							0,											R.drawable.b8_on,							536, 	5, 1, R.drawable.b8_on},
		{R.id.button_9, 		R.drawable.b9_off, 							0,											R.drawable.b9_on,							537, 	5, 1, R.drawable.b9_on},
		{R.id.button_exit, 		R.drawable.stbc_key_exit_en_off, 			R.drawable.stbc_key_exit_zh_off,			R.drawable.stbc_key_exit_en_on, 			515, 	3, 0, R.drawable.stbc_key_exit_zh_on},
		{R.id.button_power,		R.drawable.stbc_key_power_off, 				0,											R.drawable.stbc_key_power_on, 				512, 	3, 0, R.drawable.stbc_key_power_on},
		{R.id.button_clear, 	R.drawable.stbc_key_clear_en_off, 			R.drawable.stbc_key_clear_zh_off,			R.drawable.stbc_key_clear_en_on,			539, 	3, 0, R.drawable.stbc_key_clear_zh_on},	
		{R.id.button_audio, 	R.drawable.stbc_key_audio_en_off, 			R.drawable.stbc_key_audio_zh_off,			R.drawable.stbc_key_audio_en_on, 			547, 	3, 0, R.drawable.stbc_key_audio_zh_on},
		{R.id.button_up, 		R.drawable.stbc_key_up_en_off, 				R.drawable.stbc_key_up_zh_off,				R.drawable.stbc_key_up_en_on, 				516, 	3, 0, R.drawable.stbc_key_up_zh_on},
		{R.id.button_subtitle, 	R.drawable.stbc_key_subtitle_en_off, 		R.drawable.stbc_key_subtitle_zh_off,		R.drawable.stbc_key_subtitle_en_on, 		548, 	3, 0, R.drawable.stbc_key_subtitle_zh_on},	
		{R.id.button_left, 		R.drawable.stbc_key_left_en_off, 			R.drawable.stbc_key_left_zh_off, 			R.drawable.stbc_key_left_en_on, 			518, 	3, 0, R.drawable.stbc_key_left_zh_on},
		{R.id.button_enter, 	R.drawable.stbc_key_enter_en_off, 			R.drawable.stbc_key_enter_en_off, 			R.drawable.stbc_key_enter_en_on, 			513, 	3, 0, R.drawable.stbc_key_enter_en_on},
		{R.id.button_right, 	R.drawable.stbc_key_right_en_off, 			R.drawable.stbc_key_right_zh_off,			R.drawable.stbc_key_right_en_on, 			519, 	3, 0, R.drawable.stbc_key_right_zh_on},
		{R.id.button_mute, 		R.drawable.stbc_key_mute_en_off, 			R.drawable.stbc_key_mute_zh_off,			R.drawable.stbc_key_mute_en_on, 			546, 	3, 0, R.drawable.stbc_key_mute_zh_on},
		{R.id.button_down, 		R.drawable.stbc_key_down_en_off, 			R.drawable.stbc_key_down_zh_off,			R.drawable.stbc_key_down_en_on, 			517, 	3, 0, R.drawable.stbc_key_down_zh_on},
		{R.id.button_homeback, 	R.drawable.stbc_key_homeback_en_off, 		R.drawable.stbc_key_homeback_zh_off,		R.drawable.stbc_key_homeback_en_on, 		514, 	3, 0, R.drawable.stbc_key_homeback_zh_on},	
		{R.id.button_red, 		R.drawable.stbc_playpause_off, 				0,											R.drawable.stbc_playpause_on, 				520, 	4, 0, 0},
		{R.id.button_green,		R.drawable.stbc_stop_off, 					0,											R.drawable.stbc_stop_on, 					521, 	4, 0, 0},
		{R.id.button_blue, 		R.drawable.stbc_ffw_off, 					0,											R.drawable.stbc_ffw_on, 					522, 	4, 0, 0},
		{R.id.button_yellow, 	R.drawable.stbc_rew_off, 					0,											R.drawable.stbc_rew_on, 					523, 	4, 0, 0},
	};
	// @formatter:on

	private View.OnClickListener keypadButtonClickListener = new View.OnClickListener() {
		// How long a pressed button shows its highlight before the restore runnable puts the
		// normal background back.
		private final long BUTTON_HIGHLIGHT_MS = 150L;

		// One shared runnable with a FIFO queue: each click enqueues its view and posts the
		// runnable once, and each run polls one view, so restores happen in click order and match
		// the number of clicks even when presses overlap.
		private class PostRestoreViewAction implements Runnable
		{
			private LinkedList<View> buttonList = new LinkedList<View>();;

			public PostRestoreViewAction addToQueue(View button)
			{
				buttonList.add(button);
				return this;
			}

			@Override
			public void run()
			{
				View view = buttonList.poll();
				// The normal background is read from the tag at run time, so a language change
				// during the highlight restores the new language's image.
				if (view != null)
					view.setBackgroundResource((Integer) view.getTag(R.integer.TagId_StbcKeypadBg));
			}
		}

		private PostRestoreViewAction restoreViewAction = new PostRestoreViewAction();

		/*
		 * @see
		 * android.view.View.OnClickListener#onClick(android.view
		 * .View)
		 */
		@Override
		public void onClick(View view)
		{
			// Uses whichever highlight changeKeyBg last tagged, for example the Chinese exit image
			// in Chinese mode.
			view.setBackgroundResource((Integer) view.getTag(R.integer.TagId_StbcKeypadHighlightBg));

			view.postDelayed(restoreViewAction.addToQueue(view), BUTTON_HIGHLIGHT_MS);

			// For example button_up yields 516, the same code the gesture page sends for a
			// one-finger swipe up.
			int keycode = (Integer) view.getTag(R.integer.TagId_StbcKeyCode);

			AppLog.d("keycode = " + keycode);

			sendKeyCode(keycode);
		}
	};

	private void sendKeyCode(int keyCode)
	{
		// The busy dialog is requested only when stepNext returns true; the job is posted either
		// way and its reply reaches uiHandler as an STB_COMPANION response.
		if (this.nonAckKeyCodeCounter.stepNext())
			this.showProgressDialogIfNotExists(R.string.stbc_busy_sending);

		Job newBizJob = new Job(JobType.STB_COMPANION, uiHandler);
		newBizJob.set(JRParam.STBC_ACTION, StbcConstants.STBCAction.SendInput);
		// The key code travels as a decimal string, so 516 becomes "516".
		newBizJob.set(JRParam.STBC_KEYCODE, Integer.toString(keyCode));
		newBizJob.sendToTarget();
	}

	private void processStbcResponse(Response resp)
	{
		// Stepping back comes before the null check, so a reply without an StbcResponse still
		// balances the step taken in sendKeyCode.
		if(this.nonAckKeyCodeCounter.stepBack())
			dismissProgressDialog();

		StbcResponse stbcResp = (StbcResponse) resp.get(JRParam.STBC_RESPONSE);
		if (stbcResp == null)
		{
			AppLog.d("Warning: No StbcResponse ...");
			return;
		}

		StbcConstants.STBCReturnCode retCode = stbcResp.getRetCode();

		// An invalid device dismisses the busy dialog whatever the counter returned and closes
		// every page except the root; SUCCESS shows nothing, and any other code replaces an open
		// popup with a result dialog for the echoed action.
		if (retCode == StbcConstants.STBCReturnCode.INVALID_DEVICE)
		{
			Toast.makeText(this, R.string.err_stbc_invaliddevice_msg, Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			UIFunc.killAllExceptRootPage(this);
		}
		else if (retCode != StbcConstants.STBCReturnCode.SUCCESS)
		{
			dismissPopupDialog();
			UIFunc.showStbcResultDialog((StbcConstants.STBCAction) resp.get(JRParam.STBC_ACTION), retCode, getPopupDialog(), true);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A SUICIDE response is posted to this page's own handler, so finish() runs on a later
		// message; otherwise header and ad banner stay hidden until onPause shows them again.
		if (!UserSettings.isStbInfoExist())
		{
			Response suicide = new Response(uiHandler, JobType.SUICIDE);
			suicide.sendToTarget();
		}
		else
		{
			UIFunc.makeHeaderVisible(this, false);
			UIFunc.makeAdBannerVisible(this, false);
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UIFunc.makeHeaderVisible(this, true);
		UIFunc.makeAdBannerVisible(this, true);
	}

	@Override
	protected void changeUI(UIChangedSettings settings)
	{
		if (settings.isLangChanged())
		{
			// Only the key images depend on language, so they are picked again from the table.
			changeKeyBg();
		}

		if (settings.isFontSizeChanged())
		{
			UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
		}
	}

	@Override
	protected Handler getUIHandler()
	{
		return uiHandler;
	}

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			Response resp = new Response(msg);
			JobType jobType = resp.getJobType();

			// Responses the base class consumes stop here; only STB_COMPANION and SUICIDE are
			// handled locally and any other type is ignored.
			if (handleCommonResponse(jobType, resp))
				return;

			if (jobType == JobType.STB_COMPANION)
			{
				processStbcResponse(resp);
			}
			else if (jobType == JobType.SUICIDE)
			{
				finish();
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		Log.w(TAG, "KEYCODE_BACK");
		super.onBackPressed();
	}
}
