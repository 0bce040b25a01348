/*
 * Builds pixel-log tracking requests and sends each one as a fire-and-forget asynchronous HTTP GET
 * to a configured URL. Each public method fills an HttpRequestItem with a page name, a UID,
 * identity fields and a User-Agent header, then passes it to executeAsyncGet. Most page names are
 * the app name plus region plus a suffix, while pixelLogAppRunNxp uses a fixed page.
 * pixelLogInOpenApp sends the nowId and fsa given to the constructor. The tab and action logs
 * instead read fsa and nowid from the NowIDLoginStatus singleton at call time. No response is read
 * or returned.
 */
package com.obmemex.nmal.service;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.B2BApiAppInfo;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.http.AsyncHttpGet;
import com.obmemex.nmal.util.http.HttpRequestItem;
import com.obmemex.nowid.NowIDLoginStatus;

/**
 *  This class is a service component that pixel logs related service
 */
public class B2BApiPixelLogService {  
    
    /**
     * Parameter keys shared by all the log requests.
     */
    private final static String PARAM_PAGE = "page", PARAM_UID = "UID", PARAM_FSA = "fsa", 
            PARAM_VER = "ver", PARAM_NOWID = "nowid", PARAM_OSVERSION ="osversion", PARAM_PID ="pid";
                                                                                            
    /**
     * nowId and fsa stay null with the three-argument constructor; only pixelLogInOpenApp reads
     * them.
     */
    private String pixelLogUrl = null, pixelLogAppName = null, pixelLogUID = null, nowId = null, fsa = null; 
    
    // Types of pixellog tabs and actions
    public static final int PIXELLOG_LIVE = 0, PIXELLOG_PROG = 1, PIXELLOG_MOVIE = 2, 
            PIXELLOG_BOOKMARK_BEGINNING = 5, PIXELLOG_BOOKMARK_LASTVIEWEDSCENE = 4, PIXELLOG_VE = 3, 
            PIXELLOG_TIMELINE_ON = 6, PIXELLOG_RTRS_ON = 7, PIXELLOG_RTRS_REFRESH = 8, PIXELLOG_INTERACTIVE = 9,                                                                                           
            PIXELLOG_INTERACTIVE_PATRICK_CARD = 10, PIXELLOG_INTERACTIVE_KNOWLEDGECARD = 11, 
            PIXELLOG_PLAYTIMECONTROL_ON = 12, PIXELLOG_CLUB = 13, PIXELLOG_GAMES_WNL_CARD = 14; 
    
    /**
     * Constructor of B2BApiPixelLogService
     * @param pixelLogUrl
     * @param pixelLogAppName
     * @param pixelLogUID
     */
    public B2BApiPixelLogService(String pixelLogUrl, String pixelLogAppName, String pixelLogUID) {
        this.pixelLogUrl = pixelLogUrl;
        this.pixelLogAppName = pixelLogAppName;
        this.pixelLogUID = pixelLogUID;
    }

    /**
     * Constructor of B2BApiPixelLogService
     * @param pixelLogUrl
     * @param pixelLogAppName
     * @param pixelLogUID
     * @param nowId
     * @param fsa
     */
    public B2BApiPixelLogService(String pixelLogUrl, String pixelLogAppName, String pixelLogUID, String nowId, String fsa) {
        this.pixelLogUrl = pixelLogUrl;
        this.pixelLogAppName = pixelLogAppName;
        this.pixelLogUID = pixelLogUID;
        this.nowId = nowId;
        this.fsa = fsa;
    }
    
    /**
     * appName plus region
     */
    private String getPagePrefix() {
        // With app name "App" and region "R1", the prefix is "AppR1", so the open log's page is
        // "AppR1Open".
        return this.pixelLogAppName + B2BApiAppInfo.getRegion();
    }
    
    /**
     * Log when user starts the app
     * @param versionNo
     */
    public void pixelLogInOpenApp(String versionNo) {
        HttpRequestItem item = new HttpRequestItem();
        item.setUrl(pixelLogUrl);
        item.addContent(PARAM_PAGE, getPagePrefix() + "Open");
        // String.replace swaps every dot, so "1.2.3" is sent as "1_2_3".
        item.addContent(PARAM_VER, versionNo.replace(".", "_"));
        // With no UID passed to the constructor, the UID comes from
        // PreferenceHelper.getGenerateUID().
        item.addContent(PARAM_UID, pixelLogUID != null ? pixelLogUID : PreferenceHelper.getGenerateUID());
        item.addContent(PARAM_FSA, fsa);
        item.addContent(PARAM_NOWID, nowId);
        item.addContent(PARAM_OSVERSION, Integer.toString(Build.VERSION.SDK_INT));
        item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        Log.d("pixelLog", "android version = " + Build.VERSION.SDK_INT);
        executeAsyncGet(item);
    }
    
