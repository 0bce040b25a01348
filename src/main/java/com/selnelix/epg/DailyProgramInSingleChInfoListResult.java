/*
 * Pairs a map of DailyProgramInSingleChInfo keyed by string with the rc and rm values passed to
 * SGJSONResult.
 */
package com.selnelix.epg;

import com.selnelix.jsonstuff.SGJSONResult;

import java.util.LinkedHashMap;

/**
 * Define Daily Program In Single Channel Info List Result
 *
 *
 */
public class DailyProgramInSingleChInfoListResult extends SGJSONResult {

	/*
	 * private Class Variables
	 */
	private final LinkedHashMap<String,DailyProgramInSingleChInfo> dailyProgramInSingleChList;
	
	/*
	 * Constructor
	 */
	public DailyProgramInSingleChInfoListResult(LinkedHashMap<String,DailyProgramInSingleChInfo> inDailyProgramInSingleChList, String rc, String rm) {
		
		super(rc, rm);
		// The map is stored by reference, so the getter returns the caller's own LinkedHashMap,
		// with its insertion order.
		dailyProgramInSingleChList = inDailyProgramInSingleChList;
	}
	
	/*
	 * Getters
	 */
	public LinkedHashMap<String,DailyProgramInSingleChInfo> getdailyProgramInSingleChList(){
		return dailyProgramInSingleChList;
	}
}
