package com.obmemex.nowtvapp.common.jrenum;

public enum ResErrNum
{
	/**
	 * OK serves every job type; the other values name the specific job or STB companion case that
	 * failed.
	 */
	OK, // generic ok for all type of jobs
	BOOT_FAIL,
	GET_CHANNEL_LIST_FAIL,
	GET_PROGRAM_LIST_SINGLE_CH_FAIL,
	GET_FAV_CH_FAIL,
	NO_FAV_CH_SET,
	SEARCH_CHANNEL_PROGRAM_FAIL, // see also BOOT_FAIL
	APP_ALREADY_RUNNING, // a second app is started but not the 1st
	GET_VODINFO_LIST_FAIL,
	GET_SINGLE_VODINFO_FAIL,
	NOT_ALL_UIPAGE_BACKGROUND,
	STBC_SERV_NORESPONSE, // STB Companion: server not responding
	STBC_NOT_SUCCESS, // STB Companion: service server error
	STBC_MISSING_FIELDS, // STB Companion: missing fields in response
	STBC_NOTVALID_JOB, // STB Companion: job but not STBCompanion

	UNKNOWN_ERR

	
	
	
}
