/*
 * Shows one program's detail screen and runs three flows from it: the synopsis and notification
 * alert, cloud recording, and the sports-team alert shortcut. Launch extras fill the header and
 * set up the record area. A GET_SYNOPSIS_NOTIFICATION job answers through uiHandler, which fills
 * the page and the current alert, and the alert picked in the popup is sent as a
 * PROCESS_NOTIFICATION job only when the screen pauses. A record tap runs a U3 check and a session
 * update, then handler steps through submit and result. Record status is shared through the static
 * RecordResult map and the Constants flags.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.epg.SynopsisInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.model.DisplayRecordContent;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.model.RecordInfo;
import com.obmemex.gz.model.RecordResult;
import com.obmemex.gz.model.SubmitRecordInfo;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Needs launch extras: onResume, changeUI, submitRecord and handleSubmitResult read the bundle
 * kept in bun again, so its vimProgramId and recordable entries must stay as they were at launch.
 */
public class Detail extends BaseNormalActivity {

    private static final String TAG = Detail.class.getSimpleName();
    private ImageView ivLogo;
    private RemoteSingleImageLoader loader;
    /**
     * Optional ProgramInfo passed under channel_intent_extra; when present, its language-specific
     * synopsis overrides the fetched one in setupPage.
     */
    private Parcelable program;
    // record parameters
    private ImageButton recordButton;
    private Intent intent;
    private ImageView recordChannelIcon;
    private ArrayList<DisplayRecordContent> recordProgramList;
    /**
     * Keyed by vimProgramId. It is always reloaded from the shared RecordResult map before use, so
     * it only holds the latest snapshot, and handleSubmitResult writes it back there after a
     * submit.
     */
    private HashMap<String, DisplayRecordContent> recordProgramMap;
    private TextView record_detail_text;
    private String channelId = null;
    private String channelName = null;
    private String programName = null;
    private String programKey = null;
    private String programStart = null;
    /**
     * String flag from the extras; only a case-insensitive "true" turns on CPMS logging and the
     * team-match wording of the alert label.
     */
    private String isRecommend = null;
    /**
     * Alert settings for this program. They come first from the synopsis job result and are
     * created on demand when the user picks an alert; null means there is nothing to send on
     * pause.
     */
    private NotificationInfo notiInfo = null;
    private SynopsisInfo synopsisInfo = null;
    private String npvrProg;
    /**
     * FSA seen when the record view was last built; onResume compares it with the current FSA to
     * detect a login or logout made elsewhere.
     */
    private String sessionStatus = NowIDLoginStatus.getInstance().getFsa();
    /**
     * Main UI context from UIFunc, used to build the record and team dialogs and to look up status
     * strings.
     */
    private Context context = UIFunc.getUIMainContext();
    /**
     * Message codes for handler: GET_NPVR_SUB_FINISH carries a status string, SUBMIT_RECORD_FINISH
     * a SubmitRecordInfo, and UPDATE_SESSION_COMPLETE no object.
     */
    protected static final int GET_NPVR_SUB_FINISH = 0;
    protected static final int SUBMIT_RECORD_FINISH = 1;
    protected static final int UPDATE_SESSION_COMPLETE = 2;
    Bundle bun;
    private TextView setFavTv;
    private CPMS cpms;

    /**
     * Four labels for the alert popup and button, indexed by AlertPeriod ordinal, so their order
     * must follow that enum's order.
     */
    private String[] notificationAlertStrings;

