/*
 * Shows one series of sports episodes supplied by the caller and lets the user send an episode to
 * a set-top box. onCreate takes English and Chinese titles and product lists from the intent, and
 * initUI shows the pair that matches the current language, again after every language change. A
 * row's button runs WatchNowButtonClickListener, which after a user-type check stores the episode
 * id in stbId and posts a RELOAD_UI Job. uiHandler passes remote responses the base class declines
 * to handleRemoteMessage, which reads stbId to switch the box and reports STB_COMPANION results
 * through processStbcResponse.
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
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.Product;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.nowtvapp.R;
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

import java.util.ArrayList;

public class SportsProductActivity extends BaseNormalActivity {

    /**
     * Title shown when UserSettings.isEng() is true; seriesTitleZh is used otherwise.
     */
    private String seriesTitleEn;

    private String seriesTitleZh;

    /**
     * Both lists come from parcelable extras and are not changed here; a missing extra leaves the
     * list null, which the adapter shows as zero rows.
     */
    private ArrayList<Product> programsEn;

    private ArrayList<Product> programsZh;

    private TextView title;

    /**
     * Created in onCreate before initUI runs, since initUI calls setData on it.
     */
    private SportsProductAdapter adapter;

    /**
     * Episode id of the most recent accepted click, read by handleRemoteMessage when the switch
     * response arrives.
     */
    private String stbId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_product);
        Intent i = getIntent();
        seriesTitleEn = i.getStringExtra("series_title_en");
        seriesTitleZh = i.getStringExtra("series_title_zh");
        programsEn = i.getParcelableArrayListExtra("product_list_en");
        programsZh = i.getParcelableArrayListExtra("product_list_zh");
        View headerBanner = findViewById(R.id.sports_header_banner);
        // The banner is shown at once; nothing is downloaded, so there is no failure path that
        // hides it.
        headerBanner.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.channel_text_left);
        ListView list = (ListView) findViewById(R.id.sports_listview);
        adapter = new SportsProductAdapter();
        list.setAdapter(adapter);
        // title and adapter must be assigned before this call, as initUI writes to both.
        initUI();
    }

    @Override
    protected void changeUI(UIChangedSettings diff) {
        if (diff.isLangChanged()) {
            initUI();
        }
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    private void initUI() {
        // Title and list are switched together, so both always follow the same language; setData
        // makes the list redraw.
        if (UserSettings.isEng()) {
            title.setText(seriesTitleEn);
            adapter.setData(programsEn);
        } else {
            title.setText(seriesTitleZh);
            adapter.setData(programsZh);
        }
    }

    /**
     * Messages the base class handles through handleCommonResponse stop here; all others go to
     * handleRemoteMessage.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            Response remoteResp = new Response(msg); // Parse it
            JobType jobType = remoteResp.getJobType();
            if (handleCommonResponse(jobType, remoteResp)) {
                // Handled by base class
                Log.d("STB", "handleCommonResponse");
            } else {
                handleRemoteMessage(remoteResp, jobType);
            }
        }
    };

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
                UIFunc.swtichSetTopBoxToVodProduct(stbId, uiHandler);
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
            processStbcResponse(remoteResp);
            // The dialog opened for a channel switch is closed only after the result has been
            // checked.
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
     * Hides the row button whenever no set-top box info is stored.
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
     * Caches a row's views in its tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView text;

        private Button btn;
    }

    /**
     * Keeps its own list reference rather than reading activity fields; setData swaps the
     * reference.
     */
    private class SportsProductAdapter extends BaseAdapter {
        private ArrayList<Product> programs;

        private LayoutInflater inflater;

        public SportsProductAdapter() {
            inflater = LayoutInflater.from(SportsProductActivity.this);
        }

        /**
         * Replaces the list and notifies the ListView, so a language switch redraws every row from
         * the new list.
         */
        public void setData(ArrayList<Product> programs) {
            this.programs = programs;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is not asked for any position.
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

            // Each row passes its own episode id and false, so its button requests a VOD switch of
            // that episode.
            holder.btn.setOnClickListener(
                new WatchNowButtonClickListener(false, program.getEpisodeId()));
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
                            getString(R.string.alert_u3check_message),
                            new DialogInterface.OnClickListener() {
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
