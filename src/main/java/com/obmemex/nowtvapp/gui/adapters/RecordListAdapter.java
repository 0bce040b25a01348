/*
 * Shows DisplayRecordContent recordings as rows with the date, the channel, the program name and
 * the status. The program name is chosen in English or Chinese by UserSettings.isEng each time a
 * row is bound. The status text comes from Detail.getStatus; a status equal to "scheduled" in any
 * case is first prefixed with "RecordList_", so that a separate key is looked up for scheduled
 * entries in this list.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmemex.gz.model.DisplayRecordContent;
import com.obmemex.gz.utils.DatetimeUtils;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.Detail;

import java.util.Date;

public class RecordListAdapter extends ArrayAdapter<DisplayRecordContent> 
{
	Context			context	;

	public RecordListAdapter(	Context		context		) 
	{
		super(context, R.layout.record_list_item);
		this.context	= context	;
	}
	
	/**
	 * A recycled view is reused only when it contains recordListItemDate; any other view gets a
	 * fresh row inflated from the stored context.
	 */
	private View getRowView(View	view	)
	{
		final View						ret;
		
		if	(
				(view != null   			)
				&&
				(view.findViewById(R.id.recordListItemDate   ) != null)
			)
		{
			ret	= view;
		}
		else
		{
			ret					= LayoutInflater.from(context).inflate(R.layout.record_list_item, null, true);
		}

		return ret;
	}
	
	@Override
	public View getView(	int		position, 
					        View	cView , 
						ViewGroup	parent	) 
	{
		final DisplayRecordContent		dc					;
		final Date						dt					;	
		String							status				;
		String							name				;
		final View						rowView;

		rowView	= getRowView(cView);
		// Clears any click listener on the row, whether it was recycled or newly inflated.
		rowView.setOnClickListener(null);

		dc		= getItem(position);
		// The start date must be a decimal epoch-millisecond string; Long.parseLong throws
		// NumberFormatException for anything else, including null.
		dt		= new Date(Long.parseLong(dc.getProgStartDate()));
			
		{
			final TextView					dtTv;
			
			dtTv 	= (TextView) rowView.findViewById(R.id.recordListItemDate);
			
			dtTv	.setText(DatetimeUtils.formatDate(dt, "dd/MM/yyyy"));
		}
		
		name	= UserSettings.isEng() ? dc.getProgEngName() : dc.getProgChiName();
		
		{
			final TextView					chNumberTv;
			
			chNumberTv 			= (TextView) rowView.findViewById(R.id.recordListItemChannel);
			
			chNumberTv	.		setText("ch" + dc.getChannelId());
		}
		{
			final TextView					progTv;
			
			progTv 				= (TextView) rowView.findViewById(R.id.recordListItemProgram);
			
			progTv		.		setText(name);
		}
		{
			final TextView					statusTv;
			
			statusTv 			= (TextView) rowView.findViewById(R.id.recordListItemStatus);
			status		= dc.getStatus();
			
			if ("scheduled".equalsIgnoreCase(status)){
				// The prefix keeps the original case, for example "Scheduled" becomes
				// "RecordList_Scheduled".
				status 	= "RecordList_" + dc.getStatus();
			}
			statusTv	.		setText(Detail.getStatus(status, context));
			
		}
		return rowView;
		
	}
}
