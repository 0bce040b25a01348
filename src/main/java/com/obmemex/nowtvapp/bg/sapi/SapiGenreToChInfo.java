/*
 * Provides the genre-to-channel mapping from the cache database or from a single server listing.
 * prepareGenreToChannel picks the source. On download, getGenreToChannel parses the stream and
 * returns null for a failed parse or an empty map. Otherwise it posts a CACHE_GENRETOCHANNEL job
 * with the parsed map and returns the map. No language merge happens here, and the request carries
 * no r_lang parameter.
 */
package com.obmemex.nowtvapp.bg.sapi;

import com.selnelix.db.GenreToChannelManager;
import com.selnelix.util.LibUtil;
import com.selnelix.epg.GenreToChInfo;
import com.selnelix.epg.GenreToChInfoListResult;
import com.selnelix.jsonstuff.ListGenreToChParser;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.Job;
import com.obmemex.nowtvapp.common.jrenum.JRParam;
import com.obmemex.nowtvapp.common.jrenum.JobType;

import java.io.InputStream;
import java.util.LinkedHashMap;

public class SapiGenreToChInfo {

	public static GenreToChInfoListResult prepareGenreToChannel(boolean read_cache) {
		GenreToChInfoListResult mGenreToChannel_List;

		// With read_cache set, the cache is tried first, and an empty but non-null cached map
		// counts as a hit.
		if (read_cache) {
			mGenreToChannel_List = getGenreToChannelFromDB();
			if (mGenreToChannel_List == null) {
				mGenreToChannel_List = getGenreToChannel();
			}
			return mGenreToChannel_List;
		} else {
			return getGenreToChannel();
		}
	}
	
	/** return null if invalid */
	private static GenreToChInfoListResult getGenreToChannelFromDB() {
		GenreToChannelManager db = new GenreToChannelManager(
				Constants.getApplication(), "nowtvappCache.db");

		LinkedHashMap<String, GenreToChInfo> genreToCHList = db.getAllGenreToCh();

		db.close();
		if (genreToCHList == null) {
			return null;
		} else {
			GenreToChInfoListResult mGenreToChannel_List = new GenreToChInfoListResult(
					genreToCHList, "0", "");
			return mGenreToChannel_List;
		}

	}
	
	
	private static GenreToChInfoListResult getGenreToChannel() {

		LinkedHashMap<String, GenreToChInfo> genreToChList;

		InputStream instream = getIsGenreToCh();

		if (instream == null) {
			return null;
		}
		ListGenreToChParser parser = new ListGenreToChParser(instream);
		boolean parsed;
		// The stream is closed in finally, so it is released even when parse throws.
		try {
			parsed = parser.parse();
		} finally {
			LibUtil.close(instream);
		}
		if (!parsed) {
			return null;
		}

		genreToChList = parser.getGenreToChList();

		// A null or empty map is returned as null, so no cache job is posted for it.
		if (genreToChList == null || genreToChList.isEmpty()
				|| genreToChList.size() <= 0) {

			return null;

		} else {

			GenreToChInfoListResult GenreToChInfoListResult = new GenreToChInfoListResult(
					genreToChList, "0", "");

			Job job = new Job(JobType.CACHE_GENRETOCHANNEL);
			job.set(JRParam.GENRETOCH_LINKHASHMAP, genreToChList);
			job.sendToTarget();

			return GenreToChInfoListResult;
		}
	}

	private static InputStream getIsGenreToCh() {
		String param = "?fn=" + "res-info"
				+ "&r_serv=genreToCh";
		String path;
		// This is the same debug flag the channel listing uses; it swaps in a fixed debug JSON
		// source.
		if (ApiURL.isGenreAndChannelDebug) {
			path = "http://epg-debug.example/NowEPG/sg_json_genre_ch.json";
		} else {
		path = AppConstants.SG_EPG_SERVER_PRODUCTION+param;
		}
		return HTTPClient.httpGetStream(path);
	}

}
