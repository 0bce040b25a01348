/*
 * Holds the outcome of a VOD info request: the node that was asked for, a map of nodes whose
 * iteration follows insertion order, and the error code and message handed to the parent result
 * type.
 */
package com.selnelix.vod;

import com.selnelix.jsonstuff.SGJSONResult;

import java.util.LinkedHashMap;

public class VodInfoResult extends SGJSONResult
{
	private VodNodeInfo requestCategory;
	private LinkedHashMap<String, VodNodeInfo> vodInfoList;

	public VodInfoResult(LinkedHashMap<String, VodNodeInfo> vodInfoList, VodNodeInfo requestCategory, String errorCode, String errorMsg)
	{
		super(errorCode, errorMsg);
		this.requestCategory = requestCategory;
		this.vodInfoList = vodInfoList;
	}

	/**
	 * Maybe null object, caller need to check
	 */
	public LinkedHashMap<String, VodNodeInfo> getVodInfoList()
	{
		return vodInfoList;
	}

	public VodNodeInfo getRequestCategory()
	{
		return requestCategory;
	}
}
