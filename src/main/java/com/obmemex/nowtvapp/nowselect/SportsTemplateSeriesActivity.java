/*
 * Shows the series of one sports category as a list with a header banner, and opens a product
 * screen for the tapped series. loadSeries fetches the category's JSON twice on a pool thread,
 * English then Chinese, and keeps both series lists plus header texts in fields. It then hands
 * control to the main-thread handler, which fills the banner and sets a fresh adapter. The adapter
 * and the click listener read the current language from UserSettings on each call, so switching
 * language only needs the reload triggered by changeUI. A tap sends both language versions of the
 * series to SportsProductActivity.
 */
package com.obmemex.nowtvapp.nowselect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.gz.model.Series;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.RemoteGroupImageLoader;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class SportsTemplateSeriesActivity extends BaseNormalActivity {

	private static final String TAG = SportsTemplateSeriesActivity.class
			.getSimpleName();

	/**
	 * Bundle keys under which the tapped series' titles and episode lists are passed to
	 * SportsProductActivity.
	 */
	public static final String INTENT_EXTRA_PRODUCT_LIST_EN = "product_list_en";
	public static final String INTENT_EXTRA_PRODUCT_LIST_ZH = "product_list_zh";
	public static final String INTENT_EXTRA_SERIES_TITLE_EN = "series_title_en";
	public static final String INTENT_EXTRA_SERIES_TITLE_ZH = "series_title_zh";

	/**
	 * Message codes for the handler; loadSeries produces both of them.
	 */
	private static final int MSG_SPORT_LIST_LOADED = 1;
	private static final int MSG_SHOW_NO_RESULT = 2;

	private String categoryId;
	private String template;

	private ListView mSportList;
	/**
	 * Both lists stay null until the first successful load, and they are then replaced together on
	 * the main thread.
	 */
	private ArrayList<Series> seriesEn;
	private ArrayList<Series> seriesZh;

	private RemoteSingleImageLoader loader;
	private RemoteGroupImageLoader groupLoader;

	private RelativeLayout headerBanner;
	private TextView title;
	private TextView desc;
	private ImageView img;
	private TextView noResultText;

	/**
	 * These header fields are written on the pool thread and read by the handler after a load
	 * finishes.
	 */
	private String headerTitleEn;
	private String headerTitleZh;
	private String headerDescEn;
	private String headerDescZh;
	private String headerImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sports);

		categoryId = getIntent().getStringExtra("catId");
		template = getIntent().getStringExtra("template");

		mSportList = (ListView) findViewById(R.id.sports_listview);
		headerBanner = (RelativeLayout) findViewById(R.id.sports_header_banner);
		title = (TextView) findViewById(R.id.channel_text_left);
		desc = (TextView) findViewById(R.id.sports_header_text);
		img = (ImageView) findViewById(R.id.sports_header_img);

		// Both image loaders share one cache helper built on the "gridTemplate" cache.
		ImageCacheParams cacheParams = new ImageCacheParams(this,
				"gridTemplate");
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(this, cacheHelper);
		groupLoader = new RemoteGroupImageLoader(cacheHelper, mSportList);
		noResultText = (TextView) findViewById(R.id.no_result_text);

		// The load starts before the click listener is set, but results only arrive later through
		// the handler.
		loadSeries(this.categoryId);

		mSportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the list of the current language, so its id is looked up
				// again in both lists.
				Series series = (Series) mSportList
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();

				Series seriesEnItem = getSeries(series.getSeriesId(), true);
				Series seriesZhItem = getSeries(series.getSeriesId(), false);
				// If one language's list has no series with this id, the tapped series stands in
				// for it. For example, in English with id "7" missing from the Chinese list, both
				// the Chinese title and the Chinese episodes come from the English item.
				if (seriesEnItem == null) {
					seriesEnItem = series;
				}
				if (seriesZhItem == null) {
					seriesZhItem = series;
				}

				bundle.putString(INTENT_EXTRA_SERIES_TITLE_EN,
						seriesEnItem.getSeriesTitle());
				bundle.putString(INTENT_EXTRA_SERIES_TITLE_ZH,
						seriesZhItem.getSeriesTitle());

				bundle.putParcelableArrayList(INTENT_EXTRA_PRODUCT_LIST_EN,
						seriesEnItem.getEpisodeList());
				bundle.putParcelableArrayList(INTENT_EXTRA_PRODUCT_LIST_ZH,
						seriesZhItem.getEpisodeList());

				UIFunc.startActivityFromParent(SportsTemplateSeriesActivity.this, SportsProductActivity.class,
						bundle);

				// The screen name embeds the series id, so id "123" gives
				// "epgApp/vod_series/(123)".
				String url = "epgApp/vod_series/(" + series.getSeriesId() + ")";
				Log.d("Google analyst", "screen name:" + url);
				GAReporter.getIntance().sendGAScreenReport(url);

			}

		});
	}

	/**
	 * Linear scan of the chosen language's list. It returns the first series whose id equals
	 * seriesId, or null when none matches.
	 */
	private Series getSeries(String seriesId, final boolean isEn) {
		if (isEn) {
			for (Series s : seriesEn) {
				if (s.getSeriesId().equals(seriesId)) {
					return s;
				}
			}
		} else {
			for (Series s : seriesZh) {
				if (s.getSeriesId().equals(seriesId)) {
					return s;
				}
			}
		}

		return null;
	}

	@Override
	protected void changeUI(UIChangedSettings settings) {
		// Language changes trigger a full reload of both languages, which rebuilds the banner and
		// the adapter.
		if (settings.isLangChanged()) {
			loadSeries(categoryId);
		}
	}

	/** Handle any async. response */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Response resp = new Response(msg);

			JobType jrt = resp.getJobType();

			// Only the common responses handled by the base class are acted on; any other job type
			// is ignored.
			if (handleCommonResponse(jrt, resp)) {
				return;
			}
		}
	};

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loaded branch runs on the main thread after seriesEn and seriesZh have been
			// assigned, so the adapter it creates sees the new lists.
			switch (msg.what) {
			case MSG_SPORT_LIST_LOADED:
				dismissProgressDialog();
				noResultText.setVisibility(View.GONE);
				// Header title and description are taken from whichever language is current at the
				// moment the message is handled.
				if (UserSettings.isEng()) {
					title.setText(headerTitleEn);
				} else {
					title.setText(headerTitleZh);
				}
				headerBanner.setVisibility(View.VISIBLE);
				if (UserSettings.isEng()) {
					desc.setText(headerDescEn);
				} else {
					desc.setText(headerDescZh);
				}
				// The same view id that onCreate looked up is looked up again before loading the
				// banner image.
				img = (ImageView) findViewById(R.id.sports_header_img);

				// headerImg holds the value from the Chinese response, because it is assigned last
				// in loadSeries.
				loader.setRemoteImage(img, ApiURL.getVodImage(headerImg));

				// A new adapter on every load makes the list re-query getCount against the
				// replaced lists.
				mSportList.setAdapter(new SportsSeriesAdapter());
				break;

			case MSG_SHOW_NO_RESULT:
				dismissProgressDialog();
				// Only the no-result text is shown; a banner and list from an earlier successful
				// load stay as they were.
				noResultText.setVisibility(TextView.VISIBLE);
				break;

			}
		}

	};

	/**
	 * Runs both requests on a pool thread, English first, then Chinese. Any exception (network,
	 * parsing or a missing JSON key) ends the run with the no-result message. Header fields set by
	 * the English half before a later failure keep their new values; the series lists are replaced
	 * only on success.
	 */
	private void loadSeries(final String categoryId) {
		showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The category id is formatted into the request path, with the en_us request
					// first.
					InputStream inEn = NetUtils.getInputStream(String.format(
							"http://api.media-service.example/vod_json/detail/RES/en_us/%s.json", categoryId));
					String jsonEn = NetUtils.readInputStream(inEn, "UTF-8");
					JSONObject rootEn = new JSONObject(jsonEn);
					JSONObject categoryEn = rootEn.getJSONObject("data")
							.getJSONObject("parentCategory");
					headerImg = categoryEn.getString("hdImg1Path");
					headerDescEn = categoryEn.getString("rolloverMessage");
					headerTitleEn = categoryEn.getString("catTitle");
					final ArrayList<Series> loadedEn = JSONParser.parseSeriesJSON(rootEn);

					InputStream inZh = NetUtils.getInputStream(String.format(
							"http://api.media-service.example/vod_json/detail/RES/zh_tw/%s.json", categoryId));
					String jsonZh = NetUtils.readInputStream(inZh, "UTF-8");
					JSONObject rootZh = new JSONObject(jsonZh);
					JSONObject categoryZh = rootZh.getJSONObject("data")
							.getJSONObject("parentCategory");
					// This assignment overwrites the image path read from the English response.
					headerImg = categoryZh.getString("hdImg1Path");
					headerDescZh = categoryZh.getString("rolloverMessage");
					headerTitleZh = categoryZh.getString("catTitle");
					final ArrayList<Series> loadedZh = JSONParser.parseSeriesJSON(rootZh);

					// Posting moves the list swap onto the main thread. handleMessage is then
					// called directly inside the posted runnable, so the UI update runs in the
					// same step as the swap.
					SportsTemplateSeriesActivity.this.handler.post(new Runnable() {
						@Override
						public void run() {
							seriesEn = loadedEn;
							seriesZh = loadedZh;
							SportsTemplateSeriesActivity.this.handler.handleMessage(
									SportsTemplateSeriesActivity.this.handler.obtainMessage(MSG_SPORT_LIST_LOADED));
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "loadSportList failed : " + e);
					// Sent from the pool thread, so the handler processes the no-result case later
					// on the main thread.
					SportsTemplateSeriesActivity.this.handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
				}
			}
		});
	}

	/**
	 * img is filled only for the PGAList layout; for the other layout it stays null.
	 */
	private static class ViewHolder {

		private ImageView img;
		private TextView text;

	}

	private class SportsSeriesAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SportsSeriesAdapter() {
			inflater = LayoutInflater.from(SportsTemplateSeriesActivity.this);
		}

		@Override
		public int getCount() {
			// Reports zero rows until the list for the current language is loaded.
			ArrayList<Series> series = UserSettings.isEng() ? seriesEn : seriesZh;
			if (series == null) {
				return 0;
			}
			return series.size();
		}

		@Override
		public Series getItem(int position) {
			// Returns null before any load; otherwise get throws for a position past the current
			// list's end.
			ArrayList<Series> series = null;

			if (UserSettings.isEng()) {
				series = seriesEn;
			} else {
				series = seriesZh;
			}
			if (series == null) {
				return null;
			}

			return series.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			final Series series = getItem(position);

			// The template comes from the launching intent and does not change while the activity
			// lives. Recycled rows therefore always carry a holder of the matching layout.
			if (template.equals("PGAList")) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pga_list_item, parent,
							false);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView
							.findViewById(R.id.pga_item_icon);
					holder.text = (TextView) convertView
							.findViewById(R.id.pga_item_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.text.setText(series.getSeriesTitle());
				// The group loader gets the position as well as the view, so it can tell which row
				// an image belongs to when the row is recycled.
				groupLoader.setRemoteImage(holder.img, series.getImgPath(), position);
			} else {
				// Any template other than "PGAList" uses the text-only golf layout.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.golf_list_item, parent,
							false);
					holder = new ViewHolder();
					holder.text = (TextView) convertView
							.findViewById(R.id.golf_item_title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.text.setText(series.getSeriesTitle());
			}

			return convertView;
		}

	}

}
