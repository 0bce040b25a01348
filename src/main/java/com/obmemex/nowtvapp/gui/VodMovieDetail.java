/*
 * Shows the detail page of one VOD item, identified by the page id and node id passed in the
 * launching intent. getNodeInfo clears the layout, shows a progress dialog and sends a
 * GET_SINGLE_VODINFO job whose reply comes back to uiHandler. The handler then calls setupPage
 * with the item and its category node and dismisses the dialog. Image lookups also receive
 * uiHandler, and each DOWNLOAD_VODIMAGES reply makes the handler set the poster or the category
 * logo again. A language change or a RELOAD_UI message repeats the whole request with the stored
 * ids.
 */
package com.obmemex.nowtvapp.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.Strings;
import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

public class VodMovieDetail extends BaseNormalActivity {

	/**
	 * Kept from the intent so reloads can request the same item again.
	 */
	private String vodPageId;
	private String nodeInfoId;
	/**
	 * Category node from the latest reply that had one; it is reused to redraw the logo when an
	 * image reply carries no poster URL.
	 */
	private VodNodeInfo requestCategoryNodeInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vodmoviedetail);

        Bundle bundle = getIntent().getExtras();
        vodPageId = bundle.getString("vodPageId");
        nodeInfoId = bundle.getString("vodNodeInfoId");
        getNodeInfo(vodPageId, nodeInfoId);
    }

	private void resetLayout(){
        findViewById(R.id.vodNoProductDetailView).setVisibility(View.GONE);
        findViewById(R.id.vodMovieDetailScroll).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.categoryTitle)).setText("");
    }
    private void getNodeInfo(String pageId,String nodeInfoId){
    	// Hiding both result views and clearing the title first means a reload never shows the
    	// previous result while the request is pending.
    	resetLayout();
    	showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
		Job job = new Job(JobType.GET_SINGLE_VODINFO, uiHandler);
		job.set(JRParam.VOD_PAGE_ID, pageId); 
		job.set(JRParam.VOD_NODEINFO_ID, nodeInfoId); 
		// The reply uses the same key to return the category node that fills the title and logo.
		job.set(JRParam.VOD_REQUEST_CATEGORY, true);
		job.set(JRParam.VOD_SUB_PRODUCTS_LIST, true);
		job.scheduleToQueueHead();
		job.sendToTarget(); 
    }

    private void setupPage(VodNodeInfo nodeInfo,VodNodeInfo  requestCategoryNode) {

    	// A null item shows the download-failure text instead of the detail scroll view.
    	if (nodeInfo == null) {
            UIFunc.setTextAndShow(VodMovieDetail.this, R.id.vodNoProductDetailView, R.string.vod_category_download_fail);
            
        } else {
        	
        	
        	
        	// Without a category node the title stays empty, as resetLayout left it, and no logo
        	// is requested.
        	if (requestCategoryNode != null) {
        		requestCategoryNodeInfo = requestCategoryNode;
            ((TextView) findViewById(R.id.categoryTitle)).setText(requestCategoryNodeInfo.get("name"));        	
        	setImageToCategoryLogo(requestCategoryNodeInfo);
        	}
        	// Uses the item's "poster2" entry, while the product list grid uses "poster1".
        	setImageToPoster(nodeInfo.get("poster2"));
        	
        	((TextView) findViewById(R.id.movieName)).setText(R.string.movie_name);
        	((TextView) findViewById(R.id.movieNameVal)).setText(nodeInfo.get("name"));
        	((TextView) findViewById(R.id.movieDuration)).setText(R.string.movie_duration);
        	((TextView) findViewById(R.id.movieDurationVal)).setText(nodeInfo.get("duration"));
        	((TextView) findViewById(R.id.movieLang)).setText(R.string.movie_language);
        	((TextView) findViewById(R.id.movieLangVal)).setText(nodeInfo.get("language"));
        	((TextView) findViewById(R.id.movieActor)).setText(R.string.movie_actors);
        	((TextView) findViewById(R.id.movieActorVal)).setText(nodeInfo.get("actor"));
        	// A null or empty synopsis hides the view so no blank block is left; a later reload
        	// that has text makes it visible again.
        	if (!Strings.isNullOrEmpty(nodeInfo.get("synopsis"))) {
	        	TextView tv = (TextView) findViewById(R.id.movieSynopsis);
	        		tv.setText(nodeInfo.get("synopsis"));
	        		tv.setVisibility(View.VISIBLE);
        	} else {
        		findViewById(R.id.movieSynopsis).setVisibility(View.GONE);
        	}
            findViewById(R.id.vodMovieDetailScroll).setVisibility(View.VISIBLE);
        	
        }
        
        // Runs on both the success and failure paths, so whichever view is shown uses the current
        // font size.
        UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
    

    }		

	private void setImageToCategoryLogo(VodNodeInfo requestCategoryNodeInfo) {
		Bitmap bitmap = UIFunc.getVodImageOnDemand(
				requestCategoryNodeInfo.get("logo1"), uiHandler);
		ImageView imgView = (ImageView) findViewById(R.id.categoryLogo);
		imgView.setImageBitmap(bitmap);
	}
	
    private void setImageToPoster(String posterUrl ) {
		Bitmap bitmap = UIFunc.getVodImageOnDemand(posterUrl,uiHandler);
		ImageView imgView = ((ImageView)findViewById(R.id.poster));
		imgView.setImageBitmap(bitmap);
    }

	@Override
	protected void changeUI(UIChangedSettings setting) {
        // A language change refetches the item so its text comes back in the new language; a font
        // change only resizes the existing views.
        if (setting.isLangChanged()) {
            getNodeInfo(vodPageId,nodeInfoId);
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
            if (type == JobType.GET_SINGLE_VODINFO) {
            		            	
            	setupPage((VodNodeInfo)response.get(JRParam.VOD_REQUESTED_NODEINFO) , (VodNodeInfo)response.get(JRParam.VOD_REQUEST_CATEGORY));
                dismissProgressDialog();
            } else if (type == JobType.RELOAD_UI) {
                getNodeInfo(vodPageId,nodeInfoId);
            } else if (type == JobType.DOWNLOAD_VODIMAGES){
            	// A reply with a poster URL loads the poster from that URL; any other image reply
            	// is treated as the category logo.
            	if (response.get(JRParam.VOD_POSTER_URL)!= null) {
            			setImageToPoster((String)response.get(JRParam.VOD_POSTER_URL));
            	} else {
            		setImageToCategoryLogo(requestCategoryNodeInfo);
            	}
            }
            
        }
    };

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
}
