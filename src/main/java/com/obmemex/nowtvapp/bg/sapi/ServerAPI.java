package com.obmemex.nowtvapp.bg.sapi;

import com.selnelix.db.ProgramManager;
import com.selnelix.db.SynopsisManager;
import com.selnelix.db.VodPagesManager;
import com.selnelix.epg.ChannelInfoListResult;
import com.selnelix.epg.DailyProgramInMultiChsInfoListResult;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.epg.DailyProgramInSingleChInfoListResult;
import com.selnelix.epg.GenreInfoListResult;
import com.selnelix.epg.GenreToChInfoListResult;
import com.selnelix.epg.SynopsisInfo;
import com.selnelix.jsonstuff.ListVodInfoParser;
import com.selnelix.util.Constants;
import com.selnelix.util.HTTPClient;
import com.selnelix.util.LibUtil;
import com.selnelix.util.Strings;
import com.selnelix.vod.VodInfoResult;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.UserSettings;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Entry point of the background jobs to the server data: each call goes to its Sapi* class,
 * which reads the local cache (nowtvappCache.db) first and the server when needed.
 */
public class ServerAPI {

    private static final String CACHE_DB = "nowtvappCache.db";

    /**
     * Start time of the placeholder stored for a channel day without programs.
     */
    private static final String DUMMY_PROGRAM_MARK = "######";

    public static GenreInfoListResult prepareGenre(boolean readCache) {
        return SapiGenreInfo.prepareGenre(readCache);
    }

    public static GenreToChInfoListResult prepareGenreToChannel(boolean readCache) {
        return SapiGenreToChInfo.prepareGenreToChannel(readCache);
    }

    public static ChannelInfoListResult prepareChannel(boolean readCache) {
        return SapiChannelInfo.prepareChannel(readCache);
    }

    public static SynopsisInfo prepareSynopsisData(String progKey) {
        return SapiSynopsis.prepareSynopsisData(progKey);
    }

    public static DailyProgramInSingleChInfoListResult prepareFullGuideData(String channelId, int dayOffset) {
        return SapiFullGuideData.prepareFullGuideData(channelId, dayOffset);
    }

    public static DailyProgramInMultiChsInfoListResult prepareFavoriteChannelPrograms(ArrayList<String> channelIds) {
        return SapiFavoriteChannelPrograms.prepareFavoriteChannelPrograms(channelIds);
    }

    /**
     * One page of the VOD catalogue in the current language: its sub categories when
     * getSubCategories, else its products; only the node nodeInfoId when that is given. The page
     * is kept in the VodPages cache until the next boot. Returns null when the page cannot be
     * fetched or parsed.
     */
    public static VodInfoResult prepareVodPage(String pageId, String nodeInfoId, boolean getSubCategories) {
        String lang = UserSettings.getCurLanguageLocale();
        String cacheId = pageId + "_" + lang;

        VodPagesManager db = new VodPagesManager(Constants.getApplication(), CACHE_DB);
        String content = db.getContentById(cacheId);
        db.close();

        boolean fromCache = (content != null);
        if (!fromCache) {
            InputStream is = HTTPClient.httpGetStream(String.format(AppConstants.URL_VOD_PAGE, lang, pageId));
            if (is == null) {
                return null;
            }
            content = Strings.convertISToString(is);
            LibUtil.close(is);
            if (Strings.isNullOrEmpty(content)) {
                return null;
            }
        }

        ListVodInfoParser parser = new ListVodInfoParser(content,
                getSubCategories ? ListVodInfoParser.DataList.sub_categories
                        : ListVodInfoParser.DataList.sub_products, nodeInfoId);
        if (!parser.parse()) {
            return null;
        }

        if (!fromCache) {
            db = new VodPagesManager(Constants.getApplication(), CACHE_DB);
            db.put(cacheId, content);
            db.close();
        }

        return new VodInfoResult(parser.getVodInfoList(), parser.getReqCategory(),
                parser.getErrorCode(), parser.getErrorMsg());
    }

    /**
     * Removes the programs and synopses that ended before today, and all cached VOD pages.
     */
    public static void deleteOutDatedDBDatas() {
        ProgramManager pm = new ProgramManager(Constants.getApplication(), CACHE_DB);
        pm.deleteOutDatedContent();
        pm.close();

        SynopsisManager sm = new SynopsisManager(Constants.getApplication(), CACHE_DB);
        sm.deleteOutDatedContent();
        sm.close();

        VodPagesManager vm = new VodPagesManager(Constants.getApplication(), CACHE_DB);
        vm.deleteOutDatedContent();
        vm.close();
    }

    /**
     * Placeholder for a channel that has no programs on day dayOffset. Its start time is
     * "######", which marks a channel without programs, and it covers the whole day with a name
     * in both languages, so the cache counts that day as complete. Other fields stay "".
     */
    public static DailyProgramInSingleChInfo createDummyProgramInfo(String channelId, int dayOffset) {
        long dayStart = Strings.getDayStartInMillis(dayOffset);
        long dayEnd = Strings.getDayStartInMillis(dayOffset + 1) - 1;

        DailyProgramInSingleChInfo info = new DailyProgramInSingleChInfo();
        info.setKey(channelId + "_" + dayStart);
        info.setId(channelId);
        info.setNameEN(DUMMY_PROGRAM_MARK);
        info.setNameZH(DUMMY_PROGRAM_MARK);
        info.setStartTime(DUMMY_PROGRAM_MARK);
        info.setStart(String.valueOf(dayStart));
        info.setEnd(String.valueOf(dayEnd));
        return info;
    }
}
