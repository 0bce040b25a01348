/*
 * Static holder for the record map and response code written by RecordInfo.getRecordOrder and read
 * by its status checks; the setter keeps the given map itself, not a copy.
 */
package com.obmemex.gz.model;

import java.util.HashMap;

public class RecordResult {	
	
	private static HashMap<String, DisplayRecordContent> recordInfoMap;
	private static String responseCode; 
	
	public static HashMap<String, DisplayRecordContent> getRecordInfoMap() {
		return recordInfoMap;
	}
	public static void setRecordInfoMap(
			HashMap<String, DisplayRecordContent> recordInfoMap) {
		RecordResult.recordInfoMap = recordInfoMap;
	}

	public static String getResponseCode() {
		return responseCode;
	}

	public static void setResponseCode(String responseCode) {
		RecordResult.responseCode = responseCode;
	}

}
