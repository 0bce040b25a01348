/*
 * Shows ProgramInfo search results as rows with the channel logo, the channel id, the channel
 * name, the date and start time, and an alarm-clock icon. For programs that have not started yet,
 * tapping the icon opens a list dialog of four notification-period labels loaded when the adapter
 * is built. Picking an entry records the period in a NotificationInfo held by the dialog listener
 * and switches the icon to the active reminder drawable, unless that alert would already be too
 * late. The dialog is built on the Activity's parent, so it appears only when the Activity is
 * embedded in one.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.accessories.notification.NotificationInfo;
import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gz.utils.ImageCacheParams;
import com.obmemex.gz.utils.RemoteSingleImageLoader;
import com.obmemex.gz.utils.TradImageCacheHelper;
import com.obmemex.nowtvapp.R;

import java.util.ArrayList;

public class SearchProgramGroupAdapter extends BaseAdapter {

	private ArrayList<ProgramInfo> programGroupList;
	private Activity context;

	private RemoteSingleImageLoader loader;
	
	private String[] notificationAlertStrings;

	public SearchProgramGroupAdapter(final Activity context,
			final ArrayList<ProgramInfo> list) {
		// Stores the caller's list reference itself, so later changes to that list show up after a
		// notifyDataSetChanged.
		programGroupList = list;
		this.context = context;

		// The labels are loaded here, before the first click can need them.
		this.initNotiAlertDialogStrings();
		
		// image
		ImageCacheParams cacheParams = new ImageCacheParams(context, "channel");
		TradImageCacheHelper helper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(context, helper);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (programGroupList == null) {
			return 0;
		}
		return programGroupList.size();
	}

	@Override
	public ProgramInfo getItem(final int position) {
		if (programGroupList == null) {
			return null;
		}
		return programGroupList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Leaves the BaseAdapter defaults in place, which means one view type for all rows.
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(final int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, final View cView,
			final ViewGroup parent) {
		final View rowView;
		final ImageView iconImg;
		final TextView channelID, programName, programDate;
		final ImageView alarmClockImg;
		final ProgramInfo programInfo;

		rowView = this.getRowView(cView);
		iconImg = (ImageView) rowView.findViewById(R.id.program_channel_image);
		channelID = (TextView) rowView.findViewById(R.id.program_channel_id);
		programName = (TextView) rowView
				.findViewById(R.id.program_group_channel_name);
		programDate = (TextView) rowView
				.findViewById(R.id.program_group_date_time);
		alarmClockImg = (ImageView) rowView
				.findViewById(R.id.program_notification_alert_clock);

		programInfo = this.getItem(position);

		loader.setRemoteImage(iconImg, programInfo.getChannelLogoURL());
		channelID.setText(programInfo.getChannelId());
		programName.setText(programInfo.getChannelName(context));
		programDate.setText((programInfo.getDate()) + "   "
				+ programInfo.getStartTime());
		// Resets the icon on every bind, so a recycled row does not keep the active drawable from
		// an earlier program.
		alarmClockImg.setImageResource(android.R.drawable.ic_lock_idle_alarm);
		// getStart is compared with System.currentTimeMillis as epoch milliseconds, and the
		// listener is set or cleared on every bind, so a recycled icon never keeps the listener of
		// an earlier program.
		if (System.currentTimeMillis() < programInfo.getStart()) { // Only future programs get the alarm listener.
			alarmClockImg.setOnClickListener(new MyNotificationAlertListener(
					rowView, programInfo));
		} else {
			alarmClockImg.setOnClickListener(null);
		}

		return rowView;
	}
	
	/**
	 * A recycled view is reused only if it contains program_channel_image; otherwise a new row is
	 * inflated.
	 */
	private View getRowView(final View view) {
		View rowView = null;
		// have something been given over? (recycling)
		if (view != null) {
			if (view.findViewById(R.id.program_channel_image) != null) {
				rowView = view;
			}
		}
		// was not recycled
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(
					R.layout.program_group_notification_item, null, true);
		}

		return rowView;
	}

	private void initNotiAlertDialogStrings() {
		if (notificationAlertStrings == null) {
			// The four labels sit at the indexes of the dialog items, and the index the user picks
			// is passed to the click listener as alertPeriodInt.
			notificationAlertStrings = new String[4];
		} 

		notificationAlertStrings[0] = context.getString(R.string.notification_spinner_content_0);
		notificationAlertStrings[1] = context.getString(R.string.notification_spinner_content_1);
		notificationAlertStrings[2] = context.getString(R.string.notification_spinner_content_2);
		notificationAlertStrings[3] = context.getString(R.string.notification_spinner_content_3);
	}

	class MyNotificationAlertListener implements View.OnClickListener {

		private ProgramInfo program;
		private View rowView;

		public MyNotificationAlertListener(View rowView, ProgramInfo program) {
			this.program = program;
			this.rowView = rowView;
		}

		@Override
		public void onClick(View v) {
			
			// A new click listener is made on every tap, so its NotificationInfo starts out null
			// each time the dialog opens.
			AlertDialog popDialog = this.getPopupDialog(notificationAlertStrings, new MyPopupDialogClickLIstener(rowView, program) );
			if (popDialog != null) {
				popDialog.show();
			}
		}
		
	    protected AlertDialog getPopupDialog(CharSequence aCommands[], DialogInterface.OnClickListener clickListener) 
	    {
	        final Activity								parentActivity	;
	        final AlertDialog.Builder					alertBuilder	;
	        final AlertDialog							retValue		;
	        
	        // getParent is non-null only for an Activity embedded in another Activity; otherwise
	        // no dialog is built and the tap does nothing.
	        parentActivity = context.getParent();
	        if	(parentActivity == null)
	        {
	        	//the activity is not embedded in a parent activity
	        	retValue = null;
	        }
	        else
	        {
		        alertBuilder 	= new AlertDialog.Builder(parentActivity);
		
		        alertBuilder	.setItems(aCommands, clickListener);
		        retValue 		= alertBuilder.create();
	  		}
	        
	        return retValue;
	    }

	}

	class MyPopupDialogClickLIstener implements
			DialogInterface.OnClickListener {
		private ProgramInfo program;
		private View rowView;
		// need to store the reference.
		private NotificationInfo notiInfo;

		public MyPopupDialogClickLIstener(View rowView, ProgramInfo program) {
			this.program = program;
			this.rowView = rowView;
		}

		@Override
		public void onClick(DialogInterface arg0, int alertPeriodInt) {
			
			//check prog overdue; an alert that is already too late is not stored
			final NotificationInfo.AlertPeriod alertPeriod = NotificationInfo.toAlertPeriod(alertPeriodInt);

			// The none period is always accepted; any other period is accepted only when
			// isAlertTimeTooLate says the alert is not too late for the program's start.
			if (alertPeriod == NotificationInfo.AlertPeriod.none
					|| !NotificationInfo.isAlertTimeTooLate(this.program.getStart(), alertPeriod)) {
				// On acceptance the period is set on the NotificationInfo and the row's clock
				// switches to the active drawable; a rejected choice changes nothing.
				if (notiInfo == null) {
					notiInfo = new NotificationInfo();
				}
				this.notiInfo.setAlert(alertPeriod);
					
				((ImageView) this.rowView
						.findViewById(R.id.program_notification_alert_clock))
						.setImageResource(R.drawable.reminder_clock_active);
			}
		}
	}
}
