/*
 * Supplies one channel's program guide for a day given as an offset from now, reading the cache
 * database first and falling back to the server. On a cache miss, prepareFullGuideData downloads
 * and parses that day's programs and writes them into the cache through insertProgramInfoIntoDB,
 * so a later call for the same channel and offset can be served from the database. When the server
 * returns no programs, a placeholder entry is stored instead.
 */
package com.obmemex.nowtvapp.bg.sapi;

import android.util.Log;
import com.selnelix.util.LibUtil;

import com.selnelix.db.ProgramManager;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.epg.DailyProgramInSingleChInfoListResult;
import com.selnelix.jsonstuff.ListDailyProgramInSingleChParser;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.Strings;
import com.selnelix.util.URLGenerator;
import com.obmemex.nowtvapp.common.AppConstants;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SapiFullGuideData {

	public static DailyProgramInSingleChInfoListResult prepareFullGuideData(
			String channel_id, int day_offset) {

		// A null from the cache means nothing is stored for this channel and offset; a failed
		// download also yields null and writes nothing.
		DailyProgramInSingleChInfoListResult program_info = getProgramInfoFromDB(
				channel_id, day_offset);
		if (program_info == null) {
			program_info = getProgramInfo(channel_id, day_offset);
			if (program_info != null) {
				insertProgramInfoIntoDB(program_info, channel_id, day_offset);
			}
		}
		return program_info;
	}

	private static DailyProgramInSingleChInfoListResult getProgramInfoFromDB(
			String channel_id, int day_offset) {

		ProgramManager db = new ProgramManager(Constants.getApplication(),
				"nowtvappCache.db");
		LinkedHashMap<String, DailyProgramInSingleChInfo> single_ch_list = db
				.getPrograms(channel_id, day_offset);
		db.close();

		if (single_ch_list == null) {
			return null;
		} else {
			return new DailyProgramInSingleChInfoListResult(single_ch_list, "0", "");
		}

	}

	private static DailyProgramInSingleChInfoListResult getProgramInfo(
			String channel_id, int day_offset) {
		InputStream instream = getIsDailyProgramInChs(channel_id, day_offset);

		if (instream == null) {
			return null;
		}

		ListDailyProgramInSingleChParser parser = new ListDailyProgramInSingleChParser(
				instream);
		boolean parsed;
		// The stream is closed in finally, so it is released even if parse throws. On success the
		// parser's own error code and message are passed through, while cache hits always report
		// "0" and "".
		try {
			parsed = parser.parse();
		} finally {
			LibUtil.close(instream);
		}
		if (!parsed) {
			return null;
		} else {

			LinkedHashMap<String, DailyProgramInSingleChInfo> single_ch_list_temp = parser
					.getdailyProgramInSingleChsList();

			return new DailyProgramInSingleChInfoListResult(
					single_ch_list_temp, parser.getErrorCode(),
					parser.getErrorMsg());

		}

	}

	private static InputStream getIsDailyProgramInChs(String ch, int day_offset) {

		// day_offset is cast to long first, so the whole product is computed in long. One day is
		// 86,400,000 ms; an offset of 25 gives 2,160,000,000, which would overflow int. An offset
		// of 1 requests the time exactly 24 hours from now.
		String sg_programstart = String.valueOf(System.currentTimeMillis()
				+ ((long) day_offset) * 1000 * 60 * 60 * 24);

		URLGenerator url = new URLGenerator(
				AppConstants.EPG_PRODUCTION_SERVER_FULLGUIDE_URL);
		url.add("fn", "list-ch").add("r_serv", "chToProgram").add("s_ch", ch)
				.add("s_start", sg_programstart).add("r_lang", Strings.getLanguageAndNationality());
		String path = url.toString();
		Log.d("SapiFullGuideData", "Get single channel program URL:" + path);

		return HTTPClient.httpGetStream(path);

	}

	private static boolean insertProgramInfoIntoDB(
			DailyProgramInSingleChInfoListResult program_info,
			String channel_id, int day_offset) {

		LinkedHashMap<String, DailyProgramInSingleChInfo> single_ch_list = program_info
				.getdailyProgramInSingleChList();

		ProgramManager db = new ProgramManager(Constants.getApplication(),
				"nowtvappCache.db");

		// A null or empty map takes the else branch. Both branches open the transaction that the
		// shared endTranscation call below ends.
		if ((single_ch_list != null) && (single_ch_list.size() > 0)) {
			Iterator<DailyProgramInSingleChInfo> itdailyProgramInSingleCh = single_ch_list
					.values().iterator();

			db.beginTranscation();
			while (itdailyProgramInSingleCh.hasNext()) {
				DailyProgramInSingleChInfo dailyProgramInSingleChInfo = itdailyProgramInSingleCh
						.next();
				db.put(dailyProgramInSingleChInfo);
			}
		} else {
			// no programs for this day: store a placeholder entry
			DailyProgramInSingleChInfo dailyProgramInSingleChInfo = ServerAPI
					.createDummyProgramInfo(channel_id, day_offset);
			db.beginTranscation();
			db.put(dailyProgramInSingleChInfo);
			if (single_ch_list != null) {
				// When the map exists, the placeholder is also added to it under its own key. The
				// method returns true on every path, and prepareFullGuideData ignores that value.
				single_ch_list.put(dailyProgramInSingleChInfo.getKey(),
						dailyProgramInSingleChInfo);
			}

		}
		db.endTranscation();
		db.close();
		return true;

	}

}
