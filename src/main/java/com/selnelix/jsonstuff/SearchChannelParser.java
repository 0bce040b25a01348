/*
 * Turns search results from data.response.docs into SearchChannelInfo objects keyed by channel id,
 * each holding the long Chinese and English names and the genre key. The base class calls
 * parse(JSONObject) only after api_status reports status_code "0" and message "Success".
 */
package com.selnelix.jsonstuff;

import com.selnelix.accessories.search.SearchChannelInfo;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelParser extends APIStatusJSONParser
{
//---------------------------------------------------- Class Member Variables ---------------------------------------------------
	private LinkedHashMap<String, SearchChannelInfo> searchChannelList;
	
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public SearchChannelParser(InputStream xXiStream)
	{
		super(xXiStream);
		searchChannelList = new LinkedHashMap<String, SearchChannelInfo>();
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		boolean ret = true;

		JSONObject data = jsonObj.getJSONObject("data");
		
		JSONObject response = data.getJSONObject("response");
		
		JSONArray docs = response.getJSONArray("docs");
		
		for (int i = 0, endI = docs.length(); i < endI; i++)
		{
			SearchChannelInfo info = new SearchChannelInfo();
							
			JSONObject singleDoc = docs.getJSONObject(i);
			
			// All four fields are required; one missing throws JSONException, which ends the parse
			// while earlier docs stay stored.
			info.setChannelId(singleDoc.getString("ch_id").toString());
			
			info.setNameChn(singleDoc.getString("ch_name_long_zh_tw").toString());
			info.setNameEng(singleDoc.getString("ch_name_long_en_us").toString());
			info.setGenreKey(singleDoc.getString("ch_genreKey").toString());
			
			// Results that share a ch_id collapse to the last one read.
			searchChannelList.put(info.getChannelId(), info);
		}
			
		return ret;
	}

//---------------------------------------------------- Getters and Setters -------------------------------------------------------
	public LinkedHashMap<String, SearchChannelInfo> getSearchChannelList()
	{
		return searchChannelList;
	}
}