    /**
     * Order matters here: initRecordView and initTeamAler need channelId from the extras, and the
     * alert strings must be loaded before the synopsis job answers, because setupPage reads them
     * to label the alert button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.detail);
        ImageCacheParams params = new ImageCacheParams(this, "channel_detail");
        TradImageCacheHelper cacheHelper = new TradImageCacheHelper(params);
        loader = new RemoteSingleImageLoader(this, cacheHelper);
        ivLogo = (ImageView) findViewById(R.id.chLogoIcon);

        setFavTv = (TextView) findViewById(R.id.set_favorite_sport_team);
        setFavTv.setOnClickListener(new MyTeamListener());
        // Each value below is read with getString and is null when the launcher left it out.
        bun = getIntent().getExtras();
        program = bun.getParcelable("channel_intent_extra");
        // parse params here
        channelId = bun.getString("channelId");
        channelName = bun.getString("channelName");
        programName = bun.getString("programDetail");
        programKey = bun.getString("key");
        programStart = bun.getString("start");
        isRecommend = bun.getString("isRecommend");
        String vimProgramId = bun.getString("vimProgramId");
        String recordable = bun.getString("recordable");
        npvrProg = bun.getString("npvrProg");
        Log.d(TAG + "_----------->>>", "vimProgramId:" + vimProgramId);
        Log.d(TAG + "_----------->>>", "recordable:" + recordable);
        Log.d(TAG + "_----------->>>", "npvrProg:" + npvrProg);

        // Sets the name and number at once; the logo call is handed uiHandler, which sets the logo
        // again when a DOWNLOAD_CHANNELICON response for this channel arrives.
        setChannelHeader(channelId, channelName);

        // vimProgramId is the key looked up in the shared record map.
        initRecordView(vimProgramId, recordable, bun);

        initTeamAler();

        initNotificationAlertStrings();

        ((Button) findViewById(R.id.DetailButtonNotificationAlert)).setOnClickListener(notificationButtonClickListener);

        getSynopsis();

        initNotificate();

        // Only a recommended program logs a CPMS page view, named after the key; for example, key
        // K1 gives Featured/ProgramDetail_K1.
        if ("true".equalsIgnoreCase(isRecommend)) {
            // Log CPMS to server
            Log.d("CPMS_" + TAG, "log CPMS to server");
            String pageName = "Featured/ProgramDetail_" + programKey;
            cpms = new CPMS(Detail.this, pageName);
            cpms.logPageView();
            Log.d("CPMS_" + TAG, "pageName = " + pageName);
        }

        // Google Analytics
        String screenName = "epgApp/channel_program/(" + programKey + ")";
        // The key is wrapped in parentheses, so key K1 gives epgApp/channel_program/(K1) and a
        // null key gives epgApp/channel_program/(null).
        Log.d("Google analyst", "screen name:" + screenName);
        GAReporter.getIntance().sendGAScreenReport(screenName);
    }

    public String getChannelId() {
        return this.channelId;
    }

    /**
     * Picks one of three record states. The area is hidden unless both recordable and npvrProg are
     * "true"; a status line appears when the shared map already holds vimProgramId; otherwise the
     * red record button is shown, and tapping it starts the session update chain. Only the
     * logged-in case with a usable FSA fetches the list, on a pool thread, and it changes views
     * back on the UI thread.
     */
    private void initRecordView(final String vimProgramId, final String recordable, final Bundle bun) {
        if ("true".equalsIgnoreCase(recordable) && "true".equalsIgnoreCase(npvrProg)) {
            // user is logged in
            if (NowIDLoginStatus.getInstance().isLoggedIn()) {

                // a valid FSA is available
                if (!TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())
                        && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {

                    // load Record List
                    ThreadPoolUtils.execute(new Runnable() {

                        @Override
                        public void run() {
                            // obtain record content
                            getRecordProgramList();

                            // Views may only be changed on the UI thread, so the map lookup and
                            // view changes are posted once the fetch has returned.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // load record list
                                    recordProgramMap = RecordResult.getRecordInfoMap();
                                    // A known vimProgramId means a recording already exists, so
                                    // the status text replaces the button and both click listeners
                                    // are removed; for example, status scheduled shows the
                                    // scheduled detail text.
                                    if (recordProgramMap != null && recordProgramMap.get(vimProgramId) != null) {
                                        String recordStatus = recordProgramMap.get(vimProgramId).getStatus();
                                        Log.d(TAG, "recordStatus:" + recordStatus);
                                        recordChannelIcon = (ImageView) findViewById(R.id.RecordChannelImageView);
                                        recordChannelIcon.setBackgroundResource(R.drawable.toast_frame);
                                        recordButton = (ImageButton) findViewById(R.id.RecordImageButton1);
                                        recordButton.setBackgroundResource(0);
                                        record_detail_text = (TextView) findViewById(R.id.record_detail_text);
                                        record_detail_text.setText(getStatus(recordStatus,
                                                context));
                                        recordChannelIcon.setOnClickListener(null);
                                        recordButton.setOnClickListener(null);
                                        Constants.FIRST_LOGIN_FINISH = false;
                                    } else {
                                        recordChannelIcon = (ImageView) findViewById(R.id.RecordChannelImageView);
                                        recordChannelIcon.setBackgroundResource(R.drawable.record_btn);
                                        recordButton = (ImageButton) findViewById(R.id.RecordImageButton1);
                                        recordButton.setBackgroundResource(R.drawable.record_red);
                                        record_detail_text = (TextView) findViewById(R.id.record_detail_text);
                                        record_detail_text.setText(R.string.record_detail_text);
                                        // Only the icon gets MyRecListener; the red button itself
                                        // has no listener.
                                        recordChannelIcon.setOnClickListener(new MyRecListener(bun));
                                    }
                                }
                            });
                        }
                    });
                }// no valid FSA
                else {
                    // An empty or N/A FSA still shows the record button, because a tap updates the
                    // session and refreshRecordView then opens LoginActivity if the login is still
                    // not usable.
                    recordChannelIcon = (ImageView) findViewById(R.id.RecordChannelImageView);
                    recordChannelIcon.setBackgroundResource(R.drawable.record_btn);
                    recordButton = (ImageButton) findViewById(R.id.RecordImageButton1);
                    recordButton.setBackgroundResource(R.drawable.record_red);
                    record_detail_text = (TextView) findViewById(R.id.record_detail_text);
                    record_detail_text.setText(R.string.record_detail_text);
                    recordChannelIcon.setOnClickListener(new MyRecListener(bun));
                }
            } else {
                // not login
                recordChannelIcon = (ImageView) findViewById(R.id.RecordChannelImageView);
                recordChannelIcon.setBackgroundResource(R.drawable.record_btn);
                recordButton = (ImageButton) findViewById(R.id.RecordImageButton1);
                recordButton.setBackgroundResource(R.drawable.record_red);
                record_detail_text = (TextView) findViewById(R.id.record_detail_text);
                record_detail_text.setText(R.string.record_detail_text);
                recordChannelIcon.setOnClickListener(new MyRecListener(bun));
            }
        } else {
            // Not recordable: both backgrounds are cleared, no listener is set, and the text is
            // made invisible, so it keeps its space in the layout.
            recordChannelIcon = (ImageView) findViewById(R.id.RecordChannelImageView);
            recordChannelIcon.setBackgroundResource(0);
            recordButton = (ImageButton) findViewById(R.id.RecordImageButton1);
            recordButton.setBackgroundResource(0);
            record_detail_text = (TextView) findViewById(R.id.record_detail_text);
            // not recordable program
            record_detail_text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * programStart holds epoch milliseconds as text. When it converts to the 0 default, every
     * current time is at least 0, so the program counts as started and the alert popup will not
     * open.
     */
    private boolean isProgramStarted() {
        return System.currentTimeMillis() >= Strings.toLong(programStart, 0L);
    }

    private void setChannelHeader(String cid, String cName) {
        ((TextView) findViewById(R.id.channelName)).setText(cName);
        ((TextView) findViewById(R.id.channelID)).setText(cid);
        UIFunc.setChannelLogoToImageView(cid, uiHandler, (ImageView) findViewById(R.id.chLogoIcon));
    }

    /**
     * Reuses the array once it exists and reloads all four strings, so a language change picks up
     * the new labels.
     */
    private void initNotificationAlertStrings() {
        if (notificationAlertStrings == null) {
            notificationAlertStrings = new String[4];
        }

        notificationAlertStrings[0] = getString(R.string.notification_spinner_content_0);
        notificationAlertStrings[1] = getString(R.string.notification_spinner_content_1);
        notificationAlertStrings[2] = getString(R.string.notification_spinner_content_2);
        notificationAlertStrings[3] = getString(R.string.notification_spinner_content_3);
    }

    /**
     * Hides the synopsis header and body until setupPage finds text for them, so an empty result
     * leaves no bare heading.
     */
    private void resetLayout() {
        findViewById(R.id.DetailTextView02Synopsis).setVisibility(View.GONE);
        findViewById(R.id.DetailTextView02SynopsisContent).setVisibility(View.GONE);
    }

    /**
     * Clears the last synopsis and queues a GET_SYNOPSIS_NOTIFICATION job at the head of the
     * queue. uiHandler closes the progress dialog shown here when the answer comes back. Called on
     * create, on a language change and on a plain RELOAD_UI.
     */
    private void getSynopsis() {
        resetLayout();
        showProgressDialog(R.string.PROGRESS_BAR_SYNOPSIS);
        synopsisInfo = null;
        Job job = new Job(JobType.GET_SYNOPSIS_NOTIFICATION, uiHandler);

        job.scheduleToQueueHead().set(JRParam.PROGRAM_KEY, programKey).set(JRParam.CHANNEL_NAME, true);
        job.sendToTarget();
    }

    /**
     * Runs from onPause to send the chosen alert. It does nothing when there is no alert info or
     * when the alert time is already too late for programStart. The program name prefers the
     * fetched synopsis name and the channel name prefers the header text; each falls back to the
     * launch extras when empty.
     */
    private void processNotification() {
        if (notiInfo == null) {
            return;
        }

        if (NotificationInfo.isAlertTimeTooLate(Strings.toLong(programStart, 0), notiInfo
                .getAlert())) {
            return;
        }

        String proName = (synopsisInfo == null || Strings.isNullOrEmpty(synopsisInfo
                .getProgramName())) ? programName : synopsisInfo.getProgramName();
        String cName = ((TextView) findViewById(R.id.channelName)).getText().toString();
        cName = (Strings.isNullOrEmpty(cName) ? channelName : cName);

        notiInfo.setChannelText(channelId, cName);
        notiInfo.setProgramDetail(Strings.toLong(programStart, 0), proName);
        notiInfo.setKey(programKey);
        notiInfo.setStart(programStart);
        // Queued at the head, like the synopsis job, so it is taken ahead of jobs already waiting.
        Job job = new Job(JobType.PROCESS_NOTIFICATION, uiHandler);
        job.scheduleToQueueHead().set(JRParam.NOTIFICATION_INFO, notiInfo);
        job.sendToTarget();
    }

    /**
     * When the FSA has changed since the last check, the shared record map is cleared and the
     * record view is rebuilt from the launch extras. The new FSA is then stored, so one change
     * triggers one rebuild.
     */
    @Override
    protected void onResume() {
        // The watch button is shown only with a paired box and a started program. onPause
        // always hides it again.
        if (UserSettings.isStbInfoExist() && isProgramStarted()) {
            UIFunc.makeWatchChannelButtonVisible(this, true);
        }
        super.onResume();
        Log.d(TAG, "onResume()");
        Log.d(TAG, "OldSessionFsa:" + sessionStatus);
        // check if user is login and session status changed
        if (sessionStatusChange()) {
            // empty old record content
            RecordResult.setRecordInfoMap(null);
            String vimProgramId = bun.getString("vimProgramId");
            String recordable = bun.getString("recordable");
            Log.d(TAG + "_----------->>>", "vimProgramId:" + vimProgramId);

            initRecordView(vimProgramId, recordable, bun);

            sessionStatus = NowIDLoginStatus.getInstance().getFsa();
            Log.d(TAG, "newSessionFsa:" + sessionStatus);
        }

    }

    /**
     * First step of a record tap. On a general error it shows the API error prompt, and when the
     * U3 check must go through NPX it offers to install or open NPX; in both cases nothing is
     * submitted. Otherwise the session is updated, and only a received response posts
     * UPDATE_SESSION_COMPLETE, which leads on to refreshRecordView and the submit; a failure just
     * closes the progress dialog.
     */
    private void updateSessionStatus() {
        // u3check, then updateSession
        APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.NOW_ID, new BooleanCallback() {
            @Override
            public void run(boolean hasGeneralError, boolean needToPerformU3CheckUsingNpx) {
                if (hasGeneralError) {
                    APIHelper_V2.showGeneralApiErrorPrompt(context);
                } else if (needToPerformU3CheckUsingNpx) {
                    DialogUtils.createNPXRedirectDialog(context, "",
                            context.getString(R.string.alert_u3check_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtil.installOrOpenNPX(context);
                                }
                            }, null).show();
                } else {
                    showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
                    updateSession(new WebTvApiRequest.Callback() {
                        @Override
                        public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String response) {
                            dismissProgressDialog();
                            handler.obtainMessage(UPDATE_SESSION_COMPLETE).sendToTarget();
                        }

                        @Override
                        public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String response) {
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the watch button and sends any pending alert before the base pause, so leaving the
     * screen is what commits the alert choice.
     */
    @Override
    protected void onPause() {
        UIFunc.makeWatchChannelButtonVisible(this, false);
        processNotification();
        super.onPause();
    }

    /**
     * Fills the page from the synopsis job answer. A non-empty channel name replaces the header.
     * The fetched synopsis supplies the name, start time and text; without it, the launch extras
     * supply the name and start. The alert button shows the returned alert, or the none label. The
     * intent's ProgramInfo synopsis is applied last, so when it is present and non-empty it
     * replaces the fetched text.
     */
    private void setupPage(NotificationInfo notiInfo, SynopsisInfo synopsisInfo, String channelName2) {
        if (!Strings.isNullOrEmpty(channelName2)) {
            setChannelHeader(channelId, channelName2);
        }

        if (synopsisInfo != null) {
            if (!Strings.isNullOrEmpty(synopsisInfo.getSynopsis())) {
                TextView programSynopsis = (TextView) findViewById(R.id.DetailTextView02SynopsisContent);
                programSynopsis.setText(synopsisInfo.getSynopsis());
                programSynopsis.setVisibility(View.VISIBLE);
                TextView synopsisHeader = (TextView) findViewById(R.id.DetailTextView02Synopsis);
                synopsisHeader.setText(R.string.banner_synopsis);
                synopsisHeader.setVisibility(View.VISIBLE);
            }

            ((TextView) findViewById(R.id.DetailTextView01ProgramName)).setText(synopsisInfo
                    .getProgramName());
            ((TextView) findViewById(R.id.programStartTime)).setText(Strings.getDateTime(Strings
                    .toLong(synopsisInfo.getStart(), 0))
                    + "\n");

            // Kept so processNotification can prefer this program name when the screen pauses.
            this.synopsisInfo = synopsisInfo;
        } else {
            ((TextView) findViewById(R.id.DetailTextView01ProgramName)).setText(programName);
            ((TextView) findViewById(R.id.programStartTime)).setText(Strings.getDateTime(Strings
                    .toLong(programStart, 0))
                    + "\n");
        }

        initNotificate();

        Button notificationButton = (Button) findViewById(R.id.DetailButtonNotificationAlert);

        // The label index is the period's ordinal, the same index
        // notificationAlertDialogClickListener uses when the user picks an alert.
        NotificationInfo.AlertPeriod period = (notiInfo == null) ? NotificationInfo.AlertPeriod.none
                : notiInfo.getAlert();
        notificationButton.setText(notificationAlertStrings[period.ordinal()]);

        UIFunc.changeChildViewFontSize((ViewGroup) this.findViewById(R.id.pageRootLayout));

        // get synopsis from program info in the intent extra
        if (program != null) {
            // The extra must be a ProgramInfo for this cast; the English or Chinese synopsis is
            // chosen from the user's language setting.
            String synopsisText = UserSettings.isEng() ? ((ProgramInfo) program).getProductSynopsisEn()
                    : ((ProgramInfo) program).getProductSynopsisZh();
            Log.d(TAG, "set synopsis from intent bundle:" + synopsisText);
            if (!Strings.isNullOrEmpty(synopsisText)) {
                TextView programSynopsis = (TextView) findViewById(R.id.DetailTextView02SynopsisContent);
                programSynopsis.setText(synopsisText);
                programSynopsis.setVisibility(View.VISIBLE);
                TextView synopsisHeader = (TextView) findViewById(R.id.DetailTextView02Synopsis);
                synopsisHeader.setText(R.string.banner_synopsis);
                synopsisHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A missing STBC response is treated as UNKNOWN_ERR, so the user still sees an error dialog;
     * only a SUCCESS code shows nothing.
     */
    private void processStbcResponse(Response response) {
        StbcResponse stbcResponse = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
        StbcConstants.STBCReturnCode retCode = (stbcResponse != null) ? stbcResponse.getRetCode()
                : StbcConstants.STBCReturnCode.UNKNOWN_ERR;
        if (retCode != StbcConstants.STBCReturnCode.SUCCESS) {
            UIFunc.showStbcResultDialog((StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION),
                    retCode, getPopupDialog(), true);
        }
    }

    /**
     * Maps the popup position back to an AlertPeriod. Choosing none is always accepted; any other
     * period that is already too late for programStart is dropped silently and the old choice
     * stays. The choice only lives in notiInfo until onPause sends it.
     */
    private final DialogInterface.OnClickListener notificationAlertDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotificationInfo.AlertPeriod period = NotificationInfo.toAlertPeriod(which);
            // if the selected alert is too late for the program, do not
            // change value
            if (period != NotificationInfo.AlertPeriod.none
                    && NotificationInfo.isAlertTimeTooLate(Strings.toLong(programStart, 0L), period)) return;
            if (notiInfo == null) {
                notiInfo = new NotificationInfo();
            }
            notiInfo.setAlert(period);
            ((Button) findViewById(R.id.DetailButtonNotificationAlert))
                    .setText(notificationAlertStrings[period.ordinal()]);
        }
    };

    private View.OnClickListener notificationButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // no alert can be set once the program has started
            if (isProgramStarted()) return;
            // The popup lists the four alert labels, and the chosen position goes to
            // notificationAlertDialogClickListener.
            getPopupDialog(notificationAlertStrings, notificationAlertDialogClickListener).show();
        }
    };

    /**
     * Carries the record flow from pool threads and API callbacks back to the thread that built
     * the activity. UPDATE_SESSION_COMPLETE moves on to refreshRecordView and stores the new FSA,
     * so the next onResume does not rebuild the record view again.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SESSION_COMPLETE:
                    refreshRecordView(bun);
                    sessionStatus = NowIDLoginStatus.getInstance().getFsa();
                    Log.d(TAG, "newSessionFsa:" + sessionStatus);
                    break;
                case GET_NPVR_SUB_FINISH:
                    // Only the text success, in any case, goes on to submitRecord; a null or any
                    // other status closes the progress dialog and shows its mapped text, so
                    // NEED_SUB shows the subscription message.
                    String isNpvrSub = null;
                    if (msg.obj != null) {
                        isNpvrSub = msg.obj.toString();
                    }
                    if (!"success".equalsIgnoreCase(isNpvrSub)) {
                        dismissProgressDialog();
                        alertDialog(getStatus(isNpvrSub, context));
                    } else {
                        submitRecord();
                    }
                    break;
                case SUBMIT_RECORD_FINISH:
                    dismissProgressDialog();
                    // The message object must be the SubmitRecordInfo that submitRecord posts.
                    String submitStatus = ((((SubmitRecordInfo) msg.obj).getResponseCode()));
                    Log.d(TAG, "submitStatus:" + submitStatus);
                    handleSubmitResult(submitStatus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A language change reloads every text this screen builds: alert labels, synopsis, record area
     * and team label. A font size change only rescales the views.
     */
    @Override
    protected void changeUI(UIChangedSettings changedSettings) {
        if (changedSettings.isLangChanged()) {
            initNotificationAlertStrings();
            getSynopsis();
            initRecordView(bun.getString("vimProgramId"), bun.getString("recordable"), bun);
            initTeamAler();
        } else if (changedSettings.isFontSizeChanged()) {
            UIFunc.changeChildViewFontSize((ViewGroup) this.findViewById(R.id.pageRootLayout));
        }
    }

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Receives job responses. Shared responses go to handleCommonResponse first, and handling
     * stops here when it takes them.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType job = response.getJobType();
            if (handleCommonResponse(job, response)) {
                return;
            }

            if (job == JobType.GET_SYNOPSIS_NOTIFICATION) {
                notiInfo = (NotificationInfo) response.get(JRParam.NOTIFICATION_INFO);
                SynopsisInfo simpleInfo = (SynopsisInfo) response.get(JRParam.SYNOPSIS);
                String channelName = (String) response.get(JRParam.CHANNEL_NAME);
                setupPage(notiInfo, simpleInfo, channelName);
                dismissProgressDialog();
            } else if (job == JobType.DOWNLOAD_CHANNELICON) {
                // Icon downloads for other channels are ignored; only this channel's logo is set
                // again.
                final String cid = (String) response.get(JRParam.CHANNELID);
                if (cid.equalsIgnoreCase(channelId)) {
                    UIFunc.setChannelLogoToImageView(channelId, uiHandler,
                            ((ImageView) findViewById(R.id.chLogoIcon)));
                }
            } else if (job == JobType.RELOAD_UI) {
                // A switch-channel response tunes the box to the returned channel, or to this
                // screen's channel when none is given; any other reload fetches the synopsis
                // again.
                if (response.get(JRParam.STBC_SWITCH_CHANNEL) != null) {
                    AppLog.d("switch channel");
                    String cid = (String) response.get(JRParam.CHANNELID);
                    if (cid == null || cid.length() == 0) {
                        cid = channelId;
                    }
                    showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + cid);
                    UIFunc.swtichSetTopBoxToChannel(cid, uiHandler);
                } else {
                    getSynopsis();
                }
            } else if (job == JobType.STB_COMPANION) {
                processStbcResponse(response);
                dismissProgressDialog();
            }
        }
    };

    /**
     * Dismiss-only handler shared by the record notice and the OK button of the team setting
     * notice.
     */
    private android.content.DialogInterface.OnClickListener messageButtonOK = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    };

    /**
     * One-button notice built on the main context; its button only dismisses it.
     */
    private void alertDialog(String message) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(context.getString(R.string.record_notice_title));
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.
                getString(R.string.record_notice_button), messageButtonOK);
        dialog.show();

    }

    /**
     * Always returns a new list. It stays empty unless nowID and FSA are set, the FSA is not N/A
     * and the static FIRST_TIME_GET_RECORD flag is still true; the flag is cleared after that
     * fetch, so later calls fetch nothing new. Both callers read the shared RecordResult map
     * afterwards and ignore the returned list.
     */
    public ArrayList<DisplayRecordContent> getRecordProgramList() {
        recordProgramList = new ArrayList<DisplayRecordContent>();
        String nowID = NowIDLoginStatus.getInstance().getNowID();
        String viewEntitlement = NowIDLoginStatus.getInstance().getFsa();
        if (!TextUtils.isEmpty(nowID) && !TextUtils.isEmpty(viewEntitlement)
                && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
            // loading record content
            String secureCookie = NowIDLoginStatus.getInstance().getSecureCookie();
            // The reference is epg_, the device id, an underscore and the current epoch
            // milliseconds; for example, device D1 at 1000 ms gives epg_D1_1000, so requests
            // differ by time.
            String callerReferenceNo = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
            String fsa = NowIDLoginStatus.getInstance().getFsa();
            Log.d(TAG + "------------>>>>>", "fsa:" + fsa);
            // record obtain record list
            if (Constants.FIRST_TIME_GET_RECORD) {
                recordProgramList = RecordInfo.getRecordOrder(callerReferenceNo, "1.0",
                        secureCookie, fsa);
                Constants.FIRST_TIME_GET_RECORD = false;
            }
            // Falls back to an empty map when nothing has been shared yet.
            recordProgramMap = RecordResult.getRecordInfoMap();
            if (recordProgramMap == null) {
                recordProgramMap = new HashMap<String, DisplayRecordContent>();
            }
        }
        return recordProgramList;
    }

    /**
     * Record tap handler: it starts the session update chain and, for a recommended program with a
     * bound account, logs a CPMS Rec click.
     */
    class MyRecListener implements View.OnClickListener {
        private Bundle bundle;

        public MyRecListener(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void onClick(View view) {
            updateSessionStatus();
            if ("true".equalsIgnoreCase(isRecommend) && NowIDLoginStatus.getInstance().isBinded()) {
                // Log CPMS to server
                Log.d("CPMS_" + TAG, "log CPMS to server");
                String pageName = "Featured/ProgramDetail_" + programKey;
                Log.d("CPMS_" + TAG, "pageName = " + pageName);
                cpms = new CPMS(Detail.this, pageName);
                cpms.logButtonClick("Rec");
            }

        }

    }

    /**
     * Reads the cookie, reference number, program id and FSA on the calling thread, then sends the
     * record order on a pool thread. The resulting SubmitRecordInfo is posted to handler as
     * SUBMIT_RECORD_FINISH.
     */
    public void submitRecord() {
        String secureCookie = NowIDLoginStatus.getInstance().getSecureCookie();
        String callerReferenceNo = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
        String vimProgramId = bun.getString("vimProgramId");
        String fsa = NowIDLoginStatus.getInstance().getFsa();
        Log.d(TAG, "vimProgramId:" + vimProgramId);
        Log.d(TAG, "submitFsa:" + fsa);
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                SubmitRecordInfo submitRecord = RecordInfo.submitRecordOrder(callerReferenceNo,
                        vimProgramId, secureCookie, fsa);
                handler.obtainMessage(SUBMIT_RECORD_FINISH, submitRecord).sendToTarget();

            }
        });
    }

    /**
     * On success it shows the success notice and reloads the list on a pool thread. It stores the
     * map back to RecordResult so a later initRecordView shows a status instead of the button. The
     * UI then shows that entry's status and removes the record listeners. Any other status only
     * shows its mapped notice.
     */
    private void handleSubmitResult(String submitStatus) {
        final String vimProgramId = bun.getString("vimProgramId");
        if ("success".equalsIgnoreCase(submitStatus)) {
            alertDialog(getStatus(submitStatus, context));
            // load Record List
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    // obtain record content
                    getRecordProgramList();

                    DisplayRecordContent recordContent = new DisplayRecordContent();
                    recordContent.setStatus("submitSuccess");
                    recordProgramMap = RecordResult.getRecordInfoMap();
                    if (recordProgramMap == null) {
                        recordProgramMap = new HashMap<String, DisplayRecordContent>();
                    }
                    Log.d(TAG, "record size() after submit imedially:" + recordProgramMap.size());
                    // Keeps a status the server already reported; for example, an entry marked
                    // scheduled stays scheduled instead of being replaced by the submitSuccess
                    // placeholder.
                    if (recordProgramMap.get(vimProgramId) == null) {
                        recordProgramMap.put(vimProgramId, recordContent);
                    }
                    RecordResult.setRecordInfoMap(recordProgramMap);
                    final String recordStatus = recordProgramMap.get(vimProgramId).getStatus();
                    Log.d(TAG, recordStatus);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            recordChannelIcon = (ImageView) findViewById(R.id.RecordChannelImageView);
                            recordChannelIcon.setBackgroundResource(R.drawable.toast_frame);
                            recordButton = (ImageButton) findViewById(R.id.RecordImageButton1);
                            recordButton.setBackgroundResource(0);
                            record_detail_text = (TextView) findViewById(R.id.record_detail_text);
                            record_detail_text.setText(getStatus(recordStatus, context));
                            recordChannelIcon.setOnClickListener(null);
                            recordButton.setOnClickListener(null);

                        }
                    });

                }
            });
        } else {
            alertDialog(getStatus(submitStatus, this));
        }
    }

    /**
     * Runs after a session update. A usable login submits the record at once; otherwise the
     * progress dialog is closed and LoginActivity is opened from the main context.
     */
    public void refreshRecordView(Bundle bun) {
        String nowID = NowIDLoginStatus.getInstance().getNowID();
        String viewEntitlement = NowIDLoginStatus.getInstance().getFsa();
        if (!TextUtils.isEmpty(nowID) && !TextUtils.isEmpty(viewEntitlement)
                && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
            submitRecord();
        } else {
            // session invalid, need to remind user to sign up
            dismissProgressDialog();
            intent = new Intent();
            intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
            UIFunc.getUIMainContext().startActivity(intent);
        }
    }

    /**
     * A null snapshot counts as empty text and the compare ignores case. A null current FSA never
     * equals the snapshot, so it always reports a change; for example, snapshot "" with current
     * FSA null gives true on every resume.
     */
    private boolean sessionStatusChange() {
        if (sessionStatus == null) {
            sessionStatus = "";
        }
        return !sessionStatus.equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa());
    }

    /***
     * get record status strings
     */
    public static String getStatus(String status, Context context) {
        // Matches a server or local status code, ignoring case, to display text. Null and the
        // invalid-input codes give the not-recordable text, and any unknown code gives the generic
        // error. The four invalid-FSA spellings also clear the stored login data before returning.
        if (status == null) {
            return context.getString(R.string.not_recordable_program);
        } else if ("scheduled".equalsIgnoreCase(status)) {
            return context.getString(R.string.recordStatus_scheduled_detail);
        } else if ("RecordList_scheduled".equalsIgnoreCase(status)) {
            return context.getString(R.string.recordStatus_scheduled);
        } else if ("Cancelled".equalsIgnoreCase(status)) {
            return context.getString(R.string.recordStatus_cancelled);
        } else if ("recorded".equalsIgnoreCase(status)) {
            return context.getString(R.string.recordStatus_recorded);
        } else if ("processing".equalsIgnoreCase(status)) {
            return context.getString(R.string.recordStatus_processing);
        } else if ("success".equalsIgnoreCase(status)) {
            return context.getString(R.string.record_submit_success);
        } else if ("submitSuccess".equalsIgnoreCase(status)) {
            return context.getString(R.string.record_submit);
        } else if ("NEED_SUB".equalsIgnoreCase(status)) {
            return context.getString(R.string.NEED_SUB);
        } else if ("NOT_LOGIN".equalsIgnoreCase(status)) {
            return context.getString(R.string.user_not_login);
        } else if ("NOT_ACTIVE_SUBSCRIBER".equalsIgnoreCase(status)) {
            return context.getString(R.string.NOT_ACTIVE_SUBSCRIBER);
        } else if ("MISSING_INPUT".equalsIgnoreCase(status)) {
            return context.getString(R.string.not_recordable_program);
        } else if ("INVALID_FSA".equalsIgnoreCase(status)) {
            // clear status
            NowIDLoginStatus.getInstance().clearData();
            return context.getString(R.string.recordStatus_invalid_fsa);
        } else if ("INVALID_FSA.".equalsIgnoreCase(status)) {
            // clear status
            NowIDLoginStatus.getInstance().clearData();
            return context.getString(R.string.recordStatus_invalid_fsa);
        } else if ("Invalided FSA.".equalsIgnoreCase(status)) {
            // clear status
            NowIDLoginStatus.getInstance().clearData();
            return context.getString(R.string.recordStatus_invalid_fsa);
        } else if ("Invalided FSA".equalsIgnoreCase(status)) {
            // clear status
            NowIDLoginStatus.getInstance().clearData();
            return context.getString(R.string.recordStatus_invalid_fsa);
        } else if ("INVALID_RECORD_TIME".equalsIgnoreCase(status)) {
            return context.getString(R.string.not_recordable_program);
        } else if ("INVALID_PROGRAM_ID".equalsIgnoreCase(status)) {
            return context.getString(R.string.not_recordable_program);
        } else if ("INVALID_VKID".equalsIgnoreCase(status)) {
            return context.getString(R.string.not_recordable_program);
        } else if ("BINDING_NOT_FOUND".equalsIgnoreCase(status)) {
            return context.getString(R.string.not_binding);
        } else if ("NPVR_RECORD_NOT_FOUND".equalsIgnoreCase(status)) {
            return context.getString(R.string.npvr_record_not_found);
        } else if ("INVALID_SERVICE_TYPE".equalsIgnoreCase(status)) {
            return context.getString(R.string.not_recordable_program);
        } else {
            return context.getString(R.string.err_unknow);
        }
    }

    /**
     * Opens the team setting flow first, then logs a CPMS ProgramAlert click for this program key.
     */
    private class MyTeamListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            teamSettingAction();

            // Log CPMS to server
            Log.d("CPMS_" + TAG, "log CPMS to server");
            String pageName = "Featured/ProgramDetail_" + programKey;
            Log.d("CPMS_" + TAG, "pageName = " + pageName);
            cpms = new CPMS(Detail.this, pageName);
            cpms.logButtonClick("ProgramAlert");
        }
    }

    /**
     * The team link shows only when the trimmed channel number is between 620 and 625 inclusive;
     * for example, " 623" parses to 623 and shows it, while 626 hides it. channelId must parse as
     * an int here.
     */
    private void initTeamAler() {
        setFavTv.setText(R.string.set_fav_team);
        int cid = Integer.parseInt(channelId.trim().toString());
        if (cid >= 620 && cid <= 625) {
            setFavTv.setVisibility(View.VISIBLE);
        } else {
            setFavTv.setVisibility(View.GONE);
        }

    }

    /**
     * The label depends on isRecommend and is applied again by setupPage after each synopsis load.
     */
    private void initNotificate() {
        if ("true".equalsIgnoreCase(isRecommend)) {
            ((TextView) findViewById(R.id.DetailTextView04NotificationAlert))
                    .setText(R.string.team_match_notice);
        } else {
            ((TextView) findViewById(R.id.DetailTextView04NotificationAlert))
                    .setText(R.string.banner_notification);
        }
    }

    /**
     * Without a secure cookie, the team match screen opens at once. With one and push alerts off,
     * a notice is shown once, guarded by clearing the static NOTALERTTEAMSETTINGNOTE flag; after
     * that, and whenever push alerts are on, the team match screen opens.
     */
    private void teamSettingAction() {

        if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getSecureCookie())) {
            intent = new Intent();
            intent.setClass(UIFunc.getUIMainContext(), TeamMatchActivity.class);
            UIFunc.startActivityFromParent(this, TeamMatchActivity.class, null);

        } else {
            if (!UserSettings.isPushAlertEnable()) {// check App push Alert
                if (AppConstants.NOTALERTTEAMSETTINGNOTE) {
                    AppConstants.NOTALERTTEAMSETTINGNOTE = false;
                    alertTeamSettingDialog(this.getString(R.string.team_set_aler));
                } else {
                    intent = new Intent();
                    intent.setClass(UIFunc.getUIMainContext(), TeamMatchActivity.class);
                    UIFunc.startActivityFromParent(this, TeamMatchActivity.class, null);

                }

            } else {
                intent = new Intent();
                intent.setClass(UIFunc.getUIMainContext(), TeamMatchActivity.class);
                UIFunc.startActivityFromParent(this, TeamMatchActivity.class, null);

            }

        }
    }

    /**
     * Negative button of the team notice: it closes the notice and opens Setting from the main
     * context.
     */
    private android.content.DialogInterface.OnClickListener AlerMessageButtonSet = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            intent = new Intent();
            intent.setClass(UIFunc.getUIMainContext(), Setting.class);
            UIFunc.getUIMainContext().startActivity(intent);

        }
    };

    /**
     * Two-button notice: OK only dismisses it, and the set button goes to Setting.
     */
    private void alertTeamSettingDialog(String message) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(context.getString(R.string.team_set_alert_title));
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.team_set_alert_bt_ok), messageButtonOK);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.team_set_alert_bt_set), AlerMessageButtonSet);
        dialog.show();

    }
}
