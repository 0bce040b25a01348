/*
 * Shows a sport category page, with the category title, logo and description above a list of its
 * sub-products. getSportDetail clears the layout, shows a progress dialog and requests the
 * sub-product list. uiHandler passes the GET_VODINFO_LIST reply to setupPage and then dismisses
 * the dialog. The category node is kept in a field so each DOWNLOAD_VODIMAGES reply can set the
 * logo again. Language changes and RELOAD_UI messages repeat the request for the stored page id.
 */
package com.obmemex.nowtvapp.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.VodSportDetailListArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

import java.util.LinkedHashMap;

public class VodSportListDetail extends BaseNormalActivity {

	/**
	 * Page id from the intent, reused by every reload.
	 */
	private String vodPageId;
	/**
	 * Set only when a reply carries a category node; each image reply reads it again.
	 */
	private VodNodeInfo requestCategoryNodeInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vodsportdetail);

        VodSportDetailListArrayAdapter vodSportDetailListAdapter = new VodSportDetailListArrayAdapter(this);
        ListView listView = (ListView) findViewById(R.id.vodSportDetailListView);
        listView.setAdapter(vodSportDetailListAdapter);
        Bundle b = getIntent().getExtras();
        vodPageId = b.getString("vodPageId");
        getSportDetail(vodPageId);
    }

    private void getSportDetail(String sportCategoryPageId) {
    	AppLog.d("loading page id = " + sportCategoryPageId);
        resetLayout();
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
        UIFunc.getVodInfoList(JRParam.VOD_SUB_PRODUCTS_LIST, sportCategoryPageId, uiHandler);
    }

    /**
     * Hides both result views and clears the title, so a reload shows neither the old list nor the
     * old failure text while it is pending.
     */
    private void resetLayout() {
        findViewById(R.id.vodNoSportDetailView).setVisibility(View.GONE);
        findViewById(R.id.vodSportDetailLayout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.categoryTitle)).setText("");
    }

    private void setupPage(LinkedHashMap<String, VodNodeInfo> vodSubProductList, VodNodeInfo requestCategoryNodeInfo) {
        // A null or empty map shows the download-failure text; the stored category node and the
        // list contents are left as they were.
        if (vodSubProductList == null || vodSubProductList.isEmpty()) {
            UIFunc.setTextAndShow(VodSportListDetail.this, R.id.vodNoSportDetailView, R.string.vod_category_download_fail);
        } else {
        	// Without a category node the title stays empty, no logo is requested and the
        	// description keeps any earlier text.
        	if (requestCategoryNodeInfo != null) {
        		this.requestCategoryNodeInfo = requestCategoryNodeInfo;
            	((TextView) findViewById(R.id.categoryTitle)).setText(this.requestCategoryNodeInfo.get("name"));
            	setImageToCategoryLogo(this.requestCategoryNodeInfo);
            	((TextView) findViewById(R.id.vodSportDescription)).setText(this.requestCategoryNodeInfo.get("description"));
            }
        	ListView detailListView = (ListView)findViewById(R.id.vodSportDetailListView);
	        VodSportDetailListArrayAdapter adapter = (VodSportDetailListArrayAdapter)detailListView.getAdapter();
	        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	            }
	        });
	        // Clearing first makes a reload replace rows instead of appending them; rows follow
	        // the map's insertion order.
	        adapter.clear();
	        for (VodNodeInfo info : vodSubProductList.values()) {
	        	adapter.add(info);
	        }
	        findViewById(R.id.vodSportDetailLayout).setVisibility(View.VISIBLE);
        }
        // Applied on both paths, so whichever view is shown uses the current font size.
        UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
    }
    
    private void setImageToCategoryLogo(VodNodeInfo requestCategoryNodeInfo) {
		// uiHandler is passed to the lookup, and the handler's DOWNLOAD_VODIMAGES branch calls
		// this method again.
		Bitmap bitmap = UIFunc.getVodImageOnDemand(
				requestCategoryNodeInfo.get("logo1"), uiHandler);
		ImageView imgView = (ImageView) findViewById(R.id.categoryLogo);
		imgView.setImageBitmap(bitmap);
	}

    @Override
    protected void changeUI(UIChangedSettings setting) {
        // A language change refetches so text comes back in the new language; a font change only
        // resizes the existing views.
        if (setting.isLangChanged()) {
        	getSportDetail(vodPageId);
        } else if (setting.isFontSizeChanged()) {
            UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
        }
    }
    
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType type = response.getJobType();
            if (handleCommonResponse(type, response))
                return;
            if (type == JobType.GET_VODINFO_LIST) {
            	setupPage((LinkedHashMap<String, VodNodeInfo>)response.get(JRParam.VOD_SUB_PRODUCTS_LIST), (VodNodeInfo)response.get(JRParam.VOD_REQUEST_CATEGORY));
                dismissProgressDialog();
            } else if (type == JobType.RELOAD_UI) {
            	getSportDetail(vodPageId);
            } else if (type == JobType.DOWNLOAD_VODIMAGES){
            	// Every image reply redraws the category logo from the stored node, whatever image
            	// it was for.
            	setImageToCategoryLogo(requestCategoryNodeInfo);
            }
        }
    };

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
}