    /**
     * Pixellog with Http Get
     * @param index
     * @param versionNo
     */
    public void pixelLogOnTabPress( int index, String versionNo ) {
        HttpRequestItem item = new HttpRequestItem();
        item.setUrl(pixelLogUrl);
        
        // An index with no case leaves the suffix empty, so the page is the bare prefix.
        String itemName = "";
        switch ( index ) {
        case 0:
            itemName = "Live";
            break;
        case 1:
            itemName = "Program";
            break;
        case 2:
            itemName = "Movie";
            break;
        case 3:
            itemName = "VE";
            break;
            
        case 9:
            itemName = "Interactive";
            break;
            
        case 13:
            itemName = "Club";
            break;
            
        default:
            break;
        }
        
        // For example, index 2 gives the prefix followed by "Movie".
        item.addContent(PARAM_PAGE, getPagePrefix()  + itemName);
        item.addContent(PARAM_VER, versionNo.replace(".", "_"));
        item.addContent(PARAM_UID, pixelLogUID != null ? pixelLogUID : PreferenceHelper.getGenerateUID());
        item.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        item.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
        item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(item);
    }
    
    /**
     * @param type
     * @param assetId
     * @param pid
     */
    public void pixelLogAction(int type, String assetId, String pid) {
        HttpRequestItem item = new HttpRequestItem();
        item.setUrl(pixelLogUrl);
        // A type with no case, such as PIXELLOG_LIVE, leaves the page as an empty string without
        // even the prefix.
        String pageString = "";
        switch(type) {
        case PIXELLOG_BOOKMARK_LASTVIEWEDSCENE:
            pageString = getPagePrefix() + "VODPlayResume";
            break;
        case PIXELLOG_BOOKMARK_BEGINNING:
            pageString = getPagePrefix() + "VODPlayBegin";
            break;
        case PIXELLOG_TIMELINE_ON:
            pageString = getPagePrefix() + "VODPlayTimelineOn";
            break;
        case PIXELLOG_RTRS_ON:
            // assetId is placed inside the page name; for example, "7" gives the prefix plus
            // "Live7On".
            pageString = getPagePrefix() + "Live" + assetId + "On";
            break;
        case PIXELLOG_RTRS_REFRESH:
            pageString = getPagePrefix() + "Live" + assetId + "Refresh";
            break;
        case PIXELLOG_INTERACTIVE_PATRICK_CARD:
            pageString = getPagePrefix() + "PlayGamesPatrickCard";
            break;
        case PIXELLOG_INTERACTIVE_KNOWLEDGECARD:
            pageString = getPagePrefix() + "PlayGamesKnowledgeCard";
            break;
        case PIXELLOG_PLAYTIMECONTROL_ON:
            pageString = getPagePrefix() + "PlayControlOn";
            break;
        case PIXELLOG_GAMES_WNL_CARD:
            pageString = getPagePrefix() + "PlayGamesWnlCard";
            break;
        default:
            break;
        }
        item.addContent(PARAM_PAGE, pageString);
        item.addContent(PARAM_UID, pixelLogUID != null ? pixelLogUID : PreferenceHelper.getGenerateUID());
        item.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        item.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
        // pid is sent only by this method.
        item.addContent(PARAM_PID, pid);
        item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(item);
    }
    
    /**
     * Log that the app runs as NXP
     */
    public void pixelLogAppRunNxp() {
        HttpRequestItem item = new HttpRequestItem();
        item.setUrl(pixelLogUrl);
        // A fixed page with no prefix. The UID is sent as stored, without the generated-UID
        // fallback the other methods use.
        item.addContent(PARAM_PAGE, "AndroidAppRunNXP");
        item.addContent(PARAM_UID, pixelLogUID);
        item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(item);
    }
    
    /**
     * Execute Async Pixel log Http get
     * @param item
     */
    private void executeAsyncGet(HttpRequestItem item) {
        // A new task is created per log and no reference is kept, so it cannot be cancelled later.
        AsyncHttpGet currentAhg = new AsyncHttpGet();
        // Same split as the POST path: from API 11 the thread-pool executor lets GETs run in
        // parallel.
        if (Build.VERSION.SDK_INT < 11) {
            currentAhg.execute(item);
        } else {
            currentAhg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        }
    }
   
}
