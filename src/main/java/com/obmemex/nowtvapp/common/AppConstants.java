package com.obmemex.nowtvapp.common;

import com.obmemex.nowtvapp.api.ApiURL;

/**
 * App-wide constants: the base URLs of the EPG feeds (each shaped as its caller appends to it),
 * the user-setting server, a few flags, and the enums shared by the favourite and push code.
 */
public class AppConstants {

    private AppConstants() {
    }

    /**
     * EPG feeds of the gw-epg service (same path as ApiURL.GET_CHANNEL_INFO). Callers append the
     * query, starting with "?fn=...".
     */
    public static final String SG_EPG_SERVER_PRODUCTION = ApiURL.DOMAIN + "/gw-epg/get-data";

    /**
     * Same gw-epg service; URLGenerator adds "?fn=list-ch&..." to it for one channel (GET), and it
     * takes the form body "fn=list-chs&..." for several channels (POST).
     */
    public static final String EPG_PRODUCTION_SERVER_FULLGUIDE_URL = ApiURL.DOMAIN + "/gw-epg/get-data";

    /**
     * Status of the genre and channel feeds; its "epg-last-update" is the genre version.
     */
    public static final String URL_GENRE_STATUS = ApiURL.DOMAIN + "/gw-epg/epg-status.json";

    /**
     * The whole body of this file is the version of the channel logo set.
     */
    public static final String URL_CHANNEL_LOGO = ApiURL.CHANNEL_LOGO_PREFIX + "version.txt";

    /**
     * The channel id and ".png", "_c.png" or "_e.png" are appended, e.g. .../channelLogo/ch102.png
     * as in ApiURL.CHANNEL_LOGO.
     */
    public static final String URL_IMAGE_PREFIX_PRODUCTION = ApiURL.CHANNEL_LOGO_PREFIX + "ch";

    /**
     * Host of the VOD images; the blob path appended begins with "/".
     */
    public static final String EPG_SERVER_HOST = ApiURL.IMAGE_DOMAIN;

    /**
     * Program search by key: the program key is appended, then "&version=2.2&start=0&rows=1...".
     */
    public static final String EPG_PRODUCTION_SERVER_SYNOPSIS_1 = ApiURL.DOMAIN
            + "/nowtv-api/program-search/?nowtvapi_v=1.00&q=p_key:";

    /**
     * Channel and program search; callers append "/?q=...".
     */
    public static final String EPG_PRODUCTION_SERVER_CHANNEL_SEARCH = ApiURL.DOMAIN + "/nowtv-api/search-engine/channel";
    public static final String EPG_PRODUCTION_SERVER_PROGRAM_SEARCH = ApiURL.DOMAIN + "/nowtv-api/program-search";

    /**
     * One page of the VOD catalogue (sub categories or products); slots are the language code
     * ("en" or "zh") and the page id.
     */
    public static final String URL_VOD_PAGE = ApiURL.DOMAIN
            + "/nowtv-api/api/epg-app/getVodPage?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00&pageId=%s";

    /**
     * Takes the form field "XML" holding a &lt;UserSetting&gt; document and answers with
     * &lt;StatusCode&gt; and &lt;StatusDesc&gt;.
     */
    public static final String PUSHALERT_SAVESETTING_URL = "http://usersetting.media-hub.example/UserSetting.asmx/SaveUserSettingXML";

    /**
     * Category id of the Premier League team list (the team file TeamMatchActivity asks for).
     */
    public static final int TEAM_BPL_ID = 32;

    /**
     * The NOW ID profile version sent to the live chat service.
     */
    public static String NOWIDVERSION = "1";

    /**
     * Version name of the installed app, set by AppStart.
     */
    public static String appVersion = "";

    public static final boolean EXIT_APP_WHEN_PRESS_BACK = false;

    /**
     * True until the "turn on alerts for your teams" reminder has been shown once in this process.
     */
    public static boolean NOTALERTTEAMSETTINGNOTE = true;

    /**
     * Why the favourite list could not be built.
     */
    public enum FavoriteError {
        NONE, NO_ID, HTTP_FAIL, ARRAY_SORT_FAIL
    }

    /**
     * Row types of the favourite list; the ordinal is the adapter's view type.
     */
    public enum FavoriteListType {
        FAVORITE_LIST_CHANNEL, FAVORITE_LIST_PROGRAM, FAVORITE_LIST_DUMMYPROGRAM
    }

    /**
     * XML tags of the push alert user setting; name() is the tag.
     */
    public enum PAlertXmlTag {
        UserSetting, DeviceToken, DeviceType, Platform, AppId, AlertHours, Language, PushAlertOn,
        Logins, Login, LoginType, LoginID, StatusCode, StatusDesc
    }
}
