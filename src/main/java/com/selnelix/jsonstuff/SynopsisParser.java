/*
 * Reads the synopsis of a single programme from the first element of data.response.docs, taking
 * its key, start, end and the optional English and Chinese synopsis and name. The whole response
 * is logged before it is read.
 */
package com.selnelix.jsonstuff;

import android.util.Log;

import com.selnelix.epg.SynopsisInfo;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynopsisParser extends APIStatusJSONParser {
	
	private SynopsisInfo synopsisInfo = null;

	public SynopsisParser(InputStream xXiStream) {
		super(xXiStream);
	}

	@Override
	protected boolean parse(JSONObject jsonObj) throws JSONException {
		
		Log.d("SynopsisParser", "json response:" + jsonObj);
		JSONObject data = jsonObj.getJSONObject("data");
		
		JSONObject response = data.getJSONObject("response");
		
		JSONArray docs = response.getJSONArray("docs");
		
		// An empty docs array throws here, so synopsisInfo stays null and the base parse() returns
		// false.
		JSONObject singleDoc = docs.getJSONObject(0);
		
		synopsisInfo = new SynopsisInfo();

		synopsisInfo.setKey(singleDoc.getString("p_key"));
		synopsisInfo.setStart(singleDoc.getString("p_start"));
		synopsisInfo.setEnd(singleDoc.getString("p_end"));

		// Synopsis and name fields are optional; optString gives an empty string when one is
		// missing.
		synopsisInfo.setSynopsisEN(singleDoc.optString("p_synopsis_en_us"));
		synopsisInfo.setSynopsisZH(singleDoc.optString("p_synopsis_zh_tw", ""));

		synopsisInfo.setProgramNameEN(singleDoc.optString("p_name_en_us"));
		synopsisInfo.setProgramNameZH(singleDoc.optString("p_name_zh_tw"));
		return true;
	}
	
	public SynopsisInfo getSynopsisInfo()
	{
		return this.synopsisInfo;
	}

}
