/*
 * Reads responseCode from a JSON reply; a missing key yields "" rather than an error, and only
 * unparsable JSON makes parseResponse return false.
 */
package com.obmemex.nmal.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentalControlResponseHandler implements ResponseHandler {
	
	private String responseCode;
	
	@Override
	public String getResponseCode() {
		return responseCode;
	}

	@Override
	public boolean parseResponse(String response) {
		boolean result = true;
		try {
			JSONObject jsonObject = new JSONObject(response);
			responseCode = jsonObject.optString("responseCode");
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
