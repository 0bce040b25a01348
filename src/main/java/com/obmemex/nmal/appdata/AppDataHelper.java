/*
 * Downloads a PKG JSON zip through JsonZip and parses the JSON files inside it into the
 * LiveCatalog, LiveDetail, VOD and Article singletons, choosing the files by a tab tag.
 * parseDataForTab downloads, then parses and reports through ParseCallback; startDownloadData only
 * downloads; parseDataForJsonType only parses, synchronously. The jsonZip field is shared state.
 * parseDataForTab, shouldDownloadJsonZip and cleanJsonZipVersion may replace or create it, while
 * stopDownloading, cleanJsonZip and startDownloadData act on whatever instance it currently holds.
 * Each single file is read through a fresh JsonZip built with the same arguments.
 */
package com.obmemex.nmal.appdata;

import android.content.Context;

import com.obmemex.nmal.model.Article;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.util.LanguageHelper;

public class AppDataHelper {

    private Context mContext;

    // Tab names
    public static final String TAB_ALL = "ALL";
    /**
     * Both parse methods match these tag values with equalsIgnoreCase, so "live" selects TAB_LIVE.
     */
    public static final String TAB_MOVIE = "MOVIE";
    public static final String TAB_VOD = "VIDEO_ON_DEMOND";
    public static final String TAB_LIVE = "LIVE";
    public static final String TAB_ARTICLE = "ARTICLE";
    /**
     * Selects the same four files as TAB_ALL, leaving out article.json; only parseDataForTab
     * handles it.
     */
    public static final String TAB_ALL_NO_ARTICLE = "ALL_NO_ARTICLE";
    // MTN tags
    public static final String MTN_TAG_TV = "TV";
    public static final String MTN_TAG_MOVIE = "Movie";
    public static final String MTN_TAG_DOWNLOAD_LIST = "Download";
    public static final String MTN_TAG_AUDIO = "Audio";

    /**
     * The constructor is public, so instances can also exist outside getInstance, each with its
     * own jsonZip field.
     */
    public AppDataHelper(Context context) {
        mContext = context;
    }

    private static AppDataHelper instance;

    /**
     * Lazily creates one shared instance; the context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static AppDataHelper getInstance(Context context) {
        if (instance == null)
            instance = new AppDataHelper(context);
        return instance;
    }

    /**
     * Holds the most recent JsonZip; it is null until parseDataForTab, shouldDownloadJsonZip or
     * cleanJsonZipVersion sets it.
     */
    private JsonZip jsonZip;

    public void parseDataForTab(final String tag, final String language, final ParseCallback pcallback) {
        // Replaces the shared field, so a later stopDownloading cancels this download. The given
        // language is passed together with the current app language.
        jsonZip = new JsonZip(mContext, AppInfo.getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage());
        jsonZip.startDownload(JsonZip.ZipType.PKG, new JsonZip.Callback() {
            @Override
            public void onDownloadCompleted(JsonZip.ZipType type, boolean succeed) {
                // Parsing runs inside the completion callback, on whatever thread JsonZip invokes
                // it from.
                if (succeed) {

                    // The flags start true, so a file that a tab skips does not count as a failure
                    // in the final check.
                    boolean liveCatergoriesSuccess = true;
                    boolean liveDetailSuccess = true;
                    boolean vodCategoriesParseSuccess = true;
                    boolean vodDetailsParseSuccess = true;
                    boolean articleSuccess = true;

                    // The tag picks the files to parse; any other tag, such as TAB_ARTICLE or
                    // TAB_MOVIE, matches no branch, and pcallback then gets no onFinishedParse
                    // call.
                    if (TAB_LIVE.equalsIgnoreCase(tag)) {
                        liveCatergoriesSuccess = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
                        liveDetailSuccess = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));

                        // Both parses run even if the first fails, because each result is stored
                        // before the check. The message stays "Download succeed" either way, so
                        // only the boolean shows a parse failure.
                        if (liveCatergoriesSuccess && liveDetailSuccess) {
                            pcallback.onFinishedParse(true, "Download succeed");
                        } else {
                            pcallback.onFinishedParse(false, "Download succeed");
                        }

                    } else if (TAB_VOD.equalsIgnoreCase(tag)) {
                        // vodCatalog.json and vodDetail.json both feed the VOD singleton, through
                        // two separate parse methods.
                        vodCategoriesParseSuccess = VOD.getInstance().parseVODCatergories(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json"));
                        vodDetailsParseSuccess = VOD.getInstance().parseVODDetails(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json"));

                        if (vodCategoriesParseSuccess && vodDetailsParseSuccess) {
                            pcallback.onFinishedParse(true, "Download succeed");
                        } else {
                            pcallback.onFinishedParse(false, "Download succeed");
                        }

                    } else if (TAB_ALL_NO_ARTICLE.equalsIgnoreCase(tag)) {
                        liveCatergoriesSuccess = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
                        liveDetailSuccess = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));

                        vodCategoriesParseSuccess = VOD.getInstance().parseVODCatergories(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json"));
                        vodDetailsParseSuccess = VOD.getInstance().parseVODDetails(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json"));

                        if (liveCatergoriesSuccess && liveDetailSuccess && vodCategoriesParseSuccess && vodDetailsParseSuccess) {
                            pcallback.onFinishedParse(true, "Download succeed");
                        } else {
                            pcallback.onFinishedParse(false, "Download succeed");
                        }
                    } else if (TAB_ALL.equalsIgnoreCase(tag)) {
                        // Parses all five files; a single failed parse makes the result false. For
                        // example, four successes and a failed article.json still report false.
                        liveCatergoriesSuccess = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
                        liveDetailSuccess = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));

                        vodCategoriesParseSuccess = VOD.getInstance().parseVODCatergories(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json"));
                        vodDetailsParseSuccess = VOD.getInstance().parseVODDetails(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json"));
                        articleSuccess = Article.getInstance().parseArticle(new JsonZip(mContext, AppInfo
                                .getJsonVersionPath(), language, LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "article.json"));

                        if (liveCatergoriesSuccess && liveDetailSuccess && vodCategoriesParseSuccess && vodDetailsParseSuccess && articleSuccess) {
                            pcallback.onFinishedParse(true, "Download succeed");
                        } else {
                            pcallback.onFinishedParse(false, "Download succeed");
                        }
                    }
                } else {
                    // A failed download first clears the stored zip data for that type through the
                    // jsonZip field, then reports.
                    cleanJsonZip(type);
                    pcallback.onFinishedParse(false, "Download failed");
                }
            }

            @Override
            public void updateProgress(int pr) {
                // Progress values are passed on unchanged.
                pcallback.onupdateProgress(pr);
            }
        });
    }

