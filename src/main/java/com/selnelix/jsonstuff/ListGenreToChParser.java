/*
 * Maps each genre to the channel ids that belong to it. data.genreToCh holds a keys array of genre
 * keys, and each key also names an array of channel ids. One GenreToChInfo per genre is stored
 * under that key, with its ids kept in array order.
 */
package com.selnelix.jsonstuff;

import com.selnelix.epg.GenreToChInfo;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListGenreToChParser extends SGJSONParser
{
//---------------------------------------------------- Class Member Variables ---------------------------------------------------
	protected LinkedHashMap<String, GenreToChInfo> genreToChList;
	
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public ListGenreToChParser(InputStream xXiStream)
	{
		super(xXiStream);
		genreToChList = new LinkedHashMap<String, GenreToChInfo>();
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		JSONObject genreToCh = jsonObj.getJSONObject("data").getJSONObject("genreToCh");
		JSONArray genreNameArray = genreToCh.getJSONArray("keys");
		for (int i = 0, endI = genreNameArray.length(); i < endI; i++)
		{
			GenreToChInfo info = new GenreToChInfo();
			// The id array must be set up before addIdToArray is used below.
			info.initializeChannelIdArray();
			
			String genreNameKey = genreNameArray.getString(i);
			
			info.setGenreKey(genreNameKey);
			
			JSONArray genre = genreToCh.getJSONArray(genreNameKey);
			// An empty id array still produces a GenreToChInfo with no channels.
			for(int j = 0, genreLen = genre.length(); j < genreLen; j++)
			{
				String chId = genre.getString(j);
				info.addIdToArray(chId);
			}
			// A genre key listed twice is rebuilt and replaces the earlier entry.
			genreToChList.put(info.getGenreKey(), info);
		}
			
		return true;
	}

//---------------------------------------------------- Getters and Setters -------------------------------------------------------
	public LinkedHashMap<String, GenreToChInfo> getGenreToChList()
	{
		return genreToChList;
	}
}
