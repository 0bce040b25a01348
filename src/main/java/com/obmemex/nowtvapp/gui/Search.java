/*
 * Runs a combined channel and program search: a query from the launcher's "srchUserInput" extra,
 * the Enter key or the search button goes through startSearch, which posts a
 * SEARCH_CHANNEL_PROGRAM job whose reply comes back to uiHandler. The handler hides the old views,
 * stores and reorders the results in setSearchResults, then fills the channel logo strip and the
 * program list, and shows the error text only when both are empty. channelSrchList and
 * progSrchList hold the latest results and back the click listeners, so a program list position is
 * also an index into progSrchList. Program results are sorted by start time, given a date banner
 * per day, then sorted by channel within each day. Later channel icon replies update logos by
 * channel id.
 */
package com.obmemex.nowtvapp.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;
import com.obmemex.nowtvapp.gui.adapters.SearchResultArrayAdapter;
import com.obmemex.nowtvapp.gui.components.BaseNormalActivity;
import com.obmemex.nowtvapp.gui.components.ChannelLogoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * Manage search related pages
 * 
 */
public class Search extends BaseNormalActivity {

	/**
	 * Up to this many channel results go in a single row of logos; more are added two per entry,
	 * as a double row.
	 */
	private static final int MAX_CHANNEL_SINGLE_ROW = 4;

	/**
	 * Channel results of the latest reply; null before any reply and again once a new search
	 * starts; read by the logo click listener to find a channel name.
	 */
	private ArrayList<DisplayContent> channelSrchList = null;

	/**
	 * Program results after sorting and banner insertion; the adapter is filled from it in order,
	 * so a clicked position indexes it directly.
	 */
	private ArrayList<DisplayContent> progSrchList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		// Hides all result views so nothing shows before the first reply; the program adapter is
		// not set yet here, which resetSearch allows for.
		resetSearch();

