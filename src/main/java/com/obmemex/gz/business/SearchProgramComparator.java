/*
 * Sorts search results that may mix ProgramInfo objects and JSONItems. The order is channel id,
 * then date, then start time. Each JSONItem is first turned into a temporary ProgramInfo holding
 * just those three fields. Objects of any other type sort after programmes.
 */
package com.obmemex.gz.business;

import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.gzmobile.app.JSONItem;

import java.util.Comparator;

public class SearchProgramComparator implements Comparator<Object>{
	@Override
	public int compare(Object obj1, Object obj2) {
	    // the search lists hold their programmes as JSONItems of ProgramInfo's keys
	    if (obj1 instanceof JSONItem) {
            obj1 = toProgramInfo((JSONItem) obj1);
        }
	    if (obj2 instanceof JSONItem) {
            obj2 = toProgramInfo((JSONItem) obj2);
        }
	    if (!(obj1 instanceof ProgramInfo)) {
            return 1;
        }
	    if (!(obj2 instanceof ProgramInfo)) {
            return -1;
        }
	    ProgramInfo o1 = ((ProgramInfo)obj1);
		String channelID1 = o1.getChannelId();
		ProgramInfo o2 = (ProgramInfo)obj2;
        String channelID2 = o2.getChannelId();
		// A null channel id or date sorts after a non-null one.
		if(channelID1==null){
			return 1;
		}
		if(channelID2==null){
			return -1;
		}
		if(channelID1.equals(channelID2)){

			String date1 = o1.getDate();
			String date2 = o2.getDate();
			if(date1==null){
				return 1;
			}
			if(date2==null){
				return -1;
			}
			if(date1.equals(date2)){
				// With equal channel and date, the difference of the start values decides, so the
				// earlier start comes first.
				return (int)(o1.getStart()-o2.getStart());
			}else{
				return date1.compareTo(date2);
			}
			
		}else{
			return channelID1.compareTo(channelID2);
		}
	}

	/**
	 * Channel id and date are read as integers and then turned into decimal text. They are later
	 * compared as strings, so channel "100" sorts before "20".
	 */
	private static ProgramInfo toProgramInfo(JSONItem item) {
		ProgramInfo programInfo = new ProgramInfo();
		programInfo.setChannelId(item.getInt(ProgramInfo.TAG_CHANNELID).toString());
		programInfo.setDate(item.getInt(ProgramInfo.TAG_DATE).toString());
		programInfo.setStart(item.getLong(ProgramInfo.TAG_START));
		return programInfo;
	}
}
