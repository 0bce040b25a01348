package com.obmemex.nowtvapp.common.jrenum;

/**
 * List of JobResult Param Key name. Valid only when the "Job" key exists in
 * jobSpec.<br>
 * All ConstIdentifiers in this class will be populated in "jobResult". Prefix
 * denote for convenience to sort and group in any clever order.
 */
public enum JRParam
{

	/**
	 * Prefixes such as SRCH_, FAV_, VOD_ and STBC_ group the keys, so a new key should take the
	 * prefix of the feature it belongs to.
	 */
	ERRNO, ERRSTRING, SYNCJOB,
	SCHDTOHEAD,
	DIRECT_UI_RESPONSE, // direct resume UI after response

	// when UIENG work with ARGUNI, need to store UIHandler somewhere
	// to get hold of it and then resume UIENG by passing it the response
	// registers current UI context
	// but then currentUIContext in process is already "about to finish", it
	// become unstable, in relation to instrument, and also one limitation:
	// you cannot later have more than one UIContext that is waiting for
	// a single job

	UICONTEXT,
	UIHANDLER,
	IMGURLLIST, // input from UI
	IMGFILENAMELIST, // returned from job
	IMGHEIGHT,
	// select UIContext.UIHandler from this table based on ID
	UIHANDLER_TABLE,

	SRC_LAUNCH_UI, // UIContext to ShowActivity: Source
	TARGET_LAUNCH_UI, // UIContext to ShowActivity: Target
	EXTRAINFO, // Extra (Bundled) Info to ShowActivity
	KILL_TOPMOST_UI, // Useful when next ShowActivity without passing back or
						// similar
	ROOT_PAGENAME, // UI_PAGENAME. Target: "go" of ShowActivity. Note ShowActivity always work on LavisUIContext
	UI_PAGENAME, // UI_PAGENAME. Source: "from" of ShowActivity
	FORCE_RELOAD, // true: force reload even item exists
	UI_CHANGED_SETTINGS, // this flag is used for UI Setting

	SRCH_USERINPUT, // search text
	SRCH_RESULTCHANNELLIST, // matched arraylist of channel items
	SRCH_RESULTPROGLIST, // matched hashtable
	SRCH_LIMIT_STRING_1, // limit message for iphone - page 1, universal
	SRCH_LIMIT_STRING_2, // limit message for iphone - page 2, universal
	FAV_RESULT, // favorite result from JR
	CATEGORY_KEY, // Key to reference different category related info (eg.
					// Arraylist of Channel name)
	CHANNELNAME_LIST, // arraylist of channel name for one type
	CHANNELID_LIST, // arraylist of channel id
	CHANNELID, // channel ID
	DAYCOUNT, // display days count
	GET_SRCH_CHLIST, // get search channel name list
	/**
	 * GET_SRCH_CHLIST, GET_CHINFO_CHLIST and GET_FAV_CHLIST are flags that change what the
	 * channel-list job provides, not data keys.
	 */
	GET_CHINFO_CHLIST, // Flag to make get channel list job provide additional
						// info
	GET_FAV_CHLIST, // Flag to make get channel list job provide additional passed
					// fav channel id

	PROGRAM_LIST_SINGLE_CH, // arraylist of single channel program list
	PROGRAM_KEY, // Program Key
	SYNOPSIS, // synopsis of program
	CHANNEL_NAME, // channel name for friendly display
	// notification
	NOTIFICATION_INFO, // single notification info
	NOTIFY_NOW, // "now" time for notification
	NOTIFICATION_LIST, // full notification list

	REQ_LANGUAGE, // request language for get channel list

	FAV_ERR, // return error msg code to ui.

	CHANNELINFO_LIST, // UI ChannelInfo List for filter
	GENREINFO_LIST, // UI CategoryInfo List for filter
	GENRETOCH_ID_LIST,
	FAVID_LIST, // input and return value
	GENRE_LINKHASHMAP, // category info to channel ID info
	CHANNEL_LINKHASHMAP, // Channel Info to channel ID info
	GENRETOCH_LINKHASHMAP, // category ID to channel ID mapping

	FAV_ADD_ID, // channel ID mapping for add fav
	FAV_DEL_ID, // channel ID mapping for del fav

	/**
	 * These three carry a sub-page index and share their targets with the UI_MAKE_HEADER_VISIBLE,
	 * UI_MAKE_WATCHCHANNEL_VISIBLE and UI_MAKE_AD_BANNER_VISIBLE job types. Keep both sets in step
	 * when adding one.
	 */
	UI_HEADER_VISIBLE, // sub-page idx of job that need signal everybody to set header visible
	UI_WATCHCHANNEL_VISIBLE, // sub-page idx of job that need signal everybody to set watch channel visible
	UI_AD_BANNER_VISIBLE, // sub-page idx of job that need signal everybody to set ad banner visible
	
	VOD_PAGE_ID, // Page ID such as top / channel / tv_series / free
	VOD_SUB_PRODUCTS_LIST, // list of sub VOD products for current page ID
	VOD_SUB_CATEGORIES_LIST, // list of sub-categories for current page ID
	/**
	 * Both GET_VODINFO_LIST and GET_SINGLE_VODINFO are JobType values.
	 */
	VOD_REQUEST_CATEGORY, // requested category name, for GET_VODINFO_LIST
	VOD_POSTER_URL, // requested poster URL, for GET_SINGLE_VODINFO
	VOD_NODEINFO_ID, // requested nodeinfo svc_id, for GET_SINGLE_VODINFO
	VOD_REQUESTED_NODEINFO, // requested nodeinfo, for use at VODInfoDisplay

	/**
	 * Keys for the STB_COMPANION job type. The matching error values are the STBC_* entries in
	 * ResErrNum.
	 */
	STBC_ACTION, // STB companion connect
	STBC_PAIRCODE, // STB companion connect
	STBC_KEYCODE, // STB companion connect
	STBC_CHANNELID, // STB companion tune channel
	STBC_RESPONSE,

	/**
	 * STBC_SWITCH_CHANNEL and STBC_SWITCH_VOD force a page switch; the VOD product ID and category
	 * path say where to land after STBC_SWITCH_VOD.
	 */
	STBC_SWITCH_CHANNEL, // force specific UIContext Page to CHANNEL
	STBC_VOD_PRODUCT_ID, // when change 2 VOD, jump too Product ID
	STBC_VOD_PRODUCT_CATEGORY_PATH, // when change 2 VOD, jump too category page
	STBC_SWITCH_VOD, // force specific UIContext Page to VOD Category

	SCHD_EXPIRING_TIME,
	JOB_TYPE

}
