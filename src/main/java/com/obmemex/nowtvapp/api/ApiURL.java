/*
 * Holds the URLs the app calls on its content, search, login, binding and recording servers. Most
 * constants are format templates whose %s slots a caller fills in, so each template's slot order
 * must be matched exactly. The static methods pick one of several fixed URLs at call time. They
 * decide by the language from UserSettings.isEng() and by whether NowIDVersionStatus reports
 * version "2". getNowtvApiKeyUrlEncoded builds the value that goes into the nowtvapi_key slots.
 */
package com.obmemex.nowtvapp.api;

import android.content.Context;

import com.obmemex.gz.utils.DeviceUtils;
import com.obmemex.gz.utils.URLUtils;
import com.obmemex.nowid.NowIDVersionStatus;
import com.obmemex.nowtvapp.common.UserSettings;

public class ApiURL {

	/**
	 * Process-wide mutable flag, false until some caller sets it; unlike the other members it is
	 * neither final nor guarded, so every reader sees the last write.
	 */
	public static boolean isGenreAndChannelDebug = false;

	public static final String CHANNEL_LOGO_PREFIX = "http://api.media-hub.example/iphone/channelLogo/";
	/**
	 * Takes one slot after the common prefix, e.g. channel 101 gives the prefix followed by
	 * "ch101.png".
	 */
	public static final String CHANNEL_LOGO = CHANNEL_LOGO_PREFIX + "ch%s.png";
	/**
	 * Takes two slots joined by an underscore, e.g. channel 101 and suffix 2 give "ch101_2.png".
	 */
	public static final String SPORT_CHANNEL_LOGO = CHANNEL_LOGO_PREFIX + "ch%s_%s.png";

    public static final String NOWTV_APP_UPGRADE_URL="http://api.media-hub.example/nowtv-api/getAppVersion";
    public static final String NOWID_BINDING_SUCCESS_URL = "http://binding.media-hub.example/mobilebinding/success.html";
    public static final String NOWID_BINDING_CANCEL_URL = "http://binding.media-hub.example/mobilebinding/cancel.html";


    /**
     * Image host, kept apart from DOMAIN; the two image helpers below prefix it and never DOMAIN.
     */
    public static final String IMAGE_DOMAIN = "http://images.media-hub.example";
	public static final String DOMAIN = "http://api.media-hub.example";
	/**
	 * The path already ends in a slash, so imageUrl should be relative: "a.jpg" yields
	 * IMAGE_DOMAIN + "/shares/vod_images/a.jpg"; a null argument becomes the text "null" through
	 * string concatenation.
	 */
	public static String getVodImage(String imageUrl) {
		return IMAGE_DOMAIN + "/shares/vod_images/" + imageUrl;
	}

	/**
	 * Nothing is inserted between host and path, so imagePath must start with "/" or the host name
	 * and path run together.
	 */
	public static String getRootCategoryImage(String imagePath) {
		return IMAGE_DOMAIN + imagePath;
	}

	/**
	 * The API for getting the root category
	 */
	public static final String ROOT_CATEGORY = DOMAIN
			+ "/nowtv-api/api/epg-app/getRootCategory?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";

	/**
	 * The API for getting all category templates
	 */
	public static final String ALL_CATEGORY_TEMPLATE = DOMAIN
			+ "/nowtv-api/vodapi/queryEpgCategoryTemplate?nowtvapi_v=1.00&nowtvapi_key=%s&start=0&rows=1000&indent=on&wt=json&q=*:*";

	/**
	 * The API for getting the category templates that have an EPG app template ID
	 */
	public static final String ALL_CATEGORY_TEMPLATE_IGNORE_EMPTY = DOMAIN
			+ "/nowtv-api/vodapi/queryEpgCategoryTemplate?nowtvapi_v=1.00&nowtvapi_key=%s&start=0&rows=1000&indent=on&wt=json&q=category_template_EPGAPP_id_t:*";

	/**
	 * The API for getting a single category
	 */
	public static final String SINGLE_CATEGORY_TEMPLATE = DOMAIN
			+ "/nowtv-api/vodapi/queryEpgCategoryTemplate?nowtvapi_v=1.00&nowtvapi_key=%s&start=0&rows=1000&indent=on&wt=json&q=category_id_t:%s";

