/*
 * Loads program data for a set of favorite channels and fetches from the server only the channels
 * the cache database lacks. prepareFavoriteChannelPrograms asks ProgramManager which ids are
 * missing. It downloads just those ids in one POST, and parseAllFavoritePrograms stores every
 * parsed program in a single transaction. All requested ids are then read back from the cache, so
 * the returned data always comes from the database. If the download or the parse fails, the whole
 * call returns null, even for ids that were already cached.
 */
package com.obmemex.nowtvapp.bg.sapi;

import com.selnelix.db.ProgramManager;
import com.selnelix.epg.DailyProgramInMultiChsInfo;
import com.selnelix.epg.DailyProgramInMultiChsInfoListResult;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.jsonstuff.ListDailyProgramInMultiChsParser;
import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.LibUtil;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.common.AppConstants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SapiFavoriteChannelPrograms {

	public static DailyProgramInMultiChsInfoListResult prepareFavoriteChannelPrograms(
			ArrayList<String> mlist) {

		/** step 1 : check if any fav channel does not exist in db */

		ProgramManager db = new ProgramManager(Constants.getApplication(),
				"nowtvappCache.db");
		// Only ids reported missing are downloaded; channels already in the cache are not
		// refreshed.
		ArrayList<String> missing_list = db.checkMissingChannelID(mlist, 0);
		db.close();

		/** step 2 : if any missing channel, retrieve from web service */
		if (missing_list != null && missing_list.size() > 0) {

			AppLog.d("checkMissingChannelID fav channel = "
					+ missing_list.toString());

			// A missing stream and a parse failure both come back as HTTP_FAIL, and any code other
			// than NONE aborts before the cache is read.
			AppConstants.FavoriteError code = getFavoriteProgramsFromServer(missing_list);
			if (code != AppConstants.FavoriteError.NONE) {
				return null;
			}

		}
		/** step 3 : retrieve all channel from db now */
		return getFavoriteProgramsFromDB(mlist);

	}

	private static AppConstants.FavoriteError getFavoriteProgramsFromServer(
			ArrayList<String> list) {
		AppConstants.FavoriteError result = AppConstants.FavoriteError.NONE;

		// All missing ids go into one s_ch parameter, joined with ',' as separator, so one request
		// covers every missing channel.
		String mlist = Strings.listToString(list, ",");
		AppLog.d("download fav channel = " + mlist);

		InputStream fin = getFavoriteIS(mlist);
		if (fin == null) {
			AppLog.d("prepareFavoriteList() getFavoriteIS Fail");
			result = AppConstants.FavoriteError.HTTP_FAIL;
			return result;
		}
		if (!parseAllFavoritePrograms(fin, list)) {
			AppLog.d("prepareFavoriteList() parseAllProgram Fail");
			result = AppConstants.FavoriteError.HTTP_FAIL;
			return result;
		}
		return result;
	}

	private static InputStream getFavoriteIS(String ch) {

		// s_start is the current time in epoch milliseconds; unlike the single-channel request, no
		// day offset is added.
		String sg_programstart = String
				.valueOf(System.currentTimeMillis());
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("fn",
				"list-chs"));
		nvpList.add(new BasicNameValuePair("r_serv",
				"chToProgram"));
		nvpList.add(new BasicNameValuePair("s_ch", ch));
		nvpList.add(new BasicNameValuePair("s_start", sg_programstart));
		nvpList.add(new BasicNameValuePair("r_lang", Strings
				.getLanguageAndNationality()));

		String stringURL = AppConstants.EPG_PRODUCTION_SERVER_FULLGUIDE_URL;
		AppLog.d("getFavoriteIS url:" + stringURL);
		return HTTPClient.httpPostStream(stringURL, nvpList);
	}

	private static boolean parseAllFavoritePrograms(
			InputStream instream,
			ArrayList<String> list) {
		ListDailyProgramInMultiChsParser parser;
		DailyProgramInMultiChsInfo dailyProgramInMultiChsInfo;

		// The finally block closes the stream on every exit, including the early false returns and
		// any exception thrown while parsing or writing.
		try {
			if (instream == null) {
				AppLog.d("Favorites parseAllProgram() empty inputstream");
				return false;
			}
			parser = new ListDailyProgramInMultiChsParser(instream);
			if (!parser.parse()) {
				AppLog.d("Favorites parseAllProgram() json parse error");
				return false;
			}

			Iterator<Map.Entry<String, DailyProgramInMultiChsInfo>> iter = parser
					.getdailyProgramInMultiChsList().entrySet().iterator();

			ProgramManager db = new ProgramManager(Constants.getApplication(),
					"nowtvappCache.db");
			// Every channel from the response is written inside this one transaction, which
			// endTranscation closes after the loop.
			db.beginTranscation();
			while (iter.hasNext()) {
				dailyProgramInMultiChsInfo = iter.next().getValue();
				ArrayList<DailyProgramInSingleChInfo> mlist = dailyProgramInMultiChsInfo
						.getDailyProgramInChArray();

				if (mlist != null && mlist.size() != 0) {
					Iterator<DailyProgramInSingleChInfo> dailyProgramIterator = mlist
							.iterator();
					while (dailyProgramIterator.hasNext()) {
						DailyProgramInSingleChInfo epgRawData = dailyProgramIterator
								.next();

						db.put(epgRawData);
					}
				}else
				{
					// channel without programs: store a placeholder entry
					DailyProgramInSingleChInfo epgRawData = ServerAPI.createDummyProgramInfo(dailyProgramInMultiChsInfo.getId(), 0);
					// A channel the server lists without programs is stored as a placeholder built
					// with offset 0, so it still gets an entry in the cache.
					db.put(epgRawData);	
					AppLog.d("#### dummy for channel " + dailyProgramInMultiChsInfo.getId());
				}
				

			}
			db.endTranscation();
			db.close();
		} finally {
			LibUtil.close(instream);
		}
		return true;
	}

	private static DailyProgramInMultiChsInfoListResult getFavoriteProgramsFromDB(
			ArrayList<String> mlist) {
		ProgramManager db = new ProgramManager(Constants.getApplication(),
				"nowtvappCache.db");

		// The 0 matches the value passed to checkMissingChannelID and to the placeholders. A null
		// map is returned as null; otherwise the result carries error code "0" and an empty
		// message.
		LinkedHashMap<String, DailyProgramInMultiChsInfo> ch_List = db
				.getProgramsByIds(mlist, 0);

		if (ch_List != null) {
			return new DailyProgramInMultiChsInfoListResult(ch_List,
					"0", "");
		} else {
			return null;
		}

	}
	
}
