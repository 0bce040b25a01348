/*
 * Reads the EPG last-update value from a status response. SGJSONParser.parse() checks the status
 * block first and only then calls parse(JSONObject), which stores data.epg-last-update for
 * getVersion().
 */
package com.selnelix.jsonstuff;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GenreStatusParser extends SGJSONParser
{
//---------------------------------------------------- Class Member Variables -------------------------------------------------------
	private InputStream inputStream = null;
	private String inputString = null;
	
	/**
	 * Stays null until a successful parse() has run; a missing data or epg-last-update key throws
	 * JSONException, so the value remains null.
	 */
	private String version = null;		// the version of epg
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public GenreStatusParser(InputStream xXiStream)
	{
		super(xXiStream);
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		version = jsonObj.getJSONObject("data").getString("epg-last-update");
		return true;
	}

	public String getVersion() 
	{
		return version;
	}
	
	
}
