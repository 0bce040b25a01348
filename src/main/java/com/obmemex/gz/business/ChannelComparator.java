/*
 * Orders programmes by date string, then by subgenre id, then by start time. A null date or null
 * subgenre sorts after a non-null one, and two nulls compare as equal.
 */
package com.obmemex.gz.business;

import com.obmemex.gz.model.ProgramInfo;

import java.util.Comparator;

public class ChannelComparator implements Comparator<ProgramInfo>{
	@Override
	public int  compare(ProgramInfo o1, ProgramInfo o2) {
		String date1 = o1.getDate();
		String date2 = o2.getDate();
		
		String subgenreid1 = o1.getSubgenreId();
		String subgenreid2 = o2.getSubgenreId();
		if(date1==null){
			return date2==null ? 0 : 1;
		}
		if(date2==null){
			return -1;
		}
		if (date1.equals(date2)) {
			if (null == subgenreid1) {
				return null == subgenreid2 ? 0 : 1;
			}
			if (null == subgenreid2) {
				return -1;
			}
			if (subgenreid1.equals(subgenreid2)) {
				// On the same date and subgenre, starts of 1000 and 400 give 600, so the earlier
				// start sorts first.
				return (int)(o1.getStart() - o2.getStart());
			}
			return subgenreid1.compareTo(subgenreid2);
		} else {
			return date1.compareTo(date2);
		}

	}
}
