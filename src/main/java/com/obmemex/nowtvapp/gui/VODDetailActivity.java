/*
 * Shows the details of one VOD product passed in the intent and lets the user send it to a set-top
 * box. onCreate reads the VOD, sizes the images and fills the views through setText, which
 * changeUI calls again on a language switch. The watch button posts a RELOAD_UI job flagged
 * STBC_SWITCH_VOD. When uiHandler receives that job it asks UIFunc to switch the box to the
 * product, and STB_COMPANION jobs carry the box's reply to processStbcResponse. onResume shows the
 * watch button only when the U3 check returns false without error and set-top box info is stored,
 * and onPause hides the button again.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.VOD;
import com.obmemex.gz.utils.AspectRatioHelper;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

public class VODDetailActivity extends BaseNormalActivity {

	private static final String TAG = VODDetailActivity.class.getName();
	private ImageView ivPoster;
	private ImageView ivCategoryImage;
	private TextView tvProductName;
	private TextView tvProductDuration;
	private TextView tvLanguage;
	private TextView tvActor;
	private TextView tvType;
	private TextView tvContent;
	private TextView tvProductNameLabel;
	private TextView tvProductDurationLabel;
	private TextView tvLanguageLabel;
	private TextView tvActorLabel;
	private TextView tvTypeLabel;
	private Button watchBtn;
	private ImageView separateline01;

	/**
	 * Loads poster and category images through an image cache named "vod_detail"; it is created in
	 * onCreate before setText first uses it.
	 */
	private RemoteSingleImageLoader loader;

	/**
	 * Set only from the "vod_intent_extra" parcelable; setText skips the detail fields while it is
	 * null.
	 */
	private VOD vOD;

	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Response resp = new Response(msg);
			JobType job = resp.getJobType();

			if (handleCommonResponse(job, resp)) {
				return;
			}

			if (job == JobType.RELOAD_UI) {
				if (resp.get(JRParam.STBC_SWITCH_VOD) != null) {
					Log.e("VOD", getClass().getSimpleName() + " uiHandler RELOAD_UI");

					UIFunc.swtichSetTopBoxToVodProduct(vOD.getProductId(), uiHandler);

				} else if (resp.get(JRParam.STBC_SWITCH_CHANNEL) != null) {

					// The channel id is a fixed string and is appended directly to the progress
					// text.
					String stbcChannelId = "311";
					showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + stbcChannelId);
					UIFunc.swtichSetTopBoxToChannel(stbcChannelId, uiHandler);
				}
			} else if (job == JobType.STB_COMPANION) {
				Log.e("VOD", getClass().getSimpleName() + " uiHandler STB_COMPANION");
				processStbcResponse(resp);
				// The progress dialog is dismissed after any STB_COMPANION reply, whether it
				// succeeded or not.
				dismissProgressDialog();

			}
		}
	};

	private View.OnClickListener watchNowButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("VOD", getClass().getSimpleName() + " watchNowButton onClick");
			switchVodProduct();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_detail);

		ImageCacheParams cacheParams = new ImageCacheParams(this, "vod_detail");
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(this, cacheHelper);

		ivPoster = (ImageView) findViewById(R.id.vod_detail_poster);
		ivCategoryImage = (ImageView) findViewById(R.id.vod_category_poster);
		tvProductName = (TextView) findViewById(R.id.vod_detail_productname);
		tvProductDuration = (TextView) findViewById(R.id.vod_detail_productduration);
		tvLanguage = (TextView) findViewById(R.id.vod_detail_language);
		tvActor = (TextView) findViewById(R.id.vod_detail_actor);
		tvType = (TextView) findViewById(R.id.vod_detail_type);
		tvContent = (TextView) findViewById(R.id.vod_detail_content);

		tvProductNameLabel = (TextView) findViewById(R.id.vod_detail_productname_label);
		tvProductDurationLabel = (TextView) findViewById(R.id.vod_detail_productduration_label);
		tvLanguageLabel = (TextView) findViewById(R.id.vod_detail_language_label);
		tvActorLabel = (TextView) findViewById(R.id.vod_detail_actor_label);
		tvTypeLabel = (TextView) findViewById(R.id.vod_detail_type_label);

		watchBtn = (Button) findViewById(R.id.watchChannel);
		watchBtn.setOnClickListener(watchNowButtonClickListener);

		separateline01 = (ImageView) findViewById(R.id.separateline01);

		// Both image sizes set here replace whatever the layout declares. The poster height is
		// computed from the fixed numbers passed to AspectRatioHelper, not from the device's real
		// screen width.
		if (getIntent().hasExtra("vod_intent_extra")) {
			Bundle b = getIntent().getExtras();
			vOD = (VOD) b.getParcelable("vod_intent_extra");
			int screenWidth = 320;
			int height = AspectRatioHelper.getAspectRatioHeight(213, screenWidth, 142);
			ViewGroup.LayoutParams params = ivPoster.getLayoutParams();
			params.height = height;
			params.width = 142;
			ivPoster.setLayoutParams(params);

			ViewGroup.LayoutParams params2 = ivCategoryImage.getLayoutParams();
			params2.height = 63;
			params2.width = 100;
			ivCategoryImage.setLayoutParams(params2);

			setText(vOD);

		}

		// Reading vOD here requires the intent to have carried the extra, since this line runs
		// outside the block above.
		String screenName = "epgApp/vod/(" + vOD.getProductId() + ")";
		Log.d("Google analyst", "screen name:" + screenName);
		GAReporter.getIntance().sendGAScreenReport(screenName);
	}

	private void processStbcResponse(Response resp) {
		Log.e("VOD", getClass().getSimpleName() + " processStbcResponse");

		StbcResponse vAction = (StbcResponse) resp.get(JRParam.STBC_RESPONSE);

		// A missing STBC_RESPONSE is treated as UNKNOWN_ERR, so it also produces the result
		// dialog.
		StbcConstants.STBCReturnCode retCode = vAction != null ? vAction.getRetCode() : StbcConstants.STBCReturnCode.UNKNOWN_ERR;

		// Only failures show a dialog; SUCCESS returns silently, and the caller then dismisses the
		// progress dialog.
		if (retCode != StbcConstants.STBCReturnCode.SUCCESS) {
			// show a pop-up dialog
			StbcConstants.STBCAction action  = (StbcConstants.STBCAction) resp.get(JRParam.STBC_ACTION);
			
			UIFunc.showStbcResultDialog( action, retCode, getPopupDialog() , true );
			
		}

	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	protected void changeUI(UIChangedSettings settings) {
		// Only a language change matters here; setText reapplies the labels and picks the English
		// or Chinese fields again.
		if (settings.isLangChanged()) {
			setText(vOD);
		}
	}

	/**
	 * Labels are set on every call, even for a null vod, so a language change updates them without
	 * product data.
	 */
	private void setText(VOD vod) {

		tvProductNameLabel.setText(R.string.vod_productname);
		tvProductDurationLabel.setText(R.string.vod_duration);
		tvLanguageLabel.setText(R.string.vod_language);
		tvActorLabel.setText(R.string.vod_actor);
		tvTypeLabel.setText(R.string.vod_classicfication);

		if (vod != null) {
			String strDuration = vod.getProductDuration();
			if (strDuration != null) {
				// The duration string is parsed as a float. "0" or "0.0" gives an empty field, and
				// "95.7" shows as 95 plus the minute string because the cast truncates. A
				// non-numeric string throws NumberFormatException.
				if (Float.parseFloat(strDuration) == 0) {
					tvProductDuration.setText("");
				} else {
					tvProductDuration.setText((int) Float.parseFloat(strDuration) + " " + getString(R.string.minute));
				}
			} else {
				tvProductDuration.setText("");
			}
			// Both language branches load the same poster, category image and class type; only the
			// name, language, actor and synopsis fields switch language.
			if (UserSettings.isEng()) {
				tvProductName.setText(vod.getProductNameEn());
				tvLanguage.setText(vod.getProductLanguageEn());
				tvActor.setText(vod.getProductActorEn());
				tvType.setText(vod.getClassType());
				loader.setRemoteImage(ivPoster, vod.getProductImage());
				loader.setRemoteImage(ivCategoryImage, vod.getCategoryImage());
				// A null or whitespace-only synopsis hides the content view instead of showing
				// empty text. Otherwise the view is made visible again, which matters after a
				// language switch.
				if ((vod.getProductSynopsisEn() == null) || (vod.getProductSynopsisEn().trim().equals(""))) {
					tvContent.setVisibility(View.INVISIBLE);
				} else {
					tvContent.setText(vod.getProductSynopsisEn());
					tvContent.setVisibility(View.VISIBLE);
				}
			} else {
				tvProductName.setText(vod.getProductNameZh());
				tvLanguage.setText(vod.getProductLanguageZh());
				tvActor.setText(vod.getProductActorZh());
				tvType.setText(vod.getClassType());
				loader.setRemoteImage(ivPoster, vod.getProductImage());
				loader.setRemoteImage(ivCategoryImage, vod.getCategoryImage());
				if ((vod.getProductSynopsisZh() == null) || (vod.getProductSynopsisZh().trim().equals(""))) {
					tvContent.setVisibility(View.INVISIBLE);
				} else {
					tvContent.setText(vod.getProductSynopsisZh());
					tvContent.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the shared header while this screen is in front; onPause turns it back on.
		UIFunc.makeHeaderVisible(this, false);
		
		Log.d("", "==================== setup 5 - 3");

		if (UserSettings.isEng()) {
			watchBtn.setBackgroundResource(R.drawable.watchnow_e);

		} else {
			watchBtn.setBackgroundResource(R.drawable.watchnow_c);
		}

		// The U3 check runs on every resume; on error the button visibility is left unchanged and
		// a general error prompt is shown.
		APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
			@Override
			public void run(boolean error, boolean b) {
				if (error) {
					APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
				} else {
					// The watch button and separator show only when the check returns false and
					// set-top box info exists; a U3 user or a missing box hides both.
					if (b || !UserSettings.isStbInfoExist()) {
						watchBtn.setVisibility(View.INVISIBLE);
						separateline01.setVisibility(View.INVISIBLE);
					} else {
						AppLog.d("UserSettings.isStbInfoExist()");
						watchBtn.setVisibility(View.VISIBLE);
						separateline01.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		UIFunc.makeHeaderVisible(this, true);
		// Hiding the button here means it stays hidden on the next resume until the U3 callback
		// decides again.
		watchBtn.setVisibility(View.INVISIBLE);
		separateline01.setVisibility(View.INVISIBLE);
		super.onPause();
	}

	private void switchVodProduct() {
		Log.e("VOD", getClass().getSimpleName() + " switchVodProduct");

		// request switching the set-top box to this VOD product
		Job job = new Job(JobType.RELOAD_UI);
		// UI_PAGENAME carries this class's full name alongside the STBC_SWITCH_VOD flag;
		// uiHandler's RELOAD_UI branch checks that flag to start the switch.
		job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(getClass())).set(JRParam.STBC_SWITCH_VOD, Boolean.valueOf(true));
		job.sendToTarget();
	}

}
