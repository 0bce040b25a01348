/*
 * Lists one channel's programs for a day, one DisplayContent per row: name, start time and a
 * record button. When building each row, initRecordButton decides whether the record icon is
 * shown. If a user is logged in, it looks up the program's record status on a pool thread and
 * posts a highlight back to the row. Tapping the button runs MyRecListener. It first checks the
 * user type with the API. Then it either opens Detail for a program that already has a record
 * state, or updates the session and submits a record order. The order is sent on a pool thread,
 * and the result comes back through a Handler that shows the outcome and highlights the row.
 * Constants.ON_CLICK_PROGRAM_ID holds the tapped program id while this flow runs and is cleared
 * when it ends.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.util.Constants;
import com.obmemex.gz.model.DisplayRecordContent;
import com.obmemex.gz.model.RecordInfo;
import com.obmemex.gz.model.RecordResult;
import com.obmemex.gz.model.SubmitRecordInfo;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.gui.Detail;
import com.obmemex.nowtvapp.gui.LoginActivity;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyProgramArrayAdapter extends ArrayAdapter<DisplayContent> {

    /**
     * Taken from UIFunc when the adapter is built, not from the activity. Row inflation and every
     * dialog and toast-like prompt use this context.
     */
    private Context context = UIFunc.getUIMainContext();
    private Activity activity;
    private ProgressDialog mProProgressDialog;
    private String channelId;
    private String channelName;
    private HashMap<String, DisplayRecordContent> recordProgramMap;
    private ArrayList<DisplayRecordContent> recordProgramList;
    public static final String TAG = "DailyProgramArrayAdapter";
    Intent intent;
    /**
     * Message codes read by MyRecListener's handler. Only SUBMIT_RECORD_FINISH is sent by the code
     * in this class.
     */
    protected static final int GET_NPVR_SUB_FINISH = 0;
    protected static final int SUBMIT_RECORD_FINISH = 1;
    protected static final int UPDATE_SESSION_COMPLETE = 3;
    private DialogInterface.OnKeyListener dialogKeyFilterListener;

    public DailyProgramArrayAdapter(Activity activity, String channelId, String channelName) {
        super(activity, R.layout.dailyprogramrlo);
        this.activity = activity;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Private
    // ///////////////////////////////////////////////////////////////////////////
    private View getRowView(View rowView) {
        View retView = rowView;

        // Reuses a recycled view only when it holds TextView01, otherwise inflates
        // dailyprogramrlo, so the casts in getView always find their views.
        if (retView == null || retView.findViewById(R.id.TextView01) == null) {
            retView = LayoutInflater.from(context).inflate(R.layout.dailyprogramrlo, null, true);
        }
        return retView;
    }

    /**
     * Sets the record icon for one row. The flags are compared with "true" ignoring case, and null
     * counts as false. Only rows both recordable and npvr get the normal icon; all others have the
     * icon cleared with resource 0. For a logged-in user, a background check may then switch the
     * icon to the highlight.
     */
    private void initRecordButton(String isRecordable, String vimProgramId, String isNpvrProg, View rowView, int position) {
        // The tag marks which program this row currently shows. Async callbacks compare against it
        // because the row may be recycled for another program before they finish.
        rowView.findViewById(R.id.recordButton1).setTag(vimProgramId);
        // Logged in here means a non-empty NowID and a non-empty FSA that is not "N/A" in any
        // case. Only then is the record status looked up.
        if (!TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID()) && !TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()) && !"N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
            if ("true".equalsIgnoreCase(isRecordable) && "true".equalsIgnoreCase(isNpvrProg)) {
                ((ImageView) rowView.findViewById(R.id.recordButton1)).setImageResource(R.drawable.record_icon_normal);
                final String secureCookieFinal = NowIDLoginStatus.getInstance().getSecureCookie();
                // The caller reference is built from the device id and the current millis, for
                // example device "abc" at 1700000000000 gives "epg_abc_1700000000000".
                final String callerReferenceNoFinal = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
                final String fsaFinal = NowIDLoginStatus.getInstance().getFsa();
                final String vimProgramIdFinal = vimProgramId;
                final View rowViewFinal = rowView;
                // fetch the record status off the UI thread
                ThreadPoolUtils.execute(new Runnable() {

                    public void run() {
                        boolean isSet = false;
                        // The flag is a process-wide static, so the full record order list is
                        // fetched once, on the first logged-in row bound, and not on later rows.
                        if (Constants.FIRST_TIME_GET_RECORD) {
                            recordProgramList = RecordInfo.getRecordOrder(callerReferenceNoFinal, "1.0", secureCookieFinal, fsaFinal);
                            Constants.FIRST_TIME_GET_RECORD = false;
                        }

                        recordProgramMap = RecordResult.getRecordInfoMap();
                        // Any of the four states counts as already set: recording, recorded,
                        // processing or submitted successfully.
                        if (RecordInfo.isRecording(vimProgramIdFinal)
                                || RecordInfo.isRecorded(vimProgramIdFinal)
                                || RecordInfo.isProcessing(vimProgramIdFinal)
                                || RecordInfo.isSubmitSuccess(vimProgramIdFinal)) {
                            isSet = true;
                        }
                        if (isSet) {
                            rowViewFinal.post(new Runnable() {

                                public void run() {
                                    // The highlight is applied on the row's UI thread only if the
                                    // row's tag still equals this program id. If the row was
                                    // rebound meanwhile, the result is dropped.
                                    if (TextUtils.equals(vimProgramIdFinal, (String) rowViewFinal.findViewById(R.id.recordButton1).getTag())) {
                                        ((ImageView) rowViewFinal.findViewById(R.id.recordButton1)).setImageResource(R.drawable.record_icon_highlight);
                                    }

                                }
                            });
                        }
                    }
                });

            } else {
                ((ImageView) rowView.findViewById(R.id.recordButton1)).setImageResource(0);
            }

        } else {
            // When not logged in, recordable programs still show the normal icon, so tapping can
            // lead to login. No status lookup happens.
            if ("true".equalsIgnoreCase(isRecordable) && "true".equalsIgnoreCase(isNpvrProg)) {
                ((ImageView) rowView.findViewById(R.id.recordButton1)).setImageResource(R.drawable.record_icon_normal);
            } else {
                ((ImageView) rowView.findViewById(R.id.recordButton1)).setImageResource(0);
            }

        }
    }

    private DialogInterface.OnClickListener recordMessageButton = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    };

    /**
     * Returns null and clears mProProgressDialog when the activity is finishing. Otherwise the
     * dialog is shown indeterminate and kept so dismissProgressDialog can close it.
     */
    public ProgressDialog showProgressDialog(String message) {
        ProgressDialog hackProgressDialog = null;
        if (!activity.isFinishing()) {
            hackProgressDialog = ProgressDialog.show(UIFunc.getUIMainContext(), "", message, true);
            hackProgressDialog.setOnKeyListener(dialogKeyFilterListener);
        }
        mProProgressDialog = hackProgressDialog;
        return hackProgressDialog;
    }

    protected void dismissProgressDialog() {
        // Clearing the field after dismissing makes a second call do nothing.
        if (mProProgressDialog != null) {
            mProProgressDialog.dismiss();
            mProProgressDialog = null;
        }
    }

    /**
     * Click handler for one row's record button. It is built anew on every getView, so it holds
     * the row view and the DisplayContent bound at that moment.
     */
    class MyRecListener implements View.OnClickListener {
        private View rowView;
        private DisplayContent displayContent;

        public MyRecListener(View rowView, DisplayContent displayContent) {

            this.displayContent = displayContent;
            this.rowView = rowView;
        }

        public void onClick(View v) {
            // The API check runs first. An error shows the general prompt. A user flagged U3 gets
            // a dialog whose button installs or opens NPX. Only the remaining users go on to
            // recordButtonAction.
            APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.NOW_ID, new BooleanCallback() {

                @Override
                public void run(boolean error, boolean isU3User) {
                    if (error) {
                        APIHelper_V2.showGeneralApiErrorPrompt(context);
                    } else if (isU3User) {
                        DialogUtils.createNPXRedirectDialog(
                                context,
                                "",
                                context.getString(R.string.alert_u3check_message),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppUtil.installOrOpenNPX(getContext());
                                    }
                                }, null).show();
                    } else {
                        recordButtonAction(rowView, displayContent);
                    }

                }
            });

        }

        /**
         * Shows a progress dialog, then asks WebTvApiRequest for a session update. A response
         * continues to recordRefreshButton, which dismisses the dialog on its login branches or
         * when the submit result arrives. A failure dismisses it, shows the error and clears the
         * clicked program id. The callback is set on the shared request instance before the call.
         */
        private void updateSessionStatus() {
            showProgressDialog(activity.getString(R.string.PROGRESS_BAR_FULL_GUIDE));
            WebTvApiRequest apiRequest = WebTvApiRequest.getInstance();
            apiRequest.setCallback(new WebTvApiRequest.Callback() {

                @Override
                public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String result) {
                    recordRefreshButton(rowView, displayContent);
                }

                @Override
                public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String error) {
                    dismissProgressDialog();
                    APIHelper_V2.showGeneralApiErrorPrompt(context);
                    Constants.ON_CLICK_PROGRAM_ID = null;
                }
            });
            apiRequest.updateSession(false);
        }

        private void recordButtonAction(View rowView, DisplayContent displayContent) {
            final String programId = displayContent.get(DisplayContent.Field.PROG_VIMPROGRAMID);
            // The clicked id is published globally and cleared again on every exit path below or
            // in the callbacks.
            Constants.ON_CLICK_PROGRAM_ID = programId;
            boolean isSet = false;

            if (RecordInfo.isRecorded(programId) || RecordInfo.isProcessing(programId) || RecordInfo.isRecording(programId) || RecordInfo.isSubmitSuccess(programId))
                isSet = true;

            // A program already in a record state opens Detail with the channel and program fields
            // instead of submitting again. The clicked id is cleared right after starting it.
            if (isSet) {
                Bundle intentData = new Bundle();
                intentData.putString("channelId", channelId);
                intentData.putString("channelName", channelName);
                intentData.putString("programDetail", displayContent.get(DisplayContent.Field.PROG_NAME));
                intentData.putString("key", displayContent.get(DisplayContent.Field.PROG_KEY));
                intentData.putString("start", displayContent.get(DisplayContent.Field.PROG_STARTTIMESTAMP));
                intentData.putString("vimProgramId", displayContent.get(DisplayContent.Field.PROG_VIMPROGRAMID));
                intentData.putString("recordable", displayContent.get(DisplayContent.Field.PROG_RECORDABLE));
                intentData.putString("npvrProg", displayContent.get(DisplayContent.Field.PROG_NPVRPROG));

                UIFunc.startActivityFromParent(activity, Detail.class, intentData);
                Constants.ON_CLICK_PROGRAM_ID = null;

            } else {
                updateSessionStatus();
            }

        }

        private void alertDialog(String s) {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.record_notice_title));
            alertDialog.setMessage(s);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.record_notice_button), recordMessageButton);
            alertDialog.show();
        }

        /**
         * Both a missing NowID or FSA and an FSA of "N/A" dismiss the progress dialog and open
         * LoginActivity from the main UI context. Only a valid FSA submits.
         */
        public void recordRefreshButton(View rowView, final DisplayContent displayContent) {
            if (TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID()) || TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa())) {
                dismissProgressDialog();
                intent = new Intent();
                intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
                UIFunc.getUIMainContext().startActivity(intent);
            } else if ("N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa())) {
                dismissProgressDialog();
                intent = new Intent();
                intent.setClass(UIFunc.getUIMainContext(), LoginActivity.class);
                UIFunc.getUIMainContext().startActivity(intent);
            } else {
                // logged in with a valid FSA
                submitRecord(displayContent);
            }

        }

        public void submitRecord(DisplayContent displayContent) {
            // Cookie, FSA and program id are read on the calling thread. The pool thread then uses
            // these captured values rather than reading login state later.
            final String callerReferenceNo = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
            final String secureCookie = NowIDLoginStatus.getInstance().getSecureCookie();
            final String vimProgramId = displayContent.get(DisplayContent.Field.PROG_VIMPROGRAMID);
            final String submitFsa = NowIDLoginStatus.getInstance().getFsa();
            Log.d(TAG, "submitFsa:" + submitFsa);
            Log.d(TAG, "vimProgramId:" + vimProgramId);
            ThreadPoolUtils.execute(new Runnable() {

                public void run() {
                    SubmitRecordInfo submitRecordInfo = RecordInfo.submitRecordOrder(callerReferenceNo, vimProgramId, secureCookie, submitFsa);
                    // The submit result is handed back through handler so it is handled on the
                    // handler's thread, not the pool thread.
                    Message msg = handler.obtainMessage(SUBMIT_RECORD_FINISH, submitRecordInfo);
                    msg.sendToTarget();
                }
            });
        }

        /**
         * Created with the default constructor, so it uses the looper of the thread that builds
         * the listener, which is the thread calling getView.
         */
        private final Handler handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case GET_NPVR_SUB_FINISH:
                    String navigateStatus = null;

                    if (msg.obj != null) {
                        navigateStatus = msg.obj.toString();
                    }
                    // A status of "success", in any case, goes on to submit. Null or any other
                    // status ends the flow with an alert built by Detail.getStatus.
                    if ("success".equalsIgnoreCase(navigateStatus)) {
                        submitRecord(displayContent);
                    } else {
                        dismissProgressDialog();
                        alertDialog(Detail.getStatus(navigateStatus, context));
                        Constants.ON_CLICK_PROGRAM_ID = null;
                    }
                    break;
                case SUBMIT_RECORD_FINISH:
                    dismissProgressDialog();
                    SubmitRecordInfo submitRecordInfo = (SubmitRecordInfo) msg.obj;
                    // msg.obj must be a non-null SubmitRecordInfo here, since its response code is
                    // read directly.
                    String submitStatus = submitRecordInfo.getResponseCode();
                    Log.d(TAG, "submitStatus:" + submitStatus);
                    handleSubmitResult(rowView, submitStatus);
                    Constants.ON_CLICK_PROGRAM_ID = null;
                    break;
                case UPDATE_SESSION_COMPLETE:
                    recordRefreshButton(rowView, displayContent);
                    break;
                }
            }
        };

        /**
         * On "success", records the program as "submitSuccess" in the shared RecordResult map,
         * creating a new map if none exists, and stores the map back. It then alerts and
         * highlights the button. Any other code only shows the alert text.
         */
        private void handleSubmitResult(View rowView, String submitResult) {
            String daoProgramId = displayContent.get(DisplayContent.Field.PROG_VIMPROGRAMID);

            if ("success".equalsIgnoreCase(submitResult)) {
                DisplayRecordContent displayRecordContent = new DisplayRecordContent();
                displayRecordContent.setStatus("submitSuccess");
                recordProgramMap = RecordResult.getRecordInfoMap();
                if (recordProgramMap != null) {
                    recordProgramMap.put(daoProgramId, displayRecordContent);
                } else {
                    recordProgramMap = new HashMap<String, DisplayRecordContent>();
                }
                recordProgramMap.put(daoProgramId, displayRecordContent);
                RecordResult.setRecordInfoMap(recordProgramMap);

                alertDialog(Detail.getStatus(submitResult, context));
                // Uses the tag check again, so a row recycled to another program during the submit
                // keeps its icon.
                if (TextUtils.equals(daoProgramId, (String) rowView.findViewById(R.id.recordButton1).getTag())) {
                    ((ImageView) rowView.findViewById(R.id.recordButton1)).setImageResource(R.drawable.record_icon_highlight);
                }
            } else {
                alertDialog(Detail.getStatus(submitResult, context));

            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Overriding
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = getRowView(convertView);
        DisplayContent info = this.getItem(position);

        // update UI
        TextView tv1 = (TextView) retView.findViewById(R.id.TextView01);
        tv1.setText(info.get(DisplayContent.Field.PROG_NAME));

        tv1 = (TextView) retView.findViewById(R.id.TextView02);
        tv1.setText(info.get(DisplayContent.Field.PROG_STARTREADABLE));

        // Runs before the click listener is attached, so the row's tag holds this position's
        // program id by the time a tap can happen.
        initRecordButton(info.get(DisplayContent.Field.PROG_RECORDABLE), info.get(DisplayContent.Field.PROG_VIMPROGRAMID), info.get(DisplayContent.Field.PROG_NPVRPROG), retView, position);
        UIFunc.changeChildViewFontSize((ViewGroup) retView);

        ImageView imagebutton = (ImageView) retView.findViewById(R.id.recordButton1);
        imagebutton.setOnClickListener(new MyRecListener(retView, info));

        return retView;
    }
}
