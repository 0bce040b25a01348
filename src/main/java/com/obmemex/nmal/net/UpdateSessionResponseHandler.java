/*
 * Parses a JSON session-update response into the shared NowIDLoginStatus singleton and the static
 * NowIDVersionStatus. When isLogin is true, it copies each login field onto the singleton, turns
 * the expiry timestamp into a date string and records the update time; otherwise it stores only
 * the version and clears the login data. The response code is kept in a field, so getResponseCode
 * reflects the last parse that got past reading it.
 */
package com.obmemex.nmal.net;

import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.NowIDVersionStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for API b2bUpdateSession
 *
 */
public class UpdateSessionResponseHandler implements ResponseHandler {
    private String responseCode;
    
    @Override
    public boolean parseResponse(String input) {
        boolean success = false;
        NowIDLoginStatus myNowID = NowIDLoginStatus.getInstance();
        try {
            JSONObject jsonResponse = new JSONObject(input);
            // getString throws JSONException when responseCode is missing. This happens before any
            // setter runs, so the singleton is untouched, the method returns false, and the field
            // keeps its earlier value.
            responseCode = jsonResponse.getString(RESPONSE_PARAM_RESPONSE_CODE);
            
            // optBoolean with default false sends a missing or non-boolean isLogin into the
            // clearing branch.
            if (jsonResponse.optBoolean(RESPONSE_PARAM_IS_LOGIN, false)) {
                // These getString and getBoolean keys are required. If a later one is missing, the
                // setters before it have already run, so the singleton can be left partly updated
                // while the method returns false.
                myNowID.setSecureCookie(jsonResponse.getString(RESPONSE_PARAM_NOW_SESSION_ID));
                myNowID.setNowID(jsonResponse.getString(RESPONSE_PARAM_LOGIN_ID));
                myNowID.setStatus("SUCCESS");
                myNowID.setEmailVerified(jsonResponse.getBoolean(RESPONSE_PARAM_IS_ACTIVATED));
                myNowID.setBinded(jsonResponse.getBoolean(RESPONSE_PARAM_IS_BINDED));
                // optString because it will be "", when binded is false.
                myNowID.setFsa(jsonResponse.optString(RESPONSE_PARAM_FSA, ""));
                myNowID.setNetpassId(jsonResponse.optString(RESPONSE_PARAM_NETPASS_ID, ""));
                myNowID.setLoggedIn(jsonResponse.getBoolean(RESPONSE_PARAM_IS_LOGIN));
                myNowID.setNowDollar(jsonResponse.optDouble(RESPONSE_PARAM_NOW_DOLLAR, 0.0));
                // optLong without a default yields 0 when the key is absent.
                myNowID.setGiftCodeExpiryDate(jsonResponse.optLong(RESPONSE_PARAM_GIFTCODE_EXPIRY_DATE));
                myNowID.setGiftCodeExpired(jsonResponse.optBoolean(RESPONSE_PARAM_IS_GIFTCODE_EXPIRED));
                NowIDVersionStatus.setNowIdVersion(jsonResponse.optString(RESPONSE_PARAM_NOWID_VERSION));
                myNowID.setCslBinded(jsonResponse.optBoolean(RESPONSE_PARAM_IS_CSL_BINDED, false));
                myNowID.setEyeBinded(jsonResponse.optBoolean(RESPONSE_PARAM_IS_EYE_BINDED, false));
                myNowID.setMsisdn(jsonResponse.optString(RESPONSE_PARAM_MSISDN, null));
                myNowID.setEyeDn(jsonResponse.optString(RESPONSE_PARAM_EYE_DN, ""));
                myNowID.setEyeId(jsonResponse.optString(RESPONSE_PARAM_EYE_ID, ""));
            
                // 0 or a missing key gives "-". A positive value is read as epoch milliseconds and
                // formatted in the device's default time zone; for example, 86400000 in UTC
                // becomes "02/01/1970".
                if ( jsonResponse.optLong(RESPONSE_PARAM_NOW_DOLLAR_EXPIRY_TIME) > 0 ) {
                    // convert long timestamp to date string dd/mm/yyyy
                    Date date = new Date(jsonResponse.optLong(RESPONSE_PARAM_NOW_DOLLAR_EXPIRY_TIME));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    myNowID.setNowDollarExpiryTime(sdf.format(date));
                } else {
                    myNowID.setNowDollarExpiryTime("-");
                }
                
                // timestamp of latest update of NOWID status 
                myNowID.updateLastUpdateTime();
            } else {
                NowIDVersionStatus.setNowIdVersion(jsonResponse.optString(RESPONSE_PARAM_NOWID_VERSION));
                myNowID.clearData();
            }
            
            // Reached only when no JSONException was thrown in either branch.
            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return success;
    }

    @Override
    public String getResponseCode() {
        // Null until a parse has read responseCode.
        return responseCode;
    }
}
