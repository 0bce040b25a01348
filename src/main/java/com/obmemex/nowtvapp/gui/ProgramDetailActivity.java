/*
 * Shows the details of one program passed in the launching intent, filling its labels in the
 * user's language, and asks a queued job for the synopsis and any saved alert, whose reply arrives
 * on uiHandler. The alert button opens a picker of four alert periods, and a choice is kept in
 * notiInfo only when it is none or not too late for the program start. The kept alert is sent as a
 * PROCESS_NOTIFICATION job when the screen pauses. uiHandler also handles reload requests,
 * including a set-top box channel switch after a U3 user check, and set-top box companion results.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.accessories.notification.NotificationInfo.AlertPeriod;
import com.selnelix.epg.SynopsisInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.apihelper.APIHelper_V2;
import com.obmemex.nowtvapp.apihelper.BooleanCallback;
import com.obmemex.nowtvapp.common.AppUtil;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcConstants.STBCReturnCode;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.utils.GAReporter;

public class ProgramDetailActivity extends BaseNormalActivity {
	private TextView tvProductName;
    private TextView tvContent;
    private TextView tvNotification;
    private TextView tvProductDate;
    private TextView tvProductNameLabel;
    private ImageView ivLogo;
    private RemoteSingleImageLoader loader;
    /**
     * Alert settings from the synopsis reply or created by the picker; while null,
     * processNotification does nothing.
     */
    private NotificationInfo notiInfo = null;
    /**
     * Start time held as text and parsed with Strings.toLong wherever it is compared; it is
     * compared with System.currentTimeMillis, so it is read as epoch milliseconds.
     */
    private String programStart = null;
    private SynopsisInfo synopsisInfo = null;
    /**
     * Alert labels indexed by AlertPeriod ordinal, so the four entries must match the enum's
     * order.
     */
    private String[] notificationAlertStrings;
    private ProgramInfo channel;
    /**
     * Views are looked up before setText, which writes into them, and the label array is filled
     * before the synopsis reply reads it in setupPage.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_detail);
        ImageCacheParams cachePara = new ImageCacheParams(this,"channel_detail");
        TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cachePara);
        loader = new RemoteSingleImageLoader(this, cacheHelper);
        ivLogo = (ImageView) findViewById(R.id.channel_detail_logo);
        tvProductName = (TextView) findViewById(R.id.channel_detail_productname);
        tvContent = (TextView) findViewById(R.id.channel_detail_content);
        tvNotification = (TextView) findViewById(R.id.DetailTextView04NotificationAlert);
        tvProductDate = (TextView) findViewById(R.id.DetailTextViewDate);
        tvProductNameLabel = (TextView) findViewById(R.id.channel_detail_productname_label);
        
        // Without this extra, channel stays null.
        if (getIntent().hasExtra("channel_intent_extra")) {
            channel = (ProgramInfo) getIntent().getExtras().getParcelable("channel_intent_extra");
            setText(channel);
            // Concatenating with an empty string turns the start value into text for programStart.
            programStart = channel.getStart() +"";
            this.initNotificationAlertStrings();
            ((Button)findViewById(R.id.DetailButtonNotificationAlert)).setOnClickListener(notificationButtonClickListener);
           
        }  
        // The synopsis request is sent whether or not the extra was present.
        this.getSynopsis();
        Log.d("Google analyst",
				"screen name:" + "epgApp/channel_program/(" + channel.getProductKey()
						+ ")");
		GAReporter.getIntance().sendGAScreenReport(
				"epgApp/channel_program/(" + channel.getProductKey() + ")");
    }
    
    /**
     * Returns null until a channel has been read from the intent.
     */
    public String getChannelId() {
        if (channel == null)
            return null;
    		return channel.getChannelId();
    }
    
    /**
     * The progress dialog opened here is closed by uiHandler when the GET_SYNOPSIS_NOTIFICATION
     * reply arrives.
     */
    private void getSynopsis() {
        showProgressDialog(R.string.PROGRESS_BAR_SYNOPSIS);
        // Cleared first because setupPage keeps the old value when a reply has no synopsis, so a
        // reload must not reuse a stale one.
        synopsisInfo = null;
        Job job = new Job(JobType.GET_SYNOPSIS_NOTIFICATION, uiHandler);
        job.scheduleToQueueHead().set(JRParam.PROGRAM_KEY, channel.getProductKey())
			.set(JRParam.CHANNEL_NAME, true);
        job.sendToTarget();
    }
   
    
	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
	
	@Override
	protected void changeUI(UIChangedSettings uiChanges){
	      if(uiChanges.isLangChanged())
	      {
	    	  setText(channel);
	      }
	}
	
	/**
	 * The name label is set even when channel is null; the rest is filled only for a non-null
	 * channel.
	 */
	private void setText(ProgramInfo channel){
		tvProductNameLabel.setText(R.string.vod_productname);
		if (channel != null){
			tvNotification.setText(R.string.banner_notification);
			tvProductDate.setText(channel.getStartTime());
			// Made visible again first, because an earlier call may have hidden it when the other
			// language had no synopsis.
			tvContent.setVisibility(View.VISIBLE);
			if (UserSettings.isEng()) {
				tvProductName.setText(channel.getProductNameEn());
				loader.setRemoteImage(ivLogo, channel.getChannelLogoURL());
				// A synopsis of only spaces counts as empty, and the view is hidden with
				// INVISIBLE, which keeps its space in the layout.
				if (channel.getProductSynopsisEn() != null&&!channel.getProductSynopsisEn().trim().equals("")) {
					tvContent.setText(channel.getProductSynopsisEn());
				} else {
					tvContent.setVisibility(View.INVISIBLE);
				}
			} else {
				tvProductName.setText(channel.getProductNameZh());
				loader.setRemoteImage(ivLogo, channel.getChannelLogoURL());
				if (channel.getProductSynopsisZh() != null&&!channel.getProductSynopsisZh().trim().equals("")) {
					tvContent.setText(channel.getProductSynopsisZh());
				} else {
					tvContent.setVisibility(View.INVISIBLE);
				}
			}
		}		
			
	}
    /*
     * UI Handler 
     * */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {

           Response res = new Response(msg);
           JobType jobType = res.getJobType();

			// Responses that the base class handles stop here.
			if (ProgramDetailActivity.this.handleCommonResponse(jobType, res)) {
				return;
			}
			if ( jobType == JobType.GET_SYNOPSIS_NOTIFICATION) {
				// Replaces any earlier alert with the reply's value, which may be null.
				notiInfo = (NotificationInfo) res.get(JRParam.NOTIFICATION_INFO);
				SynopsisInfo synopsis = (SynopsisInfo) res.get(JRParam.SYNOPSIS);
				String channelName = (String) res.get(JRParam.CHANNEL_NAME);
                setupPage(notiInfo, synopsis, channelName);
                dismissProgressDialog();
			} else if (jobType == JobType.RELOAD_UI) {
				// A reload with the switch-channel flag checks the U3 status first; any other
				// reload only fetches the synopsis again.
				if (res.get(JRParam.STBC_SWITCH_CHANNEL) != null) {

                    APIHelper_V2.checkIsU3User(APIHelper_V2.CHECK_U3_MODE.STB,new BooleanCallback() {
                        @Override
                        public void run(boolean hasThrowable, boolean isU3User) {
                            // On a failed check, an error prompt is shown and no switch happens.
                            if (hasThrowable)
                            {
                                APIHelper_V2.showGeneralApiErrorPrompt(getParentContext());
                                return;
                            }

                            // U3 users get a redirect dialog instead of a channel switch.
                            if ( isU3User ){

                                Dialog dgx = DialogUtils.createNPXRedirectDialog(getParentContext(), "",
                                        ProgramDetailActivity.this.getString(R.string.alert_u3check_message),

                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                AppUtil.installOrOpenNPX(getParentContext());
                                            }
                                        },
                                        /*button2*/null);
                                dgx.show();
                                return;
                            }



				    AppLog.d("switch channel");
				    String to_channel_id = (String) res.get(JRParam.CHANNELID);
					// A missing or empty target id falls back to the current channel, so an empty
					// CHANNELID switches to channel.getChannelId().
					if (to_channel_id == null|| to_channel_id.length() == 0)
						to_channel_id = channel.getChannelId();

					showProgressDialogIfNotExists (
						getString(R.string.switching_channel_progress) + to_channel_id
					);
					UIFunc.swtichSetTopBoxToChannel (to_channel_id, uiHandler);



                        }
                    });



				    // Returning here keeps the switch path from also reloading the synopsis.
				    return;
				}
				getSynopsis();
			} else if (jobType == JobType.STB_COMPANION) {
				processStbcResponse(res);
				dismissProgressDialog();
			}
		}
	};
    /**
     * Strings are reloaded from resources on each call, so they follow the current language.
     */
    private void initNotificationAlertStrings() {
		if (notificationAlertStrings == null){
			notificationAlertStrings = new String[4];
		}
		notificationAlertStrings[0] = getString(R.string.notification_spinner_content_0);
		notificationAlertStrings[1] = getString(R.string.notification_spinner_content_1);
		notificationAlertStrings[2] = getString(R.string.notification_spinner_content_2);
		notificationAlertStrings[3] = getString(R.string.notification_spinner_content_3);
    }
    
    /**
     * For example, with programStart "1000", any current time at or after 1000 ms counts as
     * started.
     */
    private boolean isProgramStarted() {
    		return System.currentTimeMillis() >= Strings.toLong (programStart, 0L);
    }

	private View.OnClickListener notificationButtonClickListener = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
        		// Once the program has started, the button no longer opens the picker.
        		if (isProgramStarted())
        			return;

            Dialog dialog = getPopupDialog (notificationAlertStrings,
                    notificationAlertDialogClickListener);

            dialog.show();
        }
    };
       
    private DialogInterface.OnClickListener notificationAlertDialogClickListener =
            new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The chosen item's index is mapped to an alert period.
            AlertPeriod alert = NotificationInfo.toAlertPeriod (which);

            // A choice that is too late for the start time is ignored, and the button keeps its
            // old label.
            if ( alert == AlertPeriod.none ||
            	 !NotificationInfo.isAlertTimeTooLate (
            	  	   Strings.toLong (programStart, 0L),
            	  	   alert))
            {
	            // Created on the first choice when the reply had no alert.
	            if (notiInfo == null)
	            	notiInfo = new NotificationInfo();
	            notiInfo.setAlert (alert);
	            ((Button)ProgramDetailActivity.this.findViewById(
                   R.id.DetailButtonNotificationAlert)).
            			setText (notificationAlertStrings[alert.ordinal()]);
            }
        }
    };

    /**
     * A reply without a synopsis keeps the one already held, and the button shows the none label
     * when there is no alert.
     */
    private void setupPage ( NotificationInfo noti,
                            SynopsisInfo synopsisInfo,
                            String channelName )
    {
    		if (synopsisInfo != null)
            this.synopsisInfo = synopsisInfo;
        // Setup the alert button(s)
        Button notiButton = (Button)findViewById(
                R.id.DetailButtonNotificationAlert);

        AlertPeriod alertPeriod = (noti == null) ?
            AlertPeriod.none : noti.getAlert();

        notiButton.setText (notificationAlertStrings[alertPeriod.ordinal()]);
                
    }

    /**
     * Runs on pause, and sends nothing when no alert exists or the alert time has passed.
     */
    private void processNotification()
    {
        if (notiInfo == null)
        		return;

        	if (NotificationInfo.isAlertTimeTooLate (
        		Strings.toLong (programStart, 0L),
        	  	notiInfo.getAlert()))
        {
        	return;
        }
        
        // Falls back to the channel's Chinese product name when the synopsis is absent or has no
        // program name.
        String progName = ((synopsisInfo == null || Strings.isNullOrEmpty(synopsisInfo.getProgramName())) ?
               channel.getProductNameZh() :
               synopsisInfo.getProgramName());

        String channelText = channel.getChannelName(this);

        // The alert is filled with channel, program, key and start before it is queued.
        notiInfo.setChannelText (channel.getChannelId(), channelText);
        notiInfo.setProgramDetail (Strings.toLong (programStart, 0L), progName);
        notiInfo.setKey (channel.getProductKey());
        notiInfo.setStart (programStart);
        Job job = new Job(JobType.PROCESS_NOTIFICATION, uiHandler);
        job.scheduleToQueueHead().set(JRParam.NOTIFICATION_INFO, notiInfo);
        job.sendToTarget();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The watch-channel button is shown only when set-top box info exists, and onPause hides
		// it again.
		if (UserSettings.isStbInfoExist()) {
			UIFunc.makeWatchChannelButtonVisible(this, true);
		}
	}
    
    @Override
    protected void onPause() {
		UIFunc.makeWatchChannelButtonVisible(this, false);
        // The alert is sent each time the screen pauses.
        processNotification();
        super.onPause();
    }

	private void processStbcResponse(Response response) {

		// A missing companion response is treated as UNKNOWN_ERR, so it still yields an error
		// dialog.
		StbcResponse stbcResponse = (StbcResponse) response
				.get(JRParam.STBC_RESPONSE);
		StbcConstants.STBCReturnCode stbcRetCode = null;
		if (stbcResponse != null) {
			stbcRetCode = stbcResponse.getRetCode();
		} else {
			stbcRetCode = STBCReturnCode.UNKNOWN_ERR;

		}
		// Only failures are shown; success gives no dialog.
		if (stbcRetCode != STBCReturnCode.SUCCESS) {

			UIFunc.showStbcResultDialog(
					(StbcConstants.STBCAction) response
							.get(JRParam.STBC_ACTION), stbcRetCode,
					getPopupDialog(), true);
		}

	}
}
