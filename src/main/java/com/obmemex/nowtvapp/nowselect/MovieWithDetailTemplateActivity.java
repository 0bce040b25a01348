/*
 * Lists the VOD items of a category, each either a series or a single product, with English and
 * Chinese versions side by side. onCreate either takes one category id from the intent or builds a
 * horizontal menu of categories that snaps the item nearest the screen centre into the middle and
 * loads that category. getMovieWithDetailTemplate fetches the English and then the Chinese JSON on
 * a pool thread, parses both, and hands the pair to handler on the main thread. There
 * MSG_LOAD_DATA_COMPLETE builds the adapter and the click listener. A click opens
 * MovieSeriesDetailActivity or MovieProductActivity with both language copies of the item and
 * sends an analytics screen report.
 */
package com.obmemex.nowtvapp.nowselect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.MenuTemplate;
import com.obmemex.gz.model.Product;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import custom.widget.ObservableHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MovieWithDetailTemplateActivity extends
BaseNormalActivity
{
	private static final String TAG = MovieWithDetailTemplateActivity.class
			.getSimpleName();

	protected static final int MSG_SHOW_NO_RESULT = 0;
	protected static final int MSG_LOAD_DATA_COMPLETE = 1;
	protected static final int MSG_CLICK_ACTION = 2;
	protected static final int MSG_LOAD_PRODUCT_COMPLETE = 3;
	/**
	 * Parallel lists: index i of each holds the same item in English and Chinese, which the click
	 * listener depends on when it reads both lists at the clicked position.
	 */
	protected ArrayList<Object> dataListEn;
	protected ArrayList<Object> dataListZh;

	private ArrayList<Series> dataSeriesEn;
	private ArrayList<Series> dataSeriesZh;
	private ArrayList<Product> dataProductsEn;
	private ArrayList<Product> dataProductsZh;

	private MovieWithDetailTemplateItemAdapter adapter;

	private ListView listview;

	private String catTitleEn;
	private String catTitleZh;

	private String categoryId;

	private ArrayList<MenuTemplate> menus;
	/**
	 * Index of the centred menu item; it starts at 0, so the first category is selected on the
	 * first build, and a rebuild after a language change keeps the current one.
	 */
	private int lastMenuIndex;

	/**
	 * Runs on the main thread; loads post here so the list fields and views are only touched
	 * there.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA_COMPLETE: {

				dismissProgressDialog();
				listview.setVisibility(View.VISIBLE);

				// A new adapter is made on every load, so switching category replaces the whole
				// list.
				adapter = new MovieWithDetailTemplateItemAdapter(
						MovieWithDetailTemplateActivity.this, dataListEn,
						dataListZh, listview);
				listview.setAdapter(adapter);

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item's type decides which screen opens, and the same position
						// indexes both language lists directly.
						Object object = listview.getItemAtPosition(position);

						if (object instanceof Series) {
							Bundle bundle = new Bundle();
							bundle.putString("series_title_en", catTitleEn);
							bundle.putString("series_title_zh", catTitleZh);
							bundle.putParcelable("series_en",
									(Series) dataListEn.get(position));
							bundle.putParcelable("series_zh",
									(Series) dataListZh.get(position));

							UIFunc.startActivityFromParent(
									MovieWithDetailTemplateActivity.this,
									MovieSeriesDetailActivity.class, bundle);

							String SCREEN_NAME = ("epgApp/vod_series/("
									+ ((Series) object).getSeriesId() + ")");
							Log.d("Google analyst", "screen name:"
									+ SCREEN_NAME);
							GAReporter.getIntance().sendGAScreenReport(
									SCREEN_NAME);

						} else {

							Bundle bundle = new Bundle();

							bundle.putString("series_title_en", catTitleEn);
							bundle.putString("series_title_zh", catTitleZh);

							bundle.putParcelable("product_en",
									(Product) dataListEn.get(position));
							bundle.putParcelable("product_zh",
									(Product) dataListZh.get(position));

							UIFunc.startActivityFromParent(
									MovieWithDetailTemplateActivity.this,
									MovieProductActivity.class, bundle);

							String SCREEN_NAME = ("epgApp/vod/("
									+ ((Product) object).getEpisodeId() + ")");
							Log.d("Google analyst", "screen name:"
									+ SCREEN_NAME);
							GAReporter.getIntance().sendGAScreenReport(
									SCREEN_NAME);
						}

					}
				});

			}

				break;
			case MSG_SHOW_NO_RESULT:
				dismissProgressDialog();
				listview.setVisibility(View.GONE);

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.movie_with_detail_template_layout);

		// With a catId extra there is a single category and no menu; otherwise the menuList extra
		// must be non-empty, because its first entry gives the starting id.
		if(this.getIntent().hasExtra("catId"))
		{
			categoryId = getIntent().getStringExtra("catId");
		}
		else
		{
			ArrayList<MenuTemplate> menuList2 = getIntent().getParcelableArrayListExtra("menuList");
			menus = menuList2;
			categoryId = menus.get(0).getCatId();
		}

		listview = (ListView) findViewById(R.id.grid_template_listview);

		
		if(menus != null) {
			generateMenu(menus);
		}else{
			getMovieWithDetailTemplate(categoryId);
		}
	}

	/**
	 * Rebuilds the menu strip from scratch, so it can run again after a language change to relabel
	 * it, and finally loads the category at lastMenuIndex.
	 */
	private void generateMenu(final ArrayList<MenuTemplate> menuList) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;

		final ObservableHorizontalScrollView ohsv = (ObservableHorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
		final LinearLayout layout = (LinearLayout) ohsv.getContentView();
		layout.removeAllViews();

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		// startPoints collects the scroll offset where each item's range begins, with the leading
		// spacer counted inside the first item's range.
		final List<Integer> startPoints = new ArrayList<Integer>();

		int x = 0;
		int size = menuList.size();
		for (int i = 0; i < size; i++) {
			startPoints.add(x);

			TextView tv = (TextView) layoutInflater.inflate(R.layout.grid_item,
					layout, false);
			tv.setTag(menuList.get(i).getCatId());
			if (UserSettings.isEng()) {
				tv.setText(menuList.get(i).getCatTitleEn());
			} else {
				tv.setText(menuList.get(i).getCatTitleZh());
			}

			ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) tv
					.getLayoutParams();

			if (i == 0) {

				int text_width = Math.round(tv.getPaint().measureText(
						tv.getText().toString()));
				// Spacer before the first item so it can sit in the centre: with a 1080 px screen,
				// 100 px of text and a 10 px left margin it is (1080 - 100) / 2 - 10 = 480 px.
				int blankviewwidth = (screenWidth - text_width) / 2
						- mParams.leftMargin;
				View blankView = new BlankView(this, blankviewwidth,
						tv.getHeight());
				layout.addView(blankView);
				x += blankviewwidth; // blankview width
			}

			layout.addView(tv);

			// A matching spacer after the last item lets it scroll to the centre too.
			if (i == size - 1) {

				int text_width = Math.round(tv.getPaint().measureText(
						tv.getText().toString()));
				int blankviewwidth = (screenWidth - text_width) / 2
						- mParams.rightMargin;
				View blankView = new BlankView(this, blankviewwidth,
						tv.getHeight());
				layout.addView(blankView);
				x += blankviewwidth; // blankview width
			}

			// Advances x by the item's full width: measured text plus both margins and both
			// paddings.
			x += Math.round(tv.getPaint().measureText(tv.getText().toString()))
					+ mParams.leftMargin
					+ mParams.rightMargin
					+ tv.getPaddingLeft()
					+ tv.getPaddingRight(); // textview width with padding and
			// margin
		}
		// A final end point closes the last item's range so the next loop can read its width.
		startPoints.add(x);
		System.out.println("range  points : " + startPoints);

		// Each entry is the scroll X that centres item i: its start minus half of what is left of
		// the screen beside it, e.g. an item at 600 that is 200 wide on a 1080 screen gives 600 -
		// (1080 - 200) / 2 = 160. Item 0 gets 0, since the leading spacer already centres it.
		final List<Integer> middlePoints = new ArrayList<Integer>();
		middlePoints.add(0);
		for (int i = 1; i < startPoints.size() - 1; i++) {
			middlePoints.add((startPoints.get(i))
					- (screenWidth - (startPoints.get(i + 1) - (startPoints
							.get(i)))) / 2);
		}
		System.out.println("middle points : " + middlePoints);
		// Dropping the end point leaves one start per item for the search in onScrollEnded.
		startPoints.remove(startPoints.size() - 1);
		System.out.println("start  points : " + startPoints);

		ohsv.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {

			public void onScrollEnded(int scrollX, int oldScrollX) {
				System.out.println("onScrollEnded");
				// Finds the item under the screen centre: the first start at or past the centre,
				// then one step back. With starts [0, 600, 800] and scrollX 160, the centre is
				// 700, the loop stops at 2 and item 1 is chosen; with no start past the centre, i
				// ends at the size and steps back to the last item.
				int scrollCenter = scrollX + screenWidth / 2;

				int i = 0;
				for (; i < startPoints.size(); i++) {
					if (startPoints.get(i) >= scrollCenter) {
						break;
					}
				}
				if (i == 0) {
					i = 0;
				} else {
					i--;
				}
				lastMenuIndex = i;

				// Snaps the chosen item into the centre.
				ohsv.smoothScrollTo(middlePoints.get(lastMenuIndex), 0);

				for (int index = 0; index < layout.getChildCount(); index++) {
					layout.getChildAt(index).setSelected(false);
				}
				
				TextView activeTextView = (TextView) layout
						.findViewWithTag(menuList.get(lastMenuIndex).getCatId());
				activeTextView.setSelected(true);
				// Each settled scroll starts a load for the centred category; results still
				// arriving for an earlier id are dropped by the catId check in
				// getMovieWithDetailTemplate.
				categoryId = (String) activeTextView.getTag();
				getMovieWithDetailTemplate(categoryId);
			}

			public void onScrollChanged(int x, int y, int oldX, int oldY) {
			}

		});

		// Posted so the scroll runs after the layout pass, once the strip has a width to scroll
		// over.
		ohsv.post(new Runnable() {
			@Override
			public void run() {
				// scroll to center
				ohsv.scrollTo(middlePoints.get(lastMenuIndex), 0);
			}
		});

		// Marks the current item selected and loads it without waiting for a scroll.
		for (int i = 0; i < layout.getChildCount(); i++) {
			layout.getChildAt(i).setSelected(false);
		}
		TextView activeTextView = (TextView) layout
				.findViewWithTag(menuList.get(lastMenuIndex).getCatId());
		activeTextView.setSelected(true);
		categoryId = (String) activeTextView.getTag();
		getMovieWithDetailTemplate(categoryId);
	}

	/**
	 * Shows a progress dialog, then fetches and parses both languages off the main thread; the
	 * dialog is dismissed by either message the handler receives.
	 */
	private void getMovieWithDetailTemplate(final String catId) {
		Log.d(TAG, "getMovieWithDetailTemplate:" + catId);
		showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
		// loads the English data first, then the Chinese data
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				String data;
				try {

					// The two requests run one after the other; an exception in either skips the
					// post below, so no field changes and MSG_SHOW_NO_RESULT hides the list.
					final String getURL = String
							.format("http://api.media.example/vod_json/detail/RES/en_us/%s.json",
									catId);
					data = NetUtils.readInputStream(NetUtils.getInputStream(getURL), "UTF-8");

					JSONObject object = new JSONObject(data);

					final String titleEn = object.getJSONObject("data")
							.getJSONObject("parentCategory")
							.getString("catTitle");
					final ArrayList<Object> listEn = JSONParser.parseJSON(object);

					final String getURLTc = String
							.format("http://api.media.example/vod_json/detail/RES/zh_tw/%s.json",
									catId);
					data = NetUtils.readInputStream(NetUtils.getInputStream(getURLTc), "UTF-8");
					object = new JSONObject(data);
					final String titleZh = object.getJSONObject("data")
							.getJSONObject("parentCategory")
							.getString("catTitle");
					final ArrayList<Object> listZh = JSONParser.parseJSON(object);

					// Results are stored only on the main thread and only if catId is still the
					// selected category, so a slow reply for a category the user has left cannot
					// overwrite newer data; dispatchMessage then handles the load message
					// immediately inside this runnable.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!catId.equals(categoryId)) {
								return;
							}
							catTitleEn = titleEn;
							dataListEn = listEn;
							catTitleZh = titleZh;
							dataListZh = listZh;
							handler.dispatchMessage(handler
									.obtainMessage(MSG_LOAD_DATA_COMPLETE));
						}
					});

				} catch (Exception e) {

					Log.e(TAG,
							"get movie template data failed "
									+ e);

					handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
				}
			}

		});

	}

	@Override
	protected void changeUI(UIChangedSettings uiChangedFlags) {
		// generateMenu relabels the strip and reloads the centred category; without a menu,
		// nothing changes here.
		if (uiChangedFlags.isLangChanged()) { // If language changed, regenerate
												// all
			if (menus != null) {
				generateMenu(menus);
			}
		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	/**
	 * Empty view of a fixed size used as the spacer at each end of the menu strip.
	 */
	private class BlankView extends View {

		public BlankView(Context context, int blankviewwidth, int blankviewheight) {
			super(context);
			this.setLayoutParams(new ViewGroup.LayoutParams(blankviewwidth, blankviewheight));
		}

	}

	/**
	 * Passes each response to handleCommonResponse and takes no other action.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Get the response
			Response response = new Response(msg);
			JobType jobType = response.getJobType();

			if (handleCommonResponse(jobType, response))
				return;

		}
	};

	/**
	 * Linear search of the chosen language's series for the first with the same id, or null when
	 * none matches.
	 */
	private Series getSeries(String seriesId, boolean isEn) {
		if(isEn){
			for (Series series : dataSeriesEn) {
				if(series.getSeriesId().equals(seriesId)){
					return series;
				}
			}
		}else{
			for (Series series : dataSeriesZh) {
				if(series.getSeriesId().equals(seriesId)){
					return series;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search of the chosen language's products for the first with the same episode id, or
	 * null when none matches.
	 */
	private Product getProduct(String episodeId, boolean isEn) {
		if (isEn) {
			for (Product product : dataProductsEn) {
				if (product.getEpisodeId().equals(episodeId)) {
					return product;
				}
			}
		} else {
			for (Product product : dataProductsZh) {
				if (product.getEpisodeId().equals(episodeId)) {
					return product;
				}
			}
		}
		return null;
	}

}
