/*
 * Shows the detail page of one series in the current app language. onCreate reads the English and
 * Chinese series and titles from the launching intent. setText fills the labels, posters, synopsis
 * and one clickable row per episode from whichever copy UserSettings selects. A language change
 * reaches changeUI, which calls setText again, so the two stored copies serve both languages
 * without reloading. Tapping an episode opens MovieProductActivity with that episode in both
 * languages and sends an analytics screen report, while uiHandler, returned by getUIHandler,
 * reacts to set-top-box switch and companion responses.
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

public class MovieSeriesDetailActivity extends BaseNormalActivity {

	/**
	 * Both language copies are kept for the life of the activity; setText picks one each time it
	 * runs, and getProduct searches them by episode id.
	 */
	private Series seriesEn;
	private Series seriesZh;
	private RemoteSingleImageLoader loader;
	private ImageView ivPoster;
	private ImageView ivImage2;
	private TextView tvProductName;
	private TextView tvProductDuration;
	private TextView tvLanguage;
	private TextView tvContent;
	private TextView tvActor;
	private TextView tvProductNameLabel;
	private TextView tvProductDurationLabel;
	private TextView tvLanguageLabel;
	private TextView tvActorLabel;
	private LinearLayout contentLayout;

	private LayoutInflater inflater;
	private Button searchBtn;

	private String titleEn;
	private String titleZh;
	private static final String TAG = MovieSeriesDetailActivity.class.getName();

	private ImageView separateline01;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail);

		ImageCacheParams imageSeriesCacheParams = new ImageCacheParams(this, "gridDetail");
		loader = new RemoteSingleImageLoader(this, new TradImageCacheHelper(imageSeriesCacheParams));
		ivPoster = (ImageView) findViewById(R.id.grid_detail_poster);
		ivImage2 = (ImageView) findViewById(R.id.grid_detail_poster2);
		tvProductName = (TextView) findViewById(R.id.grid_detail_productname);
		tvProductDuration = (TextView) findViewById(R.id.grid_detail_productduration);
		tvLanguage = (TextView) findViewById(R.id.grid_detail_language);
		tvContent = (TextView) findViewById(R.id.grid_detail_content);
		tvActor = (TextView) findViewById(R.id.grid_detail_actor);
		tvProductNameLabel = (TextView) findViewById(R.id.grid_detail_productname_label);
		tvProductDurationLabel = (TextView) findViewById(R.id.grid_detail_productduration_label);
		tvLanguageLabel = (TextView) findViewById(R.id.grid_detail_language_label);
		contentLayout = (LinearLayout) findViewById(R.id.grid_detail_content_layout);
		tvActorLabel = (TextView) findViewById(R.id.grid_detail_actor_label);
		inflater = LayoutInflater.from(this);
		separateline01 = (ImageView) findViewById(R.id.separateline01);

		title = (TextView) findViewById(R.id.channel_text_left);

		searchBtn = (Button) findViewById(R.id.SearchButton);
		searchBtn.setOnClickListener(searchButtonClickListener);

		// The four keys read here match those MovieWithDetailTemplateActivity writes when a series
		// row is tapped.
		final Bundle bundle = getIntent().getExtras();

		titleEn = bundle.getString("series_title_en");
		titleZh = bundle.getString("series_title_zh");
		seriesEn = bundle.getParcelable("series_en");
		seriesZh = bundle.getParcelable("series_zh");

		// Must run after both series and titles are read, since setText chooses between them.
		setText();

	}
	
	
	/**
	 * Responses that handleCommonResponse accepts stop here; of the rest, only RELOAD_UI and
	 * STB_COMPANION are acted on and other job types are ignored.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			// Get the response
			Response response = new Response(msg);
			JobType jobType = response.getJobType();	

			if (handleCommonResponse(jobType, response))
				return;
			if (jobType == JobType.RELOAD_UI)
			{
				// A reload carrying the VOD-switch flag asks the set-top box to switch to this
				// series using the English copy's id, passing uiHandler as the handler for the
				// result.
				if (response.get(JRParam.STBC_SWITCH_VOD) != null)
				{
					Log.e("VOD",this.getClass().getSimpleName() + " uiHandler RELOAD_UI");
					UIFunc.swtichSetTopBoxToVodProduct(seriesEn.getSeriesId(), uiHandler);
				}
				else
				if (response.get(JRParam.STBC_SWITCH_CHANNEL) != null)
				{
					// The progress text is the switching message with the channel number appended;
					// it is dismissed when the STB_COMPANION response arrives below.
					showProgressDialogIfNotExists(
							getString(R.string.switching_channel_progress) + "311");
					UIFunc.swtichSetTopBoxToChannel("311", uiHandler);
				}
			}
			else
			if (jobType == JobType.STB_COMPANION)
			{
				Log.e("VOD",this.getClass().getSimpleName() + " uiHandler STB_COMPANION");
				processStbcResponse(response);
				dismissProgressDialog();
			}		

		}


	};
	
	/**
	 * A missing StbcResponse counts as UNKNOWN_ERR, so an empty reply still shows the result
	 * dialog; only SUCCESS shows nothing.
	 */
	private void processStbcResponse(Response response) 
	{			
		Log.e("VOD",this.getClass().getSimpleName() + " processStbcResponse");
		StbcConstants.STBCAction action = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
		StbcResponse resp = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
		StbcConstants.STBCReturnCode rc = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
		if (resp != null)
			rc = resp.getRetCode();
		if (rc != StbcConstants.STBCReturnCode.SUCCESS)
		{
			UIFunc.showStbcResultDialog(action, rc, getPopupDialog(), true);
		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	@Override
	protected void changeUI(UIChangedSettings settings) {
		// Only a language change matters here: setText re-reads the labels and the series copy for
		// the new language.
		if (settings.isLangChanged()) 
		{
			setText();
		}
	}

	
	/**
	 * Called from onCreate and again on each language change, so it resets every label string and
	 * clears the episode rows before adding them again.
	 */
	private void setText() {

		Series series = null;
		String title = null;

		if (UserSettings.isEng()) {
			series = seriesEn;
			title = titleEn;
		} else {
			series = seriesZh;
			title = titleZh;
		}

		// Labels are set in code rather than left to the layout so that they follow a language
		// change.
		tvProductNameLabel.setText(R.string.vod_productname);
		tvProductDurationLabel.setText(R.string.vod_duration);
		tvLanguageLabel.setText(R.string.vod_language);
		tvActorLabel.setText(R.string.vod_actor);

		this.title.setText(title);

		// With no series in the current language, only the labels and title change and the views
		// keep their previous content.
		if (series != null) {
			String duration = series.getDutation();
			if (duration != null) {
				// The cast truncates, so a duration of "95.6" shows as 95 followed by the minute
				// string, while "0" or "0.0" leaves the field empty.
				if (Float.parseFloat(duration) == 0) {
					tvProductDuration.setText("");
				} else {
					tvProductDuration.setText((int) Float
							.parseFloat(duration) + " " + getString(R.string.minute));
				}
			} else {
				tvProductDuration.setText("");
			}

			tvProductName.setText(series.getSeriesTitle());
			tvLanguage.setText(series.getLanguage());
			tvActor.setText(series.getActor());

			loader.setRemoteImage(ivPoster, series.getImgPath());
			loader.setRemoteImage(ivImage2, series.getImg2Path());

			// A synopsis made only of spaces hides the view instead of leaving an empty block.
			if (series.getSynopsis() == null
					|| series.getSynopsis().trim().equals("")) {
				tvContent.setVisibility(View.GONE);
			} else {
				tvContent.setText(series.getSynopsis());
				tvContent.setVisibility(View.VISIBLE);
			}

			
			// load list view
			contentLayout.removeAllViews();
			// Rows were removed just above, so a second call after a language change does not
			// duplicate them.
			if(series.getEpisodeList() != null) {
				for (int i = 0; i < series.getEpisodeList().size(); i++) {
					final View view = inflater.inflate(
							R.layout.grid_detail_listitem, null);
					TextView episodeTitle = (TextView) view
							.findViewById(R.id.grid_detail_listitem_tv);

					final Product clickedEpisode = series.getEpisodeList().get(i);
					if(clickedEpisode.getSynopsis() != null) {
						synopsis = clickedEpisode.getSynopsis();
					}
					episodeTitle.setText(clickedEpisode.getEpisodeTitle());
					// Both language versions of the episode are looked up by id when the row is
					// built, so the click can pass the pair even though the row shows only one
					// language.
					final Product productEn = getProduct(
							clickedEpisode.getEpisodeId(), true);
					final Product productZh = getProduct(
							clickedEpisode.getEpisodeId(), false);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Bundle bundle = new Bundle();
							bundle.putString("series_title_en", titleEn);
							bundle.putParcelable("product_en", productEn);

							bundle.putString("series_title_zh", titleZh);
							bundle.putParcelable("product_zh", productZh);

							UIFunc.startActivityFromParent(
									MovieSeriesDetailActivity.this,
									MovieProductActivity.class, bundle);

							// For an episode id "E1" the reported screen name is
							// "epgApp/vod/(E1)".
							String SCREEN_NAME = ("epgApp/vod/("+clickedEpisode.getEpisodeId()+")");
							Log.d("Google analyst","screen name:"+ SCREEN_NAME);  
							GAReporter.getIntance().sendGAScreenReport(SCREEN_NAME);

						}
					});

					contentLayout.addView(view);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared header is hidden while this page is in front and made visible again in
		// onPause before the superclass call.
		UIFunc.makeHeaderVisible(this, false);
	}

	@Override
	protected void onPause() {
		UIFunc.makeHeaderVisible(this, true);
		super.onPause();
	}

	/**
	 * Linear search of the chosen language's episode list for the first product with the same id;
	 * returns null when that language lacks the episode, and that null is what goes into the
	 * bundle.
	 */
	private Product getProduct(String episodeId, boolean isEn) {
		if (isEn) {
			for (Product product : seriesEn.getEpisodeList()) {
				if (product.getEpisodeId().equals(episodeId)) {
					return product;
				}
			}
		} else {
			for (Product product : seriesZh.getEpisodeList()) {
				if (product.getEpisodeId().equals(episodeId)) {
					return product;
				}
			}
		}
		return null;
	}

	String synopsis = "";
	
	/**
	 * The search button hands off to the banner search of TabActivityBannerController with this
	 * activity.
	 */
	private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TabActivityBannerController.performClickBannerSearch(MovieSeriesDetailActivity.this);
		}
	};
}
