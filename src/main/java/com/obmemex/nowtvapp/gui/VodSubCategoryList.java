/*
 * Shows the sub-categories of one VOD page as a list and opens the next screen for a tapped entry.
 * onCreate sets up the list and its adapter, reads "vodPageId" from the intent extras and requests
 * the node list. The reply arrives on uiHandler as GET_VODINFO_LIST, which fills the adapter or
 * shows a failure message and then closes the progress dialog. A tap opens a product list for
 * movie nodes or a sport detail screen for sport nodes, passes the node id on as the next
 * "vodPageId", and sends an analytics screen report. A language change or RELOAD_UI repeats the
 * request for the stored page id, and DOWNLOAD_VODIMAGES only redraws the rows.
 */
package com.obmemex.nowtvapp.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnelix.util.AppLog;
import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.VodSubCategoryListArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.util.LinkedHashMap;

public class VodSubCategoryList extends BaseNormalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vodsubcategorylist);
        // The adapter shares uiHandler with the activity, the same handler whose
        // DOWNLOAD_VODIMAGES branch redraws the rows.
        VodSubCategoryListArrayAdapter adapter = new VodSubCategoryListArrayAdapter(this, uiHandler);
        ListView listView = (ListView)this.findViewById(R.id.vodCategoryListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fetches the adapter from the view instead of using the local from onCreate; it
                // is the same instance, which later loads clear and refill.
                ListView listView = (ListView)VodSubCategoryList.this.findViewById(R.id.vodCategoryListView);
                VodSubCategoryListArrayAdapter adapter = 
                        (VodSubCategoryListArrayAdapter)listView.getAdapter();
                VodNodeInfo vodNodeInfo = adapter.getItem(position);
                // The movie check runs first, so a node that reports both types opens the product
                // list.
                if (vodNodeInfo.isMovieType()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("vodPageId", vodNodeInfo.getId());
                    // The node's own id becomes "vodPageId" for the next screen.
                    UIFunc.startActivityFromParent(VodSubCategoryList.this, 
                            VodProductList.class, bundle);
                } else if (vodNodeInfo.isSportType()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("vodPageId", vodNodeInfo.getId());
                    UIFunc.startActivityFromParent(VodSubCategoryList.this, 
                            VodSportListDetail.class, bundle);
                } else {
                    // Other node types only log and open nothing, but the analytics report below
                    // is still sent.
                    AppLog.d("what's this type -- " +  vodNodeInfo.get("type"));   
                }
                // Sent for every tap whatever the type; for example, id "123" gives
                // "epgApp/vod_series/(123)".
                String googleScreenName = "epgApp/vod_series/(" + vodNodeInfo.getId() + ")";
                Log.d("Google analyst", "screen name:" + googleScreenName);
                GAReporter.getIntance().sendGAScreenReport(googleScreenName);
            }
        });        

        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry a "vodPageId" extra. It is stored so later reloads can
        // request the same page.
        vodPageId = bundle.getString("vodPageId");
        getVodCategoryList(vodPageId);
    }

    /**
     * Set once in onCreate and reused by changeUI and the RELOAD_UI branch.
     */
    private String vodPageId;
    

    @Override
    protected void changeUI(UIChangedSettings changedUI) {
        // The two branches exclude each other, but a refetch still applies the font size, because
        // setupVodSubCategoryListView resizes the text after filling the list.
        if (changedUI.isLangChanged()) {
            getVodCategoryList(vodPageId);
        } else if (changedUI.isFontSizeChanged()) {
            UIFunc.changeChildViewFontSize((ViewGroup)this.findViewById(R.id.pageRootLayout));
        }
    }
  
    private void getVodCategoryList(String strVodPageId) {
        AppLog.d("loading page id = " + strVodPageId);
        // Hides both the list and the empty message so neither shows stale content while the
        // progress dialog is up.
        resetLayout();
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
        // The result comes back on uiHandler as GET_VODINFO_LIST, and the progress dialog is
        // dismissed there.
        UIFunc.getVodInfoList(JRParam.VOD_SUB_CATEGORIES_LIST, strVodPageId, uiHandler);
    }

    private void resetLayout() {
        this.findViewById(R.id.vodNoCategoryTextView).setVisibility(View.GONE);
        this.findViewById(R.id.vodCategoryListView).setVisibility(View.GONE);
    }

    private void setupVodSubCategoryListView(LinkedHashMap<String, VodNodeInfo> vodNodeInfoList) {
        // A null map and an empty map both count as failure. The list stays hidden from
        // resetLayout and only the failure text is shown.
        if (vodNodeInfoList == null || vodNodeInfoList.isEmpty()) {
            UIFunc.setTextAndShow(this, R.id.vodNoCategoryTextView, R.string.vod_category_download_fail);
        } else {
            ListView listView = (ListView)this.findViewById(R.id.vodCategoryListView);
            VodSubCategoryListArrayAdapter adapter = 
                    (VodSubCategoryListArrayAdapter)listView.getAdapter();
            // Clearing first stops repeated loads from duplicating rows. Rows are then added in
            // the LinkedHashMap's insertion order.
            adapter.clear();
            for (Object obj : vodNodeInfoList.values()) {
                adapter.add((VodNodeInfo)obj);
            }
            this.findViewById(R.id.vodCategoryListView).setVisibility(View.VISIBLE);
        }
        // Runs on both branches so that newly shown views match the current font-size setting.
        UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
    }


    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType jobType = response.getJobType();
            // The base class gets the first chance at every message, and the job types below are
            // examined only when it returns false.
            if (!handleCommonResponse(jobType, response)) {
                if (jobType == JobType.GET_VODINFO_LIST) {
                    setupVodSubCategoryListView(
                            (LinkedHashMap<String, VodNodeInfo>)response.get(JRParam.VOD_SUB_CATEGORIES_LIST));
                    // Dismissed after the list is set up, including when it is empty or missing.
                    dismissProgressDialog();
                } else if (jobType == JobType.RELOAD_UI) {
                    getVodCategoryList(vodPageId);
                } else if (jobType == JobType.DOWNLOAD_VODIMAGES) {
                    ListView listView = (ListView)findViewById(R.id.vodCategoryListView);
                    VodSubCategoryListArrayAdapter adapter = (VodSubCategoryListArrayAdapter)listView.getAdapter();
                    // Only redraws the existing rows so newly available images appear. The items
                    // themselves are not changed.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    @Override
    protected Handler getUIHandler() {
        return this.uiHandler;
    }
    
}
