/*
 * Takes a system search intent, stores its query in the recent search suggestions, posts a
 * START_UI job that opens SearchActivity with the query under "srchUserInput", and finishes at
 * once so it never stays on screen. The launching stack is ChannelActivityStack when
 * AppLanding.SELECT_TAB_TAG equals that class's full name and VodActivityStack otherwise.
 */
package com.obmemex.nowtvapp.gui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

/**
 * 
 * Search Forward Activity
 * 
 * 
 */
public class SearchForward extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String queryString = getQueryString();
		
		saveQueryString(queryString);
		forwardQueryToSearchPage(queryString);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void saveQueryString(String query) {
		// The authority string must match the suggestion provider it writes to.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.obmemex.nowtvapp.gui.components.TVProgramSearchSuggestionProvider", 1);
		suggestions.saveRecentQuery(query, null);
	}
	
	private void forwardQueryToSearchPage(String query) {
		Class<?> launchFrom;
		if(AppLanding.SELECT_TAB_TAG.equals(Strings.getFullClassName(ChannelActivityStack.class))) {
			launchFrom = ChannelActivityStack.class;
		}
		else {
			launchFrom = VodActivityStack.class;
		}
		// The same extra key that Search reads when it starts.
		Bundle intentExtar = UIFunc.createBundle(new String[]{ "srchUserInput", query });
		
		// forward search key word to target search page
		Job job = new Job(JobType.START_UI);			
		job.scheduleToQueueHead()
		.set(JRParam.SRC_LAUNCH_UI, launchFrom)
		.set(JRParam.TARGET_LAUNCH_UI, SearchActivity.class)
		.set(JRParam.EXTRAINFO, intentExtar)
		;						
		job.sendToTarget();		
	}

	/**
	 * Get search query string from search intent
	 * @return search query string
	 */
	private String getQueryString() {
		Intent intent = getIntent();

		// Intents whose action is not ACTION_SEARCH give an empty query.
		String queryString = "";
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SEARCH)){
			queryString = intent.getStringExtra(SearchManager.QUERY);
			AppLog.d("query = " + queryString);
		}

		return queryString;
	}
}
