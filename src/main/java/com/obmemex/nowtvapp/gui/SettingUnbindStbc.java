/*
 * Unbinds this device from the set-top box after the user confirms, and then reports the result.
 * The unbind button opens a popup whose OK and Cancel buttons share one listener; OK shows a
 * progress dialog and sends an STB_COMPANION job with the UnBind action. uiHandler passes that
 * reply to processStbcResponse and then dismisses the progress dialog. The result dialog has a
 * single Close button, placed in the positive, neutral or negative slot according to the return
 * code. Its click handler reads the slot back to choose between closing the page, restarting the
 * companion flow, or just dismissing.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;

/**
 * (Disconnect Set Top Box) Unbinds this device from the STB.
 */
public class SettingUnbindStbc extends BaseNormalActivity {
    
    // ============================================================================================
    // UI Event Listener START
    // ============================================================================================
    /**
     * Button Click Listener of Unbind STB Button
     */
    private View.OnClickListener unbindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show confirmation dialog
            AlertDialog dlg = getPopupDialog();
            // Both buttons use alertDlgButtonClickListener, which tells them apart by the which
            // argument.
            dlg.setIcon(android.R.drawable.ic_menu_help);
            dlg.setTitle(R.string.disconnectstb_alert_title);
            dlg.setMessage(getString(R.string.disconnectstb_alert_prompt));
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_prompt_ok),
                    alertDlgButtonClickListener);
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_prompt_cancel),
                    alertDlgButtonClickListener);
            dlg.show();
        }
    };

    /**
     * Button Click Listener of AlertDialog
     */
    private DialogInterface.OnClickListener alertDlgButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes for either button; Cancel does nothing further.
            dialog.dismiss();
            
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Call to UnBind
                unBindDeviceWithStb();
            }
        }
    };
    
    // ============================================================================================
    // Override Functions START
    // ============================================================================================
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.unbindstbc);
        
        TextView unbindStbcButton = (TextView) findViewById(R.id.unbindDevice);
        unbindStbcButton.setOnClickListener(unbindClickListener);

        // Change size of child view (Font)
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.pageRootLayout);
        UIFunc.changeChildViewFontSize(viewGroup);
    }

    private void unBindDeviceWithStb() {
        // The progress dialog stays up until uiHandler dismisses it after the STB_COMPANION reply.
        this.showProgressDialog(R.string.stbc_unbinding);
        
        Job job = new Job(JobType.STB_COMPANION, uiHandler);
        // processStbcResponse reads STBC_ACTION back from the reply for logging and for the result
        // dialog.
        job.set(JRParam.STBC_ACTION, StbcConstants.STBCAction.UnBind);
        job.sendToTarget();
    }

    private void processStbcResponse(Response response) {
        StbcResponse stbcRes = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
        // With no StbcResponse, nothing is shown; uiHandler still dismisses the progress dialog
        // afterwards.
        if (stbcRes == null) {
            AppLog.d("Warning: No StbcResponse ...");
            return;
        }
        
        StbcConstants.STBCAction action = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
        StbcConstants.STBCReturnCode retCode = stbcRes.getRetCode();
        AppLog.d("res: action = " + action.name() + ", retCode = " + retCode.name());

        // The slot encodes the outcome: SUCCESS gives positive, INVALID_DEVICE gives neutral, and
        // any other code, e.g. UNKNOWN_ERR, stays negative.
        int button = DialogInterface.BUTTON_NEGATIVE; // close button for other errors
        if (retCode == StbcConstants.STBCReturnCode.SUCCESS) {
            button = DialogInterface.BUTTON_POSITIVE;
        } else if (retCode == StbcConstants.STBCReturnCode.INVALID_DEVICE) {
            button = DialogInterface.BUTTON_NEUTRAL;
        }
        AlertDialog dlg = getPopupDialog();
        // The label is always "close"; only the slot differs, and the click handler below depends
        // on it.
        dlg.setButton(button, getString(R.string.button_prompt_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which equals the slot chosen above, so it recovers the return code
                        // without storing it.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Such button must be case SUCCESS 
                            finish();
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            // Such button must be case INVALID_DEVICE 
                            Job job = new Job(JobType.START_UI);
                            // On an invalid device, this asks for StbcActivityStack to be started
                            // from AppLanding with KILL_TOPMOST_UI set.
                            job.set(JRParam.SRC_LAUNCH_UI, AppLanding.class)
                               .set(JRParam.TARGET_LAUNCH_UI, StbcActivityStack.class)
                               .set(JRParam.KILL_TOPMOST_UI, true);
                            job.sendToTarget();
                        }
                    }
                });
        // The prepared dialog, with its one slotted button, is handed to
        // UIFunc.showStbcResultDialog together with the action and return code.
        StbcConstants.STBCAction stbcAction = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
        UIFunc.showStbcResultDialog(stbcAction, retCode, dlg, false);
    }

    // ============================================================================================
    // Handler START
    // ============================================================================================

    /**
     * Handles responses of the jobs sent from this page.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            JobType jobType = response.getJobType();
            
            // Response from common things
            if (handleCommonResponse(jobType, response)) {
                return;
            }
            
            if (jobType == JobType.STB_COMPANION) {
                // The reply is processed before the progress dialog is dismissed, so the result
                // dialog is already prepared when the progress dialog goes away.
                processStbcResponse(response);
                dismissProgressDialog();
            }
        }
    };

    @Override
    protected Handler getUIHandler() {
        return uiHandler;
    }
}
