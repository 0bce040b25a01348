/*
 * Shows one episode's details in English or Chinese and offers a button that switches a set-top
 * box to that episode. onCreate reads the series titles and the two Product parcelables from the
 * intent, binds the views and fills them through setText; changeUI calls setText again after a
 * language change. The watch button stores the episode id in stbId and sends a RELOAD_UI job
 * through stbSwitch. handleRemoteMessage reacts to RELOAD_UI by having UIFunc switch the box using
 * stbId, and to STB_COMPANION replies by reporting failures. onResume and onPause toggle the
 * header and the button's visibility.
 */
package com.obmemex.nowtvapp.nowselect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.Product;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.UIChangedSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

public class GridEpisodeDetailActivity extends BaseNormalActivity{
	
	private ImageView ivPoster;
	private ImageView ivImage2;
	private TextView tvProductName;
    private TextView tvProductDuration;
    private TextView tvLanguage;
    private TextView tvContent;
    private TextView tvClassification;
    
    private TextView tvProductNameLabel;
    private TextView tvProductDurationLabel;
    private TextView tvLanguageLabel;
    private TextView tvClassificationLabel;
    
	private RemoteSingleImageLoader loader;
	
	/**
	 * Either may be null; setText uses only the one matching the current language and leaves the
	 * fields as they were when that one is null.
	 */
	private Product productEn;
	private Product productZh;
	
	private String titleEn;
	private String titleZh;
	
	private ImageView separateline01;
	
	private TextView title;
	
	/**
	 * Episode id of the last watch click, set by WatchNowButtonClickListener and read later in
	 * handleRemoteMessage, so it is always set before the switch call runs.
	 */
	private String stbId;
	
	private Button searchBtn;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
        setContentView(R.layout.grid_episode_detail);
        
        // The "gridDetail" name keys the image cache that loader uses for both posters.
        ImageCacheParams params = new ImageCacheParams(this, "gridDetail");
        TradImageCacheHelper helper = new TradImageCacheHelper(params);
        loader = new RemoteSingleImageLoader(this, helper);
        
        ivPoster = (ImageView)findViewById(R.id.grid_detail_poster);
        ivImage2 = (ImageView) findViewById(R.id.grid_detail_poster2);
        tvProductName = (TextView)findViewById(R.id.grid_detail_productname);
        tvProductDuration = (TextView)findViewById(R.id.grid_detail_productduration);
        tvLanguage = (TextView)findViewById(R.id.grid_detail_language);
        tvContent = (TextView)findViewById(R.id.grid_detail_content);
        tvClassification = (TextView)findViewById(R.id.grid_detail_classification);
        
        tvProductNameLabel = (TextView)findViewById(R.id.grid_detail_productname_label);
        tvProductDurationLabel = (TextView)findViewById(R.id.grid_detail_productduration_label);
        tvLanguageLabel = (TextView)findViewById(R.id.grid_detail_language_label);
        tvClassificationLabel = (TextView)findViewById(R.id.grid_detail_classification_label);
        
        separateline01 = (ImageView) findViewById(R.id.separateline01);
        
        title = (TextView) findViewById(R.id.channel_text_left);
        
        searchBtn = (Button) findViewById(R.id.SearchButton);
    	searchBtn.setOnClickListener(searchButtonClickListener);
        
        // Extras must be present; "product_en" or "product_zh" must also be non-null, because an
        // episode id is read below.
        titleEn = getIntent().getExtras().getString("series_title_en");
        titleZh = getIntent().getExtras().getString("series_title_zh");
        
        productEn = (Product) getIntent().getExtras().getParcelable("product_en");
        productZh = (Product) getIntent().getExtras().getParcelable("product_zh");
        
        watchBtn = (Button) findViewById(R.id.watchChannel);
        // false selects the VOD switch, and the English product's episode id is the id sent,
        // or the Chinese product's when there is no English product.
        watchBtn.setOnClickListener(new WatchNowButtonClickListener(false, (productEn != null ? productEn : productZh).getEpisodeId()));
        
