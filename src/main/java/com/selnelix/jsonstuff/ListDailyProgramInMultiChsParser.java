/*
 * Groups daily programme listings by channel. data.chProgram maps each channel id to an array of
 * programme objects, and parse() builds one DailyProgramInMultiChsInfo per channel holding one
 * DailyProgramInSingleChInfo per programme. Channels are visited in string-sorted id order, so the
 * resulting map iterates in that order.
 */
package com.selnelix.jsonstuff;

import com.selnelix.epg.DailyProgramInMultiChsInfo;
import com.selnelix.epg.DailyProgramInSingleChInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDailyProgramInMultiChsParser extends SGJSONParser
{
//---------------------------------------------------- Class Member Variables ---------------------------------------------------
	protected LinkedHashMap<String, DailyProgramInMultiChsInfo> dailyProgramInMultiChsList;
	
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public ListDailyProgramInMultiChsParser(InputStream xXiStream)
	{
		super(xXiStream);
		dailyProgramInMultiChsList = new LinkedHashMap<String, DailyProgramInMultiChsInfo>();
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		boolean ret = true;
		
		JSONObject chProgram = jsonObj.getJSONObject("data").getJSONObject("chProgram");
		// An empty chProgram gives false with nothing added; the check also ensures names() below
		// has at least one entry.
		if (chProgram.length() > 0)
		{
			// Sorting is by string, not number: ids "9", "10", "2" come out as "10", "2", "9".
			ArrayList<String> channels = JSONStringSort(chProgram.names());
			for (int i = 0; i < channels.size(); i++)
			{
				String trackID = channels.get(i);
				DailyProgramInMultiChsInfo channel = new DailyProgramInMultiChsInfo();
				// The programme array must be initialised before
				// addDailyProgramInSingleChInfoToArray is called below.
				channel.initializeDailyProgramInChArray();
				
				channel.setId(trackID);
				
				JSONArray singleChannel = chProgram.getJSONArray(trackID);
				for (int j = 0, len = singleChannel.length(); j < len; j++)
				{
					DailyProgramInSingleChInfo daily = new DailyProgramInSingleChInfo();
					JSONObject dayProg = singleChannel.getJSONObject(j);
					daily.setId(trackID);
					// These eight fields are required: a missing one throws JSONException out of
					// parse(), which drops this channel and all later ones, while channels already
					// put stay in the map.
					daily.setKey(dayProg.getString("key").toString());
					daily.setDate(dayProg.getString("date").toString());
					daily.setName(dayProg.getString("name").toString());
					daily.setStartTime(dayProg.getString("startTime").toString());
					daily.setEndTime(dayProg.getString("endTime").toString());
					daily.setDuration(dayProg.getString("duration").toString());
					daily.setStart(dayProg.getString("start").toString());
					daily.setEnd(dayProg.getString("end").toString());
					// The last three fields are optional; a missing one is logged and replaced by
					// an empty string, or by null for vimProgramId.
					try {
						daily.setRecordable(dayProg.getString("recordable").toString());
					} catch (Exception e) {
						e.printStackTrace();
						daily.setRecordable("");
					}
					
					try {
						daily.setVimProgramId(dayProg.getString("vimProgramId").toString());
					} catch (Exception e) {
						e.printStackTrace();
						daily.setVimProgramId(null);
					}
					
					try{
						daily.setNpvrProg(dayProg.getString("npvrProg").toString());
					} catch(Exception e){
						e.printStackTrace();
						daily.setNpvrProg("");
					}
					channel.addDailyProgramInSingleChInfoToArray(daily);
				}
				// Within each channel, programmes keep the order of their JSON array.
				dailyProgramInMultiChsList.put(channel.getId(), channel);
			}
		}
		else
		{
			// the json contains no data
			ret = false;
		}
			
		return ret;
	}

//---------------------------------------------------- Getters and Setters -------------------------------------------------------
	public LinkedHashMap<String, DailyProgramInMultiChsInfo> getdailyProgramInMultiChsList()
	{
		return dailyProgramInMultiChsList;
	}
	
	/**
	 * Copies every name into a list and sorts it in natural String order; an element that
	 * getString rejects is logged and left out.
	 */
	ArrayList<String> JSONStringSort(JSONArray sortArray)
    {
    	ArrayList<String> tempList = new ArrayList<String>();
    	
    	for(int i =0; i < sortArray.length(); i++)
    	{
    		try {
				tempList.add(sortArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	// sort channel ids as strings
    	Collections.sort(tempList);
    	
    	return tempList;
    }
}
