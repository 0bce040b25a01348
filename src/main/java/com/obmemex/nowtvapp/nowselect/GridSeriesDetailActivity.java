/*
 * Shows one series' details in English or Chinese, picking the version from the language setting
 * and redrawing when that setting changes. onCreate binds the views, builds an image loader, reads
 * both series and both titles from the intent extras, then calls setText. setText fills the
 * labels, duration, cast, two images and synopsis, and adds one clickable row per episode to
 * contentLayout. Tapping a row finds that episode in both language versions by episode id, opens
 * GridEpisodeDetailActivity with both and sends an analytics screen report. uiHandler starts
 * set-top-box switches on RELOAD_UI and reports failed companion results in a dialog.
 */
package com.obmemex.nowtvapp.nowselect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmemex.gz.model.Product;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

public class GridSeriesDetailActivity extends BaseNormalActivity {

	private TextView title, tvProductName, tvProductDuration, tvProductNameLabel,
			tvLanguage, tvLanguageLabel, tvCasting, tvCastingLabel, tvContent,
			tvProductDurationLabel;

	private LinearLayout contentLayout;

	private ImageView ivPoster,ivImage2, separateline01;

	private LayoutInflater inflater;

	/**
	 * Header titles for each language, read once in onCreate; both are also forwarded to the
	 * episode screen whatever the current language.
	 */
	private String titleEn, titleZh;

	/**
	 * seriesEn and seriesZh come from the intent; getProduct searches their episode lists to pair
	 * up the two language versions of an episode.
	 */
	private Series seriesEn, seriesZh, series;

	/**
	 * A single loader backed by the "gridDetail" image cache, used for both image views.
	 */
	private RemoteSingleImageLoader loader;
	
	private Button searchBtn;

	/**
	 * The base class obtains this handler through getUIHandler; responses it handles itself are
	 * filtered out first.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			Response response = new Response(msg);
			JobType jobType = response.getJobType();

			// responses shared by all activities are handled by the base class
			if (handleCommonResponse(jobType, response)) {
				return;
			}
			// RELOAD_UI acts only if the response carries STBC_SWITCH_VOD or STBC_SWITCH_CHANNEL;
			// with neither it does nothing.
			if (jobType == JobType.RELOAD_UI) {
				if (response.get(JRParam.STBC_SWITCH_VOD) != null) {
					Log.e("VOD", getClass().getSimpleName()
							+ " uiHandler RELOAD_UI");
					 UIFunc.swtichSetTopBoxToVodProduct(series.getSeriesId(),
					 uiHandler);
				} else if (response.get(JRParam.STBC_SWITCH_CHANNEL) != null){
					// The progress text is the switching message followed by "311", the same
					// channel number passed to the switch call.
					showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + "311");
					UIFunc.swtichSetTopBoxToChannel("311", uiHandler);
				}
			} else if(jobType == JobType.STB_COMPANION) {
				Log.e("VOD", getClass().getSimpleName()
						+ " uiHandler STB_COMPANION");
				processStbcResponse(response);
				
				// Called after every companion response, success or not, so the progress dialog
				// opened for a switch closes either way.
				dismissProgressDialog(); // Switch vod progress
			}
		};
	};

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
	
	/**
	 * A response with no StbcResponse counts as UNKNOWN_ERR and so still produces a dialog; only
	 * SUCCESS shows nothing.
	 */
	private void processStbcResponse(Response response) {
		Log.e("VOD", getClass().getSimpleName()
				+ " processStbcResponse");
		
		StbcResponse stbcResponse = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
		StbcConstants.STBCReturnCode retCode = stbcResponse != null ? stbcResponse.getRetCode() : StbcConstants.STBCReturnCode.UNKNOWN_ERR;
		if(retCode != StbcConstants.STBCReturnCode.SUCCESS) {
			StbcConstants.STBCAction action = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
			UIFunc.showStbcResultDialog(action, retCode, getPopupDialog(), true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("", "testing GridSeriesDetailActivity onCreate");
		setContentView(R.layout.grid_detail);

		ImageCacheParams p = new ImageCacheParams(this, "gridDetail");
		TradImageCacheHelper c = new TradImageCacheHelper(p);
		loader = new RemoteSingleImageLoader(this, c);

		ivPoster = (ImageView) findViewById(R.id.grid_detail_poster);
		ivImage2 = (ImageView) findViewById(R.id.grid_detail_poster2);
		tvProductName = (TextView) findViewById(R.id.grid_detail_productname);
		tvProductDuration = (TextView) findViewById(R.id.grid_detail_productduration);
		tvLanguage = (TextView) findViewById(R.id.grid_detail_language);
		tvCasting = (TextView) findViewById(R.id.grid_detail_cast);
		tvContent = (TextView) findViewById(R.id.grid_detail_content);
		tvProductNameLabel = (TextView) findViewById(R.id.grid_detail_productname_label);
		tvProductDurationLabel = (TextView) findViewById(R.id.grid_detail_productduration_label);
		tvLanguageLabel = (TextView) findViewById(R.id.grid_detail_language_label);
		tvCastingLabel = (TextView) findViewById(R.id.grid_detail_cast_label);
		contentLayout = (LinearLayout) findViewById(R.id.grid_detail_content_layout);
		separateline01 = (ImageView) findViewById(R.id.separateline01);
		title = (TextView) findViewById(R.id.channel_text_left);
		
		searchBtn = (Button) findViewById(R.id.SearchButton);
		searchBtn.setOnClickListener(searchButtonClickListener);

		inflater = LayoutInflater.from(this);

		// The intent must carry extras; each title or series read below may still be absent, and a
		// null series makes setText skip the detail fields.
		Bundle bundle = getIntent().getExtras();
		titleEn = bundle.getString("series_title_en");
		titleZh = bundle.getString("series_title_zh");
		seriesEn = bundle.getParcelable("series_en");
		seriesZh = bundle.getParcelable("series_zh");

		// Runs last because it uses the views, inflater and loader assigned above.
		setText();

	}

	private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TabActivityBannerController.performClickBannerSearch(GridSeriesDetailActivity.this);
		}
	};
	
