/*
 * Recent-search suggestion provider for program searches that registers its authority and the
 * query-only database mode with the framework when it is created.
 */
package com.obmemex.nowtvapp.gui.components;

import android.content.SearchRecentSuggestionsProvider;

public class TVProgramSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.obmemex.nowtvapp.gui.components.TVProgramSearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	public TVProgramSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