	/**
	 * Full category detail, per language
	 */
	public static final String FULL_CATEGORY_ZH = DOMAIN
			+ "/vod_json/detail/RES/zh_tw/%s.json";
	/**
	 * Differs from FULL_CATEGORY_ZH only in the locale folder; getFullCategory chooses between
	 * them and the caller fills the category id slot.
	 */
	public static final String FULL_CATEGORY_EN = DOMAIN
			+ "/vod_json/detail/RES/en_us/%s.json";

	/**
	 * Produces the value for nowtvapi_key slots: "AndroidEPG_" plus the app version, e.g. version
	 * 3.2 gives "AndroidEPG_3.2" before encoding.
	 */
	public static String getNowtvApiKeyUrlEncoded(Context c) {
		return URLUtils.encodeURL("AndroidEPG_" + DeviceUtils.getAppVersion(c));
	}

	/**
	 * q is placed into both name clauses before the whole expression is encoded once, so the
	 * caller passes it unencoded; the two category paths are excluded here.
	 */
	public static String getSearchVODParamQEncoded(String q) {
		return URLUtils
				.encodeURL("type:product AND -(category_id_path_t:C201009020000149 OR category_id_path_t:C201002050000131) AND (product_en_us_name_t:"
						+ q + " OR product_zh_tw_name_t:" + q + ")");
	}
	
	/**
	 * Same expression as getSearchVODParamQEncoded except the category clause is required rather
	 * than negated, so the two queries return disjoint sets of products.
	 */
	public static String getSearchMovieParamQEncoded(String q) {
		return URLUtils
				.encodeURL("type:product AND (category_id_path_t:C201009020000149 OR category_id_path_t:C201002050000131) AND (product_en_us_name_t:"
						+ q + " OR product_zh_tw_name_t:" + q + ")");
	}

	/**
	 * Returns a template, not a finished URL, and reads the language on every call, so a language
	 * change applies to the next lookup.
	 */
	public static final String getFullCategory() {
		if (UserSettings.isEng()) {
			return ApiURL.FULL_CATEGORY_EN;
		}
		return ApiURL.FULL_CATEGORY_ZH;
	}

	/**
	 * The API for getting all of the channels
	 */
	public static final String GET_CHANNEL_INFO = DOMAIN
			+ "/gw-epg/get-data?fn=res-info&r_serv=channel&r_lang=%s&nowtvapi_v=1.00&nowtvapi_key=%s&randomnumber=1714636915";

	/**
	 * App ID for Android devices
	 */
	public static final String VALUE_APP_ID = "01";

	/**
	 * App ID for Web TV
	 */
	public final static String INFO_APP_ID = "05";

	/**
	 * Ends with a slash, so the endpoints below append paths without a leading one.
	 */
	public final static String WEBTVAPI_DOMAIN = "https://webapi.media-hub.example/";
	
	/**
	 * The "05" path segment is the same literal as INFO_APP_ID but is not built from it, so
	 * changing that constant does not move these three endpoints.
	 */
	public final static String GET_RECORD_LIST = WEBTVAPI_DOMAIN + "05/1/getRecordOrders";
	public final static String UPDATE_SESSION = WEBTVAPI_DOMAIN + "05/1/updateSession";
	public final static String SUBMIT_RECORD = WEBTVAPI_DOMAIN + "05/1/submitRecordOrder";
	public final static String GET_NPVR_SUB_STATUS = WEBTVAPI_DOMAIN + "NPVR/getNpvrSubscriptionStatus";
	public final static String GET_APP_INFO = WEBTVAPI_DOMAIN + "WebTVAPI/getAppInfo";

	/**
	 * Same text as the legacy result returned by getLoginSuccessUrl.
	 */
	public final static String LOGIN_RESULT_URL = "https://login.media-hub.example/netpass/app/LoginResult.do";
	