		EditText searchEditBox = (EditText) findViewById(R.id.SearchEditBox);
		searchEditBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only on key release means one Enter press starts one search; null makes
				// startSearch read the edit box.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					startSearch(null);
					return true;
				}
				return false;
			}
		});

		Button searchButton = (Button) findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch(null);
			}
		});

		ChannelLogoListView channelsListView = (ChannelLogoListView) findViewById(R.id.SearchChannelList);
		channelsListView.setOnItemClickListener(new ChannelLogoListView.OnItemClickListener() {
			@Override
			public void onItemClick(String channelINO) {

				String channelText = null;
				// The logos exist only after a reply has set channelSrchList, so the list is
				// filled when a logo can be clicked.
				for (DisplayContent content : channelSrchList) {

					if (content.get(DisplayContent.Field.SRCH_CHANNEL_ID).equals(channelINO)) {
						channelText = content.get(DisplayContent.Field.SRCH_CHANNEL_NAME);
						break;
					}
				}

				// The label is the id then the name, e.g. id "101" and name "News" give "101
				// News".
				channelText = channelINO + " " + channelText;

				Bundle extrasBundle = new Bundle();
				extrasBundle.putString("channelText", channelText);
				extrasBundle.putString("channelId", channelINO);
				extrasBundle.putString("launchFrom", Strings.getFullClassName(Search.class));

				UIFunc.startActivityFromParent(Search.this, ProgramListFlipper.class, extrasBundle);
			}
		});

		SearchResultArrayAdapter adapter = new SearchResultArrayAdapter(this);
		ListView progListView = (ListView) findViewById(R.id.SearchProgramListView);
		progListView.setAdapter(adapter);
		progListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {

				// Date banners carry only a start time and no program name, so clicking one opens
				// nothing.
				DisplayContent srchProg = progSrchList.get(position);

				String progName = srchProg.get(DisplayContent.Field.SRCH_PROG_NAME);
				if (progName != null) // exclude date banner
				{
					Bundle extrasBundle = new Bundle();
					extrasBundle.putString("channelId", srchProg.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID));
					extrasBundle.putString("channelName", srchProg.get(DisplayContent.Field.SRCH_PROG_CHANNEL_NAME));
					extrasBundle.putString("programDetail", srchProg.get(DisplayContent.Field.SRCH_PROG_NAME));
					extrasBundle.putString("key", srchProg.get(DisplayContent.Field.SRCH_PROG_KEY));
					extrasBundle.putString("start", srchProg.get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP));

					UIFunc.startActivityFromParent(Search.this, Detail.class, extrasBundle);
				}
			}
		});

		// The header stays hidden while this page shows; onResume hides it again and onPause
		// restores it.
		UIFunc.makeHeaderVisible(this, false);
		setBanner();

		Bundle extra = getIntent().getExtras();
		String searchUserInput = extra.getString("srchUserInput");

		// A non-empty launcher value is searched at once; if it is null or empty, startSearch
		// falls back to the edit box.
		startSearch(searchUserInput);
	}

	@Override
	protected void onResume() {
		super.onResume();

		UIFunc.makeHeaderVisible(this, false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		UIFunc.makeHeaderVisible(this, true);
	}

	/**
	 * A non-empty argument wins and is copied into the edit box; otherwise the trimmed edit box
	 * text is used, so whitespace-only input only shows the warning.
	 */
	private void startSearch(String searchUserInput) {
		String srchByInput;
		if (Strings.isNullOrEmpty(searchUserInput)) {
			EditText searchEditBox = (EditText) findViewById(R.id.SearchEditBox);
			srchByInput = searchEditBox.getText().toString().trim();
		}
		else {
			srchByInput = searchUserInput.trim();

			EditText searchEditBox = (EditText) findViewById(R.id.SearchEditBox);
			searchEditBox.setText(srchByInput);
		}

		if (Strings.isNullOrEmpty(srchByInput)) {
			Toast.makeText(this, getString(R.string.search_input_empty_warning), Toast.LENGTH_LONG).show();
		}
		else {
			// Views and stored results are cleared before the job goes out, so old results are not
			// shown under the progress dialog.
			resetSearch();
			resetSearchResults();

			showProgressDialog(R.string.PROGRESS_BAR_SEARCHING);

			Toast.makeText(this, srchByInput, Toast.LENGTH_SHORT).show();

			// uiHandler receives the reply; the job goes to the head of the queue and carries the
			// query plus two limit strings from resources.
			Job job = new Job(JobType.SEARCH_CHANNEL_PROGRAM, uiHandler);
			job.scheduleToQueueHead()
					.set(JRParam.SRCH_USERINPUT, srchByInput)
					.set(JRParam.SRCH_LIMIT_STRING_1, getString(R.string.search_excess_search_limit_1))
					.set(JRParam.SRCH_LIMIT_STRING_2, getString(R.string.search_excess_search_limit_2));
			job.sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides every result view and empties both the logo list and the program adapter; the adapter
	 * null check covers the call from onCreate before setAdapter.
	 */
	private void resetSearch() {
		View channelLayout = findViewById(R.id.SearchChannelLinearLayout);
		channelLayout.setVisibility(View.GONE);

		View progLayout = findViewById(R.id.SearchProgramLinearLayout);
		progLayout.setVisibility(View.GONE);

		final TextView errorTextView = (TextView) findViewById(R.id.SearchErrorTextView);
		errorTextView.setVisibility(View.GONE);

		final TextView channelTextView = (TextView) findViewById(R.id.SearchChannelTextView);
		channelTextView.setVisibility(View.GONE);

		ChannelLogoListView channelsListView = (ChannelLogoListView) findViewById(R.id.SearchChannelList);
		channelsListView.setVisibility(View.GONE);
		channelsListView.clear();

		ListView progListView = (ListView) findViewById(R.id.SearchProgramListView);
		progListView.setVisibility(View.GONE);
		SearchResultArrayAdapter adapter = (SearchResultArrayAdapter) progListView.getAdapter();
		if (adapter != null) {
			adapter.clear();
		}
	}

	/**
	 * Drops only the stored data; the views are cleared separately by resetSearch.
	 */
	private void resetSearchResults() {
		channelSrchList = null;
		progSrchList = null;
	}

	private void setBanner() {
		TextView textView = (TextView) findViewById(R.id.SearchChannelTextView);
		textView.setText(R.string.SEARCH_BANNER_CHANNEL);
	}

	private void showSearchError(String userInput) {
		TextView errorTextView = (TextView) findViewById(R.id.SearchErrorTextView);
		errorTextView.setText(R.string.search_nothing_return_from_server);
		errorTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns whether any channel result was shown. With 5 channels the double-row branch adds
	 * entries (0,1), (2,3) and (4, null).
	 */
	private boolean setSearchChannelListView() {
		if (channelSrchList != null && channelSrchList.size() > 0) {
			ChannelLogoListView channelsListView = (ChannelLogoListView) findViewById(R.id.SearchChannelList);

			if (channelSrchList.size() <= MAX_CHANNEL_SINGLE_ROW) {
				// single row
				for (DisplayContent dc : channelSrchList) {
					String channelId = dc.get(DisplayContent.Field.SRCH_CHANNEL_ID);
					channelsListView.addLogo(UIFunc.getChannelLogoOnDemand(channelId, uiHandler), channelId);
				}
			}
			else {
				// double row
				for (int i = 0; i < channelSrchList.size(); i += 2) {
					DisplayContent dc = channelSrchList.get(i);
					String channelId1 = dc.get(DisplayContent.Field.SRCH_CHANNEL_ID);
					Bitmap logo1 = UIFunc.getChannelLogoOnDemand(channelId1, uiHandler);

					Bitmap logo2 = null;
					String channelId2 = null;
					if ((i + 1) < channelSrchList.size()) {
						dc = channelSrchList.get(i + 1);
						channelId2 = dc.get(DisplayContent.Field.SRCH_CHANNEL_ID);
						logo2 = UIFunc.getChannelLogoOnDemand(channelId2, uiHandler);
					}
					channelsListView.addLogo(logo1, channelId1, logo2, channelId2);
				}
			}
			channelsListView.setVisibility(View.VISIBLE);

			View channelLayout = findViewById(R.id.SearchChannelLinearLayout);
			channelLayout.setVisibility(View.VISIBLE);

			final TextView channelTextView = (TextView) findViewById(R.id.SearchChannelTextView);
			channelTextView.setVisibility(View.VISIBLE);

			return true;
		}

		return false;
	}

	/**
	 * Returns whether any program was shown; it relies on resetSearch having emptied the adapter,
	 * so adapter rows line up with progSrchList.
	 */
	private boolean setSearchProgramListView() {
		if (progSrchList != null && progSrchList.size() > 0) {
			ListView progListView = (ListView) findViewById(R.id.SearchProgramListView);

			SearchResultArrayAdapter adapter = (SearchResultArrayAdapter) progListView.getAdapter();
			for (DisplayContent dc : progSrchList) {
				adapter.add(dc);
			}

			progListView.setVisibility(View.VISIBLE);
			progListView.setSelection(0);

			View progLayout = findViewById(R.id.SearchProgramLinearLayout);
			progLayout.setVisibility(View.VISIBLE);

			return true;
		}

		return false;
	}

	private void sortProgramListByStartTime(ArrayList<DisplayContent> programList) {

		// Missing or non-numeric timestamps parse as 0 and sort first; Collections.sort is stable,
		// so equal start times keep their order.
		Collections.sort(programList, new Comparator<DisplayContent>() {
			@Override
			public int compare(DisplayContent object1, DisplayContent object2) {

				long starttime1 = Strings.toLong(object1.get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP), 0);
				long starttime2 = Strings.toLong(object2.get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP), 0);

				// Only the sign of the difference is used, mapped to -1, 0 or 1.
				long starttimeInMS = starttime1 - starttime2;
				if (starttimeInMS < 0) {
					return -1;
				}
				else if (starttimeInMS > 0) {
					return 1;
				}
				else {
					return 0;
				}
			}
		});
	}

	/**
	 * Walks the time-sorted list with a day window from Strings.getDayStartInMillis(dayIndex) to
	 * one millisecond before the next index's start, inserting a banner before the first program
	 * in each window; programs before window 0 get no banner. Example: p1 and p2 in window 0 and
	 * p3 in window 2 give [banner0, p1, p2, banner2, p3]. Each pass advances either the index or
	 * the window, so the loop ends.
	 */
	private void insertDateBannerToProgramList(ArrayList<DisplayContent> programList) {

		int dayIndex = 0;
		int dayIndexTomorrow = dayIndex + 1;
		long dayStartMillis = Strings.getDayStartInMillis(dayIndex);
		long dayStartTomorrowMillis = Strings.getDayStartInMillis(dayIndexTomorrow);
		long dayEndMillis = dayStartTomorrowMillis - 1;

		int index = 0;
		while (index < programList.size()) {
			DisplayContent program = programList.get(index);
			long programStartTime = Strings.toLong(program.get(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP), 0);

			if (programStartTime >= dayStartMillis && programStartTime <= dayEndMillis) {
				DisplayContent dateBanner = new DisplayContent(DisplayContent.Type.SrchProgramResult);
				dateBanner.set(DisplayContent.Field.SRCH_PROG_STARTTIMESTAMP, Long.toString(dayStartMillis));

				programList.add(index, dateBanner);
				// Skips the new banner and the program that caused it; later programs of the same
				// day then fall before the next window and are passed over one by one.
				index += 2; // 1 date banner + 1 program

				dayIndex++;
				dayIndexTomorrow = dayIndex + 1;
				dayStartMillis = Strings.getDayStartInMillis(dayIndex);
				dayStartTomorrowMillis = Strings.getDayStartInMillis(dayIndexTomorrow);
				dayEndMillis = dayStartTomorrowMillis - 1;
			}
			else if (programStartTime < dayStartMillis) {
				// program starts before the current day, move on to the next program
				index++;
			}
			else if (programStartTime > dayEndMillis) {
				// program starts after the current day, move on to the next day
				dayIndex++;
				dayIndexTomorrow = dayIndex + 1;
				dayStartMillis = Strings.getDayStartInMillis(dayIndex);
				dayStartTomorrowMillis = Strings.getDayStartInMillis(dayIndexTomorrow);
				dayEndMillis = dayStartTomorrowMillis - 1;
			}
		}
	}

	/**
	 * Banners are found by their null program name; each run of named programs between banners is
	 * sorted by numeric channel id, with ids that do not parse taken as 0. Example: [banner, ch
	 * 20, ch 5, banner, ch 9] becomes [banner, ch 5, ch 20, banner, ch 9].
	 */
	private void sortProgramListByChannelId(ArrayList<DisplayContent> earlyPrograms) {

		Comparator<DisplayContent> channelIdComparator = new Comparator<DisplayContent>() {
			@Override
			public int compare(DisplayContent object1, DisplayContent object2) {

				int channelId1 = Strings.toInt(object1.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID), 0);
				int channelId2 = Strings.toInt(object2.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID), 0);

				// Only the sign of the difference is used, mapped to -1, 0 or 1.
				int compareResult = channelId1 - channelId2;
				if (compareResult < 0) {
					return -1;
				}
				else if (compareResult > 0) {
					return 1;
				}
				else {
					return 0;
				}
			}
		};

		ArrayList<DisplayContent> programSortBuffer = new ArrayList<DisplayContent>();

		int index = 1; // skip first date banner
		while (index < earlyPrograms.size()) {

			programSortBuffer.clear();
			int startSortBufferIndex = index;

			// collect programs for sort until date banner
			while (index < earlyPrograms.size()) {
				DisplayContent program = earlyPrograms.get(index);
				if (program.get(DisplayContent.Field.SRCH_PROG_NAME) != null) {
					programSortBuffer.add(program);
					index++;
				}
				else {
					break;
				}
			}

			// Runs of zero or one program need no sort; after writing back, index is again on the
			// banner or at the end, and the increment below steps past it.
			if (programSortBuffer.size() > 1) {
				// sort programSortBuffer
				Collections.sort(programSortBuffer, channelIdComparator);

				// fill earlyPrograms with sorted programSortBuffer
				index = startSortBufferIndex;
				for (DisplayContent dc : programSortBuffer) {
					earlyPrograms.set(index++, dc);
				}
			}

			// go to next date banner
			index++;
		}
	}

	/**
	 * The lists are kept as the job returned them and reordered in place, so the click listeners
	 * read the same objects the views show.
	 */
	private void setSearchResults(Response jobRes) {
		channelSrchList = (ArrayList<DisplayContent>) jobRes.get(JRParam.SRCH_RESULTCHANNELLIST);
		progSrchList = (ArrayList<DisplayContent>) jobRes.get(JRParam.SRCH_RESULTPROGLIST);

		if (progSrchList != null && progSrchList.size() > 0) {

			// sort progSrchList by startTimeStamp only
			sortProgramListByStartTime(progSrchList);

			// insert date banner into progSrchList, DateBanner = new DisplayContent (Type.SrchProgramResult), all fields are null except startTimeStamp set to day milliseconds
			insertDateBannerToProgramList(progSrchList);

			// sort programs of same date only
			sortProgramListByChannelId(progSrchList);
		}

		UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
	}

	/**
	 * Base-class handling runs first through handleCommonResponse; only replies it does not
	 * consume reach the search and icon branches.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response jobRes = new Response(msg);

			JobType jobCode = jobRes.getJobType();
			if (handleCommonResponse(jobCode, jobRes)) {
				return;
			}

			if (jobCode == JobType.SEARCH_CHANNEL_PROGRAM) {
				// Clearing again means the reply replaces, and never adds to, whatever is shown.
				resetSearch();

				String searchUserInput = (String) jobRes.get(JRParam.SRCH_USERINPUT);

				setSearchResults(jobRes);
				boolean isChannelReturn = setSearchChannelListView();
				boolean isProgramReturn = setSearchProgramListView();

				if (!isChannelReturn && !isProgramReturn) {
					showSearchError(searchUserInput);
				}

				// The progress dialog opened by startSearch is closed only by a search reply, not
				// by icon replies.
				dismissProgressDialog();
			}
			else if (jobCode == JobType.DOWNLOAD_CHANNELICON) {
				// An icon reply carries the channel id; the logo is fetched again for that id and
				// placed into the matching slot of the logo list.
				String channelId = (String) jobRes.get(JRParam.CHANNELID);
				ChannelLogoListView channelsListView = (ChannelLogoListView) findViewById(R.id.SearchChannelList);
				channelsListView.setLogoByChannelId(UIFunc.getChannelLogoOnDemand(channelId, uiHandler), channelId);
			}
		}
	};

	@Override
	protected void changeUI(UIChangedSettings settings) {
		if (settings.isLangChanged()) {
			setBanner();
		}

		if (settings.isFontSizeChanged()) {
			UIFunc.changeChildViewFontSize((ViewGroup) findViewById(R.id.pageRootLayout));
		}
	}

	@Override
	protected Handler getUIHandler() {
		return uiHandler;
	}
}
