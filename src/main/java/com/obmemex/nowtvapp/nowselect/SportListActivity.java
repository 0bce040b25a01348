/*
 * Shows the sports entries of one category and lets the user send a chosen entry to a set-top box.
 * onCreate reads the category id from the intent and calls loadSportList, which downloads and
 * parses the category JSON on a pool thread. The results go to handler, a main-thread Handler that
 * fills the header banner and installs a fresh SportListAdapter, or shows the no-result text when
 * anything throws. A row's button runs WatchNowButtonClickListener, which after a user-type check
 * stores stbId and posts a RELOAD_UI Job. uiHandler, returned from getUIHandler, passes remote
 * responses the base class declines to handleRemoteMessage, which reads stbId to start the switch
 * and reports STB_COMPANION results through processStbcResponse.
 */
package com.obmemex.nowtvapp.nowselect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.Product;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppUtil;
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
import com.obmemex.nowtvapp.utils.GAReporter;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class SportListActivity extends BaseNormalActivity {
    private static final String TAG = "SportListActivity";

    /**
     * Sent by loadSportList's worker only after the header fields are assigned; msg.obj carries
     * the parsed ArrayList of Product.
     */
    private static final int MSG_SPORT_LIST_LOADED = 1;

    /**
     * Sent when download or parsing throws; it carries no payload.
     */
    private static final int MSG_SHOW_NO_RESULT = 2;

    /**
     * Value of the "catId" extra, substituted into the full-category URL and into the analytics
     * screen name.
     */
    private String categoryId;

    private ListView mSportList;

    /**
     * Made visible only on a successful load; the no-result path leaves its visibility as it was.
     */
    private RelativeLayout headerBanner;

    private TextView title;

    private TextView desc;

    private ImageView img;

    /**
     * Written on the worker thread from the parentCategory object and read by handler once
     * MSG_SPORT_LIST_LOADED arrives.
     */
    private String headerTitle;
    private String headerDesc;
    private String headerImg;

    /**
     * categoryIdPath from the response; every row's button passes this same value as its target
     * id.
     */
    private String mCategoryPath;

    /**
     * Set on the main thread from msg.obj; null until the first successful load, which makes the
     * adapter report zero rows.
     */
    private ArrayList<Product> programs;

    /**
     * Loads the header image into img, built with cache params named "gridTemplate".
     */
    private RemoteSingleImageLoader loader;
    private TextView noResultText;
    /**
     * Set in the click callback just before stbSwitch and read later by handleRemoteMessage, so it
     * holds the id of the most recent accepted click.
     */
    private String stbId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports);
        Intent i = getIntent();
        categoryId = i.getStringExtra("catId");
        mSportList = (ListView) findViewById(R.id.sports_listview);
        headerBanner = (RelativeLayout) findViewById(R.id.sports_header_banner);
        title = (TextView) findViewById(R.id.channel_text_left);
        desc = (TextView) findViewById(R.id.sports_header_text);
        img = (ImageView) findViewById(R.id.sports_header_img);
        loader = new RemoteSingleImageLoader(this, new TradImageCacheHelper(
            new ImageCacheParams(this, "gridTemplate")));
        noResultText = (TextView) findViewById(R.id.no_result_text);
        // The views and loader must exist before this call, because the load result is written
        // straight into them by handler.
        loadSportList();
    }

    @Override
    protected void changeUI(UIChangedSettings diff) {
        // A language change re-runs the whole download and rebuilds the list, showing the progress
        // dialog again.
        if (diff.isLangChanged()) {
            loadSportList();
        }
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Created on the main thread, so its messages run there; the worker in loadSportList reaches
     * the views only through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SPORT_LIST_LOADED:
                    dismissProgressDialog();
                    noResultText.setVisibility(View.GONE);
                    title.setText(headerTitle);
                    headerBanner.setVisibility(View.VISIBLE);
                    desc.setText(headerDesc);
                    // img is looked up again by the same id used in onCreate before the image
                    // request is made.
                    img = (ImageView) findViewById(R.id.sports_header_img);
                    loader.setRemoteImage(img, ApiURL.getVodImage(headerImg));
                    // programs must be set before the adapter is created, because getCount and
                    // getItem read this field directly.
                    programs = (ArrayList<Product>) msg.obj;
                    mSportList.setAdapter(new SportListAdapter());
                    break;
                case MSG_SHOW_NO_RESULT:
                    dismissProgressDialog();
                    // Only the message text is shown; the header banner and any list from an
                    // earlier load stay as they were.
                    noResultText.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every message is first offered to handleCommonResponse from the base activity; only those it
     * declines reach handleRemoteMessage.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Response remoteResp = new Response(msg); // Parse it
            JobType jobType = remoteResp.getJobType();
            if (handleCommonResponse(jobType, remoteResp)) {
                Log.d("STB", "handleCommonResponse");
                return;// Handled by base class
            }
            handleRemoteMessage(remoteResp, jobType);
        }
    };

    private void loadSportList() {
        // The dialog is opened before the request so that both outcomes, success and failure,
        // close it in handler.
        showProgressDialog(R.string.PROGRESS_BAR_VODLANDING);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = NetUtils.getInputStream(String.format(
                        ApiURL.getFullCategory(), categoryId));
                    String jsonContent = NetUtils.readInputStream(is, "UTF-8");
                    JSONObject object = new JSONObject(jsonContent);
                    // A missing key among data, parentCategory or the four fields below throws
                    // JSONException and ends in the catch; fields assigned before the failing key
                    // keep their new values.
                    JSONObject dataObj = object.getJSONObject("data");
                    JSONObject parentObj = dataObj.getJSONObject("parentCategory");
                    headerImg = parentObj.getString("hdImg1Path");
                    headerDesc = parentObj.getString("rolloverMessage");
                    headerTitle = parentObj.getString("catTitle");
                    mCategoryPath = parentObj.getString("categoryIdPath");
                    // Products are parsed from the whole response object, not from dataObj.
                    ArrayList<Product> loaded = JSONParser.paseProductJSON(object);
                    // Sent only after every header field has been assigned; the product list
                    // travels with the message and is installed on the main thread.
                    handler.obtainMessage(MSG_SPORT_LIST_LOADED, loaded).sendToTarget();
                } catch (Exception e) {
                    // Every Exception, network or parse, is logged and turned into the no-result
                    // message.
                    Log.e(TAG, "loadSportList failed : " + e);
                    handler.sendEmptyMessage(MSG_SHOW_NO_RESULT);
                }
            }
        });
    }

    /**
     * Message from remote other than STBC.
     * 
     * @param remoteResp - Remote response
     * @param cmd - Action sent by remote
     */
    private void handleRemoteMessage(Response remoteResp, JobType cmd) {
        Log.d("STB", "handleRemoteMessage");
        // For a RELOAD_UI response the VOD flag is tested first, so it wins if both flags are
        // present.
        if (cmd == JobType.RELOAD_UI) {
            if (remoteResp.get(JRParam.STBC_SWITCH_VOD) != null) {
                Log.d("STB", "STBC_SWITCH_VOD " + stbId);
                UIFunc.swtichSetTopBoxToVodProduct(stbId, uiHandler, false);
            } else if (remoteResp.get(JRParam.STBC_SWITCH_CHANNEL) != null) {
                Log.d("STB", "STBC_SWITCH_CHANNEL " + stbId);
                // The progress text is the switching message followed directly by stbId with no
                // separator.
                showProgressDialogIfNotExists(getString(R.string.switching_channel_progress)
                    + stbId);
                UIFunc.swtichSetTopBoxToChannel(stbId, uiHandler);
            }
        } else if (cmd == JobType.STB_COMPANION) {
            Log.d("STB", "STB_COMPANION");
            // The dialog opened for a channel switch is closed only after the result has been
            // checked.
            processStbcResponse(remoteResp);
            dismissProgressDialog();
        }
    }

    /**
     * Builds a RELOAD_UI Job tagged with this activity's full class name and exactly one of the
     * two switch flags that handleRemoteMessage tests.
     */
    private void stbSwitch(boolean isChannel) {
        Job reloadUi = new Job(JobType.RELOAD_UI);
        reloadUi.set(JRParam.UI_PAGENAME, Strings.getFullClassName(getClass()));
        if (isChannel) {
            reloadUi.set(JRParam.STBC_SWITCH_CHANNEL, Boolean.valueOf(true));
        } else {
            reloadUi.set(JRParam.STBC_SWITCH_VOD, Boolean.valueOf(true));
        }
        reloadUi.sendToTarget();
    }

    /**
     * Hides the row button whenever no set-top box info is stored, so a row offers no switch
     * without a box.
     */
    private void handleRemoteButtonVisibility(Button btn) {
        if (UserSettings.isStbInfoExist()) {
            AppLog.d("UserSettings.isStbInfoExist()");
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's views in the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView text;

        private Button btn;
    }

    private class SportListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SportListAdapter() {
            inflater = LayoutInflater.from(SportListActivity.this);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is not asked for any position before the
            // first load.
            if (programs == null) {
                return 0;
            }

            return programs.size();
        }

        @Override
        public Product getItem(int position) {
            if (programs == null) {
                return null;
            }

            return programs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A fresh row is inflated and its holder attached; a recycled convertView already
            // carries one in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sport_list_item, parent, false);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.sport_list_item_text);
                holder.btn = (Button) convertView.findViewById(R.id.sport_list_item_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Product program = getItem(position);
            holder.text.setText(program.getEpisodeTitle());
            if (UserSettings.isEng()) {
                holder.btn.setBackgroundResource(R.drawable.remote_play_btn_e);
            } else {
                holder.btn.setBackgroundResource(R.drawable.remote_play_btn_c);
            }
            // Every row passes mCategoryPath, read at bind time, and false, so each button
            // requests a VOD switch to the same target; a new listener replaces the one from the
            // row's previous position.
            holder.btn.setOnClickListener(new WatchNowButtonClickListener(false, mCategoryPath));
            handleRemoteButtonVisibility(holder.btn);

            return convertView;
        }
    }

    /**
     * Captures the switch kind and target id when the row is bound; onClick gates the switch on an
     * asynchronous user-type check.
     */
    private class WatchNowButtonClickListener implements View.OnClickListener {
        private boolean isChannel;
        private String clickStbId;

        public WatchNowButtonClickListener(boolean isChannel, String clickStbId) {
            this.isChannel = isChannel;
            this.clickStbId = clickStbId;
        }

        @Override
        public void onClick(View v) {
            // The callback reports whether the check failed and its boolean result; each branch
            // below returns before the switch unless the result is false.
            APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB, new BooleanCallback() {
                @Override
                public void run(boolean hasError, boolean param) {
                    // Error
                    if (hasError) {
                        APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
                        return;
                    }

                    // NPX user
                    if (param) {
                        // A true result shows a redirect dialog whose positive action calls
                        // AppUtil.installOrOpenNPX; the second listener is null and no switch is
                        // sent.
                        final DialogInterface.OnClickListener dummyListener = null;
                        DialogUtils.createNPXRedirectDialog(getParentContext(), "",
                            getString(R.string.alert_u3check_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtil.installOrOpenNPX(getParentContext());
                                }
                            }, dummyListener).show();
                        return;
                    }

                    // Normal user
                    stbId = clickStbId;
                    // stbId must be assigned before stbSwitch, because handleRemoteMessage reads
                    // the field when the RELOAD_UI response arrives.
                    Log.d("STB", "stb id = " + stbId);
                    stbSwitch(isChannel);
                    // GA tracking
                    String screenName = "epgApp/vod/" + "(" + categoryId + ")";
                    // For a categoryId of 123 the reported screen name is epgApp/vod/(123).
                    Log.d("Google analyst", "screen name:" + screenName);
                    GAReporter.getIntance().sendGAScreenReport(screenName);

                }
            });

        }
    }

    /**
     * A missing STBC_RESPONSE counts as UNKNOWN_ERR, so such a reply still shows an error dialog;
     * only SUCCESS shows nothing.
     */
    private void processStbcResponse(Response remoteResp) {
        Log.d("STB", getClass().getSimpleName() + " processStbcResponse");
        StbcConstants.STBCReturnCode code;
        StbcResponse stbcResp = (StbcResponse) remoteResp.get(JRParam.STBC_RESPONSE);
        if (stbcResp != null) {
            code = stbcResp.getRetCode();
        } else {
            code = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
        }
        if (code != StbcConstants.STBCReturnCode.SUCCESS) {
            StbcConstants.STBCAction action = (StbcConstants.STBCAction) remoteResp.get(JRParam.STBC_ACTION);
            UIFunc.showStbcResultDialog(action, code, getPopupDialog(), true);
        }
    }

}