	/**
	 * 
	 * @return The login page URL for the current language and Now ID version
	 */
	public static  String getLoginUrl(){
		// Both branches assign url, so the empty initial value is never returned.
		String url = "";
		if(UserSettings.isEng()) {
			// Calling equals on the literal is null-safe: a null version falls through to the
			// legacy login page.
			if ("2".equals(NowIDVersionStatus.getNowIdVersion())) {
				// "[deviceid]" is a literal token, not a %s slot, so String.format leaves it
				// unchanged and it has to be replaced as text.
				url = "https://id.media-hub.example/nowidform/login.form?lang=en&flow=app&deviceid=[deviceid]";
			} else {
				url = "https://login.media-hub.example/netpass/en/app/now_login.jsp?mode=prod";
			}
		}
		else {

			if ("2".equals(NowIDVersionStatus.getNowIdVersion())) {
				url="https://id.media-hub.example/nowidform/login.form?lang=zh&flow=app&deviceid=[deviceid]";
			}
			else {
				url = "https://login.media-hub.example/netpass/zh/app/now_login.jsp?mode=prod";
			}
		}
		return url;
	}
	
	/**
	 * Depends on the Now ID version only; both languages share the same cancel page.
	 */
	public static  String getLoginCancelUrl(){
		String url;
		if ("2".equals(NowIDVersionStatus.getNowIdVersion())) {
			url = "https://id.media-hub.example/nowidform/static/cancel.html";
		} else {
			url = "https://login.media-hub.example/netpass/app/LoginResult.do?tag=login_cancel";
		}
		return url;
	}
	
	/**
	 * Paired with getLoginCancelUrl: both branch on the same version check, so a flow gets its
	 * success and cancel pages from the same host.
	 */
	public static  String getLoginSuccessUrl(){
		String url;
		if ("2".equals(NowIDVersionStatus.getNowIdVersion())) {
			url = "https://id.media-hub.example/nowidform/static/success.html";
		} else {
			url = "https://login.media-hub.example/netpass/app/LoginResult.do";
		}
		return url;
	}
	
	/**
	 * Branches on language only, not on Now ID version, and carries the same literal "[deviceid]"
	 * token as the version-2 login pages.
	 */
	public static  String getBindUrl(){
		String url = "";
        if(UserSettings.isEng()) {
            url = "https://binding.media-hub.example/mobilebinding/en/index.jsp?deviceid=[deviceid]";
        }
        else {
        	url = "https://binding.media-hub.example/mobilebinding/zh/index.jsp?deviceid=[deviceid]";
        }
		return url;
	}

	
	/**
	 * One slot, the file name before ".json", on a host separate from DOMAIN.
	 */
	public static final String GET_TEAMS_LIST = "http://filegateway.media-hub.example/shares/sports/team/%s.json";
    
    /**
     * The two team endpoints below repeat this host as a literal instead of concatenating it, so
     * changing PQA_DOMAIN leaves them unchanged.
     */
    public static final String PQA_DOMAIN = "http://contentqpa.media-hub.example";
    /**
     * Slots in order: API key, then device id.
     */
    public static final String GET_ENABLED_TEAMS = "http://contentqpa.media-hub.example/ContentQPA/API/favoriteTeam/get?nowtvapi_v=1.00&nowtvapi_key=%s&deviceId=%s";
    /**
     * Has no query string; its parameters live in SET_ENABLED_TEAMS_PARAMS.
     */
    public static final String SET_ENABLED_TEAMS = "http://contentqpa.media-hub.example/ContentQPA/API/favoriteTeam/set";
    /**
     * Slot order is key, data, deviceId; any data containing '&' or '=' has to be encoded before
     * it is formatted in, or it splits into extra parameters.
     */
    public static final String SET_ENABLED_TEAMS_PARAMS = "nowtvapi_v=1.00&nowtvapi_key=%s&data=%s&deviceId=%s";

	/**
	 * Feature channel search
	 */
	public static final String FEATURE_SEARCH_CHANNEL_URL = DOMAIN
			+ "/nowtv-api/search-engine/searchEpgProgramByGenre?wt=json&nowtvapi_v=1.00&nowtvapi_key=YOUR_API_KEY&genreId=%s&subgenreId=%s&fq=p_date:%s%s&sort=%s&start=0&rows=500";
    /**
     * Starts with '&' so it can be appended directly to a search URL that already has a query
     * string.
     */
    public static final String FEATURE_SEARCH_MOVIE_CHANNEL_FIELD = "&fl=p_key,p_date,p_channelId,p_end,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_genreId,p_subGenreId";
    /**
     * The movie field list plus recording, league and VIM program fields.
     */
    public static final String FEATURE_SEARCH_SPORT_CHANNEL_FIELD = "&fl=p_key,p_date,p_channelId,p_end,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_genreId,p_subGenreId,p_vimProgId,p_recordable,p_leagueCode,p_npvrProg";
    
