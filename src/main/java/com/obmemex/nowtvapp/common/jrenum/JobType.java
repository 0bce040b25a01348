package com.obmemex.nowtvapp.common.jrenum;

/**
 * Jobs tagged NEEDBACK answer the caller; those tagged NO NEEDBACK or no feedback do not.
 */
public enum JobType {
    /**
     * UNREG_UIHANDLER undoes REG_UIHANDLER for the same appContextSelector.
     */
    REG_UIHANDLER, // UI register uihandler [based on appContextSelector]
    UNREG_UIHANDLER, // UI unregister uihandler [based on appContextSelector]
    UI_IS_BACKGROUND,
    UI_IS_FOREGROUND,
    DOWNLOAD_CHANNELICON,
    DOWNLOAD_VODIMAGES,
    RELOAD_UI,
    START_UI, // must referfence to UIContext static enum object
    FINISH, // sub UI finish, NB "Finish()" don't work!
    FINISH_TOPMOST_UI, // current topmost UI finish
    SUICIDE, // app suicide

    GET_SEARCH_RESULTS,
    GET_FAVORITE_RESULTS, // Get Favorite result
    CHECK_IF_FAVORITE_EXISTS,
    UI_SETTING_CHANGED, // main page get the signal, do corresponding job
    UI_DAY_CHANGED, // mainpage get the signal, do corresponding job
    BOOTUP, // get channel list

    GET_CHANNEL_LIST, // NEWUI: Get Channel list, NEEDBACK
    GET_PROGRAMLIST_SINGLE_CH, // NEWUI: Get single channel program list,
                               // NEEDBACK
    GET_SYNOPSIS_NOTIFICATION, // NEWUI: Get Synopsis from notification start,
                               // NEEDBACK
    PROCESS_NOTIFICATION, // NEWUI: process notification, NO NEEDBACK
    SEARCH_CHANNEL_PROGRAM, // NEWUI: searching progra, NEEDBACK
    GET_NOTIFICATION_LIST, // NEWUI: get notification list, NEEDBACK
    GET_FAVEDIT_INFO, // NEWUI: Get Favorite info
    SAVE_FAVID_LIST, // NEWUI: Save favorite channel list
    SAVE_FAV_SINGLE_CH, // NEWUI: Save / Delete single channel
    CACHE_GENRE, // Cache genre list, save to disk, no feedback
    CACHE_CHANNEL, // Cache channel list, save to disk, no feedback
    CACHE_GENRETOCHANNEL, // Cache genre to channel id map, save to disk, no
                          // feedback
    UI_SHOW_PROGRESS, // NEWUI specific, show progress
    UI_CLOSE_PROGRESS, // NEWUI specific, close progress
    
    /**
     * Counterparts of the JRParam keys UI_HEADER_VISIBLE, UI_WATCHCHANNEL_VISIBLE and
     * UI_AD_BANNER_VISIBLE.
     */
    UI_MAKE_HEADER_VISIBLE,
    UI_MAKE_WATCHCHANNEL_VISIBLE,
    UI_MAKE_AD_BANNER_VISIBLE,
    UI_SHOW_TABPAGE, // NEWUI subpages that appear as a tab page
    
    GET_VODINFO_LIST, // Get VOD info list
    GET_SINGLE_VODINFO,

    SEND_PUSHALERT_USERSETTING, // always update timer card
    /**
     * Errors for this job use the STBC_* values of ResErrNum; STBC_NOTVALID_JOB covers a job of
     * another type.
     */
    STB_COMPANION, // STB Companion connection
    KILL_JOB,
    UPDATE_SCHEDULE_TIMER,
    CHK_KILLAPP,
    UIQUIT,
    UI_SHOW_SEARCH_BUTTON
}
