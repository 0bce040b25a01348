/*
 * Turns programme-name search results from data.response.docs into SearchProgramNameInfo objects.
 * Each holds the channel id, key, English and Chinese names, start time and start and end values,
 * and is stored under the programme key in docs order. parse(JSONObject) runs only after the base
 * class finds a success status.
 */
package com.selnelix.jsonstuff;

import com.selnelix.accessories.search.SearchProgramNameInfo;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProgramNameParser extends APIStatusJSONParser 
{
//--------------------------------------------- Class Member Variables -------------------------------------
	private LinkedHashMap<String, SearchProgramNameInfo> searchProgramNameInfoList;
		

//--------------------------------------------- Constructors -----------------------------------------------	
	public SearchProgramNameParser(InputStream xXiStream) 
	{
		super(xXiStream);
		searchProgramNameInfoList = new LinkedHashMap<String, SearchProgramNameInfo>(); 
	}
	
//--------------------------------------------- Functions --------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException 
	{
		boolean ret = true;
		
		JSONObject data = jsonObj.getJSONObject("data");
		
		JSONObject response = data.getJSONObject("response");
		
		JSONArray docs = response.getJSONArray("docs");
		
		for (int i = 0, endI = docs.length(); i < endI; i++)
		{
			SearchProgramNameInfo info = new SearchProgramNameInfo();
							
			JSONObject singleDoc = docs.getJSONObject(i);
			
			// All seven fields are required: a missing one throws JSONException, the base parse()
			// then returns false, and docs read before it stay in the map.
			info.setChannelId(singleDoc.getString("p_channelId").toString());
			info.setKey(singleDoc.getString("p_key").toString());
			info.setNameEng(singleDoc.getString("p_name_en_us").toString());
			info.setNameChn(singleDoc.getString("p_name_zh_tw").toString());
			info.setStartTime(singleDoc.getString("p_startTime").toString());
			info.setStart(singleDoc.getString("p_start").toString());
			info.setEnd(singleDoc.getString("p_end").toString());
			
			// Programmes with the same p_key collapse to the last one read.
			searchProgramNameInfoList.put(info.getKey(), info);
		}
		
		return ret;
	}
	
	public LinkedHashMap<String, SearchProgramNameInfo> getSearchProgramNameInfoList()
	{
		return this.searchProgramNameInfoList;
	}
}
