/*
 * Turns touch gestures on a background view into set-top-box key presses and toasts the name of
 * each key sent. A GestureDetector reports each gesture to a listener that looks it up in a table
 * and passes the key code to sendKeyCode, which posts an STB_COMPANION job whose reply arrives on
 * uiHandler and is handled by processStbcResponse. A Counter shared by those two methods steps
 * forward per send and back per reply, and its results decide when a busy dialog is shown and
 * dismissed. Other controls switch to the keypad tab or open a help popup, and onResume and
 * onPause hide and restore the header and ad banner.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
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
import com.obmemex.nowtvapp.gui.components.GestureDetector;
import com.obmemex.nowtvapp.gui.components.ShakeDetector;

public class StbcGestureControl extends BaseNormalActivity
{
	private String TAG = StbcGestureControl.class.getSimpleName();

	private GestureDetector gestureDetector;
	private ShakeDetector shakeDetector;
	/**
	 * Stepped forward by sendKeyCode and back by processStbcResponse; it is created in onCreate
	 * before initPageControls attaches the gesture listener, so no gesture can reach it while
	 * null.
	 */
	private Counter nonAckKeyCodeCounter;

	private GestureDetector.OnGestureDetectedListener gestureDetectedListener = new GestureDetector.OnGestureDetectedListener() {

		// gesture ordinal, STB key code, toast text
		// @formatter:off
		private final int[][] gestureKeymapTable = {
			{GestureDetector.GestureType.OnePtTap.ordinal(),			513,	R.string.stbc_key_ok},
			{GestureDetector.GestureType.OnePtDoubleTap.ordinal(),		514,	R.string.stbc_key_back_home},
			{GestureDetector.GestureType.OnePtSwipeUp.ordinal(),		516, 	R.string.stbc_key_up},
			{GestureDetector.GestureType.OnePtSwipeDown.ordinal(),		517,	R.string.stbc_key_down},
			{GestureDetector.GestureType.OnePtSwipeLeft.ordinal(),		518,	R.string.stbc_key_left},
			{GestureDetector.GestureType.OnePtSwipeRight.ordinal(),		519,	R.string.stbc_key_right},
			{GestureDetector.GestureType.TwoPtTap.ordinal(),			546,	R.string.stbc_key_mute},
			{GestureDetector.GestureType.TwoPtSwipeUp.ordinal(),		548,	R.string.stbc_key_subtitle},
			{GestureDetector.GestureType.TwoPtSwipeDown.ordinal(),		547,	R.string.stbc_key_audio},
		};
		// @formatter:on

		@Override
		public void onGestureDetected(GestureDetector.GestureType gestureType)
		{
			// Linear scan by ordinal: OnePtSwipeUp matches the third row, so 516 is sent and
			// stbc_key_up is toasted; a gesture with no row sends nothing and shows no toast.
			for (int i = 0; i < gestureKeymapTable.length; ++i)
			{
				if (gestureType.ordinal() == gestureKeymapTable[i][0])
				{
					sendKeyCode(gestureKeymapTable[i][1]);
					// The toast is shown right after the job is posted, before any reply, so it
					// confirms the gesture rather than delivery.
					Toast.makeText(StbcGestureControl.this, gestureKeymapTable[i][2], Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	private ShakeDetectedListener shakeDetectedListener = new ShakeDetectedListener();

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.stbcgesturecontrol);

		this.nonAckKeyCodeCounter = new Counter(0, 5, false);

		this.setDismissPopupIfBg(true);

		initPageControls();
	}

	private void initPageControls()
	{
		//
		// Gesture Detector Init
		//
		gestureDetector = new GestureDetector(this, true);
		gestureDetector.setOnGestureDetectedListener(gestureDetectedListener);
		findViewById(R.id.gestureBackground).setOnTouchListener(gestureDetector);

		findViewById(R.id.keypadLauncher).setOnClickListener(keyPadLauncherClickListener);
		findViewById(R.id.stbc_help_btn).setOnClickListener(gestureHintClickListener);

		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
	}

	private View.OnClickListener keyPadLauncherClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// The keypad is StbcTab's third page (it sizes itself from StbcTab's container).
			getParent().findViewById(R.id.stbc_tab3).performClick();
		}
	};

	private View.OnClickListener gestureHintClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			// The help text is HTML held in a string resource, so it is parsed into a Spanned to
			// keep its markup in the dialog; the shared popup from getPopupDialog is reconfigured
			// on each click.
			Spanned spanned = Html.fromHtml(getString(R.string.gesture_hint_msg));
			AlertDialog dialog = getPopupDialog();
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.button_gesture_hint);
			dialog.setMessage(spanned);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_prompt_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	private void sendKeyCode(int keyCode)
	{
		// The busy dialog is requested only when stepNext returns true; the job is posted either
		// way.
		if (this.nonAckKeyCodeCounter.stepNext())
			showProgressDialogIfNotExists(R.string.stbc_busy_sending);

		// The reply comes back to uiHandler as an STB_COMPANION response and is routed to
		// processStbcResponse; the key code travels as a decimal string, so 516 becomes "516".
		Job newBizJob = new Job(JobType.STB_COMPANION, uiHandler);
		newBizJob.set(JRParam.STBC_ACTION, StbcConstants.STBCAction.SendInput);
		newBizJob.set(JRParam.STBC_KEYCODE, Integer.toString(keyCode));
		newBizJob.sendToTarget();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A SUICIDE response is posted to this page's own handler, so finish() runs on a later
		// message rather than inside onResume.
		if (!UserSettings.isStbInfoExist())
		{
			Response suicide = new Response(uiHandler, JobType.SUICIDE);
			suicide.sendToTarget();
		}
		else
		{
			// Kept hidden while this page is in front; onPause makes them visible again.
			UIFunc.makeHeaderVisible(this, false);
			UIFunc.makeAdBannerVisible(this, false);
		}

		Log.w(TAG, "onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UIFunc.makeHeaderVisible(this, true);
		UIFunc.makeAdBannerVisible(this, true);

		Log.w(TAG, "onPause");
	}

	@Override
	protected void onDestroy()
	{
		this.gestureDetector.close();

		Log.w(TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	protected void changeUI(UIChangedSettings settings)
	{
		if (settings.isLangChanged())
		{
			((Button) findViewById(R.id.gestureHint)).setText(R.string.button_gesture_hint);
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

	private void processStbcResponse(Response resp)
	{
		// The counter steps back before the null check, so a reply without an StbcResponse still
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

		// An invalid device dismisses the busy dialog regardless of what the counter returned and
		// closes every page except the root one.
		if (retCode == StbcConstants.STBCReturnCode.INVALID_DEVICE)
		{
			Toast.makeText(this, R.string.err_stbc_invaliddevice_msg, Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			UIFunc.killAllExceptRootPage(this);
		}
		else if (retCode != StbcConstants.STBCReturnCode.SUCCESS)
		{
			// SUCCESS shows nothing; any other code replaces an open popup with a result dialog
			// built from the action echoed in the response.
			dismissPopupDialog();
			UIFunc.showStbcResultDialog((StbcConstants.STBCAction) resp.get(JRParam.STBC_ACTION), retCode, getPopupDialog(), true);
		}
	}

	/**
	 * 
	 * <pre>
	 *     Shake Listener
	 * </pre>
	 */
	private class ShakeDetectedListener implements ShakeDetector.OnShakeDetectedListener
	{
		private long shakeDetectedTime;

		public ShakeDetectedListener()
		{
			// Starting the interval at construction means a shake in the first 500 ms after the
			// listener is created is also ignored.
			this.resetListener();
		}

		@Override
		public void onShakeDetected()
		{
			//
			// Anti Bouncing
			//
			if (bouncingOccurred())
				return;

			UIFunc.startActivityFromParent(StbcGestureControl.this, StbcKeypad.class, null);
			shakeDetector.stopDetector(false);
		}

		/**
		 * A shake within 500 ms of the last accepted one, or of resetListener, is ignored and does
		 * not move the timestamp. With the last accepted shake at 1000 ms, one at 1400 ms is
		 * dropped and one at 1600 ms is accepted and becomes the new reference.
		 */
		private boolean bouncingOccurred()
		{
			long now = System.currentTimeMillis();
			if ((now - shakeDetectedTime) < 500)
				return true;

			shakeDetectedTime = now;
			return false;
		}

		/**
		 * restarts the bouncing interval from the current time
		 */
		public void resetListener()
		{
			shakeDetectedTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onBackPressed()
	{
		Log.w(TAG, "KEYCODE_BACK");
		super.onBackPressed();
	}

	@Override
	public boolean isFinishAppWhenBack()
	{
		return true;
	}
}
