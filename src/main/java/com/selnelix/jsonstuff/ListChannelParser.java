/*
 * Builds a channel table from data.channel, whose ids array names the member objects to read. Each
 * named entry becomes a ChannelInfo keyed by its id, and its name goes into the English or Chinese
 * slot according to the language preference set before parse().
 */
package com.selnelix.jsonstuff;

import com.selnelix.epg.ChannelInfo;

import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChannelParser extends SGJSONParser
{
//---------------------------------------------------- Class Member Variables -------------------------------------------------------
	protected LinkedHashMap<String, ChannelInfo> channelList = new LinkedHashMap<String, ChannelInfo>();
    // 0 = English names, 1 = Chinese names
    private int language = 0;
//---------------------------------------------------- Constructors -------------------------------------------------------
	// constructor
	public ListChannelParser(InputStream xXiStream)
	{
		super(xXiStream);
	}
									
//--------------------------------------------------------- Functions -------------------------------------------------------
	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException
	{
		JSONObject channels = jsonObj.getJSONObject("data").getJSONObject("channel");
		JSONArray ids = channels.getJSONArray("ids");
		for(int i=0, len = ids.length(); i<len; i++){
			ChannelInfo info = new ChannelInfo();
			JSONObject ch = channels.getJSONObject(ids.getString(i));
			// Channels without a name key are skipped; id is still required, so a named entry
			// without one throws and ends the parse.
			if(ch.has("name")){
				info.setId(ch.getString("id"));

				// Any language value other than 0 or 1 stores no name, but the channel is still
				// added.
				if(language == 0){
					info.setNameEN(ch.optString("name"));
				}else if (language == 1){
					info.setNameZH(ch.optString("name"));
				}
				channelList.put(info.getId(), info);
			}
		}
		return true;
	}

	public LinkedHashMap<String, ChannelInfo> getChannelList() 
	{
		return channelList;
	}
// set the channel language preference       
    public void setLanguagePreference(int language)
    {
    	if (this.language == 1 || this.language == 0 )
    	this.language = language;
    }
}
