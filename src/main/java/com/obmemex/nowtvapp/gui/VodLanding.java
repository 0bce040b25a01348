/*
 * Lists top-level VOD categories and opens VodSubCategoryList for the one tapped. A RELOAD_UI job
 * or a language change calls getVodCategoryList, which asks UIFunc for the category map with
 * uiHandler as the target. The GET_VODINFO_LIST reply fills the adapter through setupVodListView,
 * and DOWNLOAD_VODIMAGES jobs make the adapter redraw its rows. vodCategoryList holds the last
 * loaded map and lets non-forced reloads skip the request.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.VodLandingListArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.util.LinkedHashMap;

public class VodLanding extends BaseNormalActivity {
    /**
     * Null until a non-empty map has been shown; getVodCategoryList clears it before each request.
     */
    private LinkedHashMap<String, VodNodeInfo> vodCategoryList;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response resp = new Response(msg);
            JobType job = resp.getJobType();

            if (handleCommonResponse(job, resp)) return;

            if (job == JobType.GET_VODINFO_LIST) {
                setupVodListView((LinkedHashMap<String, VodNodeInfo>) resp.get(JRParam.VOD_SUB_CATEGORIES_LIST));
                dismissProgressDialog();
                return;
            }

            if (job == JobType.RELOAD_UI) {
                // FORCE_RELOAD is tested only for presence, so any value forces a new request;
                // without it, a list already loaded is kept.
                getVodCategoryList(resp.get(JRParam.FORCE_RELOAD) != null);
                return;
            }

            if (job == JobType.DOWNLOAD_VODIMAGES) {
                ListView listView = (ListView) findViewById(R.id.vodCategoryListView);
                VodLandingListArrayAdapter adapter = (VodLandingListArrayAdapter) listView.getAdapter();
                // Redraws the rows so images that finished downloading appear; the adapter is the
                // one set in onCreate.
                adapter.notifyDataSetChanged();
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vodlanding);

        // The adapter is created once here; later loads clear and refill it rather than replacing
        // it.
        VodLandingListArrayAdapter adaptor = new VodLandingListArrayAdapter(this, uiHandler);
        ListView vodListView = (ListView)findViewById(R.id.vodCategoryListView);
        vodListView.setAdapter(adaptor);

        vodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView vodListView = (ListView)findViewById(R.id.vodCategoryListView);
                VodLandingListArrayAdapter adaptor = (VodLandingListArrayAdapter)vodListView.getAdapter();
                VodNodeInfo ni = adaptor.getItem(position);
                // The tapped node's id goes to VodSubCategoryList under the "vodPageId" key and
                // also forms the analytics screen name.
                String vodPageId = ni.getId();
                final Bundle vodPageIdBundle = new Bundle();
                vodPageIdBundle.putString("vodPageId", vodPageId);

                UIFunc.startActivityFromParent(VodLanding.this, VodSubCategoryList.class, vodPageIdBundle);
                
                String screenName = "epgApp/vod_library/(" + ni.getId() + ")";
				Log.d("Google analyst", "screen name:" + screenName);
				GAReporter.getIntance().sendGAScreenReport(screenName);
            }
        });

        // reset all
        resetLayout();
        
        String screenName = "epgApp/ondemand";
		Log.d("Google analyst", "screen name:" + screenName);
		GAReporter.getIntance().sendGAScreenReport(screenName);
    }

    @Override
    protected void changeUI(UIChangedSettings settings) {
        if (settings.isLangChanged()) {
            getVodCategoryList(true);
            return;
        }   
    }

    private void getVodCategoryList(boolean forceReload) {
    	// A non-forced call returns at once when a list is already loaded. With nothing loaded, or
    	// when forced, it hides both views, shows the progress dialog and requests the children of
    	// "0".
    	if (!forceReload && vodCategoryList != null) return;
    	
    	vodCategoryList = null;
    	resetLayout();
    	
        // Show wait
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);

        // make AlbumList
        UIFunc.getVodInfoList(JRParam.VOD_SUB_CATEGORIES_LIST, "0", uiHandler);
    }

    private void resetLayout() {
        findViewById(R.id.vodNoCategoryTextView).setVisibility(View.GONE);
        findViewById(R.id.vodCategoryListView).setVisibility(View.GONE);
    }

    private void setupVodListView(LinkedHashMap<String, VodNodeInfo> theVodCategoryList) {
        // A null or empty map shows the failure text and leaves vodCategoryList null, so the next
        // RELOAD_UI, forced or not, requests again. The list view stays hidden, as resetLayout
        // left it.
        if (theVodCategoryList == null || theVodCategoryList.isEmpty()) {
            UIFunc.setTextAndShow(this, R.id.vodNoCategoryTextView, R.string.vod_category_download_fail);
            return;
        }

        ListView listView = (ListView)findViewById(R.id.vodCategoryListView);
        VodLandingListArrayAdapter adapter = (VodLandingListArrayAdapter)listView.getAdapter();
        adapter.clear();

        // Rows follow the LinkedHashMap's insertion order; only the values are added and the keys
        // are not used.
        for (VodNodeInfo info : theVodCategoryList.values())
            adapter.add(info);
        this.vodCategoryList = theVodCategoryList;

        // The failure text is not touched here; resetLayout hid it before the request.
        findViewById(R.id.vodCategoryListView).setVisibility(View.VISIBLE);
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
}
