/*
 * Flattens every programme in data.chProgram, across all channels, into one map keyed by programme
 * key. Each programme object becomes a DailyProgramInSingleChInfo tagged with the channel id it
 * was listed under. Unlike the multi-channel parser, channel ids are not sorted and no per-channel
 * grouping is kept.
 */
package com.selnelix.jsonstuff;

import com.selnelix.epg.DailyProgramInSingleChInfo;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDailyProgramInSingleChParser extends SGJSONParser
{
//---------------------------------------------------- Class Member Variables ---------------------------------------------------
	protected LinkedHashMap<String, DailyProgramInSingleChInfo> dailyProgramInSingleChList;
	
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public ListDailyProgramInSingleChParser(InputStream xXiStream)
	{
		super(xXiStream);
		dailyProgramInSingleChList = new LinkedHashMap<String, DailyProgramInSingleChInfo>();
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		boolean ret = true;
		
		JSONObject chProgram = jsonObj.getJSONObject("data").getJSONObject("chProgram");
		// An empty chProgram returns false and leaves the map empty.
		if (chProgram.length() > 0)
		{
			JSONArray trackArray = chProgram.names();
			
			for (int i = 0, endI = trackArray.length(); i < endI; i++)
			{
				// Channel ids arrive in the order names() gives them, with no sorting applied.
				String trackID = trackArray.getString(i);
								
				JSONArray singleChannel = chProgram.getJSONArray(trackID);
				for (int j = 0, endJ = singleChannel.length(); j < endJ; j++)
				{
					DailyProgramInSingleChInfo daily = new DailyProgramInSingleChInfo();
					JSONObject dayProg = singleChannel.getJSONObject(j);
					daily.setId(trackID);
					// Eight fields are required; any missing one throws JSONException and stops
					// the parse, keeping the programmes already stored.
					daily.setKey(dayProg.getString("key").toString());
					daily.setName(dayProg.getString("name").toString());
					daily.setStartTime(dayProg.getString("startTime").toString());
					daily.setEndTime(dayProg.getString("endTime").toString());
					daily.setDuration(dayProg.getString("duration").toString());
					daily.setStart(dayProg.getString("start").toString());
					daily.setEnd(dayProg.getString("end").toString());
					daily.setDate(dayProg.getString("date").toString());
					
					// Optional fields fall back on error: recordable and npvrProg to an empty
					// string, vimProgramId to null.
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
					
					// Two programmes that share a key, even on different channels, collapse to the
					// later one, which takes over the earlier one's position.
					dailyProgramInSingleChList.put(daily.getKey(), daily);
				}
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
	public LinkedHashMap<String, DailyProgramInSingleChInfo> getdailyProgramInSingleChsList()
	{
		return dailyProgramInSingleChList;
	}
}