   /**
    * VOD
    */
	public static final String FEATURE_SEARCH_VOD_URL = DOMAIN
			+ "/nowtv-api/search-engine/searchVodProgramByGenre?wt=json&nowtvapi_v=1.00&nowtvapi_key=YOUR_API_KEY&genreId=%s&subgenreId=%s&start=0&rows=500&fl=product_id_t,product_en_us_image_file1_t,category_zh_tw_hd_image_1_t,product_en_us_name_t,product_zh_tw_name_t,product_duration_td,product_en_us_language_t,product_zh_tw_language_t,product_en_us_actor_t,product_zh_tw_actor_t,meta_CLASS_type_id_t,product_en_us_synopsis_t,product_zh_tw_synopsis_t";
	/**
	 * Same list as the fl already embedded in FEATURE_SEARCH_VOD_URL; the two literals are
	 * independent, so an edit to one does not reach the other.
	 */
	public static final String FEATURE_SEARCH_VOD_FIELD = "&fl=product_id_t,product_en_us_image_file1_t,category_zh_tw_hd_image_1_t,product_en_us_name_t,product_zh_tw_name_t,product_duration_td,product_en_us_language_t,product_zh_tw_language_t,product_en_us_actor_t,product_zh_tw_actor_t,meta_CLASS_type_id_t,product_en_us_synopsis_t,product_zh_tw_synopsis_t";

   

	/**
	 * The API for getting genre category
	 */
	public static final String GENRE_CATEGORY = DOMAIN
			+ "/nowtv-api/search-engine/getGenreList?wt=json&nowtvapi_v=1.00&nowtvapi_key=YOUR_API_KEY";

	/**
	 * The API for getting category
	 */
	public static final String CATEGORY = DOMAIN
			+ "/nowtv-api/api/epg-app/getCategory?languageCode=%s&output=json&nowtvapi_v=1.00";

	/**
	 * The API for getting channel search
	 */
	public static final String CHANNEL_SEARCH = DOMAIN
			+ "/nowtv-api/program-search/?version=2.2&start=%s&rows=%s&wt=json&nowtvapi_key=%s&nowtvapi_h=true&nowtvapi_v=1.00&q=%s&sort=%s";
    
    /**
     * Identical text to CHANNEL_SEARCH; slots are start, rows, key, q, sort.
     */
    public static final String CHANNEL_SPORTS_SEARCH = DOMAIN
			+ "/nowtv-api/program-search/?version=2.2&start=%s&rows=%s&wt=json&nowtvapi_key=%s&nowtvapi_h=true&nowtvapi_v=1.00&q=%s&sort=%s";
    
    /**
     * Paging is fixed at start 0, 500 rows; slots are key, q, sort.
     */
    public static final String FEATURE_SEARCH_SPORT_LIVE_RECOMMENDED_URL = DOMAIN
    			+ "/nowtv-api/program-search/?version=2.2&start=0&rows=500&wt=json&nowtvapi_key=%s&nowtvapi_h=true&nowtvapi_v=1.00&q=%s&sort=%s";
	
	/**
	 * Slot order is key, q, start, rows, unlike CHANNEL_SEARCH, which puts paging first.
	 */
	public static final String VOD_SEARCH = DOMAIN
			+ "/nowtv-api/vodapi/queryProduct?wt=json&nowtvapi_v=1.00&nowtvapi_key=%s&q=%s&start=%s&rows=%s";

	/**
	 * Uses API version 2.01; slots are key, q, lang.
	 */
	public static final String AUTO_COMPLETION_SEARCH = DOMAIN + "/nowtv-api/search-engine/epgAutoComplete?wt=json&nowtvapi_v=2.01&nowtvapi_key=%s&q=%s&lang=%s";
	
	/**
	 * rows=1 limits the result to a single product; slots are key, then product id.
	 */
	public static final String AUTO_SEARCH_MOVIE_DETAIL = DOMAIN + "/nowtv-api/vodapi/queryProduct?wt=json&nowtvapi_v=2.00&nowtvapi_key=%s&q=product_id_t:%s&start=0&rows=1&group.main=true";

