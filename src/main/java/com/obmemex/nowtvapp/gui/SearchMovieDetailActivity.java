/*
 * Shows the details of one VOD item that arrives in the launching intent. It fills the label and
 * value views in the language that UserSettings selects, and loads the poster and category images
 * through a cached remote loader. The watch button sends a RELOAD_UI job flagged STBC_SWITCH_VOD.
 * That job comes back to uiHandler, the handler exposed through getUIHandler, which asks the
 * set-top box to switch to the product. The later STB_COMPANION reply is checked, and a result
 * dialog appears unless it reports SUCCESS. Whether the watch button shows is decided again on
 * every resume by an async check, and the button is hidden on every pause.
 */
package com.obmemex.nowtvapp.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.VOD;
import com.obmemex.gz.utils.AspectRatioHelper;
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
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

public class SearchMovieDetailActivity extends BaseNormalActivity {
    private static final String TAG = SearchMovieDetailActivity.class.getName();
    // ui
    private ImageView ivPoster;
    private ImageView ivCategoryImage;
    private TextView tvProductName;
    private TextView tvProductDuration;
    private TextView tvLanguage;
    private TextView tvActor;
    private TextView tvType;
    private TextView tvContent;
    private TextView searchTitle;
    private TextView tvProductNameLabel;
    private TextView tvProductDurationLabel;
    private TextView tvLanguageLabel;
    private TextView tvActorLabel;
    private TextView tvTypeLabel;
    private Button watchBtn;
    private ImageView separateline01;

