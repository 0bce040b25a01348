/*
 * Turns a flat list of search results, where date banner entries sit between programs, into list
 * rows. setData folds each banner's date into the programs that follow it, drops the banners,
 * sorts the programs and puts one extra row at the top. The adapter keeps its own contents list
 * beside the ArrayAdapter's list and fills both in the same order, so getCount and getItem agree
 * by position. getItemViewType marks rows without a program name as banner rows, getRowView reuses
 * or inflates a layout for that type, and getView fills it.
 */
package com.obmemex.nowtvapp.gui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnelix.util.Strings;
import com.obmemex.gz.business.DisplayContentComparator;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.DisplayContent.Field;
import com.obmemex.nowtvapp.common.DisplayContent.Type;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SearchResultArrayAdapter extends ArrayAdapter<DisplayContent> {
	private enum SearchResultRowViewType {
		DATE_BANNER,
		PROGRAM_DETAIL,
	}
	
	private Activity context;
	/**
	 * Formats a banner's start time as day and short month name, using the default locale and time
	 * zone; one instance serves every setData call.
	 */
	private SimpleDateFormat sdf;
	private List<DisplayContent> contents = new ArrayList<DisplayContent>();
	
	public SearchResultArrayAdapter(Activity context) {
		super(context, R.layout.searchprogramrowlayout);
		this.context = context;
		this.sdf = new SimpleDateFormat("dd MMM");
	}

	/**
	 * Input order matters. A banner row sets the date for every program after it until the next
	 * banner, so a program seen before any banner gets "null" as its date. Banners are consumed
	 * here and not kept, and each call replaces the rows of the one before.
	 */
	public void setData(List<DisplayContent> searchResultItems) {
		String sDate = null;
		contents.clear();
		clear();
		
		for (DisplayContent displayContent : searchResultItems) {
			if (isBanner(displayContent)) {
				long startTimeStamp = Strings.toLong(displayContent.get(Field.SRCH_PROG_STARTTIMESTAMP), 0);
				sDate = sdf.format(new Date(startTimeStamp));
			} else {
				// Example: after a banner formatted as "05 Mar", a program whose readable start is
				// "20:30" is stored as "05 Mar 20:30"; the item itself is changed, so passing the
				// same items to setData twice adds the date twice.
				displayContent.set(Field.SRCH_PROG_STARTREADABLE, sDate + " " + displayContent.get(Field.SRCH_PROG_STARTREADABLE));
				contents.add(displayContent);				
			}
		}
		
		// Sorting runs after the banners are dropped, so the comparator orders only program rows.
		Collections.sort(contents, new DisplayContentComparator());
		
		// Inserted after sorting so it stays at index 0. When its program name field is null,
		// getItemViewType treats it as a banner row and getView shows the program heading string
		// there.
		contents.add(0, new DisplayContent(Type.SrchProgramResult));
		
		for (DisplayContent displayContent : contents)
			add(displayContent);
	}

	private boolean isBanner(DisplayContent displayContent) {
		// Hard coded to have date banner only
		return displayContent.get(Field.SRCH_PROG_NAME) == null;
	}
	
	@Override
	public int getCount() {
		return contents.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return SearchResultRowViewType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		DisplayContent displayContent = getItem(position);
		// Same test as isBanner: a null name is the only thing that makes a row a banner.
		if (displayContent.get(Field.SRCH_PROG_NAME) == null)
			return SearchResultRowViewType.DATE_BANNER.ordinal();
		return SearchResultRowViewType.PROGRAM_DETAIL.ordinal();
	}

	/**
	 * Returns convertView only when it already holds the view id of the requested row type,
	 * TextView01 for a program and SearchProgramDateBanner for a banner; otherwise it inflates the
	 * matching layout, so a banner view is never filled as a program row or the reverse.
	 */
	private View getRowView(View convertView, SearchResultRowViewType viewType) {
		View row;

		/* Validate if view can be reused */
		if (convertView != null) {
			row = convertView;

			if (row.findViewById(R.id.TextView01) != null && viewType == SearchResultRowViewType.PROGRAM_DETAIL) {
			} else
				row = null;

			if (row == null && convertView.findViewById(R.id.SearchProgramDateBanner) != null && viewType == SearchResultRowViewType.DATE_BANNER)
				row = convertView;
		} else
			row = null;

		/* Inflate layout if view is not reused */
		if (row == null) {
			if (viewType == SearchResultRowViewType.PROGRAM_DETAIL) {
				LayoutInflater layoutInflater = context.getLayoutInflater();
				row = layoutInflater.inflate(R.layout.searchprogramrowlayout, null, true);
			} else if (viewType == SearchResultRowViewType.DATE_BANNER) {
				LayoutInflater layoutInflater = context.getLayoutInflater();
				row = layoutInflater.inflate(R.layout.searchprogram_datebannerlayout, null, true);
			}
		}

		return row;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		SearchResultRowViewType viewType = SearchResultRowViewType.values()[getItemViewType(position)];
		
		rowView = getRowView(convertView, viewType);
		
		/* Assign value */
		DisplayContent searchProgramResultDisplayContent = getItem(position);
		if (viewType == SearchResultRowViewType.DATE_BANNER) {
			TextView dateBanner = (TextView)rowView.findViewById(R.id.SearchProgramDateBanner);
			dateBanner.setText(R.string.program);
		} else {
			TextView searchTitle = (TextView)rowView.findViewById(R.id.TextView01);
			TextView searchTime = (TextView)rowView.findViewById(R.id.TextView02);
	        TextView searchChannelName = (TextView)rowView.findViewById(R.id.TextView03);
			
			long startTimeStamp = Strings.toLong(searchProgramResultDisplayContent.get(Field.SRCH_PROG_STARTTIMESTAMP), 0);
			
			searchTitle.setText(searchProgramResultDisplayContent.get(Field.SRCH_PROG_NAME));
			searchTime.setText(searchProgramResultDisplayContent.get(Field.SRCH_PROG_CHANNEL_ID) + " " + 
							   searchProgramResultDisplayContent.get(Field.SRCH_PROG_CHANNEL_NAME) + " - " +
    						   searchProgramResultDisplayContent.get(Field.SRCH_PROG_STARTREADABLE));
			// Set to empty on every bind, so a reused row shows no earlier text in this view.
			searchChannelName.setText("");
		}
		
		// The row root is cast to ViewGroup, so both row layouts need a ViewGroup at their root.
		UIFunc.changeChildViewFontSize((ViewGroup)rowView);
		return rowView;
	}	
}
