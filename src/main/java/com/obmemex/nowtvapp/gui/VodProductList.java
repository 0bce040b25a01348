/*
 * Lists the sub-products of one VOD page and offers a grid mode that shows one large poster at a
 * time in a ViewFlipper with two pages. getVodProductList sends the request, and uiHandler passes
 * the GET_VODINFO_LIST reply to setupVodProductListView. That method fills the list adapter and,
 * through setInfoForGridMode, the ordered product ids and dot counts that grid mode uses. In grid
 * mode, swipes move curProductIndex with wrap-around while the flipper alternates its two pages,
 * and poster downloads come back to uiHandler as DOWNLOAD_VODIMAGES. Tapping a list row or the
 * grid's detail image opens VodMovieDetail for that product.
 */
package com.obmemex.nowtvapp.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selnelix.util.AnimationHelper;
import com.selnelix.util.AppLog;
import com.selnelix.vod.VodNodeInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.VodProductListArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.gui.components.GestureDetector;
import com.obmemex.nowtvapp.gui.components.GridDotListView;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.util.LinkedHashMap;

public class VodProductList extends BaseNormalActivity {
    /**
     * Decides what the toggle button switches to; it starts as List and is forced back to List on
     * every reload.
     */
    private enum ViewMode {
        List,
        Grid
    }

