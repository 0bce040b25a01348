/*
 * Builds a genre table from data.genre, where the keys array names the genre objects to read. Each
 * object's genreKey, id, genreIdx and name go into a GenreInfo stored under its genreKey. The name
 * lands in the English or Chinese slot depending on the language preference set before parse().
 */
package com.selnelix.jsonstuff;

import com.selnelix.epg.GenreInfo;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListGenreParser extends SGJSONParser
{
//---------------------------------------------------- Class Member Variables ---------------------------------------------------
	protected LinkedHashMap<String, GenreInfo> genreList;
    // 0 = English names, 1 = Chinese names
    private int language = 0;
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public ListGenreParser(InputStream xXiStream)
	{
		super(xXiStream);
		genreList = new LinkedHashMap<String, GenreInfo>();
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		JSONObject genre = jsonObj.getJSONObject("data").getJSONObject("genre");
		JSONArray keys = genre.getJSONArray("keys");
		for (int i = 0, endI = keys.length(); i < endI; i++)
		{
			GenreInfo info = new GenreInfo();
							
			// The lookup key comes from the keys array, but the map key is the object's own
			// genreKey field, so the two may differ.
			JSONObject singleTrack = genre.getJSONObject(keys.getString(i));
			info.setGenreKey(singleTrack.getString("genreKey"));
			info.setId(singleTrack.getString("id"));
			info.setGenreIdx(singleTrack.getString("genreIdx"));
			
			// Name is required here, so a genre without one throws and stops the parse; a language
			// other than 0 or 1 stores no name.
			if(language == 0){   
				info.setNameEN(singleTrack.getString("name"));
			} else if (language == 1){
				info.setNameZH(singleTrack.getString("name"));
			}
			// Duplicate genreKey values keep only the last GenreInfo read.
			genreList.put(info.getGenreKey(), info);
		}
			
		return true;
	}

//---------------------------------------------------- Getters and Setters -------------------------------------------------------
	public LinkedHashMap<String, GenreInfo> getGenreList()
	{
		return genreList;
	}
	// set the channel language preference 
    public void setLanguagePreference(int language)
    {
    	if (this.language == 1 || this.language == 0 )
    	this.language = language;
    }
}
