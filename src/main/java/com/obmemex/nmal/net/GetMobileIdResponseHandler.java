/*
 * Parses the reply of a mobile-id request: it reads responseCode and, on SUCCESS, decrypts the
 * Content field with the secret and iv given at construction, then reads nonce, msisdn and
 * operator from the decrypted JSON.
 */
package com.obmemex.nmal.net;

import android.util.Log;

import com.obmemex.nmal.util.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMobileIdResponseHandler implements ResponseHandler {

	private static final String TAG = "GetMobileIdResponseHandler";
	
	private static final String RESPONSE_PARAM_CONTENT = "Content";
	private static final String RESPONSE_PARAM_NONCE = "nonce";
	private static final String RESPONSE_PARAM_MSISDN = "msisdn";
	private static final String RESPONSE_PARAM_OPERATOR = "operator";
	
	private String responseCode;
	private String encryptedContent = null;
	private String nonce;
	/**
	 * Starts as "" whereas nonce and operator start null; a SUCCESS reply whose decryption returns
	 * nothing leaves all three at their earlier values.
	 */
	private String mobileId = "";
	private String operator;
	private String secret;
	private String iv;
	
	public GetMobileIdResponseHandler(String secret, String iv) {
		this.secret = secret;
		this.iv = iv;
	}
	
	@Override
	public String getResponseCode() {
		return responseCode;
	}

	public String getNonce() {
		return nonce;
	}
	
	public String getMobileId() {
		return mobileId;
	}
	
	public String getOperator() {
		return operator;
	}
	
	@Override
	public boolean parseResponse(String responseContent) {
		boolean result;
		Log.v(TAG, "parseResponse" );
		// A null or empty reply counts as parsed: the three values are cleared to "" and
		// responseCode is left as it was.
		if (responseContent == null || "".equals(responseContent)) {
			nonce = "";
			mobileId = "";
			operator = "";
			return true;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(responseContent);
				responseCode = jsonObject.getString("responseCode");
				// Any other code still returns true with the stored values unchanged, so callers
				// must check getResponseCode.
				if ("SUCCESS".equalsIgnoreCase(responseCode)) {
					encryptedContent = jsonObject.optString(RESPONSE_PARAM_CONTENT);
					Log.d(TAG, encryptedContent);
					if (encryptedContent == null || "".equals(encryptedContent)) {
						Log.d(TAG, "No Response.");
						nonce = "";
						mobileId = "";
						operator = "";
					} else {
						Log.v(TAG, "encryptedContent"  );
						// Malformed decrypted JSON raises JSONException and makes parseResponse
						// return false.
						String decryptedString = SecurityUtils.getDecryptedString(secret, encryptedContent, iv);
						if (decryptedString != null && !"".equals(decryptedString)) {
							JSONObject jsonContent = new JSONObject(decryptedString);
							nonce = jsonContent.optString(RESPONSE_PARAM_NONCE);
							mobileId = jsonContent.optString(RESPONSE_PARAM_MSISDN);
							operator = jsonContent.optString(RESPONSE_PARAM_OPERATOR);
						} 
						Log.d("parseResponse", "operator: " + operator);
					}
				}
					
				result = true;
				
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
}
