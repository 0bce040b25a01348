package com.obmemex.gz.business;

import com.obmemex.gz.model.ProgramInfo;

import java.util.Comparator;

public class SearchProgramComparator implements Comparator<Object>{
	@Override
	public int compare(Object obj1, Object obj2) {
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
				return (int)(o1.getStart()-o2.getStart());
			}else{
				return date1.compareTo(date2);
			}
			
		}else{
			return channelID1.compareTo(channelID2);
		}
	}
}
