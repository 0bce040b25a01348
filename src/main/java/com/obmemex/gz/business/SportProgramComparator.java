/*
 * Orders sports programmes by date string, then league code, then start time. A null date or
 * league code sorts after a non-null one.
 */
package com.obmemex.gz.business;

import com.obmemex.gz.model.ProgramInfo;

import java.util.Comparator;

public class SportProgramComparator implements Comparator<ProgramInfo>{
	@Override
	public int compare(ProgramInfo o1, ProgramInfo o2) {
		String date1 = o1.getDate();
		String date2 = o2.getDate();
		if(date1==null){
			return date2==null ? 0 : 1;
		}
		if(date2==null){
			return -1;
		}
		if(date1.equals(date2)){
			String leagueCode1 = o1.getLeagueCode();
			String leagueCode2 = o2.getLeagueCode();
			if (null == leagueCode1) {
				return null == leagueCode2 ? 0 : 1;
			}
			if (null == leagueCode2) {
				return -1;
			}
			if (leagueCode1.equals(leagueCode2)) {
				return (int)(o1.getStart() - o2.getStart());
			}
			// Different league codes on the same date sort alphabetically, which groups each
			// league's matches together.
			return leagueCode1.compareTo(leagueCode2);
		}else{
			return date1.compareTo(date2);
		}
	}
}