    // member
    private VOD obj;
    /**
     * Created in onCreate before setText first runs. setText uses it for both images, so setText
     * must not be called before onCreate assigns it.
     */
    private RemoteSingleImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_movie_detail);

        // The cache is keyed by this screen's own name, so images fetched here are cached apart
        // from other screens' caches.
        ImageCacheParams params = new ImageCacheParams(this, "search_movie_detail");
        TradImageCacheHelper cacheHelper = new TradImageCacheHelper(params);
        loader = new RemoteSingleImageLoader(this, cacheHelper);

        ivPoster = (ImageView) findViewById(R.id.vod_detail_poster);
        ivCategoryImage = (ImageView) findViewById(R.id.vod_category_poster);
        tvProductName = (TextView) findViewById(R.id.vod_detail_productname);
        tvProductDuration = (TextView) findViewById(R.id.vod_detail_productduration);
        tvLanguage = (TextView) findViewById(R.id.vod_detail_language);
        tvActor = (TextView) findViewById(R.id.vod_detail_actor);
        tvType = (TextView) findViewById(R.id.vod_detail_type);
        tvContent = (TextView) findViewById(R.id.vod_detail_content);
        searchTitle = (TextView) findViewById(R.id.search_movie_title);

        tvProductNameLabel = (TextView) findViewById(R.id.vod_detail_productname_label);
        tvProductDurationLabel = (TextView) findViewById(R.id.vod_detail_productduration_label);
        tvLanguageLabel = (TextView) findViewById(R.id.vod_detail_language_label);
        tvActorLabel = (TextView) findViewById(R.id.vod_detail_actor_label);
        tvTypeLabel = (TextView) findViewById(R.id.vod_detail_type_label);

        watchBtn = (Button) findViewById(R.id.watchChannel);
        watchBtn.setOnClickListener(watchNowButtonClickListener);
        separateline01 = (ImageView) findViewById(R.id.separateline01);

        Intent intent = getIntent();
        // Only when this extra is present does obj get set, the image sizes get fixed and the
        // views get filled. Without it, obj stays null and setText (also from changeUI) only
        // resets the labels.
        if (intent.hasExtra("vod_intent_extra")) {
            obj = (VOD) getIntent().getExtras().getParcelable("vod_intent_extra");

            // poster keeps a 213:320 aspect ratio at 142 px wide
            int height = AspectRatioHelper.getAspectRatioHeight(213, 320, 142);
            ViewGroup.LayoutParams layoutParams = ivPoster.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = 142;
            ivPoster.setLayoutParams(layoutParams);

            // The category image is forced to a fixed 100 x 63 box, whatever the layout declares.
            ViewGroup.LayoutParams params2 = ivCategoryImage.getLayoutParams();
            params2.height = 63;
            params2.width = 100;
            ivCategoryImage.setLayoutParams(params2);

            setText(obj);
        }
    }

    /**
     * Reads the set-top box result from a STB_COMPANION reply. retCode starts as UNKNOWN_ERR, so a
     * reply with no StbcResponse is treated as a failure and still raises the dialog. Only SUCCESS
     * stays silent.
     */
    private void processStbcResponse(Response response) {
        Log.e("VOD", getClass().getSimpleName() + " processStbcResponse");
        StbcResponse stbcResponse = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
        StbcConstants.STBCReturnCode retCode = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
        if (stbcResponse != null) {
            retCode = stbcResponse.getRetCode();
        }

        if (retCode != StbcConstants.STBCReturnCode.SUCCESS) {
            UIFunc.showStbcResultDialog((StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION), retCode, getPopupDialog(), true);
        }
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Responses the base class recognises are consumed by handleCommonResponse first. After that,
     * RELOAD_UI carries either the VOD flag set by switchVodProduct or a channel flag. Each switch
     * call passes this handler, so its STB_COMPANION reply returns here.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType action = response.getJobType();

            if (handleCommonResponse(action, response)) {
                return;
            }

            if (action == JobType.RELOAD_UI) {
                // The VOD flag is tested first, so a response carrying both flags switches to the
                // product and ignores the channel.
                if (response.get(JRParam.STBC_SWITCH_VOD) != null) {
                    Log.e("VOD", getClass().getSimpleName() + " uiHandler RELOAD_UI");
                    UIFunc.swtichSetTopBoxToVodProduct(obj.getProductId(), uiHandler);
                } else if (response.get(JRParam.STBC_SWITCH_CHANNEL) != null) {
                    // Only the channel path opens a progress dialog here. dismissProgressDialog in
                    // the STB_COMPANION branch closes it once the box answers.
                    showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + "311");
                    UIFunc.swtichSetTopBoxToChannel("311", uiHandler);
                }
            } else if (action == JobType.STB_COMPANION) {
                Log.e("VOD", getClass().getSimpleName() + " uiHandler STB_COMPANION");
                processStbcResponse(response);
                dismissProgressDialog();
            }
        }
    };

    /**
     * Only a language change triggers a refill, because setText re-reads every language-dependent
     * string.
     */
    @Override
    protected void changeUI(UIChangedSettings action) {

        if (action.isLangChanged()) {
            setText(obj);
        }
    }

    /**
     * Labels are reset from resources on every call, even when obj is null, so a language change
     * updates them too. The value views are only touched when obj is present.
     */
    private void setText(final VOD obj) {
        tvProductNameLabel.setText(R.string.vod_productname);
        tvProductDurationLabel.setText(R.string.vod_duration);
        tvLanguageLabel.setText(R.string.vod_language);
        tvActorLabel.setText(R.string.vod_actor);
        tvTypeLabel.setText(R.string.vod_classicfication);
        if (obj != null) {
            String duration = obj.getProductDuration();

            // The duration text is parsed as a float and truncated. For example, "95.7" becomes
            // "95" plus a space and the minute string, while "0", "0.0" or null give an empty
            // text.
            if (duration != null) {
                if (Float.parseFloat(duration) == 0) {
                    tvProductDuration.setText("");
                } else {
                    tvProductDuration.setText((int) Float.parseFloat(duration) + " " + getString(R.string.minute));
                }
            } else {
                tvProductDuration.setText("");
            }

            // Both branches load the same two images and the same class type. Only the name,
            // language, actor, synopsis and title switch between the En and Zh getters.
            if (UserSettings.isEng()) {
                tvProductName.setText(obj.getProductNameEn());
                tvLanguage.setText(obj.getProductLanguageEn());
                tvActor.setText(obj.getProductActorEn());
                tvType.setText(obj.getClassType());

                loader.setRemoteImage(ivPoster, obj.getProductImage());
                loader.setRemoteImage(ivCategoryImage, obj.getCategoryImage());

                // A null or whitespace-only synopsis hides tvContent with INVISIBLE, so it keeps
                // its layout space. Both outcomes set the visibility explicitly, so a refill after
                // a language change can show it again.
                if (obj.getProductSynopsisEn() == null
                        || obj.getProductSynopsisEn().trim().equals("")) {
                    tvContent.setVisibility(View.INVISIBLE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(obj.getProductSynopsisEn());
                }

                searchTitle.setText(obj.getDisplayNameEn());

            } else {
                tvProductName.setText(obj.getProductNameZh());
                tvLanguage.setText(obj.getProductLanguageZh());
                tvActor.setText(obj.getProductActorZh());
                tvType.setText(obj.getClassType());

                loader.setRemoteImage(ivPoster, obj.getProductImage());
                loader.setRemoteImage(ivCategoryImage, obj.getCategoryImage());

                if (obj.getProductSynopsisZh() == null
                        || obj.getProductSynopsisZh().trim().equals("")) {
                    tvContent.setVisibility(View.INVISIBLE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(obj.getProductSynopsisZh());
                }

                searchTitle.setText(obj.getDisplayNameZh());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIFunc.makeHeaderVisible(this, false);

        Log.d("", "==================== setup 5 - 1");

        // The background is picked on every resume, so it follows a language change made while
        // this screen was paused.
        if (UserSettings.isEng()) {
            watchBtn.setBackgroundResource(R.drawable.watchnow_e);
        } else {
            watchBtn.setBackgroundResource(R.drawable.watchnow_c);
        }

        // The check is asynchronous. The button and its separator become visible only when there
        // is no error, the user is not a U3 user, and stored STB info exists. On error it prompts
        // and returns, leaving them hidden as onPause left them.
        APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
            public void run(boolean isError, boolean isU3User) {
                if (isError) {
                    APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
                    return;
                }
                if (!isU3User && UserSettings.isStbInfoExist()) {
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

    @Override
    protected void onPause() {
        // Restores the header hidden in onResume and hides the button, so the next resume starts
        // hidden until the check decides.
        UIFunc.makeHeaderVisible(this, true);
        watchBtn.setVisibility(View.INVISIBLE);
        separateline01.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    private View.OnClickListener watchNowButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Log.e("VOD", getClass().getSimpleName() + " watchNowButton onClick");
            switchVodProduct();
        }
    };

    /**
     * Tags a RELOAD_UI job with this class's full name as the page name and sets the VOD flag. Its
     * response reaches uiHandler, which then switches the set-top box to obj's product id.
     */
    private void switchVodProduct() {
        Log.e("VOD", getClass().getSimpleName() + " switchVodProduct");
        Job job = new Job(JobType.RELOAD_UI);
        job.set(JRParam.UI_PAGENAME, Strings.getFullClassName(getClass()))
                .set(JRParam.STBC_SWITCH_VOD, true);
        job.sendToTarget();
    }


}
