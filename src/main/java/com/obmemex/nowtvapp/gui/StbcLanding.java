/*
 * Entry page of the set-top-box controller. On creation it hides both panels and posts a
 * CheckBindingStatus job of type STB_COMPANION, with uiHandler as the reply target. uiHandler
 * passes each reply to processStbcResponse, which either opens StbcTab or reveals the pairing
 * panel or the connection-failure panel. From the pairing panel, a PairCodeInputDlg collects a
 * code; when it is dismissed with a non-empty code, a BindWithPairCode job runs and its result is
 * shown in a dialog whose OK button opens StbcTab. Both jobs show a progress dialog that uiHandler
 * dismisses once the reply has been processed.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.cpms.cpmsmobiletag.CPMS;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.gui.components.PairCodeInputDlg;
import com.obmemex.nowtvapp.utils.GAReporter;

/**
 * The starting point of STB Controller module.
 */
public class StbcLanding extends BaseNormalActivity {

	/**
     * Tag name for log, use class's name as tag name.
     */
    private static final String TAG = "StbcLanding";
    
    /**
     * Listener for "connect again" button.
     */
    private View.OnClickListener connectRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry repeats the full status check, which also hides the failure panel again before
            // the new reply decides which panel appears.
            checkStbBindingStatus();
        }
    };
    
    /**
     * Listener for "input pair code" button.
     */
    private View.OnClickListener inputPairCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the last code the user typed; it is null before the first entry and empty
            // after a successful bind.
            PairCodeInputDlg pairCodeDlg = new PairCodeInputDlg((Activity)getParentContext(), userInputPairCode);
            pairCodeDlg.setOnDismissListener(pairCodeDlgDismissListener);
            pairCodeDlg.show();
            // Registering the dialog and turning on dismiss-if-background are undone together in
            // pairCodeDlgDismissListener, so the two listeners must stay paired.
            regPopupDialog(pairCodeDlg);
            setDismissPopupIfBg(true);
        }
    };
    /**
     * Listener for dialog inputted pair code.
     */
    private DialogInterface.OnDismissListener pairCodeDlgDismissListener = new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast holds because this listener is attached only to the PairCodeInputDlg built
            // in inputPairCodeClickListener.
            PairCodeInputDlg pairCodeDlg = (PairCodeInputDlg)dialog;
            String newPairCode = pairCodeDlg.getInputPairCode();
            // A null or empty code skips binding, but the popup cleanup below still runs.
            if (!Strings.isNullOrEmpty(newPairCode)){
                bindDeviceWithStb(newPairCode);
            }
            unregPopupDialog(dialog);
            setDismissPopupIfBg(false);
            // The code is kept even when empty, so the next dialog opens with whatever was typed
            // last.
            userInputPairCode = newPairCode;
        }
    };
    /**
     * Shared by both button variants of the result dialog. Only a SUCCESS result gets a positive
     * button, so BUTTON_POSITIVE here means the bind succeeded.
     */
    private DialogInterface.OnClickListener alertDlgButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // If notification is shown success binding result, will go to the Favourite tab
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Clears the stored code because the bind with it succeeded.
                userInputPairCode = "";
                UIFunc.startActivityFromParent(StbcLanding.this, StbcTab.class, null);
            }
        }
    };
    
    /**
     * User input pair code
     */
    private String userInputPairCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate");
        
        // Dismiss-if-background stays off except while the pair-code dialog is showing.
        setDismissPopupIfBg(false);
        
        setContentView(R.layout.stbclanding);
        // Both panels start hidden, so nothing shows until the binding reply selects one.
        initPageLayout();
        
        // The result arrives asynchronously in uiHandler, not as a return value.
        checkStbBindingStatus();
    }
    
    /**
     * Do initialize of the frame layout, so that the invalid widget will not display.
     */
    private void initPageLayout() {
        ((TextView)findViewById(R.id.stbcSettingTitle)).setText(R.string.stbc_setting_title);
        View pairingLayout = findViewById(R.id.pairingLayout);
        // initPageLayout is the only place that hides the two panels; showPageLayout only ever
        // reveals one of them.
        pairingLayout.setVisibility(View.GONE);
        ((TextView)findViewById(R.id.inputPairCode)).setOnClickListener(inputPairCodeClickListener);
        View couldNotConnectLayout = findViewById(R.id.connectServerFailLayout);
        couldNotConnectLayout.setVisibility(View.GONE);
        ((Button)findViewById(R.id.connectAgain)).setOnClickListener(connectRetryClickListener);
    }
    
    /**
     * Display the pairing or connectServerFail panel layout, also set widget text.
     * @param isPairingLayout True: pairing panel, false: connectServerFail panel
     */
    private void showPageLayout(boolean isPairingLayout) {
        // Texts are re-applied each time a panel is shown, so they follow the current language
        // setting.
        setWidgetText();
        // Only makes one panel visible; it relies on initPageLayout having already hidden the
        // other.
        findViewById(isPairingLayout ? R.id.pairingLayout : R.id.connectServerFailLayout).setVisibility(View.VISIBLE);
        // Font sizing runs over the whole root layout after the panel becomes visible.
        UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
    }
    
    /**
     * Set text for all widget.
     */
    private void setWidgetText() {
        ((TextView)findViewById(R.id.stbcSettingTitle)).setText(R.string.stbc_setting_title);
        ((TextView)findViewById(R.id.promptText_1)).setText(R.string.stbc_pair_prompt_1);
        ((TextView)findViewById(R.id.inputPairCode)).setText(R.string.stbc_input_pair_code);
        ((TextView)findViewById(R.id.pairStep_1)).setText(R.string.stbc_pair_step_1);
        ((TextView)findViewById(R.id.pairStep_2)).setText(R.string.stbc_pair_step_2);
        ((TextView)findViewById(R.id.pairRemarks)).setText(R.string.stbc_pair_remarks);
        ((TextView)findViewById(R.id.connectServerError)).setText(R.string.stbc_connect_fail_title);
        ((Button)findViewById(R.id.connectAgain)).setText(R.string.stbc_connect_retry);
    }
    
    /**
     * Bind the STB with input pair code.
     * @param pairCode The input pair code
     */
    private void bindDeviceWithStb(String pairCode) {
        // The progress dialog stays up until uiHandler handles the STB_COMPANION reply.
        showProgressDialog(R.string.stbc_binding_with_paircode);
        // The job carries uiHandler, so its reply is delivered back to this page.
        Job job = new Job(JobType.STB_COMPANION, uiHandler);
        job.set(JRParam.STBC_ACTION, StbcConstants.STBCAction.BindWithPairCode);
        job.set(JRParam.STBC_PAIRCODE, pairCode);
        job.sendToTarget();
    }
    
    /**
     * Check the binding status of the STB.
     */
    private void checkStbBindingStatus() {
        showProgressDialog(R.string.stbc_chk_binding_status);
        // Re-hiding both panels lets a retry from the failure panel start from a blank page.
        initPageLayout();
        Job job = new Job(JobType.STB_COMPANION, uiHandler);
        job.set(JRParam.STBC_ACTION, StbcConstants.STBCAction.CheckBindingStatus);
        job.sendToTarget();
    }
    
    /**
     * Show the pairing result dialog.
     * @param retCode StbcConstants.STBCReturnCode
     */
    private void showPairingResultDialog(StbcConstants.STBCReturnCode retCode) {
        // Reuses the base activity's popup dialog. SUCCESS gets an OK positive button and any
        // other code gets a Close negative button, both handled by alertDlgButtonClickListener.
        AlertDialog pairResultDlg = getPopupDialog();
        if (retCode == StbcConstants.STBCReturnCode.SUCCESS) {
            pairResultDlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_prompt_ok), alertDlgButtonClickListener);
        } else {
            pairResultDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_prompt_close), alertDlgButtonClickListener);
        }
        
        UIFunc.showStbcResultDialog(StbcConstants.STBCAction.BindWithPairCode, retCode, pairResultDlg, false);
    }
    
    /**
     * Process the response of pairing.
     * @param response com.obmemex.nowtvapp.common.Response
     */
    private void processStbcResponse(Response response) {
        StbcResponse stbcResponse = (StbcResponse)response.get(JRParam.STBC_RESPONSE);
        // A reply without an StbcResponse is handled as unbound: the pairing panel is shown.
        if (stbcResponse == null) {
            AppLog.d("Warning: No StbcResponse ...");
            showPageLayout(true);
            return;
        }
        
        // The action is read from the job reply itself, so it tells apart replies to the status
        // check and to the bind.
        StbcConstants.STBCAction action = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
        StbcConstants.STBCReturnCode retCode = stbcResponse.getRetCode();
        AppLog.d("res: action = " + action.name() + ", retCode = " + retCode.name());
        
        
        if (action == StbcConstants.STBCAction.CheckBindingStatus) {
            if (stbcResponse.isRetSuccess()) {
                // The pairing panel is revealed before StbcTab is opened from the parent.
                showPageLayout(true);
                UIFunc.startActivityFromParent(this, StbcTab.class, null);
                String currentTabPageName = "Remote";
                Log.d("CPMS_" + TAG, "log CPMS to server");
            	Log.d("CPMS_" + TAG, "pageName = " + currentTabPageName);
            	// Logs a "Bind" button click for the "Remote" page with CPMS and sends the remote
            	// screen report. currentTabPageName is only written to the log.
            	new CPMS(StbcLanding.this, "Remote").logButtonClick("Bind");
            	Log.d("Google analyst", "screen name:" + "epgApp/remote");
            	GAReporter.getIntance().sendGAScreenReport("epgApp/remote");
            } else {
                // Depends on the declaration order of STBCReturnCode. Failure codes declared
                // before ERR_INTERNAL_START show the pairing panel, and that code or any declared
                // after it shows the connection-failure panel with the retry button. Reordering
                // the enum changes which panel appears.
                boolean isPairingLayout = retCode.ordinal() < StbcConstants.STBCReturnCode.ERR_INTERNAL_START.ordinal();
                showPageLayout(isPairingLayout);
                Log.d("Google analyst", "screen name:" + "epgApp/remote_binding");
                GAReporter.getIntance().sendGAScreenReport("epgApp/remote_binding");
            }  
        } else if (action == StbcConstants.STBCAction.BindWithPairCode) {
            // A bind result is shown only in the dialog; the panels are left as they are.
            showPairingResultDialog(retCode);
        }
        
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.w(TAG, "onRestart()");
        
        if (AppConstants.EXIT_APP_WHEN_PRESS_BACK) {
        	
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");
        // Hide the TabHost indicator
        UIFunc.makeHeaderVisible(this, false);
        
        // Runs on every resume. An API error shows the general prompt. A positive result shows a
        // redirect dialog whose buttons both switch the AppLanding tab host back to
        // tabPreviousSelectedID, and the first button also calls installOrOpenNPX.
        APIHelper_V2.checkIsU3User(new BooleanCallback() {
			
			@Override
			public void run(boolean error, boolean isU3) {
				if (error) {
					APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
				} else if (isU3) {
					DialogUtils.createNPXRedirectDialog(getParentContext(), "", getString(R.string.alert_u3check_message),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Leaves this tab before the install-or-open call runs.
									AppLanding.getInstance().getTabHost().setCurrentTab(AppLanding.getInstance().tabPreviousSelectedID);

									AppUtil.installOrOpenNPX(getParentContext());
								}
						  	}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppLanding.getInstance().getTabHost().setCurrentTab(AppLanding.getInstance().tabPreviousSelectedID);
								}
						  	}).show();
				}
			}
		});
    }

    @Override
    protected void onPause() {
        // Restores the header that onResume hid.
        super.onPause();
        // Show the TabHost indicator
        UIFunc.makeHeaderVisible(this, true);
    }

    /**
     * @see com.obmemex.nowtvapp.gui.components.BaseNormalActivity#changeUI(com.obmemex.nowtvapp.gui.UIChangedSettings)
     */
    @Override
    protected void changeUI(UIChangedSettings uiChangedSettings) {
        // A language change re-applies every text; a font-size change re-sizes the root layout
        // tree.
        if (uiChangedSettings.isLangChanged())
            setWidgetText();
        
        if (uiChangedSettings.isFontSizeChanged())
            UIFunc.changeChildViewFontSize((ViewGroup)findViewById(R.id.pageRootLayout));
    }
    
    /**
     * Created with the no-argument constructor during field initialisation, so it uses the Looper
     * of the thread constructing the activity.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = new Response(msg);
            
            JobType jobType = response.getJobType();
            // The base class gets the first chance at each reply; if it consumes one, the progress
            // dialog is not dismissed here.
            if (handleCommonResponse(jobType, response) == true)
                return;
            
            if (jobType == JobType.STB_COMPANION) {
                // Processing runs before the dismiss, so the progress dialog covers the panel
                // change or the result dialog setup.
                processStbcResponse(response);
                dismissProgressDialog();
            }
        }
    };
    
    /**
     * @see com.obmemex.nowtvapp.gui.components.BaseNormalActivity#getUIHandler()
     */
    protected Handler getUIHandler() {
        // The base activity reaches this page's handler through this override.
        return uiHandler;
    }
}
