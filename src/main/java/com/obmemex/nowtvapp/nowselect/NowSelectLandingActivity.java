/*
 * Shows the NowSelect root categories as a list of image-and-text rows and routes a tap to the
 * matching category screen. getRootCategory fetches the category JSON on a worker thread,
 * downloads each category's normal and pressed images into a shared image cache, and sends each
 * category to the main-thread handler, which appends it to RootCategoryAdapter. The adapter later
 * reads those same cached images when it builds rows. A tap comes back through the handler as
 * MSG_CLICK_ACTION, which logs a page view and then opens either the VOD sub-category list or a
 * template activity chosen through CategoryTemplate. A language change reloads the whole list.
 */
package com.obmemex.nowtvapp.nowselect;

import android.content.Context;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.model.NowSelectRootCategory;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.StateListDrawableUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.gz.utils.TwoTuple;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.VodSubCategoryList;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowSelectLandingActivity extends BaseNormalActivity {

	private static final String TAG = "NowSelectLandingActivity";
	private static final int MSG_SHOW_NO_RESULT = 1;
	private static final int MSG_SHOW_ROOT_CATEGORY = 2;
	protected static final int MSG_CLICK_ACTION = 3;

	private RootCategoryAdapter adapter;
	private TextView noResultText;
	private TradImageCacheHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vodlanding);
		Log.d(TAG, "onCreat()");
		noResultText = (TextView) this.findViewById(R.id.vodNoCategoryTextView);
		ListView rootCatListView = (ListView) this
				.findViewById(R.id.vodCategoryListView);
		adapter = new RootCategoryAdapter(this);
		rootCatListView.setAdapter(adapter);
		rootCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The item is looked up here and handed back as MSG_CLICK_ACTION from a worker
				// thread, which dismisses this progress dialog.
				final NowSelectRootCategory cat = (NowSelectRootCategory) parent
						.getItemAtPosition(position);
				showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
				// Check category template and start activity
				ThreadPoolUtils.execute(new Runnable() {

					@Override
					public void run() {
						handler.obtainMessage(MSG_CLICK_ACTION, cat)
								.sendToTarget();
					}
				});
			}
		});

		ImageCacheParams imageCacheParams = new ImageCacheParams(this,
				"root_category");
		helper = new TradImageCacheHelper(imageCacheParams);

		// The adapter and the cache helper must both exist before this call, because the worker
		// fills the cache and the handler fills the adapter.
		getRootCategory();
		Log.d("Google analyst", "screen name:" + "epgApp/ondemand");
		GAReporter.getIntance().sendGAScreenReport("epgApp/ondemand");
	}

	@Override
	protected void changeUI(UIChangedSettings uiChangedSettings) {
		// Only a language change reloads, because both the request and the category names depend
		// on the language code.
		if (uiChangedSettings.isLangChanged()) {
			getRootCategory();
		}
	}

	@Override
	protected android.os.Handler getUIHandler() {
		return uiHandler;
	}

	/**
	 * Only responses that handleCommonResponse accepts are acted on; any other job type is
	 * ignored.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response response = new Response(msg);

			JobType reqType = response.getJobType();

			// System and Exceptional Case
			// Take all possible action based on result
			if (handleCommonResponse(reqType, response)) {
				return;
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so the messages and runnables that workers
	 * send here run on the UI thread. Each case that ends a progress dialog dismisses it before
	 * doing anything else.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_NO_RESULT:
				dismissProgressDialog();
				noResultText.setVisibility(View.VISIBLE);

				break;
			case MSG_SHOW_ROOT_CATEGORY:
				dismissProgressDialog();
				noResultText.setVisibility(View.GONE);

				// Each category arrives as its own message, so rows appear one at a time as their
				// images finish downloading.
				adapter.addCategory((NowSelectRootCategory) msg.obj);
				break;
			case MSG_CLICK_ACTION:
				dismissProgressDialog();
				final NowSelectRootCategory cat = (NowSelectRootCategory) msg.obj;
				final String catId = cat.getCatId();
				Log.d("CPMS_" + TAG, "log CPMS to server");
				// For example, a catId of "12" gives the page name nowSelect/Category_12.
				String pageName = "nowSelect/Category_" + catId;
				Log.d("CPMS_" + TAG, "pageName = " + pageName);
				CPMS mCPM = new CPMS(NowSelectLandingActivity.this, pageName);
				mCPM.logPageView();
				// "moov" categories open the VOD sub-category list directly
				if (cat.getHandlingIndicator() != null
						&& cat.getHandlingIndicator().equalsIgnoreCase("moov")) {
					Bundle bundle = new Bundle();
					bundle.putString("vodPageId", "1227344");
					UIFunc.startActivityFromParent(
							NowSelectLandingActivity.this,
							VodSubCategoryList.class, bundle);
				} else {
					// Looking up the template runs on a worker thread; the activity start is then
					// posted back to this handler so that it runs on the UI thread.
					ThreadPoolUtils.execute(new Runnable() {

						@Override
						public void run() {
							String template = CategoryTemplate
									.getCategoryTemplate(
											NowSelectLandingActivity.this,
											cat.getCatId());
							// A MenuTemplate category also needs its menu data, which comes back
							// as a pair whose first part is passed as a String and whose second
							// part is passed as a list. Any other template starts with a null
							// list.
							if ("MenuTemplate".equalsIgnoreCase(template)) {
								final TwoTuple twoTuple = CategoryTemplate
										.getMenuTemplate(
												NowSelectLandingActivity.this,
												catId);
								handler.post(new Runnable() {

									@Override
									public void run() {
										CategoryTemplate.startTemplateActivity(
												NowSelectLandingActivity.this,
												catId, (String) twoTuple.first,
												(ArrayList) twoTuple.second, "");
									}
								});
							} else {
								handler.post(new Runnable() {

									@Override
									public void run() {
										CategoryTemplate.startTemplateActivity(
												NowSelectLandingActivity.this,
												catId, template, null, "");
									}
								});
							}
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when api_status.status_code is 0. A non-zero code logs the server message,
	 * and a missing or malformed status block also counts as failure.
	 */
	private boolean checkJsonResult(JSONObject json) {
		try {
			JSONObject status = json.getJSONObject("api_status");
			if (status.getInt("status_code") != 0) {
				AppLog.e("API error : " + status.getString("message"));
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "checkJsonResult() failed : " + e);
			return false;
		}
		return true;
	}

	private void getRootCategory() {
		// The adapter is emptied on the calling thread as well, so after a language change no rows
		// from the old language stay visible while the request is running.
		showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
		adapter.removeAllCategory();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				// Stays 1 until the first category has been delivered
				int retry = 1;
				try {
					StringBuilder url = new StringBuilder();
					// The language code is en or zh, taken from the current setting.
					url.append(
							"http://api.media-portal.example/nowtv-api/api/epg-app/getRootCategory?")
							.append("languageCode=")
							.append(UserSettings.isEng() ? "en" : "zh")
							.append("&platform=android")
							.append("&output=json")
							.append("&nowtvapi_v=1.00");
					InputStream is = NetUtils.getInputStream(url.toString());

					String json = NetUtils.readInputStream(is, "UTF-8");
					JSONObject jjson = new JSONObject(json);

					if (checkJsonResult(jjson)) {
						JSONObject dataInfo = jjson.getJSONObject("data");
						JSONArray dataArray = dataInfo.getJSONObject("data")
								.getJSONArray("category");

						int inx, size = dataArray.length();
						if (size > 0) {
							Log.d(TAG, "Root category list size is " + size);
							// Posting the clear queues it ahead of the category messages sent
							// below, so rows added since this load began are removed before this
							// batch arrives.
							handler.post(new Runnable() {

								@Override
								public void run() {
									adapter.removeAllCategory();
								}
							});

							JSONObject jobj;
							for (inx = 0; inx < size; inx++) {
								jobj = dataArray.getJSONObject(inx);
								NowSelectRootCategory cat = new NowSelectRootCategory();
								cat.setHandlingIndicator(JsonUtils.getString(
										jobj, "handlingIndicator"));
								cat.setName(JsonUtils.getString(jobj, "name"));
								cat.setCatId(JsonUtils.getString(jobj,
										"categoryId"));
								cat.setNormalImage(ApiURL.getRootCategoryImage(JsonUtils
										.getString(jobj,
												"beforeSelectImagePath")));
								cat.setPressedImage(ApiURL.getRootCategoryImage(JsonUtils
										.getString(jobj,
												"afterSelectImagePath")));

								// Each image is downloaded and decoded only when the cache lacks
								// it, and this happens before the category is sent, so getView can
								// read both bitmaps directly from the cache.
								if (helper.getImage(cat.getNormalImage()) == null) {
									byte[] buff = NetUtils.getByteArray(cat
											.getNormalImage());
									helper.putImage(
											cat.getNormalImage(),
											BitmapFactory.decodeByteArray(buff,
													0, buff.length));
								}
								if (helper.getImage(cat.getPressedImage()) == null) {
									byte[] buff = NetUtils.getByteArray(cat
											.getPressedImage());
									helper.putImage(
											cat.getPressedImage(),
											BitmapFactory.decodeByteArray(buff,
													0, buff.length));
								}

								handler.obtainMessage(MSG_SHOW_ROOT_CATEGORY,
										cat).sendToTarget();
								// Marks that at least one category reached the handler, so the
								// finally block skips the no-result message.
								retry = 0;
							}
						} else {
							Log.e(TAG, "Root category list size is 0.");
						}
					} else {
						Log.e(TAG, "Root category API error.");
					}
				} catch (Exception e) {
					Log.e(TAG, "Download root category failed. " + e);
				} finally {
					// The no-result text is shown only when an exception, an API error or an empty
					// array stopped the load before any category was sent. A failure partway
					// through keeps the rows already added, and the first of those rows has
					// already dismissed the progress dialog.
					if (retry == 1) {
						handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
					}
				}
			}
		});
	}

	/**
	 * Holds the categories in a plain list that is changed only on the main thread, through
	 * getRootCategory and the handler. Each change notifies the ListView.
	 */
	private class RootCategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<NowSelectRootCategory> cats;

		public RootCategoryAdapter(Context con) {
			inflater = LayoutInflater.from(con);
			cats = new ArrayList<NowSelectRootCategory>();
		}

		public void removeAllCategory() {
			cats.clear();
			notifyDataSetChanged();
		}

		public void addCategory(NowSelectRootCategory cat) {
			cats.add(cat);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (cats != null) {
				return cats.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (cats != null) {
				return cats.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.nowselect_rootcategory_listitem, null, false);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.root_category_img);
			TextView text = (TextView) convertView
					.findViewById(R.id.root_category_text);

			NowSelectRootCategory cat = cats.get(position);

			// Both bitmaps come from the cache that getRootCategory filled; if one is missing from
			// the cache, null is passed in its place.
			icon.setImageDrawable(StateListDrawableUtils
					.newSimpleDrawableSelector(
							getApplicationContext(),
							helper.getImage(cat.getPressedImage()),
							null,
							null,
							helper.getImage(cat.getNormalImage())));
			text.setText(cat.getName());

			return convertView;
		}

	}
}