        setText();
	}
	
	@Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
	
	/**
	 * Returned by getUIHandler and passed to the set-top box calls; messages accepted by
	 * handleCommonResponse stop here, and all others go to handleRemoteMessage.
	 */
	private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response resp = new Response(msg); 
            JobType type = resp.getJobType();
            if (handleCommonResponse(type, resp)) {
            	Log.d("STB", "handleCommonResponse");
            	return;
            }
            handleRemoteMessage(resp, type);
        }
    };
    
    @Override
    protected void changeUI(UIChangedSettings uiSettings) {
    	// Only a language change needs a refresh, since every text and image choice in setText
    	// depends on the language.
    	if (uiSettings.isLangChanged()) {
    		setText();
    	}
    }
    
    private void setText(){    	
    	tvProductNameLabel.setText(R.string.vod_productname);
    	tvProductDurationLabel.setText(R.string.vod_duration);
    	tvLanguageLabel.setText(R.string.vod_language);
    	tvClassificationLabel.setText(R.string.vod_classicfication);
    	
    	Product product = null;
    	
    	String titleTemp;
    	
    	// English uses productEn and titleEn; otherwise the Chinese pair is used.
    	if (UserSettings.isEng()) {
			product = productEn;
			titleTemp = titleEn;
		} else {
			product = productZh;
			titleTemp = titleZh;
		}
    	
    	if (product != null) {
    		if (product.getDuration() != null) {
    			// Duration is a numeric string: "0" gives an empty field, and "45.7" is cut to 45
    			// followed by the minute string; a non-numeric string makes Float.parseFloat throw
    			// NumberFormatException.
    			float duration = Float.parseFloat(product.getDuration());
    			if (duration == 0) {
    				tvProductDuration.setText("");
    			} else {
    				tvProductDuration.setText((int)Float.parseFloat(product.getDuration()) + " " + getString(R.string.minute));
    			}
			} else {
				tvProductDuration.setText("");
			}
    		   		
    		tvProductName.setText(product.getEpisodeTitle());
    		tvLanguage.setText(product.getLanguage());
    		tvClassification.setText(product.getClassification());
			loader.setRemoteImage(ivPoster, product.getImgPath());
			loader.setRemoteImage(ivImage2, product.getImgPath2());
			title.setText(titleTemp);
    		// A null, empty or whitespace-only synopsis hides the content view instead of leaving
    		// blank space.
    		if (product.getSynopsis() != null && !product.getSynopsis().trim().equals("")) {
    			tvContent.setText(product.getSynopsis());
    			tvContent.setVisibility(View.VISIBLE);
    		} else {
    			tvContent.setVisibility(View.GONE);
    		}
		}
    }
    
    private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabActivityBannerController.performClickBannerSearch(GridEpisodeDetailActivity.this);
        }
    };
    
    @Override
    protected void onResume() {
    	super.onResume();    	
		UIFunc.makeHeaderVisible(this, false);
		
		Log.d("", "==================== setup 5 - 4");
		
		// The button image depends on the language, so it is set on every resume in case the
		// language changed meanwhile.
		if (UserSettings.isEng()) {
			watchBtn.setBackgroundResource(R.drawable.watchnow_e);
		} else {
			watchBtn.setBackgroundResource(R.drawable.watchnow_c);
		}
		
		// Visibility is decided asynchronously by handleSTBVisibility, after the U3 check returns.
		handleSTBVisibility(UserSettings.isStbInfoExist());
	}

    @Override
	protected void onPause() {
		UIFunc.makeHeaderVisible(this, true);
		
		// Passing false makes the callback hide the button and separator, unless the U3 check
		// fails; then an error prompt is shown and visibility is left unchanged.
		handleSTBVisibility(false);
		
		super.onPause();
	}
    
    private Button watchBtn;
    
    /**
     * The button and separator show only when the check succeeds, reports a non-U3 user and stbTag
     * is true; every other successful outcome hides them.
     */
    private void handleSTBVisibility(final boolean stbTag) {
		APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
			
			@Override
			public void run(boolean isCallError, boolean callResult) {
				if (isCallError) {
					APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
					return;
				}
				if (!callResult && stbTag) {// not a U3 user and set-top box info exists
					AppLog.d("UserSettings.isStbInfoExist()");
			    	watchBtn.setVisibility(View.VISIBLE);
			    	separateline01.setVisibility(View.VISIBLE);
				} else {
					watchBtn.setVisibility(View.INVISIBLE);
			    	separateline01.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
    
    private void handleRemoteMessage(Response resp, JobType type) {
    	Log.d("STB", "handleRemoteMessage");
    	
    	if (type == JobType.RELOAD_UI) {
    		// The flag set by stbSwitch picks the action: VOD switches the box to the stored
    		// product id, while channel also shows a progress dialog with the id appended.
    		if (resp.get(JRParam.STBC_SWITCH_VOD) != null) {
    			Log.d("STB", "STBC_SWITCH_VOD " + stbId);
    			UIFunc.swtichSetTopBoxToVodProduct(stbId, uiHandler);
    		} else if (resp.get(JRParam.STBC_SWITCH_CHANNEL) != null) {
    			Log.d("STB", "STBC_SWITCH_CHANNEL " + stbId);
    			showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + stbId);
    			UIFunc.swtichSetTopBoxToChannel(stbId, uiHandler);
    		}    		
    	} else if (type == JobType.STB_COMPANION) {
    		Log.d("STB", "STB_COMPANION");
    		processStbcResponse(resp);
    		dismissProgressDialog();
    	}
        return;
    }
    
    /**
     * Builds a RELOAD_UI job tagged with this activity's full class name and exactly one switch
     * flag; handleRemoteMessage acts on jobs of this type.
     */
    private void stbSwitch(boolean isChannel) {
    	Job job = new Job(JobType.RELOAD_UI);
		job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(this.getClass()));
		if(isChannel){
			job.set(JRParam.STBC_SWITCH_CHANNEL, true);
		}else{
			job.set(JRParam.STBC_SWITCH_VOD, true);
		}
    	job.sendToTarget();
    }
    
    private void processStbcResponse(Response resp) {
    	Log.d("STB", getClass().getSimpleName() + " processStbcResponse");
 		StbcResponse stbcResp = (StbcResponse) resp.get(JRParam.STBC_RESPONSE);
 		// A missing StbcResponse counts as UNKNOWN_ERR, so it also shows the result dialog; only
 		// SUCCESS stays silent.
 		StbcConstants.STBCReturnCode returnCode = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
 		if (stbcResp != null) {
 			returnCode = stbcResp.getRetCode();
 		}
 		if (returnCode != StbcConstants.STBCReturnCode.SUCCESS) {
 			UIFunc.showStbcResultDialog((StbcConstants.STBCAction)resp.get(JRParam.STBC_ACTION), returnCode, getPopupDialog(), true);
 		}
 	}
    
    /**
     * Holds the id and mode chosen in onCreate; onClick copies the id into the activity's stbId
     * before sending, because the later switch reads that field.
     */
    private class WatchNowButtonClickListener implements View.OnClickListener {
		
		private boolean isChannel = false;
		private String clickStbId;
		public WatchNowButtonClickListener(boolean isChannel, String stbId) {
			this.isChannel = isChannel;
			this.clickStbId = stbId;
		}
		@Override
		public void onClick(View v) {
			stbId = clickStbId;
    		Log.d("STB", "stb id = " + stbId);
    		stbSwitch(isChannel);
		}
    }
}
