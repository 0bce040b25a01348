/*
 * Lists NotificationInfo entries, each row showing the program name, a formatted start time and a
 * remove button. getView stores the row's program key as a tag on that button. One shared click
 * listener reads the tag back and forwards it to the OnRemoveNotificationListener registered with
 * setRemoveNotificationListener, if there is one. The adapter removes nothing itself; what happens
 * to the list is up to that listener.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.UIFunc;

public class NotificationArrayAdapter extends ArrayAdapter<NotificationInfo>
{
	private Activity									context									;
	/**
	 * Stays null until a listener is set, and while it is null, remove clicks do nothing.
	 */
	private OnRemoveNotificationListener	removeNotificationListener = null	;
	
	public interface OnRemoveNotificationListener
	{
		/**
		 * Receives the program key of the row whose remove button was pressed.
		 */
		public void onRemove(String progKey);
	}
	
	public void setRemoveNotificationListener(OnRemoveNotificationListener listener)
	{
		removeNotificationListener = listener	;
	}
	
	public NotificationArrayAdapter	(final Activity		context	) 
	{
		super(context, R.layout.notificationlistrowlayout);
		this.context = context;
	}
	
	/**
	 * The click listener is attached only when a row is inflated, because a recycled row keeps its
	 * button and listener and only the tag changes on each bind.
	 */
	private View getRowView(					View			view	)
	{
		final View								ret				;
		
		if	(
				(view != null   			)
				&&
				(view.findViewById(R.id.notificationProgramName   ) != null)
			)
		{
			ret	= view;
		}
		else
		{
			final LayoutInflater				inflater		;
			final Button						removeButton	;
					
			inflater			= context.getLayoutInflater();
			ret					= inflater.inflate(R.layout.notificationlistrowlayout, null, true);
			
			removeButton	= (Button)ret.findViewById(R.id.notificationRemove	);
			removeButton	.setOnClickListener(buttonRemoveClickListener);
		}

		return ret;
	}
	
	/**
	 * Reads removeNotificationListener at click time, so a listener set after rows were built
	 * still receives clicks.
	 */
	private View.OnClickListener		buttonRemoveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick( View v ) 
		{
			//the progkey has been stored in the button's tag;
			final String						progKey;
			
			// The tag key is a resource id, as View.setTag(int, Object) requires, and it must
			// match the key used in getView.
			progKey	= (String)v.getTag(R.integer.TagId_ProgKey);
			if	(removeNotificationListener != null)
			{
				removeNotificationListener.onRemove(progKey);
			}
		}
	};
	
	@Override
	public View getView(		int		position	, 
								View	cView 		,
							ViewGroup	parent		) 
	{
		{
			final View							rowView				;
			final NotificationInfo				notiProg			;
			final long							start				;
	
			{
				rowView				= getRowView(cView);
	
				notiProg  			= getItem	(position);
				
			}
			
			//Set program name
			{
				final TextView						name				;
					
				name				= (TextView)rowView.findViewById(R.id.notificationProgramName);
				
				name				.setText(notiProg.getProgramName());
			}
			//set start time
			{
				final TextView						startText			;
				
				// The start string is parsed as a long, with 0L passed as the fallback value.
				start				= Strings.toLong(notiProg.getStart(), 0L)	;										
				startText			= (TextView)rowView.findViewById(R.id.notificationProgramStart);
	
				startText			.setText(Strings.getDayMonthYearHourMinute(start))		;
				
			}
			//store the prog key
			{
				Button							remove				;
				
				remove				= (Button)rowView.findViewById(R.id.notificationRemove);
				// The tag is rewritten on every bind, so a recycled button reports the key of the
				// item it currently shows.
				remove				.setTag(R.integer.TagId_ProgKey, notiProg.getKey());
			}
			
			UIFunc.changeChildViewFontSize((ViewGroup)rowView);		

			return rowView;
			
		}
	}
}
