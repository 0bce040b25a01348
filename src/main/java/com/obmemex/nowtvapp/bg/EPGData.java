/*
 * Holds the genre list, the genre-to-channel map and the channel map fetched through ServerAPI,
 * and answers per-genre channel lookups from them. prepareGenreData must succeed before any
 * lookup: until then the three fields are null and every lookup returns null. A public lookup
 * calls __getDisplayChannelsArray with a GetChannelType. That method turns the genre into channel
 * IDs via getGenreToChChannelArray, then resolves each ID in the channel map and skips IDs the map
 * lacks. getGenreVersion and getChannelLogoVersion are standalone HTTP reads that BootupJob
 * compares with stored versions.
 */
package com.obmemex.nowtvapp.bg;

import com.selnelix.epg.ChannelInfo;
import com.selnelix.epg.ChannelInfoListResult;
import com.selnelix.epg.GenreInfoListResult;
import com.selnelix.epg.GenreToChInfo;
import com.selnelix.epg.GenreToChInfoListResult;
import com.selnelix.jsonstuff.GenreStatusParser;
import com.selnelix.util.AppLog;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.bg.sapi.ServerAPI;
import com.obmemex.nowtvapp.common.AppConstants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class EPGData {
    // ///////////////////////////// internal use
    private enum GetChannelType {
	/**
	 * Selects which collection __getDisplayChannelsArray allocates and fills: names, IDs, a list
	 * of copies, or copies keyed by ID.
	 */
	CHANNELINFO, CHANNELINFO_HASH, NAMEONLY, IDONLY
    }

    // /////////////////////////////// globals vars.
    private GenreInfoListResult gilr = null;
    /**
     * Maps genre names to GenreToChInfo, whose channel ID array gives the channels in that genre.
     */
    private GenreToChInfoListResult gtcilr = null;
    /**
     * Maps channel IDs to ChannelInfo, and is the pool every lookup resolves IDs against.
     */
    private ChannelInfoListResult cilr = null;

    // ///////////////////////////////// public methods
    public GenreInfoListResult getGenreInfoListResult() {
	return gilr;
    }

    public GenreToChInfoListResult getGenreToChInfoListResult() {
	return gtcilr;
    }

    public ChannelInfoListResult getChannelInfoListResult() {
	return cilr;
    }

    /**
     * Reads the genre status JSON, from the debug address when ApiURL.isGenreAndChannelDebug is
     * set. Returns null if no stream comes back or GenreStatusParser.parse fails, and otherwise
     * returns its version.
     */
    public String getGenreVersion() {
	InputStream is = null;

	if (ApiURL.isGenreAndChannelDebug)
	    is = HTTPClient.httpGetStream("https://epg-debug.example/NowEPG/epg-status.json");
	else
	    is = HTTPClient.httpGetStream(AppConstants.URL_GENRE_STATUS);

	if (is == null) {
	    return null;
	}

	GenreStatusParser gsp = new GenreStatusParser(is);

	if (gsp.parse() == false) {
	    return null;
	}

	return gsp.getVersion();
    }

    /**
     * All three lists are refetched with the same refresh flag, and each field is overwritten even
     * if an earlier one came back null. Success here means only non-null; isSuccess is checked
     * later, by the lookups.
     */
    public boolean prepareGenreData(boolean refresh) {
	gilr = ServerAPI.prepareGenre(refresh);
	gtcilr = ServerAPI.prepareGenreToChannel(refresh);
	cilr = ServerAPI.prepareChannel(refresh);

	return (gilr != null && gtcilr != null && cilr != null);
    }

    /**
     * The whole response body is taken as the version string. A null stream or an empty body both
     * give null, so callers only need the isNullOrEmpty test.
     */
    public String getChannelLogoVersion() {
	InputStream is = HTTPClient.httpGetStream(AppConstants.URL_CHANNEL_LOGO);

	if (is == null)
	    return null;

	String version = Strings.convertISToString(is);

	if (version == null || version.length() <= 0)
	    return null;

	return version;
    }

    // ///////////////////////////////// internal use
    private ArrayList<String> getGenreToChChannelArray(String genre) {
	ArrayList<String> gtcia = null;
	if (gtcilr == null || gtcilr.isSuccess() == false) {
	    AppLog.d("getGenreToChChannelArray list unavailable!");
	    return null;
	}

	LinkedHashMap<String, GenreToChInfo> map = gtcilr.getGenreToChList();
	if (map == null || map.size() <= 0)
	    return null;

	if (genre.contentEquals("ALL")) {
	    Collection<GenreToChInfo> value = map.values();
	    Iterator<GenreToChInfo> it = value.iterator();

	    gtcia = new ArrayList<String>();
	    while (it.hasNext()) {
		GenreToChInfo gtci = it.next();
		ArrayList<String> temp = gtci.getChannelIdArray();
		for (int i = 0; i < temp.size(); i++) {
		    String newId = temp.get(i);
		    // contains scans the whole list, so the merge cost grows with the square of the total
		    // ID count.
		    if (gtcia.contains(newId) == false) {
			gtcia.add(newId);
		    }
		}
	    }
	} else {
	    GenreToChInfo gtci = map.get(genre);
	    if (gtci == null)
		return null;
	    gtcia = gtci.getChannelIdArray();
	}

	return gtcia;
    }

    /**
     * Returns null if the channel list is unavailable or the genre resolves to no IDs. Otherwise
     * the result keeps the genre's ID order, minus IDs absent from the channel map.
     */
    private Object __getDisplayChannelsArray(String genre, GetChannelType type) {
	ArrayList<String> idaliases = null;
	ArrayList<String> namealiases = null;
	ArrayList<ChannelInfo> channelslist = null;
	LinkedHashMap<String, ChannelInfo> channelshash = null;
	ArrayList<String> gtcia = null;
	ChannelInfo ci = null;

	if (cilr == null || cilr.isSuccess() == false) {
	    AppLog.d("channel list unavailable!");
	    return null;
	}

	gtcia = getGenreToChChannelArray(genre);
	if (gtcia == null)
	    return null;

	// Only the collection for the requested type is created, so the null checks in the return
	// chain pick exactly that one.
	if (type == GetChannelType.NAMEONLY) {
	    namealiases = new ArrayList<String>();
	} else if (type == GetChannelType.IDONLY) {
	    idaliases = new ArrayList<String>();
	} else if (type == GetChannelType.CHANNELINFO) {
	    channelslist = new ArrayList<ChannelInfo>();
	} else if (type == GetChannelType.CHANNELINFO_HASH) {
	    channelshash = new LinkedHashMap<String, ChannelInfo>();
	}

	LinkedHashMap<String, ChannelInfo> cil = cilr.getChannelList();
	AppLog.d("genreToChArray.size():" + gtcia.size());
	AppLog.d("LinkedHashMap<String, ChannelInfo> cil.size():" + cil.size());
	for (int i = 0; i < gtcia.size(); i++) {
	    ci = cil.get(gtcia.get(i));

	    // An ID with no channel entry is skipped, so the result can be shorter than the genre's ID
	    // list.
	    if (ci == null) {
		AppLog.d("not found the channel at :" + i
			+ ",which is  is:" + gtcia.get(i)
			+ ", please check genreToChannel data and channel data of server.");
		continue;
	    }

	    if (type == GetChannelType.NAMEONLY) {
		namealiases.add(ci.getName());
	    } else if (type == GetChannelType.IDONLY) {
		idaliases.add(ci.getId());
	    } else if (type == GetChannelType.CHANNELINFO) {
		// Copies are returned via ci.copy(), not the entries held in cilr.
		channelslist.add(ci.copy());
	    } else if (type == GetChannelType.CHANNELINFO_HASH) {
		channelshash.put(ci.getId(), ci.copy());
	    }
	}

	if (idaliases != null) {
	    return idaliases;
	} else if (namealiases != null) {
	    return namealiases;
	} else if (channelslist != null) {
	    return channelslist;
	} else {
	    return channelshash;
	}
    }

    /**
     * Each wrapper passes the type whose collection matches its cast.
     */
    public ArrayList<String> getDisplayChannelsIdArray(String genre) {
	return (ArrayList<String>) __getDisplayChannelsArray(genre,
		GetChannelType.IDONLY);
    }

    public ArrayList<String> getDisplayChannelsNameArray(String genre) {
	return (ArrayList<String>) __getDisplayChannelsArray(genre,
		GetChannelType.NAMEONLY);
    }

    public ArrayList<ChannelInfo> getDisplayChannelsArray(String genre) {
	return (ArrayList<ChannelInfo>) __getDisplayChannelsArray(genre,
		GetChannelType.CHANNELINFO);
    }

    public LinkedHashMap<String, ChannelInfo> getDisplayChannelsHash(
	    String genre) {
	return (LinkedHashMap<String, ChannelInfo>) __getDisplayChannelsArray(
		genre, GetChannelType.CHANNELINFO_HASH);
    }

    /**
     * Keeps the order of idList and silently drops unknown IDs. A repeated ID collapses into one
     * entry because the map is keyed by getId(). Returns null when the channel list is unavailable
     * or idList is null.
     */
    public LinkedHashMap<String, ChannelInfo> getChannelsHashFromIDList(
	    ArrayList<String> idList) {
	if (cilr == null || cilr.isSuccess() == false) {
	    AppLog.d("channel list unavailable!");
	    return null;
	}

	if (idList == null)
	    return null;

	LinkedHashMap<String, ChannelInfo> channels = new LinkedHashMap<String, ChannelInfo>();
	LinkedHashMap<String, ChannelInfo> pool = cilr.getChannelList();

	Iterator<String> itIds = idList.iterator();
	while (itIds.hasNext()) {
	    String id = itIds.next();
	    ChannelInfo CI = pool.get(id);
	    if (CI == null)
		continue;

	    channels.put(CI.getId(), CI.copy());
	}

	return channels;
    }
}
