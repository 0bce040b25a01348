/*
 * Wraps a map of ChannelInfo keyed by string, handing rc and rm to SGJSONResult.
 */
package com.selnelix.epg;

import com.selnelix.jsonstuff.SGJSONResult;

import java.util.LinkedHashMap;

/**
 * Define a channel List result
 *
 *
 */
public class ChannelInfoListResult extends SGJSONResult {

	/*
	 * private Class Variables
	 */
	private final LinkedHashMap<String,ChannelInfo> channelList;
	
	/*
	 * Constructor
	 */
	public ChannelInfoListResult(LinkedHashMap<String,ChannelInfo> inChannelList, String rc, String rm) {
		
		super(rc, rm);
		// The caller's map is kept as the same object, so changes made through getChannelList
		// reach it.
		channelList = inChannelList;
	}
	
	/*
	 * Getters
	 */
	public LinkedHashMap<String,ChannelInfo> getChannelList(){
		return channelList;
	}
}
