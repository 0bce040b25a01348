/*
 * Orders display items by their search-programme channel id string, with null ids placed last.
 */
package com.obmemex.gz.business;

import com.obmemex.nowtvapp.common.DisplayContent;

import java.util.Comparator;

public class DisplayContentComparator implements Comparator<DisplayContent>{
	@Override
	public int compare(DisplayContent o1, DisplayContent o2) {
		String id1 = o1.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID);
		String id2 = o2.get(DisplayContent.Field.SRCH_PROG_CHANNEL_ID);
		if (id1 == null) {
			return id2 == null ? 0 : 1;
		}
		if (id2 == null) {
			return -1;
		}
		// The comparison is by character, not by number, so id "10" sorts before "9".
		return id1.compareTo(id2);
	}
}
