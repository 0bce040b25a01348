/*
 * Pairs a map of DailyProgramInMultiChsInfo keyed by string with the rc and rm values passed to
 * SGJSONResult.
 */
package com.selnelix.epg;

import com.selnelix.jsonstuff.SGJSONResult;

import java.util.LinkedHashMap;

/**
 * Define Daily Program In Multiple Channel Info List Result
 *
 *
 */
public class DailyProgramInMultiChsInfoListResult extends SGJSONResult {

	/*
	 * private Class Variables
	 */
	private final LinkedHashMap<String,DailyProgramInMultiChsInfo> dailyProgramInMultiChsInfoList;
	
	/*
	 * Constructor
	 */
	public DailyProgramInMultiChsInfoListResult(LinkedHashMap<String,DailyProgramInMultiChsInfo> inDailyProgramInMultiChsInfoList, String rc, String rm) {
		
		super(rc, rm);
		// The map is kept by reference, so the getter returns the caller's own LinkedHashMap, with
		// its insertion order and any later changes to it.
		dailyProgramInMultiChsInfoList	= inDailyProgramInMultiChsInfoList;
	}
	
	/*
	 * Getters
	 */
	public LinkedHashMap<String,DailyProgramInMultiChsInfo> getdailyProgramInMultiChsList(){
		return dailyProgramInMultiChsInfoList;
	}
}