	/**
	 * The query comes before the key here, the reverse of most templates.
	 */
	public static final String SEARCH_CHANNEL = DOMAIN + "/nowtv-api/search-engine/channel?q=%s&start=0&rows=1000&fl=ch_id,ch_name_long_en_us,ch_name_long_zh_tw&wt=json&nowtvapi_v=2.00&nowtvapi_key=%s";
	/**
	 * The last slot follows lang directly, so whatever fills it must begin with '&' to form a
	 * separate parameter.
	 */
	public static final String SEARCH_MOVIE = DOMAIN + "/nowtv-api/search-engine/vod?nowtvapi_v=1.00&nowtvapi_key=%s&start=0&rows=500&wt=json&q=%s&type=movie&lang=%s%s";
	/**
	 * Slots are key, start, rows, q, lang, then an extra-parameter slot that also needs a leading
	 * '&'.
	 */
	public static final String SEARCH_VOD = DOMAIN + "/nowtv-api/search-engine/vod?nowtvapi_v=2.00&nowtvapi_key=%s&wt=json&start=%s&rows=%s&q=%s&type=all&group.limit=100&group.ngroups=true&lang=%s%s";
	/**
	 * The key slot is followed straight by another slot, so whatever fills it must begin with '&'.
	 */
	public static final String SEARCH_PROGRAM_GROUP = DOMAIN + "/nowtv-api/search-engine/program?q=%s&start=%s&rows=%s&lang=%s&wt=json&nowtvapi_v=2.00&group.limit=100&nowtvapi_key=%s%s&fl=p_key,p_date,p_channelId,p_end,p_npvrProg,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_vimProgId";

	/**
	 * Same field list as the one already inside SEARCH_PROGRAM_GROUP.
	 */
	public static final String SEARCH_PROGRAM_FIELD = "&fl=p_key,p_date,p_channelId,p_end,p_npvrProg,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_vimProgId";

	/**
	 * Slots are program key, lang, API key.
	 */
	public static final String SEARCH_AUTO_PROGRAM_DETAIL = DOMAIN + "/nowtv-api/search-engine/program_autocomplete?p_key=%s&group.limit=100&more=false&start=0&rows=1000&lang=%s&wt=json&nowtvapi_v=2.00&nowtvapi_key=%s&group.ngroups=true&fl=p_key,p_date,p_channelId,p_end,p_npvrProg,p_name_en_us,p_name_zh_tw,p_synopsis_en_us,p_synopsis_zh_tw,p_start,p_startTime,p_vimProgId";
	/**
	 * Each highlight, category and what's-new template below takes one slot, the language code.
	 */
	public static final String VOD_MOVIE_HIGHLIGHT_BANNER = DOMAIN + "/nowtv-api/api/epg-app/getVODHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
	public static final String CHANNEL_MOVIE_HIGHLIGHT_BANNER = DOMAIN + "/nowtv-api/api/epg-app/getChannelHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
	public static final String CHANNEL_SPORT_HIGHLIGHT_BANNER = DOMAIN + "/nowtv-api/api/epg-app/getSportsChannelHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
	public static final String VOD_SPORT_HIGHLIGHT_BANNER = DOMAIN + "/nowtv-api/api/epg-app/getSportsVODHighlight?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
	/**
	 * Unlike its neighbours this template sends no platform parameter.
	 */
	public static final String SPORT_CATEGORY = DOMAIN + "/nowtv-api/api/epg-app/getSportCategory?languageCode=%s&output=json&nowtvapi_v=1.00";
	public static final String WHATS_NEW = DOMAIN + "/nowtv-api/api/epg-app/getWhatsNew?languageCode=%s&platform=android&output=json&nowtvapi_v=1.00";
	
	/**
	 * Fixed URLs with no slots, one per language, on a separate debug host.
	 */
	public static final String DEBUG_CHANNEL_ENG_URL = "http://files.debug-host.example/EPG/sg_json_en.json";
	public static final String DEBUG_CHANNEL_ZH_URL = "http://files.debug-host.example/EPG/sg_json_ch.json";
	
	public static final String DEBUG_GENRETOCHANNEL_URL = "http://files.debug-host.example/EPG/sg_json_genre_ch.json";
	public static final String DEBUG_GENRE_VERSION_URL = "https://files.debug-host.example/EPG/epg-status.json";
}