    /**
     * Implemented by the caller of parseDataForTab: progress is forwarded from the download, and
     * the result arrives from the download's completion callback.
     */
    public interface ParseCallback {
        void onupdateProgress(int pr);

        void onFinishedParse(boolean succeed, String msg);
    }

    /**
     * Does nothing if no JsonZip has been created yet.
     */
    public void stopDownloading() {
        if (jsonZip != null) {
            jsonZip.cancelDownload();
        }
    }

    /**
     * Replaces the shared field with a JsonZip built with an empty language string, so a following
     * startDownloadData downloads through this instance. Returns JsonZip's answer on whether the
     * PKG version needs an update.
     */
    public boolean shouldDownloadJsonZip() {
        jsonZip = new JsonZip(mContext, AppInfo.getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage());
        return jsonZip.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG);
    }

    /**
     * Does nothing when no JsonZip exists yet.
     */
    public void cleanJsonZip(JsonZip.ZipType type) {
        if (jsonZip != null) {
            jsonZip.clearJSONZip(type);
        }
    }

    public void cleanJsonZipVersion(JsonZip.ZipType type) {
        // Creates the instance on demand, so the version can be cleared before any other call.
        if (jsonZip == null) {
            jsonZip = new JsonZip(mContext, AppInfo.getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage());
        }
        jsonZip.clearJSONZipVersion(type);
    }

    public interface DownloadCallback {
        void onDownloadSuccess();

        void onDownloadFailed();
    }

    /**
     * Uses the existing jsonZip field, so shouldDownloadJsonZip, parseDataForTab or
     * cleanJsonZipVersion must run first; with a null field this throws NullPointerException.
     * Progress updates are dropped.
     */
    public void startDownloadData(final DownloadCallback callback) {
        jsonZip.startDownload(JsonZip.ZipType.PKG, new JsonZip.Callback() {
            @Override
            public void onDownloadCompleted(JsonZip.ZipType type, boolean succeed) {
                if (succeed)
                    callback.onDownloadSuccess();
                else
                    callback.onDownloadFailed();
            }

            @Override
            public void updateProgress(int pr) {
            }
        });
    }


    /**
     * Parses already downloaded files synchronously, without starting a download, using an empty
     * language string. Returns whether every parse for the tag succeeded. Any tag other than
     * TAB_LIVE, TAB_VOD, TAB_ALL and TAB_ARTICLE returns false without parsing.
     */
    public boolean parseDataForJsonType(String tag) {

        // As in parseDataForTab, the flags start true, and every chosen file is parsed even when
        // an earlier one fails.
        boolean liveCategoriesSuccess = true;
        boolean liveDetailSuccess = true;
        boolean vodCategoriesParseSuccess = true;
        boolean vodDetailsParseSuccess = true;
        boolean articleSuccess = true;

        if (TAB_LIVE.equalsIgnoreCase(tag)) {
            liveCategoriesSuccess = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
            liveDetailSuccess = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));

            if (liveCategoriesSuccess && liveDetailSuccess) {
                return true;
            } else {
                return false;
            }

        } else if (TAB_VOD.equalsIgnoreCase(tag)) {
            vodCategoriesParseSuccess = VOD.getInstance().parseVODCatergories(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json"));
            vodDetailsParseSuccess = VOD.getInstance().parseVODDetails(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json"));

            if (vodCategoriesParseSuccess && vodDetailsParseSuccess) {
                return true;
            } else {
                return false;
            }

        } else if (TAB_ALL.equalsIgnoreCase(tag)) {
            liveCategoriesSuccess = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
            liveDetailSuccess = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));

            vodCategoriesParseSuccess = VOD.getInstance().parseVODCatergories(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json"));
            vodDetailsParseSuccess = VOD.getInstance().parseVODDetails(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json"));
            articleSuccess = Article.getInstance().parseArticle(new JsonZip(mContext, AppInfo
                    .getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "article.json"));

            if (liveCategoriesSuccess && liveDetailSuccess && vodCategoriesParseSuccess && vodDetailsParseSuccess && articleSuccess) {
                return true;
            } else {
                return false;
            }
        } else if (TAB_ARTICLE.equalsIgnoreCase(tag)) {
            // Parses only the article file and returns its result directly.
            articleSuccess = Article.getInstance().parseArticle(new JsonZip(mContext, AppInfo.getJsonVersionPath(), "",
                    LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "article.json"));
            return articleSuccess;
        }

        return false;
    }

}