	/**
	 * Only a language change redraws; other changed settings leave the screen as it is.
	 */
	protected void changeUI(UIChangedSettings settings) {
		if (settings.isLangChanged()) {
			setText();
		}
	}

	/**
	 * Labels are set from string resources on every call so they follow the current language along
	 * with the data.
	 */
	private void setText() {
		Series s;
		String t;
		if (UserSettings.isEng()) {
			s = seriesEn;
			t = titleEn;
		} else {
			s = seriesZh;
			t = titleZh;
		}
		tvProductNameLabel.setText(R.string.vod_productname);
		tvProductDurationLabel.setText(R.string.vod_duration);
		tvLanguageLabel.setText(R.string.vod_language);
		tvCastingLabel.setText(R.string.vod_actor);

		title.setText(t);

		// With no series for the current language only the labels and title change; the detail
		// fields keep whatever they showed before.
		if (s != null) {

			String dutation = s.getDutation();

			// The duration string is parsed as a float and cut to whole minutes, e.g. "45.7" shows
			// as "45 " plus the minute string; "0" or a missing value leaves it blank.
			if (null != dutation) {
				if (Float.parseFloat(dutation) == 0) {
					tvProductDuration.setText("");
				} else {
					tvProductDuration
							.setText((int) Float.parseFloat(dutation) + " "
									+ getString(R.string.minute));
				}
			}else{
				tvProductDuration.setText("");
			}
			tvProductName.setText(s.getSeriesTitle());
			tvLanguage.setText(s.getLanguage());

			tvCasting.setText(s.getActor());

			loader.setRemoteImage(ivPoster, s.getImgPath());
			loader.setRemoteImage(ivImage2, s.getImg2Path());

			// A synopsis that is empty or only whitespace hides the view instead of showing an
			// empty block.
			if (s.getSynopsis() == null
					|| s.getSynopsis().trim().equals("")) {
				tvContent.setVisibility(View.GONE);
			} else {
				tvContent.setText(s.getSynopsis());
				tvContent.setVisibility(View.VISIBLE);
			}

			// Cleared first so a redraw after a language change replaces the episode rows instead
			// of appending a second set.
			contentLayout.removeAllViews();
			if (s.getEpisodeList() != null) {
				for (int i = 0; i < s.getEpisodeList().size(); i++) {

					View v = inflater.inflate(R.layout.grid_detail_listitem,
							null);
					TextView tvTtem = (TextView) v
							.findViewById(R.id.grid_detail_listitem_tv);
					final Product clickedEpisode = s.getEpisodeList().get(i);
					
					if (clickedEpisode.getSynopsis() != null) {
						synopsis= clickedEpisode.getSynopsis();
					}
					// The episode name is preferred; a null or empty name falls back to the
					// episode title.
					if (null != clickedEpisode.getEpisodeName() && !"".equals(clickedEpisode.getEpisodeName())) {

						tvTtem.setText(clickedEpisode.getEpisodeName());
					}else{
						tvTtem.setText(clickedEpisode.getEpisodeTitle());
					}
					// Both language versions are looked up while the row is built, so the click
					// only packs them into the Bundle; either one is null when its series has no
					// episode with this id.
					final Product productEn = getProduct(
							clickedEpisode.getEpisodeId(), true);
					final Product productZh = getProduct(
							clickedEpisode.getEpisodeId(), false);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("series_title_en", titleEn);
							b.putParcelable("product_en", productEn);
							b.putString("series_title_zh", titleZh);
							b.putParcelable("product_zh", productZh);
							UIFunc.startActivityFromParent(
									GridSeriesDetailActivity.this, GridEpisodeDetailActivity.class,
									b);
									
							// For episode id "123" the reported screen name is "epgApp/vod/(123)".
							String screenName = "epgApp/vod/(" + clickedEpisode.getEpisodeId() + ")";
							Log.d("Google analyst","screen name:"+screenName);
							GAReporter.getIntance().sendGAScreenReport(screenName);	
						}
					});
					contentLayout.addView(v);

				}
			}

		}
	}
	
	String synopsis = "";


	/**
	 * Linear search returning the first episode whose id equals episodeId, or null if none does;
	 * the series searched and its episode list must be non-null.
	 */
	private Product getProduct(String episodeId, boolean english) {
		if (english) {
			for (Product p : seriesEn.getEpisodeList())
				if (p.getEpisodeId().equals(episodeId))
					return p;
		} else {
			for (Product p : seriesZh.getEpisodeList())
				if (p.getEpisodeId().equals(episodeId))
					return p;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared header is hidden while this screen is in front and shown again in onPause
		// before the next screen appears.
		UIFunc.makeHeaderVisible(this, false);
	}
	
	@Override
	protected void onPause() {
		UIFunc.makeHeaderVisible(this, true);
		super.onPause();
	}

}
