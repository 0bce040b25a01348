/*
 * Builds the channel list from the local cache database or from two downloaded channel listings,
 * one requested with r_lang=en_us and one with r_lang=zh_tw. prepareChannel chooses the source.
 * getChannelFromDB reads the cache. getChannel fetches both streams, parses each, copies the
 * Chinese name onto the English entry at the same position, and posts a CACHE_CHANNEL job with the
 * merged map. A failure on either path is returned as null.
 */
package com.obmemex.nowtvapp.bg.sapi;

import android.util.Log;
import com.selnelix.util.LibUtil;

import com.selnelix.db.ChannelManager;
import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.ChannelInfoListResult;
import com.selnelix.jsonstuff.ListChannelParser;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SapiChannelInfo {

	/**
	 * With read_cache set, the cache is tried first and the download runs only when it returns
	 * null, so an empty but non-null cached map is returned as is. Without it, the download result
	 * is returned directly, even if it is null.
	 */
	public static ChannelInfoListResult prepareChannel(boolean read_cache) {
		if (read_cache) {
			ChannelInfoListResult mChannel_List = getChannelFromDB();
			if (mChannel_List == null) {
				mChannel_List = getChannel();
			}
			return mChannel_List;
		} else {
			return getChannel();
		}
	}

	/**
	 * return null if invalid
	 */
	private static ChannelInfoListResult getChannelFromDB() {
		ChannelManager db = new ChannelManager(Constants.getApplication(),
				"nowtvappCache.db");

		LinkedHashMap<String, ChannelInfo> channelList = db.getAllChannel();
	
		db.close();
		if (channelList == null) {
			return null;
		} else {

			ChannelInfoListResult mChannel_List = new ChannelInfoListResult(
					channelList, "0", "");
			return mChannel_List;
		}

	}

	private static ChannelInfoListResult getChannel() {
		LinkedHashMap<String, ChannelInfo> channelList_eng;
		LinkedHashMap<String, ChannelInfo> channelList_chn;
		InputStream instream_eng = getIsChannel_eng();
		InputStream instream_chn = getIsChannel_chn();

		// The merge needs both languages, so if either request fails, both streams are closed and
		// nothing is parsed.
		if (instream_eng == null || instream_chn == null) {
			LibUtil.close(instream_eng);
			LibUtil.close(instream_chn);
			return null;
		}
		ListChannelParser parser = new ListChannelParser(instream_eng);
		parser.setLanguagePreference(0);
		boolean result = parser.parse();
		channelList_eng = parser.getChannelList();

		parser = new ListChannelParser(instream_chn);
		parser.setLanguagePreference(1);
		// parse() is called before the && so the Chinese stream is parsed even when the English
		// parse failed; result stays true only if both succeeded.
		result = parser.parse() && result;
		channelList_chn = parser.getChannelList();
		LibUtil.close(instream_eng);
		LibUtil.close(instream_chn);

		if (!result) {
			return null;
		}

		Iterator<ChannelInfo> keys_chn = channelList_chn.values().iterator();
		Iterator<ChannelInfo> itchannel = channelList_eng.values().iterator();

		LinkedHashMap<String, ChannelInfo> channelList = new LinkedHashMap<String, ChannelInfo>();

		// merge the Chinese names into the English channel entries by position
		while (itchannel.hasNext() && keys_chn.hasNext()) {

			// Pairing follows iteration order, not ids. With 5 English and 4 Chinese entries the
			// loop stops after 4, and the fifth English channel is dropped. A repeated English id
			// replaces the earlier value.
			ChannelInfo channelInfo = itchannel.next();
			ChannelInfo channelInfo_chn = keys_chn.next();
			channelInfo.setNameZH(channelInfo_chn.getNameZH());
			channelList.put(channelInfo.getId(), channelInfo);
		}

		if (channelList == null || channelList.isEmpty()
				|| channelList.size() <= 0) {

			return null;

		} else {

			ChannelInfoListResult mChannel_List = new ChannelInfoListResult(
					channelList, "0", "");

			// The job receives the same map instance that the returned result wraps.
			Job job = new Job(JobType.CACHE_CHANNEL);
			job.set(JRParam.CHANNEL_LINKHASHMAP, channelList);
			job.sendToTarget();

			return mChannel_List;
		}
	}

	private static InputStream getIsChannel_eng() {
		String param = "?fn=" + "res-info" + "&r_serv=channel&r_lang=en_us";
		String path;
		// The debug flag swaps in a fixed debug JSON source; otherwise the production base gets
		// the en_us query string.
		path = ApiURL.isGenreAndChannelDebug ? "http://epg-debug.example/NowEPG/sg_json_en.json"
				: AppConstants.SG_EPG_SERVER_PRODUCTION + param;
		Log.d("getIsChannel_eng ", "path:" + path);

		return HTTPClient.httpGetStream(path);
	}

	private static InputStream getIsChannel_chn() {
		String param = "?fn=" + "res-info" + "&r_serv=channel&r_lang=zh_tw";
		String path = ApiURL.isGenreAndChannelDebug ? "http://epg-debug.example/NowEPG/sg_json_ch.json"
				: AppConstants.SG_EPG_SERVER_PRODUCTION + param;
		return HTTPClient.httpGetStream(path);

	}

}
