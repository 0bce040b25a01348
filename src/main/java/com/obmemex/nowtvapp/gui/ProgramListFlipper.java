/*
 * Shows one channel's daily program guide in a two-page ViewFlipper, and lets the user step
 * between channels with buttons or swipes and between day offsets 0 to 6 with a date picker. Guide
 * data is requested by posting Jobs such as GET_PROGRAMLIST_SINGLE_CH. Their Responses arrive on
 * uiHandler, which stores the program and channel lists and draws them on the page now showing. A
 * second Handler, handler, receives record-order lookups and record submissions run on a thread
 * pool, driven by Constants.ON_CLICK_PROGRAM_ID and the NowID login state. The field fsa keeps the
 * last seen session value, so onResume can detect a login change and refresh the record marks.
 */
package com.obmemex.nowtvapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selnelix.epg.ChannelInfo;
import com.selnelix.util.AnimationHelper;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.Strings;
import com.obmemex.gz.model.DisplayRecordContent;
import com.obmemex.gz.model.RecordInfo;
import com.obmemex.gz.model.RecordResult;
import com.obmemex.gz.model.SubmitRecordInfo;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.StbcConstants;
import com.obmemex.nowtvapp.common.StbcResponse;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.DailyProgramArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.gui.components.DatePickerView;
import com.obmemex.nowtvapp.gui.components.GestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class ProgramListFlipper extends BaseNormalActivity {
	private static final String TAG = "ProgramListFlipper";
	private Bundle bun;
	
	/**
	 * Programs of channelId for displayDayCount, replaced by every GET_PROGRAMLIST_SINGLE_CH
	 * response; null until the first one arrives.
	 */
	private ArrayList<DisplayContent> programList;
	/**
	 * Channel id to ChannelInfo in insertion order; replaced only when a response carries a
	 * channel list, and its key order defines channelIDArray.
	 */
	private LinkedHashMap<String, ChannelInfo> channelInfoList;
	private String channelId;//channel id
	private String channelName;//channel name
	
	/**
	 * Keys of channelInfoList in map order, used for cyclic channel flipping; stays null until a
	 * response with a channel list has been stored.
	 */
	private String[] channelIDArray;
	
	private GestureDetector gestureDetector;
	/**
	 * Day offset from today shown in the guide, kept in 0..6 by updateProgramListByDate and reset
	 * to 0 on UI_DAY_CHANGED; it is kept when the channel changes.
	 */
	private int displayDayCount = 0;
	private boolean isFavoriteChanged = false; //Reload favorites page on destroy
	
	/**
	 * handle program set
	 */
	private View.OnClickListener leftButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateProgramListByChannel(UIFunc.FlipDir.LEFT);
		}
	};
	
	private View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateProgramListByChannel(UIFunc.FlipDir.RIGHT);
		}
	};
	
	private View.OnClickListener favIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The lookup uses the current channelId, so the toggle applies to the channel on the
			// page now showing.
			ChannelInfo chInfo = channelInfoList.get(channelId);
			
			// Deletes the channel from the favorites when it is already one, otherwise adds it.
			JRParam favParam = chInfo.getFavorite() ? JRParam.FAV_DEL_ID : JRParam.FAV_ADD_ID;
			
			//Remove/Add channel from/to favorite list
			Job saveFav = new Job(JobType.SAVE_FAV_SINGLE_CH, uiHandler);
			// Placed at the head of the job queue so it runs before pending jobs; the response
			// comes back on uiHandler.
			saveFav.scheduleToQueueHead().set(favParam, channelId);
			saveFav.sendToTarget();

			//Change status and icon
			chInfo.setFavorite(!chInfo.getFavorite());
			((ImageView) getCurShowingView().findViewById(R.id.favIcon)).setImageResource(chInfo.getFavorite() ? R.drawable.favon : R.drawable.favoff);

			// Read only in onDestroy, to reload the Favorites page.
			isFavoriteChanged = true;
		}
	};
	
	private AdapterView.OnItemClickListener programItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
			TextView programName = (TextView) arg1.findViewById(R.id.TextView01);
			TextView programTime = (TextView) arg1.findViewById(R.id.TextView02);

			String str = programName.getText().toString();
			programTime.getText().toString();
			
			// pos indexes programList directly; this holds because setProgramList adds the
			// programs to the adapter in programList order.
			final String key = programList.get(pos).get(DisplayContent.Field.PROG_KEY);
			final String start = programList.get(pos).get(DisplayContent.Field.PROG_STARTTIMESTAMP);
			final String vimProgramId = programList.get(pos).get(DisplayContent.Field.PROG_VIMPROGRAMID);
			final String recordableFromGuide = programList.get(pos).get(DisplayContent.Field.PROG_RECORDABLE);
			final String npvrProgFromGuide = programList.get(pos).get(DisplayContent.Field.PROG_NPVRPROG);
			
			CharSequence text = str;
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

			// The Detail activity is started with these keys; channel id and name come from
			// channelInfoList, not from the row.
			Bundle bs = new Bundle();
			
			ChannelInfo chInfo = channelInfoList.get(channelId);
			bs.putString("channelId", chInfo.getId());
			bs.putString("channelName", chInfo.getName());
			bs.putString("programDetail", str);
			bs.putString("key", key);
			bs.putString("start", start);
			bs.putString("vimProgramId", vimProgramId);
			bs.putString("recordable", recordableFromGuide);
			bs.putString("npvrProg", npvrProgFromGuide);
			
			UIFunc.startActivityFromParent(ProgramListFlipper.this, Detail.class, bs);
		}
	};
	
	private DatePickerView.OnDayButtonClickListener dayButtonClickListener = new DatePickerView.OnDayButtonClickListener() {
		@Override
		public void onClick(int dayCount) {
			updateProgramListByDate(dayCount);
		}
	};
	
	private GestureDetector.OnGestureDetectedListener gestureDetectedListener = new GestureDetector.OnGestureDetectedListener() {
		@Override
		public void onGestureDetected(GestureDetector.GestureType gestureType) {
			switch (gestureType) {
			// A left swipe moves to the next channel and a right swipe to the previous one, so the
			// page slides the way the finger moves.
			case OnePtSwipeLeft:
				updateProgramListByChannel(UIFunc.FlipDir.RIGHT);
				break;
			case OnePtSwipeRight:
				updateProgramListByChannel(UIFunc.FlipDir.LEFT);
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before init, which looks up the ViewFlipper in it.
		setContentView(R.layout.dailyprogram);
		
		//Get channel info from bundle
		bun =getIntent().getExtras();
		// channelId must be read before init, because initSubView hands it to each page's adapter;
		// the name comes from the "channelText" extra.
		channelId = bun.getString("channelId");
		channelName = bun.getString("channelText");
		//Init UI
		init();
		resetErrorLayout();
		// true so the first fetch also asks for a channel list, chosen by the launchFrom extra.
		getProgramList(true);
	}
	
	/**
	 * Taken from UIFunc when the activity object is built, and used for the record dialogs and
	 * their strings.
	 */
	private Context context=UIFunc.getUIMainContext();
	
		//初始化登录状态
	private String fsa;
	
	/**
	 * Init UI
	 */
	private void init() {
		LayoutInflater inflater = getLayoutInflater();
		ViewFlipper viewf = (ViewFlipper) findViewById(R.id.ViewFlipper);
		// Returns when the pages already exist, so refreshUserRecordData and handler can call init
		// again without adding pages or detectors.
		if (viewf.getChildCount() > 0) {
			return;
		}
		
		// Created before the pages, because initSubView attaches it as a touch listener.
		gestureDetector = new GestureDetector(this, false);
		gestureDetector.setOnGestureDetectedListener(gestureDetectedListener);

		// Two identical pages let the flipper animate from one to the other; the page that becomes
		// current is then refilled.
		View view1 = inflater.inflate(R.layout.dailyprogramflipper, null);
		viewf.addView(view1);
		initSubView(view1);
		
		View view2 = inflater.inflate(R.layout.dailyprogramflipper, null);
		viewf.addView(view2);
		initSubView(view2);
		
	}
	
	private void initSubView(View subView) {
		Button btnLeft = (Button) subView.findViewById(R.id.ButtonLeft);
		Button btnRigth = (Button) subView.findViewById(R.id.ButtonRight);
		ImageView favIcon = (ImageView) subView.findViewById(R.id.favIcon);
		DatePickerView datePicker = (DatePickerView) subView.findViewById(R.id.datePicker);
		
		btnLeft.setOnClickListener(leftButtonClickListener);
		btnRigth.setOnClickListener(rightButtonClickListener);
		favIcon.setOnClickListener(favIconClickListener);
		datePicker.setDayButtonClickListener(dayButtonClickListener);
		
		// Starts empty; setProgramList later replaces this adapter with a filled one.
		DailyProgramArrayAdapter programAdapter = new DailyProgramArrayAdapter(this, channelId, channelName);
		ListView lv = (ListView) subView.findViewById(R.id.ProgramList);
		lv.setAdapter(programAdapter);
		programAdapter.notifyDataSetChanged();
		lv.setOnItemClickListener(programItemClickListener);
		View channelFlipLayout = subView.findViewById(R.id.channelFlipLayout);
		// Swipes are detected only on the channel header area, not on the list.
		channelFlipLayout.setOnTouchListener(gestureDetector);
	}
	
	@Override
	protected void onResume() {
		// The watch-channel button is shown only when set-top box info exists; onPause hides it
		// again.
		if(UserSettings.isStbInfoExist()) {
			UIFunc.makeWatchChannelButtonVisible(this, true);
		}
		super.onResume();	
		Log.d(TAG, "onResume()");
		Log.d(TAG, "OldSessionFsa:"+fsa);
		// On the first resume fsa is null, so it is compared as "" and a non-empty session fsa
		// counts as a change.
		boolean isChange = this.sessionStatusChange();
		if(isChange){
			refreshUserRecordData();
		} else {
			//do nothing
		}
		
	}
	/**
	 * Get channel id
	 */
	public String getChannelId() {
		return channelId;
	}
	
	/**
	 * Shows progress and asks the base class to update the session; a reply posts
	 * UPDATE_SESSION_COMPLETE, whose handler reloads the record data.
	 */
	private void updateSessionStatus(){
		showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
		updateSession(new WebTvApiRequest.Callback() {
			@Override
			public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String response) {
				handler.obtainMessage(UPDATE_SESSION_COMPLETE).sendToTarget();;
			}
			
			@Override
			public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String response) {
			}
		});
	}

	
	/**
	 * Message codes for handler, kept apart from the Job responses that uiHandler receives.
	 */
	protected static final int LOGIN_REFRESH_DATA_COMPLETE = 0;
	protected static final int GET_NPVR_SUB_FINISH = 1;
	protected static final int SUBMIT_RECORD_FINISH = 2;
	protected static final int UPDATE_SESSION_COMPLETE = 3;
	private Object recordProgramList;//Record program list
	/**
	 * Snapshot of the shared record map, taken in the worker after getRecordOrder and again in
	 * handleSubmitResult.
	 */
	private HashMap<String,DisplayRecordContent> recordProgramMap;
	private void refreshUserRecordData(){
		// The shared record map is cleared first, so a map read later in the worker comes only
		// from what is set after this point.
		RecordResult.setRecordInfoMap(null);
		// Without a NowID or a usable fsa (empty or "N/A"), the record lookup is skipped and only
		// the guide is reloaded.
		if((TextUtils.isEmpty(NowIDLoginStatus.getInstance().getNowID()))
				||(TextUtils.isEmpty(NowIDLoginStatus.getInstance().getFsa()))
				||("N/A".equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa()))){
			init();
			resetErrorLayout();
			getProgramList(true);
		} else {
			Log.d(TAG, "check the program if submit or have submit");
			if (Constants.ON_CLICK_PROGRAM_ID != null) {
				showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
			} else {
				showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
			}
			
			// The record lookup runs on a pool thread; its result goes back through handler, so
			// the views are touched only on the handler's thread.
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					String userCookie = NowIDLoginStatus.getInstance()
							.getSecureCookie();
					// The reference is "epg_", then the device id, "_" and the current
					// milliseconds; for example, device D1 at 1000 ms gives "epg_D1_1000".
					String callerReferenceNo = "epg_"
							+ Constants.getDeviceId()
							+ "_"
							+ System.currentTimeMillis();
					String fsa = NowIDLoginStatus.getInstance().getFsa();
					recordProgramList = RecordInfo.getRecordOrder(
							callerReferenceNo,
							"1.0", userCookie, fsa);
			
					recordProgramMap = RecordResult.getRecordInfoMap();
					handler.obtainMessage(LOGIN_REFRESH_DATA_COMPLETE)
							.sendToTarget();;
				}
			});
		}
		// fsa is updated at once, before the worker finishes, so the next onResume compares
		// against this session.
		fsa = NowIDLoginStatus.getInstance().getFsa();
		Log.d(TAG, "newSessionFsa:"+fsa);
		
	}
	
	
	/**
	 * get the confirm status between old fsa and new fsa
	 */
	private boolean sessionStatusChange(){
		if(fsa == null){
			fsa = "";
		}
		return !fsa.equalsIgnoreCase(NowIDLoginStatus.getInstance().getFsa());
	}
	
	/**
	 * Created while the activity object is built, so its messages run on the thread that built the
	 * activity; the background tasks post here.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_REFRESH_DATA_COMPLETE:// get user npvr
				
				// Constants.ON_CLICK_PROGRAM_ID is a shared static; a non-null value means a
				// program is waiting to be recorded.
				String clickProgram = Constants.ON_CLICK_PROGRAM_ID;
				Log.d(TAG, "the on click program id :" + clickProgram);
				// A program that is already recorded, processing, recording or submitted is not
				// submitted again; the user is told, and the guide reloads.
				boolean hasClickProgram = (RecordInfo
						.isRecorded(clickProgram)
						|| RecordInfo.isProcessing(clickProgram)
						|| RecordInfo.isRecording(clickProgram) || RecordInfo
						.isSubmitSuccess(clickProgram));

				if (hasClickProgram) {
					dismissProgressDialog();
					Log.d(TAG, "haveRecorded");
					ProgramListFlipper.this
							.alertRecordDialog(context
									.getString(R.string.hasRecordBefore));
					init();
					resetErrorLayout();
					getProgramList(true);
					// Cleared so later refreshes do not act on the same program again.
					Constants.ON_CLICK_PROGRAM_ID = null;
					break;
				}

				if (Constants.ON_CLICK_PROGRAM_ID != null) {
					Log.d(TAG, "submitRecord");
					ProgramListFlipper.this.submitRecord();
				} else {
					Log.d(TAG, "setProgramList");
					if (programList != null) // else the day's list, when it comes, is drawn with these marks
						ProgramListFlipper.this.setProgramList();
					Constants.ON_CLICK_PROGRAM_ID = null;
					dismissProgressDialog();
				}
				break;
			case GET_NPVR_SUB_FINISH:// as record programId,get user npv flag

				// Only a message object whose string equals "success", ignoring case, goes on to
				// submission; a missing object counts as failure.
				final String resultCode;
				if (msg.obj != null) {
					resultCode = msg.obj.toString();
				} else {
					resultCode = null;
				}

				boolean isProgramRecord = "success"
						.equalsIgnoreCase(resultCode);

				if (!isProgramRecord) {
					dismissProgressDialog();
					ProgramListFlipper.this
							.alertRecordDialog(Detail.getStatus(resultCode,
									context));
					init();
					resetErrorLayout();
					getProgramList(true);
					Constants.ON_CLICK_PROGRAM_ID = null;
					break;
				}
				ProgramListFlipper.this.submitRecord();

				break;
			case SUBMIT_RECORD_FINISH:// submit the record program finish
				dismissProgressDialog();
				// initial data
				final SubmitRecordInfo record = (SubmitRecordInfo) msg.obj;
				final String submitStatus = record.getResponseCode();
				Log.d(TAG, "submitStatus:" + submitStatus);
				// handleSubmitResult reads Constants.ON_CLICK_PROGRAM_ID, so it must run before
				// that value is cleared below.
				handleSubmitResult(submitStatus);
				init();
				resetErrorLayout();
				getProgramList(true);
				Constants.ON_CLICK_PROGRAM_ID = null;
				break;
				
			case UPDATE_SESSION_COMPLETE:
				refreshUserRecordData();
				// refreshUserRecordData has already set fsa; it is set again here from the current
				// session.
				fsa = NowIDLoginStatus.getInstance().getFsa();
				Log.d(TAG, "newSessionFsa:"+fsa);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * On a "success" status (any case), puts a "submitSuccess" entry for the clicked program into
	 * the shared record map, creating the map if absent, so the guide drawn next can mark it. Both
	 * outcomes show the Detail.getStatus text in a dialog.
	 */
	protected void handleSubmitResult(String submitStatus) {
		Log.d(TAG, "submitStatus:" + submitStatus);
		final String onClickProgram = Constants.ON_CLICK_PROGRAM_ID;

		boolean isRecord = "success".equalsIgnoreCase(submitStatus);

		if (isRecord) {
			// Mark the clicked program as submitted
			DisplayRecordContent drContent = new DisplayRecordContent();
			drContent.setStatus("submitSuccess");
			recordProgramMap = RecordResult.getRecordInfoMap();
			if (recordProgramMap == null) {
				recordProgramMap = new HashMap<String, DisplayRecordContent>();
			}
			recordProgramMap.put(onClickProgram, drContent);
			RecordResult.setRecordInfoMap(recordProgramMap);
			alertRecordDialog(Detail.getStatus(submitStatus, this));
		} else {
			alertRecordDialog(Detail.getStatus(submitStatus, this));
		}
	}

	/**
	 * Submit the record program to server
	 */
	public void submitRecord() {
		// The cookie, program id and fsa are read on the calling thread, so the worker uses their
		// values as of this call even if the static id is cleared later.
		String userCookie = NowIDLoginStatus.getInstance().getSecureCookie();
	
		final String callerReferenceNo = "epg_"
				+ Constants.getDeviceId()
				+ "_" + System.currentTimeMillis();
		final String vimProgramId = Constants.ON_CLICK_PROGRAM_ID;
		final String submitFsa = NowIDLoginStatus.getInstance().getFsa();
		Log.d(TAG, "vimProgramId:" + vimProgramId);
		Log.d(TAG, "submitFsa:" + submitFsa);
		final String cookie = userCookie;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				SubmitRecordInfo record = RecordInfo.submitRecordOrder(
						callerReferenceNo, vimProgramId,
						cookie, submitFsa);
				handler.obtainMessage(SUBMIT_RECORD_FINISH, record).sendToTarget();
			}
		});
	}

	private void alertRecordDialog(String retHint) {
		// Built on the context field rather than on this activity.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getString(R.string.record_notice_title));
		dialog.setMessage(retHint);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.record_notice_button),
				recordMessageButton);
		dialog.show();
	}

	/**
	 * The only button just closes the dialog.
	 */
	private DialogInterface.OnClickListener recordMessageButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	
		}
	};

	@Override
	protected void onPause() {
		UIFunc.makeWatchChannelButtonVisible(this, false);
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The Favorites page is reloaded only when a favorite was toggled on this page.
		if(isFavoriteChanged) {
			UIFunc.reloadPageContent(Strings.getFullClassName(Favorites.class), true);
		}
			
		gestureDetector.close();
		super.onDestroy();
	}

	/**
	 * Get program detail from backend
	 */
	private void getProgramList(boolean getChannelsFromBackend) {
		showProgressDialog(R.string.PROGRESS_BAR_FULL_GUIDE);
		resetErrorLayout();
		resetProgramList();
		Job getProgramList = new Job(JobType.GET_PROGRAMLIST_SINGLE_CH, uiHandler);
		getProgramList.scheduleToQueueHead().set(JRParam.CHANNELID, channelId).set(JRParam.DAYCOUNT, Integer.valueOf(displayDayCount));
		
		if(getChannelsFromBackend) {
			//Get parameter from user trigger
			Bundle bundle = getIntent().getExtras();
			String launchFrom = bundle.getString("launchFrom");
			String catKey = bundle.getString("categoryKey");
			
			// launchFrom is compared with full class names, ignoring case.
			if(launchFrom.equalsIgnoreCase(Strings.getFullClassName(AllChannel.class))) {
				getProgramList.set(JRParam.GET_CHINFO_CHLIST, Boolean.valueOf(true));
				getProgramList.set(JRParam.CATEGORY_KEY, catKey);
			} else if(launchFrom.equalsIgnoreCase(Strings.getFullClassName(Favorites.class))) {
				getProgramList.set(JRParam.GET_FAV_CHLIST, Boolean.valueOf(true));
			} else if(launchFrom.equalsIgnoreCase(Strings.getFullClassName(SearchActivity.class))) {
				getProgramList.set(JRParam.GET_CHINFO_CHLIST, Boolean.valueOf(true));
				getProgramList.set(JRParam.CATEGORY_KEY, "ALL");
			}
		} 
		
		getProgramList.sendToTarget();
	}
		
	/**
	 * Processing left or right click event, get and show program guide of next channel
	 */
	private void updateProgramListByChannel(UIFunc.FlipDir flipDir) {
		int i = 0;
		
		for(i=0; i<channelIDArray.length; i++) {
			if(channelIDArray[i].equalsIgnoreCase(channelId)) {
				break;
			}
		}
			
		if (flipDir == UIFunc.FlipDir.LEFT) {
			i = i - 1;
			if(i<0) {
				i = channelIDArray.length - 1;
			}
		} else {
			i = i + 1;
			if(i>channelIDArray.length-1) {
				i = 0;
			}
		}
		//Update channel Id
		channelId = channelIDArray[i];
		
		updateProgramList(flipDir);
	}
	
	/**
	 * Processing date button click event, get program guide of selected date
	 */
	private void updateProgramListByDate(int dayCount) {
		// Same-day taps and offsets outside 0..6 do nothing.
		if(dayCount==displayDayCount || dayCount<0 || dayCount>6) {
			return;
		}
		
		// The direction follows the new offset: from 2, tapping 5 slides in from the right, while
		// tapping 0 slides in from the left.
		if(dayCount>displayDayCount) {
			displayDayCount = dayCount;
			updateProgramList(UIFunc.FlipDir.RIGHT);
		} else {
			displayDayCount = dayCount;
			updateProgramList(UIFunc.FlipDir.LEFT);
		}
	}

	private void updateProgramList(UIFunc.FlipDir flipDir) {		
		// Writing the title before the flip updates the page now leaving, and the call after the
		// flip updates the page coming in, so both show the new channel during the animation.
		setChannelTitle();
		
		ViewFlipper viewf = (ViewFlipper) findViewById(R.id.ViewFlipper);
		if (flipDir == UIFunc.FlipDir.LEFT) {
			viewf.setInAnimation(AnimationHelper.inFromLeftAnimation());
			viewf.setOutAnimation(AnimationHelper.outToRightAnimation());
			// With two pages, showPrevious and showNext both move to the other page; only the
			// animation differs.
			viewf.showPrevious();
		}
		else {
			viewf.setInAnimation(AnimationHelper.inFromRightAnimation());
			viewf.setOutAnimation(AnimationHelper.outToLeftAnimation());
			viewf.showNext();
		}
		
		setChannelTitle();
		// false: only programs are refetched, and the stored channel list is kept.
		getProgramList(false);
	}
	
	/**
	 * Acts only on the page now showing; the hidden page is not changed.
	 */
	private void resetErrorLayout() {
		getCurShowingView().findViewById(R.id.Error).setVisibility(View.GONE);
	}
	
	/**
	 * Reset program to invisible
	 */
	private void resetProgramList() {
		getCurShowingView().findViewById(R.id.ProgramList).setVisibility(View.GONE);
	}
	
	/**
	 * Get current showing page
	 */
	private View getCurShowingView() {
		ViewFlipper viewf = (ViewFlipper) findViewById(R.id.ViewFlipper);
		return viewf.getCurrentView();
	}
	
	/**
	 * Shows the guide error text on the current page and still fills the title when channel data
	 * is known.
	 */
	private void showError(){
		TextView vw = (TextView) getCurShowingView().findViewById(R.id.Error);
		vw.setText(R.string.full_guide_error_message);
		vw.setVisibility(View.VISIBLE);
		setChannelTitle();
		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
	}
	
	/**
	 * Set the program list found for the request channel id to the list
	 */
	private void setProgramList() 
	{
		ListView lv = (ListView) getCurShowingView().findViewById(R.id.ProgramList);
		DailyProgramArrayAdapter programAdapter = new DailyProgramArrayAdapter(this, channelId, channelName);
		lv.setAdapter(programAdapter);
		
		for (DisplayContent myProgram : programList) {
			programAdapter.add(myProgram);
		}
		
		if(channelInfoList == null) {
			showError();
		} else {
			setChannelTitle();
		}
		lv.setVisibility(View.VISIBLE);
		lv.setSelection(0);
		// Font sizes are reapplied because the rows were just created.
		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
	}
	
	/**
	 * Set the channel Id and Name in title
	 */
	private void setChannelTitle() {
		View curShowingView = getCurShowingView();
		if(channelInfoList == null) {
			return;
		}
		ChannelInfo chInfo = channelInfoList.get(channelId);
		if(chInfo == null) {
			return;
		}
		
		//Set favorite icon
		((ImageView) curShowingView.findViewById(R.id.favIcon)).setImageResource(chInfo.getFavorite() ? R.drawable.favon : R.drawable.favoff);
		//Set Channel Name and ID
		((TextView) curShowingView.findViewById(R.id.channelName)).setText(chInfo.getName());
		((TextView) curShowingView.findViewById(R.id.channelID)).setText(chInfo.getId());
		//Set date
		((DatePickerView) curShowingView.findViewById(R.id.datePicker)).setCurSelectedDate(displayDayCount);
	
		// uiHandler is passed so a later DOWNLOAD_CHANNELICON response can set the logo again,
		// handled below.
		UIFunc.setChannelLogoToImageView(channelId, uiHandler, (ImageView) getCurShowingView().findViewById(R.id.chLogoIcon));
	}

	/**
	 * program list info
	 */
	private void setProgramListResult(Response response) {
		// programList is always replaced, possibly by null; the channel data is replaced only when
		// the response carries a list.
		programList = (ArrayList<DisplayContent>) response.get(JRParam.PROGRAM_LIST_SINGLE_CH);
		LinkedHashMap<String, ChannelInfo> chlist = (LinkedHashMap<String, ChannelInfo>) response.get(JRParam.CHANNELINFO_LIST);
		
		if(chlist != null) {
			//Get Channel ID array from channel info list
			channelInfoList = chlist;
			
			Set<String> keySet = channelInfoList.keySet();
			channelIDArray = new String[keySet.size()];
			// The array follows the map's insertion order, which sets the order of channel
			// flipping.
			keySet.toArray(channelIDArray);
		}
	}
	
	private void processStbcResponse(Response response) {
		StbcResponse stbcResponse = (StbcResponse) response.get(JRParam.STBC_RESPONSE);
		// A missing STBC response is treated as UNKNOWN_ERR, so it also produces the result
		// dialog.
		StbcConstants.STBCReturnCode statusCode = StbcConstants.STBCReturnCode.UNKNOWN_ERR;
		
		if(stbcResponse != null) {
			statusCode = stbcResponse.getRetCode();			
		} 
		
		if(statusCode != StbcConstants.STBCReturnCode.SUCCESS) {
			StbcConstants.STBCAction action = (StbcConstants.STBCAction) response.get(JRParam.STBC_ACTION);
			UIFunc.showStbcResultDialog(action, statusCode, getPopupDialog(), true);
		}
	}
	
	@Override
	protected void changeUI(UIChangedSettings uiSetting) {
		// On a language change, the day labels on both pages are reset and the programs are
		// refetched; a font size change only resizes the text.
		if(uiSetting.isLangChanged()) {
			//Need a reset for DatePickerView in oder to read new Localization 
			ViewFlipper viewf = (ViewFlipper) findViewById(R.id.ViewFlipper);
			View view;
			for(int i=0; i<viewf.getChildCount(); i++) {
				view = viewf.getChildAt(i);
				
				((DatePickerView) view.findViewById(R.id.datePicker)).resetDayString();
			}
			
			getProgramList(false);
		} else if(uiSetting.isFontSizeChanged()) {
			UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}

	//UI Event handler
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			Response response = new Response(msg);
			
			JobType jt = response.getJobType();		
			// The base class handles common responses first; those stop here.
			if(handleCommonResponse(jt, response)) {
				//If handled in this method, then skip the following process
				return;
			} else if(jt == JobType.GET_PROGRAMLIST_SINGLE_CH) {
				// The result is stored even when the response is not OK, before choosing between
				// the list and the error.
				setProgramListResult(response);
				if(response.isOK()) {
					setProgramList();
				} else {
					showError();
				}
				
				dismissProgressDialog();
			} else if(jt == JobType.DOWNLOAD_CHANNELICON) {
				String targetId = (String) response.get(JRParam.CHANNELID);
				// Icons for other channels are ignored; only the current channel's logo is
				// redrawn.
				if(targetId.equalsIgnoreCase(channelId)) {
					UIFunc.setChannelLogoToImageView(channelId, uiHandler, (ImageView) getCurShowingView().findViewById(R.id.chLogoIcon));
				} 
			} else if(jt == JobType.UI_DAY_CHANGED) {
				displayDayCount = 0;//Look for today's program guide
				//Reload current page
				triggerUIChange(new UIChangedSettings(true, false));
			} else if(jt == JobType.RELOAD_UI) {
				if(response.get(JRParam.STBC_SWITCH_CHANNEL) != null) { //Switch channel after UI reload
					AppLog.d("switch channel");
					String chId = (String) response.get(JRParam.CHANNELID);
					
					// A missing or empty channel id falls back to the channel shown.
					if(chId==null || chId.length()==0) {
						chId = channelId;
					}
					
					// The progress text ends with the target channel id.
					showProgressDialogIfNotExists(getString(R.string.switching_channel_progress) + chId);
					UIFunc.swtichSetTopBoxToChannel(chId, uiHandler);
				} else {
					// A reload without the switch-channel flag only refetches the programs.
					getProgramList(false);
				}
			} else if(jt == JobType.STB_COMPANION) {
				processStbcResponse(response);
				dismissProgressDialog();
			}
		}
	};
	
}
