/*
 * Looks up a program synopsis by id, reading the cache database first. On a miss it downloads and
 * parses the synopsis, then stores it for later calls. A failed request or parse returns null and
 * stores nothing.
 */
package com.obmemex.nowtvapp.bg.sapi;

import com.selnelix.db.SynopsisManager;
import com.selnelix.epg.SynopsisInfo;
import com.selnelix.jsonstuff.SynopsisParser;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.obmemex.nowtvapp.common.AppConstants;

import java.io.IOException;
import java.io.InputStream;

public class SapiSynopsis {

	public static SynopsisInfo prepareSynopsisData(String id) {
		SynopsisInfo synopsis = getSynopsisFromDB(id);
		if (synopsis == null) {
			synopsis = getSynopsis(id);
			if (synopsis != null) {
				insertSynopsisIntoDB(synopsis);
			}
		}
		return synopsis;
	}

	private static SynopsisInfo getSynopsisFromDB(String id) {

		SynopsisManager db = new SynopsisManager(Constants.getApplication(),
				"nowtvappCache.db");
		SynopsisInfo synopsis = db.getSynopsisByKey(id);
		db.close();

		return synopsis;

	}

	private static boolean insertSynopsisIntoDB(SynopsisInfo synopsisInfo) {

		// A null synopsis returns false without opening the database; otherwise the value of put
		// is returned.
		boolean result = false;
		if (synopsisInfo != null) {
			SynopsisManager db = new SynopsisManager(
					Constants.getApplication(), "nowtvappCache.db");
			result = db.put(synopsisInfo);
			db.close();

		}

		return result;

	}

	private static SynopsisInfo getSynopsis(String id) {
		InputStream instream = getIsSynopsis(id);

		if (instream == null) {
			return null;
		} else {
			return parseSynopsis(instream);
		}
	}

	private static SynopsisInfo parseSynopsis(InputStream instream) {

		SynopsisParser parser = new SynopsisParser(instream);
		boolean parsed = parser.parse();
		// The stream is closed once parsing has finished.
		try {
			// A failure to close is only printed, so a successful parse is still returned.
			instream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!parsed) {
			return null;
		}

		return parser.getSynopsisInfo();

	}

	private static InputStream getIsSynopsis(String id) {
		// The id is appended directly after the base URL, followed by a fixed query that asks for
		// one row (start=0, rows=1) in JSON format.
		String path = AppConstants.EPG_PRODUCTION_SERVER_SYNOPSIS_1
				+ id
				+ "&version=2.2&start=0&rows=1&indent=on&wt=json";
		return HTTPClient.httpGetStream(path);
	}

}
