/*
 * Fetches the entries of one category as JSON on a background thread, lists them in a ListView and
 * opens the matching template screen when one is tapped. onCreate reads "catId", shows a progress
 * dialog and calls getGridTemplate, which picks an English or Chinese URL from the language
 * setting and builds a GridTemplate from the "category" object of each element of data.items. The
 * worker sends MSG_LOAD_COMPLETE with the list to handler, or MSG_SHOW_NO_RESULT when items is
 * empty or anything throws. handler runs on the main thread, closes the progress dialog and
 * installs a new adapter and click listener. A language change repeats the fetch.
 */
package com.obmemex.nowtvapp.nowselect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmemex.gz.model.GridTemplate;
import com.obmemex.gz.utils.JsonUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TwoTuple;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridTemplateActivity extends BaseNormalActivity{
	/**
	 * Assigned a fresh list on the worker thread on each fetch that finds items; the list that is
	 * displayed travels in the message.
	 */
	private ArrayList<GridTemplate> data;
	private ListView listview;
	private GridTemplateAdapter adapter;
	private String categoryId;
	
	private static final String TAG = GridTemplateActivity.class.getSimpleName();
	
	/**
	 * Only responses common to all activities are handled; other job types are ignored here.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Response response = new Response(msg);
			JobType jobType = response.getJobType();

			// responses shared by all activities are handled by the base class
			if (handleCommonResponse(jobType, response)) {
				return;
			}
		};
	};	
	
	/**
	 * Created in a field initializer on the main thread, so worker results posted to it run on the
	 * main thread, where views may be touched.
	 */
	final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_LOAD_COMPLETE:
				dismissProgressDialog();
				ArrayList<GridTemplate> data = (ArrayList<GridTemplate>) msg.obj;
				// A null or empty list goes to the no-result path, which only closes the dialog
				// and leaves any list already shown.
				if(data == null || data.size() == 0){
					sendEmptyMessage(MSG_SHOW_NO_RESULT);
					return;
				}
				// A new adapter each load, so a reload after a language change replaces every row.
				adapter = new GridTemplateAdapter(GridTemplateActivity.this, data, listview);
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						final GridTemplate tem = (GridTemplate) listview.getItemAtPosition(position);
						final String catId = tem.getCatId();
						final String template = CategoryTemplate.getCategoryTemplate(GridTemplateActivity.this, tem.getCatId());
						Log.d(TAG, "onClick template:" + template);
						// A MenuTemplate needs one more fetch for the menu data, so it runs on the
						// pool and hands the result back through handler; tuple.first becomes the
						// template name and tuple.second the list.
						if ("MenuTemplate".equalsIgnoreCase(template)) {
							showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
							ThreadPoolUtils.execute(new Runnable() {
								@Override
								public void run() {
									final TwoTuple tuple = 
											CategoryTemplate.getMenuTemplate(GridTemplateActivity.this, catId);
									handler.post(new Runnable() {
										@Override
										public void run() {
											dismissProgressDialog();
											CategoryTemplate.startTemplateActivity(GridTemplateActivity.this, catId, (String) tuple.first, (ArrayList) tuple.second, tem.getLibId());
										}
									});
								}
							});
						} else {
							// Any other template opens at once with no list.
							CategoryTemplate.startTemplateActivity(GridTemplateActivity.this, catId, template, null, tem.getLibId());
						}
					}
				});
				break;
			case MSG_SHOW_NO_RESULT:
				dismissProgressDialog();
				break;
			// No action is taken for this message.
			case MSG_CLICK_ACTION:
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Values for msg.what in handler.
	 */
	protected static final int MSG_SHOW_NO_RESULT = 0;
	protected static final int MSG_LOAD_COMPLETE = 1;
	protected static final int MSG_CLICK_ACTION = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_template_layout);
		// Without a "catId" extra categoryId stays null and no fetch starts.
		if(getIntent().hasExtra("catId")){
			categoryId = getIntent().getStringExtra("catId");
		}
		listview = (ListView) findViewById(R.id.grid_template_listview);
		showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
		if(categoryId != null){
			getGridTemplate(categoryId);
		}
	}

	
	@Override
	protected void changeUI(UIChangedSettings settings) {
		if(settings.isLangChanged()){
			if(categoryId != null){
				// Refetches in the new language without reopening the progress dialog; completion
				// still calls dismissProgressDialog.
				getGridTemplate(categoryId);
			}
		}
	}


	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	private void getGridTemplate(final String catId) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String content = null;
					// The locale path segment is en_us or zh_tw with catId substituted, e.g. catId
					// "100" in English gives .../en_us/100.json.
					if (UserSettings.isEng()) {
						content = NetUtils.readInputStream(NetUtils.getInputStream(String.format("http://api.tvservice.example/vod_json/detail/RES/en_us/%s.json", catId)), "UTF-8");
					} else {
						content = NetUtils.readInputStream(NetUtils.getInputStream(String.format("http://api.tvservice.example/vod_json/detail/RES/zh_tw/%s.json", catId)), "UTF-8");
					}
					// each entry of data.items holds a "category" object
					JSONObject obj = new JSONObject(content);
					JSONArray items = obj.getJSONObject("data").getJSONArray("items");

					int len = items.length();

					// A response with zero items ends in the no-result message rather than an
					// empty list.
					if (len > 0) {
						data = new ArrayList<GridTemplate>();
						
						for(int i = 0; i < len; i++) {
							JSONObject o = items.getJSONObject(i);
							GridTemplate d = new GridTemplate();
							d.setCatTitle(JsonUtils.getString(o.getJSONObject("category"), "catTitle"));
							d.setImgPath(JsonUtils.getString(o.getJSONObject("category"), "hdImg1Path"));
							d.setCatId(JsonUtils.getString(o.getJSONObject("category"), "catId"));
							d.setLibId(JsonUtils.getString(o.getJSONObject("category"), "libId"));
							data.add(d);
						}
						handler.obtainMessage(MSG_LOAD_COMPLETE,data).sendToTarget();
						
					} else {
						Log.e(TAG, "get grid template data is empty.");
						handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
					}
				} catch (Exception e) {
					Log.e(TAG, "get grid template data failed " + e);
					handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
				}
				
			}
		});
	}
}
