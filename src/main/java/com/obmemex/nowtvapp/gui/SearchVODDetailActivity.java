/*
 * Shows the details of one VOD item passed in through the intent extra and offers a watch-now
 * button that switches the set-top box to that product. onCreate binds the views, sizes the two
 * images and fills them through setText, which changeUI runs again after a language change. The
 * watch button posts a RELOAD_UI job flagged STBC_SWITCH_VOD, and uiHandler's RELOAD_UI branch
 * turns that flag into the set-top box switch. STB_COMPANION replies are checked by
 * processStbcResponse, which shows an error dialog on failure. onResume and onPause show or hide
 * the button and its separator, and the button appears only after the U3 check answers.
 */
package com.obmemex.nowtvapp.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class SearchVODDetailActivity extends BaseNormalActivity {
	/**
	 * Unlike TAG, the Log calls in this class use an empty tag or "VOD".
	 */
	private static final String TAG = "com.obmemex.nowtvapp.gui.SearchVODDetailActivity";

	/**
	 * Holds the VOD read from the intent in onCreate. It stays null when the extra is missing, and
	 * setText then fills only the labels.
	 */
	private VOD obj;

	private TextView tvProductName;
	private TextView tvProductDuration;
	private TextView tvLanguage;
	private TextView tvContent;
	private ImageView ivPoster;
	private ImageView ivCategoryImage;

	private RemoteSingleImageLoader loader;

	private TextView searchTitle;
	private TextView tvProductNameLabel;
	private TextView tvProductDurationLabel;
	private TextView tvLanguageLabel;

	private Button watchBtn;

	private ImageView separateline01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("", "testing SearchVODDetailActivity onCreate");

		setContentView(R.layout.search_vod_detail);

		// The image cache is keyed by this screen's name, and the single loader built from it
		// serves both the poster and the category image.
		ImageCacheParams cacheParams = new ImageCacheParams(this, "search_vod_detail");
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(this, cacheHelper);
		ivPoster = (ImageView) findViewById(R.id.vod_detail_poster);
		ivCategoryImage = (ImageView) findViewById(R.id.vod_category_poster);
		tvProductName = (TextView) findViewById(R.id.vod_detail_productname);
		tvProductDuration = (TextView) findViewById(R.id.vod_detail_productduration);
		tvLanguage = (TextView) findViewById(R.id.vod_detail_language);
		tvContent = (TextView) findViewById(R.id.vod_detail_content);
		searchTitle = (TextView) findViewById(R.id.search_vod_title);

		tvProductNameLabel = (TextView) findViewById(R.id.vod_detail_productname_label);
		tvProductDurationLabel = (TextView) findViewById(R.id.vod_detail_productduration_label);
		tvLanguageLabel = (TextView) findViewById(R.id.vod_detail_language_label);

		watchBtn = (Button) findViewById(R.id.watchChannel);
		watchBtn.setOnClickListener(watchNowButtonClickListener);

		separateline01 = (ImageView) findViewById(R.id.separateline01);

		Intent detailIntent = getIntent();
		// The poster and category sizes are set only when an item was passed, so without one the
		// layout's own sizes stay in place.
		if (detailIntent.hasExtra("vod_intent_extra")) {
			obj = (VOD) detailIntent.getExtras().getParcelable("vod_intent_extra");

			// The poster is 142 wide, and its height comes from AspectRatioHelper using the
			// 213:320 pair, so the image keeps that shape.
			int vodPosterHeight = AspectRatioHelper.getAspectRatioHeight(213, 320, 142);
			ViewGroup.LayoutParams params = ivPoster.getLayoutParams();
			params.height = vodPosterHeight;
			params.width = 142;
			ivPoster.setLayoutParams(params);

			ViewGroup.LayoutParams paramsCategoryImage = ivCategoryImage.getLayoutParams();
			paramsCategoryImage.height = 63;
			paramsCategoryImage.width = 100;
			ivCategoryImage.setLayoutParams(paramsCategoryImage);

			setText(obj);
		}
	}

	/**
	 * Any outcome other than SUCCESS, including a reply that carries no StbcResponse (treated as
	 * UNKNOWN_ERR), shows the result dialog for the action stored in the same Response.
	 */
	private void processStbcResponse(Response g_curR) {
		Log.e("VOD", getClass().getSimpleName() + " processStbcResponse");
		StbcResponse stbcResponse = (StbcResponse) g_curR.get(JRParam.STBC_RESPONSE);

		StbcConstants.STBCReturnCode rcode;
		if (stbcResponse != null) {
			rcode = stbcResponse.getRetCode();
		} else {
			rcode = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
		}

		if (rcode != StbcConstants.STBCReturnCode.SUCCESS) {
			UIFunc.showStbcResultDialog((StbcConstants.STBCAction) g_curR.get(JRParam.STBC_ACTION), rcode, getPopupDialog(), true);
		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Shared job types are handled first by handleCommonResponse, and when it consumes the
			// message this screen does nothing more.
			Response g_msgR = new Response(msg);
			JobType g_curJT = g_msgR.getJobType();

			if (handleCommonResponse(g_curJT, g_msgR)) {
				return;
			} else if (g_curJT == JobType.RELOAD_UI) {

				// The STBC_SWITCH_VOD flag is the one switchVodProduct sets, and it switches the
				// box to the current item's product id. The channel branch instead shows a
				// progress dialog and tunes to the fixed channel "311".
				if (g_msgR.get(JRParam.STBC_SWITCH_VOD) != null) {
					Log.e("VOD", getClass().getSimpleName() + " uiHandler RELOAD_UI");
					UIFunc.swtichSetTopBoxToVodProduct(obj.getProductId(), uiHandler);
				} else if (g_msgR.get(JRParam.STBC_SWITCH_CHANNEL) != null) {
					showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + "311");

					UIFunc.swtichSetTopBoxToChannel("311", uiHandler);
				}
			} else if (g_curJT == JobType.STB_COMPANION) {
				// The progress dialog is dismissed only after the reply has been checked, whatever
				// the return code.
				Log.e("VOD", getClass().getSimpleName() + " uiHandler STB_COMPANION");
				processStbcResponse(g_msgR);
				dismissProgressDialog();
			}
		}
	};

	@Override
	protected void changeUI(UIChangedSettings uics) {
		if (uics.isLangChanged()) {
			// Labels and item text are re-read here so that they follow the new language.
			setText(obj);
		}
	}

	private void setText(VOD sr) {
		// The labels are set again on every call, even without an item, because changeUI relies on
		// this to translate them.
		tvProductNameLabel.setText(R.string.vod_productname);
		tvProductDurationLabel.setText(R.string.vod_duration);
		tvLanguageLabel.setText(R.string.vod_language);

		if (sr != null) {
			String productDuration = sr.getProductDuration();
			// A null or zero duration leaves the field blank. Any other value is cut to whole
			// minutes, so "95.7" shows as "95" followed by the minute string.
			if (productDuration != null) {
				if (Float.parseFloat(productDuration) == 0) {
					tvProductDuration.setText("");
				} else {
					tvProductDuration.setText((int) Float.parseFloat(productDuration) + " " + getString(R.string.minute));
				}
			} else {
				tvProductDuration.setText("");
			}
			if (UserSettings.isEng()) {
				tvProductName.setText(sr.getProductNameEn());
				tvLanguage.setText(sr.getProductLanguageEn());
				loader.setRemoteImage(ivPoster, sr.getProductImage());
				loader.setRemoteImage(ivCategoryImage, sr.getCategoryImage());

				// A missing or blank synopsis hides the text with INVISIBLE, not GONE, so its
				// space in the layout stays.
				if (sr.getProductSynopsisEn() == null || sr.getProductSynopsisEn().trim().equals("")) {
					tvContent.setVisibility(View.INVISIBLE);
				} else {
					tvContent.setVisibility(View.VISIBLE);
					tvContent.setText(sr.getProductSynopsisEn());
				}
				searchTitle.setText(sr.getDisplayNameEn());
			} else {
				tvProductName.setText(sr.getProductNameZh());
				tvLanguage.setText(sr.getProductLanguageZh());
				loader.setRemoteImage(ivPoster, sr.getProductImage());
				loader.setRemoteImage(ivCategoryImage, sr.getCategoryImage());
				if (sr.getProductSynopsisZh() == null || sr.getProductSynopsisZh().trim().equals("")) {
					tvContent.setVisibility(View.INVISIBLE);
				} else {
					tvContent.setVisibility(View.VISIBLE);
					tvContent.setText(sr.getProductSynopsisZh());
				}
				searchTitle.setText(sr.getDisplayNameZh());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header is hidden while this screen is in front, and onPause shows it again.
		UIFunc.makeHeaderVisible(this, false);
		Log.d("", "==================== setup 5 - 2");
		if (UserSettings.isEng()) {
			watchBtn.setBackgroundResource(R.drawable.watchnow_e);
		} else {
			watchBtn.setBackgroundResource(R.drawable.watchnow_c);
		}
		
		// Whether the button shows depends on the reply. It appears only when the check succeeds,
		// the user is not a U3 user and set-top box info is stored. On error the prompt is shown
		// and the button keeps its current visibility.
		APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {

			@Override
			public void run(boolean hasError, boolean param) {
				if(hasError) {
					APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
				} else if (!param && UserSettings.isStbInfoExist()) {
					AppLog.d("UserSettings.isStbInfoExist()");
					watchBtn.setVisibility(View.VISIBLE);
					separateline01.setVisibility(View.VISIBLE);
				} else {
					watchBtn.setVisibility(View.INVISIBLE);
					separateline01.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		UIFunc.makeHeaderVisible(this, true);
		// Hiding the button here means that each resume starts with it hidden until the U3 check
		// answers again.
		watchBtn.setVisibility(View.INVISIBLE);
		separateline01.setVisibility(View.INVISIBLE);
		super.onPause();
	}

	private View.OnClickListener watchNowButtonClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			Log.e("VOD", getClass().getSimpleName() + " watchNowButton onClick");
			switchVodProduct();
		}
	};

	private void switchVodProduct() {
		Log.e("VOD", getClass().getSimpleName() + " switchVodProduct");
		Job job = new Job(JobType.RELOAD_UI);
		// The job carries this page's full class name together with the STBC_SWITCH_VOD flag.
		job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(this.getClass())).set(JRParam.STBC_SWITCH_VOD, true);
		job.sendToTarget();
	}
}
