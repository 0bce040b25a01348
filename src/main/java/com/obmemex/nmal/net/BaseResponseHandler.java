package com.obmemex.nmal.net;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseHandler implements ResponseHandler {

	private static final String TAG = "BaseResponseHandler";
	
	private String responseCode;
	@Override
	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns true only when a "responseCode" string was read. On a first parse failure it retries
	 * once, after unescaping &quot; and renaming respondCode to responseCode.
	 */
	@Override
	public boolean parseResponse(String responseMessage) {
		try {
			JSONObject json = new JSONObject(responseMessage);
			responseCode = json.getString("responseCode");
		
		} catch (JSONException ex ) {
			try {
				
				responseMessage = responseMessage.replace("&quot;", "\"");
				// The rename also changes any value that contains "respondCode".
				responseMessage = responseMessage.replace("respondCode", "responseCode"); // some responses spell the key as respondCode
				JSONObject json = new JSONObject(responseMessage);
				responseCode = json.getString("responseCode");
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

}
