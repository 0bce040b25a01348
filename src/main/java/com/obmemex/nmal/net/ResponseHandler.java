package com.obmemex.nmal.net;

/** 
 * Interface for parsing the response from B2BApi
 * For parsing the response for different API
 */
public interface ResponseHandler {

    /**
     * Keys looked up in the JSON body of B2BApi responses; handlers read fields by these names, so
     * each must match the server's spelling and case exactly.
     */
    public static final String RESPONSE_PARAM_IS_ACTIVATED = "isActivated";
    public static final String RESPONSE_PARAM_IS_BINDED = "isBinded";
    public static final String RESPONSE_PARAM_FSA = "fsa";
    public static final String RESPONSE_PARAM_NETPASS_ID = "npid";
    public static final String RESPONSE_PARAM_LOGIN_ID = "loginid";
    /**
     * Upper case, unlike the other keys; the lookup is case-sensitive.
     */
    public static final String RESPONSE_PARAM_NOW_SESSION_ID = "NOWSESSIONID";
    public static final String RESPONSE_PARAM_RESPONSE_CODE = "responseCode";
    public static final String RESPONSE_PARAM_REFERESH_TIME = "refreshTime";
    public static final String RESPONSE_PARAM_ASSET_LIST = "assetList";
    public static final String RESPONSE_PARAM_IS_LOGIN = "isLogin";
    public static final String RESPONSE_PARAM_NOW_DOLLAR = "nowDollar";
    public static final String RESPONSE_PARAM_GIFTCODE_EXPIRY_DATE = "giftCodeExpiryDate";
    public static final String RESPONSE_PARAM_IS_GIFTCODE_EXPIRED = "isGiftCodeExpired";
    public static final String RESPONSE_PARAM_APP_VERSION = "appVersion";
    public static final String RESPONSE_PARAM_NOWID_VERSION = "nowIdVersion";
    public static final String RESPONSE_PARAM_IS_CSL_BINDED = "isCslBinded";
    public static final String RESPONSE_PARAM_IS_EYE_BINDED = "isEyeBinded";
    public static final String RESPONSE_PARAM_NOW_DOLLAR_EXPIRY_TIME = "nowDollarExpiryTime";
    public static final String RESPONSE_PARAM_SERVICE_NAME = "serviceName";
    public static final String RESPONSE_PARAM_MSISDN = "msisdn";
    public static final String RESPONSE_PARAM_EYE_DN = "eyeDn";
    public static final String RESPONSE_PARAM_EYE_ID = "eyeId";
    
    /**
     * This method is used to parse string response to required object(s)
     * @param response
     * @return true if parsing is success
     */
    boolean parseResponse(String response);
    
    /**
     * @return error code if any in error response
     */
    String getResponseCode();
}
