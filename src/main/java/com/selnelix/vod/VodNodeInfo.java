/*
 * Stores one VOD node as string key/value pairs; reads turn missing or empty values into an empty
 * string, and the type checks compare the "type" entry ignoring case.
 */
package com.selnelix.vod;

import com.selnelix.util.Strings;

import java.util.HashMap;

public class VodNodeInfo
{
	private HashMap<String,String> map = new HashMap<String,String>();

	public void set(String key, String value)
	{
		map.put(key, value);
	}

	public String get(String key)
	{
		return Strings.getStringOrEmpty(map.get(key));
	}
	public String getId()
	{
		return Strings.getStringOrEmpty(map.get("id"));
	}

	public boolean isMovieType(){
		String type=map.get("type");
		if(Strings.isNullOrEmpty(type))
		{
			//Always return true if vod does not return type
			return true;
		}
		return type.equalsIgnoreCase("movie");
	}
	/**
	 * Unlike isMovieType, a missing or empty type gives false here, and only "sport" in any case
	 * gives true.
	 */
	public boolean isSportType(){
		String type=map.get("type");
		if(Strings.isNullOrEmpty(type)){
			return false;
		}
		return type.equalsIgnoreCase("sport");
	}
}