    private ViewMode curViewMode;
    /**
     * Position in productIdList of the product shown in grid mode; updateBigPoster keeps it
     * between 0 and length - 1.
     */
    private int curProductIndex;
    /**
     * Product keys in the map's insertion order, so grid position i matches list row i.
     */
    private String[] productIdList;
    private GestureDetector gestureDetector;
    LinkedHashMap<String, VodNodeInfo> vodProductList;
    private String vodPageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vodproductlist);

        VodProductListArrayAdapter vodProductListAdapter = new VodProductListArrayAdapter(this, uiHandler);
        ListView listView = (ListView) findViewById(R.id.vodProductListView);
        listView.setAdapter(vodProductListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VodProductListArrayAdapter adapter = (VodProductListArrayAdapter)(((ListView)findViewById(R.id.vodProductListView)).getAdapter());
                VodNodeInfo selectedRow = adapter.getItem(position);
                showMovieDetailPage(vodPageId, selectedRow.getId());
                
                // For an item id 42 the screen name sent to analytics is "epgApp/vod/(42)".
                String screenName = "epgApp/vod/("+selectedRow.getId() +")";
                Log.d("Google analyst", "screen name:"+screenName);
                GAReporter.getIntance().sendGAScreenReport(screenName);
            }
        });

        findViewById(R.id.gridOrList).setVisibility(View.GONE);
        findViewById(R.id.gridOrList).setOnClickListener(gridOrListButtonClickListener);

        initProductGridFlipper();

        curViewMode = ViewMode.List;
        Bundle b = getIntent().getExtras();
        vodPageId = b.getString("vodPageId");
        getVodProductList(vodPageId);
    }
    
    /**
     * Inflates the same page layout twice, so one flipper child can show the current poster while
     * the other is prepared off screen. Both children share one gesture detector and one
     * detail-image listener.
     */
    private void initProductGridFlipper() {
    	LayoutInflater inflater = getLayoutInflater();
    	ViewFlipper flipper = (ViewFlipper)findViewById(R.id.bigPosterFlipper);
    	gestureDetector = new GestureDetector(this, false);
		gestureDetector.setOnGestureDetectedListener(gestureDetectedListener);
		View viewGroup = inflater.inflate(R.layout.vodproductgridflipper, null);
    	flipper.addView(viewGroup);
    	initSubView(viewGroup);
    	viewGroup = inflater.inflate(R.layout.vodproductgridflipper, null);
    	flipper.addView(viewGroup);
    	initSubView(viewGroup);
    }
    
    private void initSubView(View viewGroup) {
    	viewGroup.findViewById(R.id.vodProductFlipLayout).setOnTouchListener(gestureDetector);
        ImageView imgView = (ImageView)(viewGroup.findViewById(R.id.showDetail));
        imgView.setOnClickListener(detailImageClickListener);
    }

    private View.OnClickListener detailImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the product under the current grid index; productIdList is only set after a
			// non-empty list reply.
			String productId  = productIdList[curProductIndex];
			VodNodeInfo info = vodProductList.get(productId);
			showMovieDetailPage(vodPageId, info.getId());
		}
	};

    private void showMovieDetailPage(String pageId,String nodeInfoId) {
        Bundle bundle = new Bundle();
        bundle.putString("vodPageId", pageId);
        bundle.putString("vodNodeInfoId", nodeInfoId);
        UIFunc.startActivityFromParent(this, VodMovieDetail.class, bundle);
    }

	private void updateBigPoster(UIFunc.FlipDir direction) {
		// Blanks the hidden child before the flip, so the incoming page does not briefly show an
		// older poster.
		setImageToPoster(UIFunc.getBlankPoster(),false);
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.bigPosterFlipper);
    	// With 3 products, moving RIGHT from index 2 wraps to 0, and moving LEFT from index 0
    	// wraps to 2.
    	if (direction == UIFunc.FlipDir.RIGHT) {
    		curProductIndex++;
    		if (curProductIndex >= productIdList.length)
    			curProductIndex = 0;
    		flipper.setInAnimation(AnimationHelper.inFromRightAnimation());
    		flipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
    		// After showNext or showPrevious the formerly hidden child is current, so setBigPoster
    		// below fills the page now on screen.
    		flipper.showNext ();
    	} else {
    		curProductIndex--;
    		if (curProductIndex < 0)
    			curProductIndex = productIdList.length - 1;
			flipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
			flipper.setOutAnimation(AnimationHelper.outToRightAnimation());
    		flipper.showPrevious();
    	}
    	setBigPoster(curProductIndex);
    }

    private GestureDetector.OnGestureDetectedListener gestureDetectedListener = new GestureDetector.OnGestureDetectedListener() {
        public void onGestureDetected(GestureDetector.GestureType gestureType) {
            // A swipe to the right goes back one product and a swipe to the left goes forward;
            // other gesture types are ignored.
            switch (gestureType) {
            case OnePtSwipeRight :
           	 	updateBigPoster(UIFunc.FlipDir.LEFT);
           	 	break;
            case OnePtSwipeLeft :
           	 	updateBigPoster(UIFunc.FlipDir.RIGHT);
           	 	break;
            }
        }
    };

    private View.OnClickListener gridOrListButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entering grid mode always starts at the first product; leaving it refetches the list
            // instead of only swapping visibility.
            if (curViewMode == ViewMode.List) {
                curViewMode = ViewMode.Grid;
                resetLayoutForGridView();
                curProductIndex = 0;
                setBigPoster(curProductIndex);
            } else {
                curViewMode = ViewMode.List;
                getVodProductList(vodPageId);
            }
        }
    };

    private void setBigPoster(int index) {
    	// Each flipper child has its own dot list, all sized in setInfoForGridMode, so the dot is
    	// set on the child that is current now.
    	setDotIndex(index);
    	String itemId = productIdList[index];
    	AppLog.d("product id = " + itemId);
    	// No match check is needed because the URL was just read from the current product; the
    	// poster still goes into the current child.
    	setBigPoster(vodProductList.get(itemId).get("poster1"), false);    	
    }

    private void setBigPoster(String posterUrl, boolean checkCurrentNodeInfo) {
    	if (checkCurrentNodeInfo) { //this is a download response, need to make sure we check if the poster URL match with the current one.
    		String itemId = productIdList[curProductIndex];
        	// A case-insensitive mismatch means the user has moved to another product before the
        	// download finished, so the image is dropped.
        	if (!posterUrl.equalsIgnoreCase(vodProductList.get(itemId).get("poster1")))
        		return;
    	}
    	setImageToPoster(UIFunc.getVodPosterOnDemand(posterUrl ,uiHandler), true);
    }

    private void setImageToPoster(Bitmap bitmap, boolean isCurrent ) {
		ViewFlipper flipper = (ViewFlipper)findViewById(R.id.bigPosterFlipper);
		ImageView img;
		// The current child also scrolls back to 0,0, so a new poster is shown from the top of its
		// scroll view.
		if (isCurrent) {
			View viewGroup = flipper.getCurrentView();
			img = (ImageView)viewGroup.findViewById(R.id.bigPoster);
			((ScrollView)viewGroup.findViewById(R.id.vodProductGridScroll)).scrollTo(0, 0);
		} else {
			// target the flipper child that is not currently shown
			View nextView = flipper.getCurrentView();
			img = null;
			// Of the two children added in initProductGridFlipper, exactly one is not current.
			for(int i = 0; i < flipper.getChildCount(); i++) {
				if (nextView != flipper.getChildAt(i)) {
					img = (ImageView)flipper.getChildAt(i).findViewById(R.id.bigPoster);
				}
			}
		}
		img.setImageBitmap(bitmap);
    }

    private void setDotIndex(int index) {
    	View viewGruop = ((ViewFlipper)findViewById(R.id.bigPosterFlipper)).getCurrentView();
		GridDotListView dotList = (GridDotListView)viewGruop.findViewById(R.id.dotList);
		dotList.setHighlightDot(index);
    }    

    private void getVodProductList(String parentProductPageId) {
    	AppLog.d("loading page id = " + parentProductPageId);
        resetLayoutForListView();
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
        UIFunc.getVodInfoList(JRParam.VOD_SUB_PRODUCTS_LIST, parentProductPageId, uiHandler);
    }

    private void resetLayoutForListView() {
        // Hides every result view and the toggle button, so nothing from the previous load shows
        // while the request runs.
        findViewById(R.id.bigPosterFlipper).setVisibility(View.GONE);
        findViewById(R.id.vodNoProductTextView).setVisibility(View.GONE);
        findViewById(R.id.vodProductListView).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.categoryTitle)).setText("");
        Button btn = (Button) findViewById(R.id.gridOrList);
        btn.setText("");
        btn.setVisibility(View.GONE);
    }

    private void resetLayoutForGridView() {
        findViewById(R.id.bigPosterFlipper).setVisibility(View.VISIBLE);
        findViewById(R.id.vodNoProductTextView).setVisibility(View.GONE);
        findViewById(R.id.vodProductListView).setVisibility(View.GONE);
        ((Button) findViewById(R.id.gridOrList)).setText(R.string.button_vod_list);
    }
    
    private void setupVodProductListView(LinkedHashMap<String, VodNodeInfo> vodSubProductList, VodNodeInfo requestCategoryNodeInfo) {
        // A null or empty map shows the failure text and leaves the earlier grid data as it was.
        if (vodSubProductList == null || vodSubProductList.isEmpty()) {
            UIFunc.setTextAndShow(VodProductList.this, R.id.vodNoProductTextView, R.string.vod_category_download_fail);
        } else {
        	if (requestCategoryNodeInfo != null)
        		((TextView) findViewById(R.id.categoryTitle)).setText(requestCategoryNodeInfo.get("name"));
        	ListView productListView = (ListView)findViewById(R.id.vodProductListView);
	        VodProductListArrayAdapter adapter = (VodProductListArrayAdapter)productListView.getAdapter();
	        adapter.clear();
	        // LinkedHashMap values come in insertion order, so rows follow the order of the reply.
	        for (VodNodeInfo info : vodSubProductList.values()) {
	        	adapter.add(info);
	        }
        	productListView.setVisibility(View.VISIBLE);
        	setInfoForGridMode(vodSubProductList);
        }
        UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
    }
    
    private void setInfoForGridMode(LinkedHashMap<String, VodNodeInfo> vodSubProductList) {
    	// Keeps the same map the list was filled from, so grid lookups by key find the same nodes.
    	// The index goes back to 0 because the new list may be shorter.
    	this.vodProductList = vodSubProductList;
    	productIdList = new String[this.vodProductList.size()];
    	this.vodProductList.keySet().toArray(productIdList);
    	curProductIndex = 0;
    	ViewFlipper flipper = (ViewFlipper)findViewById(R.id.bigPosterFlipper);
    	for (int i = 0; i < flipper.getChildCount(); i++) {
    		View viewGroup = flipper.getChildAt(i);
    		final GridDotListView dotList = (GridDotListView)viewGroup.findViewById(R.id.dotList);
    		// Both children get the full count because either one may be current when grid mode
    		// opens.
    		dotList.initNumDot(productIdList.length);
    	}
    }

    @Override
    protected void changeUI(UIChangedSettings setting) {
        if (setting.isLangChanged()) {
            reloadPage();
        } else if (setting.isFontSizeChanged()) {
            UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
        }
    }

    /**
     * Forces list mode before refetching, because resetLayoutForListView hides the flipper and
     * curViewMode would otherwise still say Grid.
     */
    private void reloadPage() {
        curViewMode = ViewMode.List;
        getVodProductList(vodPageId);
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType type = response.getJobType();
            if (handleCommonResponse(type, response))
                return;

            if (type == JobType.GET_VODINFO_LIST) {
            	setupVodProductListView((LinkedHashMap<String, VodNodeInfo>)response.get(JRParam.VOD_SUB_PRODUCTS_LIST), (VodNodeInfo)response.get(JRParam.VOD_REQUEST_CATEGORY));
                dismissProgressDialog();
            } else if (type == JobType.RELOAD_UI) {
                reloadPage();
            } else if (type == JobType.DOWNLOAD_VODIMAGES){
            	// A poster URL means a big-poster download finished, and it is checked against the
            	// current product; any other image reply makes the list rows rebind.
            	if (response.get(JRParam.VOD_POSTER_URL)!= null) {
            			setBigPoster((String)response.get(JRParam.VOD_POSTER_URL), true);
            	} else {
            		((VodProductListArrayAdapter)((ListView)findViewById(R.id.vodProductListView)).getAdapter()).notifyDataSetChanged();
            	}
            }
        }
    };

    @Override
    protected void onDestroy() {
		// Closes the gesture detector before the base class teardown runs.
		gestureDetector.close();
		super.onDestroy();
    }

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
}
