/*
 * Builds the favourite-channel program rows for the UI. Favourite IDs come from the local settings
 * database and are filtered against the server's channel list. Their daily programs are then
 * fetched through ServerAPI, ordered by numeric channel ID and flattened into DisplayContent rows:
 * a header per channel, then its programs or a single dummy row. run puts either the rows or a
 * FavoriteError into the caller's Response and sends it. The channel map given to the constructor
 * supplies the channel names.
 */
package com.obmemex.nowtvapp.bg.bgjobs;

import com.selnelix.db.SettingManager;
import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.ChannelInfoListResult;
import com.selnelix.epg.DailyProgramInMultiChsInfo;
import com.selnelix.epg.DailyProgramInMultiChsInfoListResult;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.obmemex.nowtvapp.bg.BgFunc;
import com.obmemex.nowtvapp.bg.sapi.ServerAPI;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.DisplayContent;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.Response;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.ResErrNum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class GetFavoriteListJob {
    private Job job;
    /**
     * Filled only by getDisplayFavoriteArray; stays null until that succeeds.
     */
    private ArrayList<DisplayContent> favChannelProgList = null;
    /**
     * Channels missing from this map are skipped even when the server returned programs for them.
     */
    private LinkedHashMap<String, ChannelInfo> channelInfoList = null;

    public GetFavoriteListJob(Job job,
	    LinkedHashMap<String, ChannelInfo> channelInfoList) {
	this.job = job;
	this.channelInfoList = channelInfoList;
    }

    /**
     * On success only FAV_RESULT is set, and the error number stays as the caller created it.
     */
    public int run(Response response) {
	AppConstants.FavoriteError favoriteError = prepareFavoriteList();

	if (favoriteError == AppConstants.FavoriteError.NONE) {
	    response.set(JRParam.FAV_RESULT, favChannelProgList);
	} else {
	    response.setErrorNo(ResErrNum.GET_FAV_CH_FAIL);
	    response.set(JRParam.FAV_ERR, favoriteError);
	}

	response.sendToTarget();

	return response.getErrorNo();
    }

    /**
     * Gives NO_ID when no favourite survives filtering or either source is null. Gives
     * ARRAY_SORT_FAIL when the program fetch fails or returns no channels.
     */
    private AppConstants.FavoriteError prepareFavoriteList() {

	ArrayList<String> allFavChannels = getAllFavoriteChannelId();

	AppConstants.FavoriteError fe = AppConstants.FavoriteError.NONE;

	// keep only the favorite IDs that still exist in the current channel list
	allFavChannels = checkFavoriteIdsList(allFavChannels, true);

	do {
	    if (allFavChannels == null || allFavChannels.size() == 0) {
		fe = AppConstants.FavoriteError.NO_ID;
		AppLog.d("No Favorite Channels");
		break;
	    }

	    AppLog.d("favIDList form data base size: " + allFavChannels.size()
		    + " favIdlist:" + allFavChannels.toString());

	    DailyProgramInMultiChsInfoListResult dpimcilr = ServerAPI
		    .prepareFavoriteChannelPrograms(allFavChannels);

	    boolean result = getDisplayFavoriteArray(dpimcilr);

	    if (!result) {
		fe = AppConstants.FavoriteError.ARRAY_SORT_FAIL;
		break;
	    }
	} while (false);

	return fe;
    }

    /**
     * Keeps the input order and duplicates and drops IDs absent from the channel list.
     * forceCheckServer is passed to ServerAPI.prepareChannel as its refresh flag. Returns null if
     * the channel result, its map or the ID list is null.
     */
    protected ArrayList<String> checkFavoriteIdsList(
	    ArrayList<String> allFavoriteChannelIds, boolean forceCheckServer) {

	ChannelInfoListResult channelInfoResult = ServerAPI
		.prepareChannel(forceCheckServer);

	if (channelInfoResult == null) {
	    AppLog.d("channelInfoResult == null");
	    return null;
	}

	LinkedHashMap<String, ChannelInfo> channelInfoList = channelInfoResult
		.getChannelList();
	if (allFavoriteChannelIds == null || channelInfoList == null) {
	    return null;
	}

	AppLog.d("LinkedHashMap<String, ChannelInfo> channelList.size():"
		+ channelInfoList.size());

	ChannelInfo ci;
	ArrayList<String> tempSourceList = new ArrayList<String>();

	for (int i = 0; i < allFavoriteChannelIds.size(); i++) {
	    String channelID = allFavoriteChannelIds.get(i);

	    AppLog.d("check if esist for channel id at all channel list :"
		    + channelID);
	    ci = channelInfoList.get(channelID);

	    if (ci != null) {
		tempSourceList.add(channelID);
		AppLog.d("check  esist then add it back :" + channelID);
	    }
	}

	return tempSourceList;
    }

    private boolean getDisplayFavoriteArray(
	    DailyProgramInMultiChsInfoListResult dpimcilr) {

	if (dpimcilr == null || !dpimcilr.isSuccess()) {
	    AppLog.d("Favorite List Download Fail");
	    return false;
	}

	LinkedHashMap<String, DailyProgramInMultiChsInfo> dpimcil = dpimcilr
		.getdailyProgramInMultiChsList();
	// An empty program map counts as failure, like a failed download.
	if (dpimcil.size() <= 0) {
	    AppLog.d("getDisplayFavoriteArray fail");
	    return false;
	}

	AppLog.d("dpimcil.size() = " + dpimcil.size());

	ArrayList<String> chList = new ArrayList<String>(dpimcil.keySet());

	// sort channel IDs numerically
	Collections.sort(chList, new Comparator<String>() {
	    @Override
	    public int compare(String arg0, String arg1) {
		int aInteger, bInteger;
		try {
		    aInteger = Integer.parseInt(arg0);
		    bInteger = Integer.parseInt(arg1);
		} catch (Exception e) {
		    // A pair where either ID is not an integer compares as equal.
		    return 0;
		}
		// Numeric order gives "9","10","100", whereas string order would give "10","100","9".
		return aInteger - bInteger;
	    }
	});

	// Rebuilding into a new LinkedHashMap makes later iteration follow the sorted key order.
	LinkedHashMap<String, DailyProgramInMultiChsInfo> sortedDpimcil = new LinkedHashMap<String, DailyProgramInMultiChsInfo>();

	for (String string : chList) {
	    sortedDpimcil.put(string, dpimcil.get(string));
	}

	favChannelProgList = new ArrayList<DisplayContent>();

	Collection<DailyProgramInMultiChsInfo> value = sortedDpimcil.values();
	Iterator<DailyProgramInMultiChsInfo> it = value.iterator();
	while (it.hasNext()) {
	    DailyProgramInMultiChsInfo dpimci = it.next();

	    String channelId = dpimci.getId();
	    ChannelInfo ci = this.channelInfoList.get(channelId);
	    if (ci == null) {
		AppLog.d("no  found for  channel : " + channelId
			+ ",please check is this channel close?");
		continue;
	    }

	    String channelName = ci.getName();
	    if (channelName == null) {
		channelName = "";
	    }

	    // The header row holds the channel ID in PROG_NAME, empty time and key fields, and the
	    // channel name, with "" substituted for a null name.
	    DisplayContent dc = new DisplayContent(DisplayContent.Type.FavoriteChannelProgram);
	    dc.set(DisplayContent.Field.PROG_NAME, channelId);
	    dc.set(DisplayContent.Field.PROG_STARTREADABLE, "");
	    dc.set(DisplayContent.Field.PROG_KEY, "");
	    dc.set(DisplayContent.Field.PROG_STARTTIMESTAMP, "");
	    dc.set(DisplayContent.Field.PROG_CHANNELNAME, channelName);
	    favChannelProgList.add(dc);

	    boolean needToInsertDummyContent = false;

	    ArrayList<DailyProgramInSingleChInfo> dpisciA = dpimci
		    .getDailyProgramInChArray();
	    // When the only entry's start time equals the marker "######", the header takes that
	    // marker and one dummy row follows in place of any program rows.
	    if (dpisciA.size() == 1
		    && dpisciA.get(0).getStartTime()
			    .equals("######")) {
		dc.set(DisplayContent.Field.PROG_STARTREADABLE, "######");
		needToInsertDummyContent = true;
		favChannelProgList
			.add(DisplayContent.makeDummyFavProgramContent());
	    }

	    if (needToInsertDummyContent == false) {
		// BgFunc.fillInDailyPrograms appends this channel's program rows to favChannelProgList. It
		// receives two fresh iterators over the same list and the list's current size.
		Iterator<DailyProgramInSingleChInfo> todayIt = dpisciA
			.iterator();
		Iterator<DailyProgramInSingleChInfo> restIt = dpisciA
			.iterator();
		BgFunc.fillInDailyPrograms(todayIt, restIt,
			3, 1,
			favChannelProgList.size(),
			favChannelProgList,
			DisplayContent.Type.FavoriteChannelProgram, channelName,
			channelId);
	    }
	}

	// Returns true even if every channel was skipped, so the list can be empty on success.
	return true;
    }

    /**
     * Static so the favourites can be read without a job instance. The settings database is
     * opened, read and closed on each call.
     */
    public static ArrayList<String> getAllFavoriteChannelId() {
	SettingManager settingManager = new SettingManager(
		Constants.getApplication(), "nowtvappCache.db");

	ArrayList<String> favIDList = settingManager.getAllFavoriteChannels();

	settingManager.close();

	return favIDList;
    }
}
