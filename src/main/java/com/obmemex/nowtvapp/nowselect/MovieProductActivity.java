/*
 * Shows the details of one on-demand product in the user's current language and lets the user send
 * it to a set-top box. onCreate reads an English and a Chinese Product with matching titles from
 * the launching intent, and setText fills the views from whichever one UserSettings.isEng()
 * selects, again whenever the language changes. The watch button stores an episode id in stbId and
 * sends a RELOAD_UI job. Responses come back through uiHandler into handleRemoteMessage, which
 * reads stbId to switch the box and then reports STB companion results. The button's visibility
 * depends on an asynchronous U3-user check made on every resume and pause.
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

public class MovieProductActivity extends BaseNormalActivity
{
    /**
     * Loads the poster and logo images into their ImageViews through a cache named "gridDetail".
     */
    private RemoteSingleImageLoader loader;
    private ImageView ivPoster;
    private ImageView ivImage2;
    private TextView tvContent, title;
    private TextView tvProductName, tvProductDuration, tvLanguage, tvActor, tvType;
    private TextView tvProductNameLabel, tvProductDurationLabel, tvLanguageLabel, tvActorLabel, tvTypeLabel;
    private ImageView separateline01;
    private Button watchBtn;
    private Button searchBtn;

    /**
     * Either product may be absent; setText skips the detail views when the one for the current
     * language is null.
     */
    private Product productEn, productZh;
    private String titleEn, titleZh;
    /**
     * Set by the watch button listener just before a switch job is sent, and read later when the
     * response arrives, so it holds an episode id rather than a box id.
     */
    private String stbId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_product);

        ImageCacheParams cacheParams = new ImageCacheParams(this, "gridDetail");
        TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
        loader = new RemoteSingleImageLoader(this, cacheHelper);

        ivPoster = (ImageView) findViewById(R.id.grid_detail_poster);
        ivImage2 = (ImageView) findViewById(R.id.grid_detail_poster2);
        tvProductName = (TextView) findViewById(R.id.grid_detail_productname);
        tvProductDuration = (TextView) findViewById(R.id.grid_detail_productduration);
        tvLanguage = (TextView) findViewById(R.id.grid_detail_language);
        tvContent = (TextView) findViewById(R.id.grid_detail_content);
        tvActor = (TextView) findViewById(R.id.grid_detail_actor);
        tvType = (TextView) findViewById(R.id.grid_detail_type);
        tvProductNameLabel = (TextView) findViewById(R.id.grid_detail_productname_label);
        tvProductDurationLabel = (TextView) findViewById(R.id.grid_detail_productduration_label);
        tvLanguageLabel = (TextView) findViewById(R.id.grid_detail_language_label);
        tvActorLabel = (TextView) findViewById(R.id.grid_detail_actor_label);
        tvTypeLabel = (TextView) findViewById(R.id.grid_detail_type_label);
        separateline01 = (ImageView) findViewById(R.id.separateline01);
        title = (TextView)findViewById(R.id.channel_text_left);
        searchBtn = (Button)findViewById(R.id.SearchButton);
        searchBtn.setOnClickListener(searchButtonClickListener);

        titleEn = this.getIntent().getExtras().getString("series_title_en");
        titleZh = this.getIntent().getExtras().getString("series_title_zh");
        productEn = this.getIntent().getExtras().getParcelable("product_en");
        productZh = this.getIntent().getExtras().getParcelable("product_zh");
        
        watchBtn = (Button) findViewById(R.id.watchChannel);
        // The watch button sends the English product's episode id, whichever language is showing,
        // or the Chinese product's when there is no English product.
        watchBtn.setOnClickListener(new WatchNowButtonClickListener(false, (productEn != null ? productEn : productZh).getEpisodeId()));
        
        setText();
    }

    @Override
    protected Handler getUIHandler()
    {
        // Hands uiHandler to the base class so job responses for this screen reach it.
        return uiHandler;
    }

    @Override
    protected void changeUI(UIChangedSettings changedSettings)
    {
        // Only a language change matters here, because every language-dependent text is set in
        // setText.
        if (changedSettings.isLangChanged())
        {
            setText();
        }
    }

    /**
     * Labels and the header title are always set. When the selected product is null, the detail
     * views keep whatever they showed before.
     */
    private void setText(){
    	tvProductNameLabel.setText(R.string.vod_productname);
        tvProductDurationLabel.setText(R.string.vod_duration);
        tvLanguageLabel.setText(R.string.vod_language);
        tvActorLabel.setText(R.string.vod_actor);
        tvTypeLabel.setText(R.string.vod_classicfication);
        Product p;
        String t;
        
        if(UserSettings.isEng()){
        	p = productEn;
            t = titleEn;
		}else{
			p = productZh;
			t = titleZh;
		}
        title.setText(t);
        
        if(null != p){
        	String s = p.getDuration();
            if(null != s){
            	// The duration must be a numeric string; Float.parseFloat throws otherwise.
            	// Fractions are truncated, so "45.7" shows as 45 followed by the minute label, and
            	// "0" shows nothing.
            	if (Float.parseFloat(s) == 0) {
    				tvProductDuration.setText("");
    			} else {
    				tvProductDuration.setText(((int) Float.parseFloat(s)) + " " + getString(R.string.minute));
    			}
            }else
            	tvProductDuration.setText("");
            
            tvProductName.setText(p.getEpisodeTitle());
            tvLanguage.setText(p.getLanguage());
            tvActor.setText(p.getActor());
            tvType.setText(p.getClassification());
            
            String imagePath = p.getImgPath();
            loader.setRemoteImage(ivPoster, imagePath);
            String imagePath2 = p.getImgPath2();
            loader.setRemoteImage(ivImage2, imagePath2);

            if (p.getSynopsis() != null && !p.getSynopsis().trim().equals("")) {
                tvContent.setText(p.getSynopsis());
                tvContent.setVisibility(View.VISIBLE);
            } else {
                // A blank synopsis hides the view; the branch above shows it again.
                tvContent.setVisibility(View.GONE);
            }
        }
        
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UIFunc.makeHeaderVisible(this, false);
        Log.d("", "==================== setup 5 - 5");

        // The watch button image carries its own text, so the drawable is chosen per language on
        // each resume.
        if(UserSettings.isEng()) {
            watchBtn.setBackgroundResource(R.drawable.watchnow_e);
        }else{
        	watchBtn.setBackgroundResource(R.drawable.watchnow_c);
        }

        boolean isStbInfoExist = UserSettings.isStbInfoExist();
        // The button's visibility is only settled once the asynchronous U3 check calls back.
        handleSTBVisibility(isStbInfoExist);
    }

    @Override
    protected void onPause()
    {
        UIFunc.makeHeaderVisible(this, true);
        // Passing false makes the callback hide the watch button and separator. If the check
        // fails, visibility is left unchanged and an error prompt is shown instead.
        handleSTBVisibility(false);
        super.onPause();
    }

    /**
     * Shows the STB related views only for non-U3 users when STB info exists.
     */
    private void handleSTBVisibility(final boolean existed)
    {
        APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
            @Override
            public void run(boolean errorOccur, boolean isU3User) {
                // On an error, neither view changes; it keeps whatever visibility it had before.
                if (errorOccur) {
                    APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
                } else {
                    if (!isU3User && existed) {
                        AppLog.d("UserSettings.isStbInfoExist()");
                        watchBtn.setVisibility(View.VISIBLE);
                        separateline01.setVisibility(View.VISIBLE);
                    } else {
                        watchBtn.setVisibility(View.INVISIBLE);
                        separateline01.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void handleRemoteMessage(Response response, JobType jobType)
    {
        Log.d("STB", "handleRemoteMessage");

        // RELOAD_UI responses carry back the switch flag set in stbSwitch, and that flag decides
        // between a VOD switch and a channel switch. The watch button always asks for VOD.
        if (jobType == JobType.RELOAD_UI)
        {
            if (response.get(JRParam.STBC_SWITCH_VOD) != null)
            {
                Log.d("STB", "STBC_SWITCH_VOD " + stbId);
                UIFunc.swtichSetTopBoxToVodProduct(stbId, uiHandler);
            }
            else if (response.get(JRParam.STBC_SWITCH_CHANNEL) != null)
            {
                Log.d("STB", "STBC_SWITCH_CHANNEL " + stbId);
                // Only the channel switch opens a progress dialog. It is closed when the
                // STB_COMPANION result arrives.
                showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + stbId);
                UIFunc.swtichSetTopBoxToChannel(stbId, uiHandler);
            }
        }
        else if (jobType == JobType.STB_COMPANION)
        {
            Log.d("STB", "STB_COMPANION");
            // The result is checked before the progress dialog is dismissed, and dismissal happens
            // whether or not the switch succeeded.
            processStbcResponse(response);
            dismissProgressDialog();
        }
    }

    private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TabActivityBannerController.performClickBannerSearch(MovieProductActivity.this);

        }
    };

    private void stbSwitch(boolean isChannel)
    {
        Job job = new Job(JobType.RELOAD_UI);
        // The page name goes in the job together with the switch flag that handleRemoteMessage
        // checks for when the response arrives.
        job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(getClass()));
        if (isChannel)
        {
            job.set(JRParam.STBC_SWITCH_CHANNEL, true);
        }
        else
        {
            job.set(JRParam.STBC_SWITCH_VOD, true);
        }
        job.sendToTarget();
    }

    private class WatchNowButtonClickListener implements View.OnClickListener
    {
        /**
         * Chooses channel versus VOD switching in stbSwitch; onCreate always passes false.
         */
        private boolean isChannel;
        private String clickStbId;

        public WatchNowButtonClickListener(boolean isChannel, String switchId)
        {
            this.isChannel = isChannel;
            this.clickStbId = switchId;
        }

        @Override
        public void onClick(View v)
        {
            // The id is copied into the activity field because the switch itself happens later, in
            // handleRemoteMessage, which reads stbId rather than this listener.
            stbId = clickStbId;
            Log.d("STB", "stb id = " + stbId);
            stbSwitch(isChannel);
        }
    }

    private void processStbcResponse(Response response)
    {
        Log.d("STB", getClass().getSimpleName() + " processStbcResponse");
        StbcResponse sr = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
        StbcConstants.STBCReturnCode retCode;
        if (sr != null)
        {
            // A response with no StbcResponse object counts as UNKNOWN_ERR, so the user still gets
            // an error dialog.
            retCode = sr.getRetCode();
        }
        else
        {
            retCode = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
        }
        if (retCode != StbcConstants.STBCReturnCode.SUCCESS)
        {
            // Success stays silent; only failure codes open the result dialog, labelled with the
            // action stored in the response.
            UIFunc.showStbcResultDialog((StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION), retCode,
                    getPopupDialog(), true);
        }
    }

    private final Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Response response = new Response(msg);
            JobType jobType = response.getJobType();

            // Responses that the base class handles in common are not passed on; only the rest
            // reach the STB handling.
            if (handleCommonResponse(jobType, response))
            {
                Log.d("STB", "handleCommonResponse");
            }
            else
            {
                handleRemoteMessage(response, jobType);
            }
        }
    };
}
