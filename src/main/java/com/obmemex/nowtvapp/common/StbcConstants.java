/*
 * Groups the constants used when talking to the set-top-box control service: endpoint and host
 * strings, app identity, device-name templates, the action, field and device-info names sent in
 * requests, and the return codes read from replies. Enum constant names are used as the literal
 * strings on the wire, as StbcResponse shows for fields and return codes.
 */
package com.obmemex.nowtvapp.common;

public class StbcConstants {
    
    private StbcConstants(){
    }
    
    public static final String STBC_SERVICE_PATH          = "https://stbc-proxy.example/STBC/1/proxy";
    /**
     * The %1 placeholder marks where a value is inserted.
     */
    public static final String STBC_BIND_USERNAME_PREFIX_EN    = "Android Remote App [%1]";
    public static final String STBC_BIND_USERNAME_PREFIX_ZH    = "Android 遙控應用 [%1]";
    public static final String STBC_BIND_OSVER_PREFIX     = "Android %1";

    /**
     * Takes AppConfigInfo's value when this class is initialized and, not being final, can be
     * reassigned at run time.
     */
    public static String STBC_SERVER_HOST = AppConfigInfo.STBC_SERVER_HOST;

    public static final String STBC_APPID                 = "android";
    public static final String STBC_APPVERSION            = "1.0";

    public static final String STBC_VOD_URL               = "http://vod-redirect.example/U3UI/epgAppRedirect.html?";
    public static final String STBC_V_DEFAULTCHANNELCAT   = "0";

    public static final int    MAX_KEYPRESS_NOACK         = 5;

    // Request actions sent from client
    public enum STBCAction {
        
        CheckBindingStatus,
        BindWithPairCode, 
        UnBind,
        SendInput, // key press
        GetChannelInfo,
        SwitchChannel,
        BrowseURL,
        VerifyU3STB
    }

    /**
     * StbcResponse looks fields up by name(), so renaming a constant changes the key it matches.
     */
    public enum STBCField {

        // web service request fields
        action,
        appID,
        appVersion,
        deviceID,
        deviceInfo,
        pairCode,
        keyCode,
        channelID,
        channelCat,
        stbID,
        stbFSA,
        stbIP,
        // web response fields
        returnCode,
        url // vod url
    }
    
    public enum DeviceInfoField{
        device_user_name_en_us,
        device_user_name_zh_tw,
        device_os_name,
        device_os_version
    }

    // Response return code set
    public enum STBCReturnCode {

        /**
         * getRetCode maps reply strings with valueOf, so these names must match the returned text
         * exactly, including case.
         */
        SUCCESS,
        SUCCESS_LOCK, 
        MISSING_PARAMETER,
        INTERNAL_ERROR, 
        INVALID_VERSION, 
        INVALID_DEVICE, 
        INVALID_PAIRCODE, 
        EXPIRED_PAIRCODE, 
        INVALID_KEYCODE, 
        INVALID_CHANNELID, 
        INVALID_PIN, 
        STB_NOT_FOUND, 
        STB_BUSY,
        // Android error code extension
        ERR_INTERNAL_START,
        NO_RESPONSE,
        MISSING_FIELDS, // critical fields are not set
        /**
         * Also the result getRetCode gives for a missing or unrecognized code.
         */
        UNKNOWN_ERR  
    }

}
