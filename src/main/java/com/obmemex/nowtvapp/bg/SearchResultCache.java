/*
 * Keeps the last search in a map keyed 0, 1 and 2: the keyword, the program list and the VOD
 * program list. Each saveCache overwrites all three. getFromCache returns them in key order, and
 * getSrchChannelIDList reads channel IDs from the program list.
 */
package com.obmemex.nowtvapp.bg;

import com.obmemex.nowtvapp.common.DisplayContent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultCache {

	private HashMap<Integer, Object> srchResultCache = new HashMap<Integer, Object>();
	private final static int KEYINDEXSTART = 0;

	public void saveCache(Object srchKeyword,
			ArrayList<DisplayContent> programsList,
			ArrayList<DisplayContent> vodProgramsList) {
		this.srchResultCache.put(KEYINDEXSTART, srchKeyword);
		this.srchResultCache.put(KEYINDEXSTART + 1, programsList);
		this.srchResultCache.put(KEYINDEXSTART + 2, vodProgramsList);
	}

	public Object[] getFromCache() {
		// The array is sized by the map, but the copy stops at the first null value. Save(kw,
		// null, vod) therefore yields [kw, null, null].
		Object[] resultObj = new Object[this.srchResultCache.size()];
		int key = KEYINDEXSTART, index = 0;
		Object srchResultCacheItem;

		while ((srchResultCacheItem = this.srchResultCache.get(key++)) != null) {
			resultObj[index++] = srchResultCacheItem;
		}

		return resultObj;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getSrchChannelIDList() {
		ArrayList<DisplayContent> channels = (ArrayList<DisplayContent>) this.srchResultCache
				.get(KEYINDEXSTART + 1);
		ArrayList<String> channelIDList = new ArrayList<String>();
		for (DisplayContent dc : channels) {
			channelIDList.add(dc
					.get(DisplayContent.Field.SRCH_CHANNEL_ID));
		}
		return channelIDList;
	}
	
	public boolean isEmpty() {
		return this.srchResultCache.isEmpty();
	}
	
	public void clear() {
		this.srchResultCache.clear();
	}
}
