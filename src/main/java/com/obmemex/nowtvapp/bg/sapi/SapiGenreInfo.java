/*
 * Builds the genre list from the cache database or from two downloaded listings, one requested
 * with r_lang=en_us and one with r_lang=zh_tw. prepareGenre picks the source. getGenre parses both
 * streams, copies each Chinese name onto the English genre at the same position, and posts a
 * CACHE_GENRE job with the merged map, keyed by genre key. Unlike the channel and genre-to-channel
 * requests, both URLs here always use the production server.
 */
package com.obmemex.nowtvapp.bg.sapi;

import com.selnelix.db.GenreManager;
import com.selnelix.util.LibUtil;
import com.selnelix.epg.GenreInfo;
import com.selnelix.epg.GenreInfoListResult;
import com.selnelix.jsonstuff.ListGenreParser;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SapiGenreInfo {

	/**
	 * With read_cache set, the download runs only when the cache returns null, so an empty but
	 * non-null cached map counts as a hit; otherwise the cache is bypassed.
	 */
	public static GenreInfoListResult prepareGenre(boolean read_cache) {
		GenreInfoListResult mGenre_List;

		if (read_cache) {
			mGenre_List = getGenreFromDB();
			if (mGenre_List == null) {
				mGenre_List = getGenre();
			}
			return mGenre_List;
		} else {
			return getGenre();
		}
	}

	/**
	 * return null if invalid
	 */
	private static GenreInfoListResult getGenreFromDB() {
		GenreManager db = new GenreManager(Constants.getApplication(),
				"nowtvappCache.db");

		LinkedHashMap<String, GenreInfo> genreList = db.getAllGenre();

		db.close();
		if (genreList == null) {
			return null;
		} else {

			GenreInfoListResult mGenre_List = new GenreInfoListResult(
					genreList, "0", "");
			return mGenre_List;
		}

	}

	private static GenreInfoListResult getGenre() {

		LinkedHashMap<String, GenreInfo> genreInfoList_eng;
		LinkedHashMap<String, GenreInfo> genreInfoList_chn;
		InputStream instream_eng = getIsGenre_eng();
		InputStream instream_chn = getIsGenre_chn();

		// Both streams are required, so if either request fails, both are closed and null is
		// returned.
		if (instream_eng == null || instream_chn == null) {
			LibUtil.close(instream_eng);
			LibUtil.close(instream_chn);
			return null;
		}
		ListGenreParser parser = new ListGenreParser(instream_eng);
		parser.setLanguagePreference(0);
		boolean result = parser.parse();
		genreInfoList_eng = parser.getGenreList();

		parser = new ListGenreParser(instream_chn);
		parser.setLanguagePreference(1);
		// The Chinese parse runs whatever the English result was, and result stays true only if
		// both parses succeeded.
		result = parser.parse() && result;
		genreInfoList_chn = parser.getGenreList();
		LibUtil.close(instream_eng);
		LibUtil.close(instream_chn);

		if (!result) {
			return null;
		}

		Collection<GenreInfo> collection_eng = genreInfoList_eng.values();
		Collection<GenreInfo> collection_chn = genreInfoList_chn.values();
		Iterator<GenreInfo> keys_eng = collection_eng.iterator();
		Iterator<GenreInfo> keys_chn = collection_chn.iterator();

		LinkedHashMap<String, GenreInfo> genreInfoList = new LinkedHashMap<String, GenreInfo>();

		// merge the Chinese names into the English genre entries by position
		while (keys_eng.hasNext() && keys_chn.hasNext()) {

			// Entries are matched by position, not by key, so the shorter listing sets the count
			// and any extra entries on the other side are dropped. A repeated genre key replaces
			// the earlier value.
			GenreInfo genreInfo = keys_eng.next();
			GenreInfo genreInfo_chn = keys_chn.next();
			genreInfo.setNameZH(genreInfo_chn.getNameZH());
			genreInfoList.put(genreInfo.getGenreKey(), genreInfo);
		}

		if (genreInfoList == null || genreInfoList.isEmpty()
				|| genreInfoList.size() <= 0) {

			return null;

		} else {

			GenreInfoListResult GenreInfoListResult = new GenreInfoListResult(
					genreInfoList, "0", "");
			// The job receives the same map instance that the returned result wraps.
			Job job = new Job(JobType.CACHE_GENRE);
			job.set(JRParam.GENRE_LINKHASHMAP, genreInfoList);
			job.sendToTarget();
			return GenreInfoListResult;
		}
	}

	private static InputStream getIsGenre_eng() {
		String param = "?fn=" + "res-info" + "&r_serv=" + "genre&r_lang="
				+ "en_us";
		String path;
		path = AppConstants.SG_EPG_SERVER_PRODUCTION + param;
		return HTTPClient.httpGetStream(path);
	}

	private static InputStream getIsGenre_chn() {
		String param = "?fn=" + "res-info" + "&r_serv=" + "genre&r_lang="
				+ "zh_tw";
		String path;
		path = AppConstants.SG_EPG_SERVER_PRODUCTION + param;

		return HTTPClient.httpGetStream(path);
	}
}
