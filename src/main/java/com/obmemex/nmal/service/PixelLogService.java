/*
 * Builds pixel-tracking HTTP GET requests for app events and sends each one in the background.
 * Every public logging method fills a new HttpRequestItem with the configured URL, a "page" value
 * that names the event, a UID and other fields, then adds the WebView user agent header and passes
 * the item to executeAsyncGet. The private fields are set only in the constructors and never
 * changed afterward, so the calls need no particular order. Most page values start with the app
 * name plus region from getPagePrefix.
 */
package com.obmemex.nmal.service;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.Utils;
import com.obmemex.nmal.util.http.AsyncHttpGet;
import com.obmemex.nmal.util.http.HttpRequestItem;
import com.obmemex.nowid.NowIDLoginStatus;

import java.net.URLEncoder;
import java.util.Map;

public class PixelLogService {
	
	/**
	 * Request parameter keys that the logging methods add to each HttpRequestItem.
	 */
	private static final String PARAM_PAGE = "page";
	private static final String PARAM_VER = "ver";
	private static final String PARAM_UID = "UID";
	private static final String PARAM_FSA = "fsa";
	private static final String PARAM_NOWID = "nowid";
	private static final String PARAM_EYE_DN = "EyeDN";
	private static final String PARAM_PID = "pid";
	private static final String PARAM_PHONE_NUM = "phoneNum";
	private static final String PARAM_NPID = "npid";
	private static final String PARAM_SESSIONID = "sessionid";
	private static final String PARAM_OSVERSION = "osversion";
	
	/**
	 * Event type codes. pixelLogOnTabPress maps one subset to tab names and pixelLogAction maps
	 * another subset to action names. A code that the called method does not handle leaves the
	 * event suffix empty.
	 */
	public static final int PIXELLOG_LIVE = 0;
	public static final int PIXELLOG_PROG = 1;
	public static final int PIXELLOG_MOVIE = 2;
	public static final int PIXELLOG_VE = 3;
	public static final int PIXELLOG_BOOKMARK_LASTVIEWEDSCENE = 4;
	public static final int PIXELLOG_BOOKMARK_BEGINNING = 5;
	public static final int PIXELLOG_TIMELINE_ON = 6;
	public static final int PIXELLOG_RTRS_ON = 7;
	public static final int PIXELLOG_RTRS_REFRESH = 8;
	public static final int PIXELLOG_INTERACTIVE = 9;
	public static final int PIXELLOG_INTERACTIVE_PATRICK_CARD = 10;
	public static final int PIXELLOG_INTERACTIVE_KNOWLEDGECARD = 11;
	public static final int PIXELLOG_PLAYTIMECONTROL_ON = 12;
	public static final int PIXELLOG_CLUB = 13;
	public static final int PIXELLOG_GAMES_WNL_CARD = 14;
	public static final int PIXELLOG_OLIVE_SING_SONG = 15;
	public static final int PIXELLOG_SETTING = 16;
	public static final int PIXELLOG_RELATED_APPS = 17;
	public static final int PIXELLOG_SERVICE_NOTICE = 18;
	public static final int PIXELLOG_UPSELL_TV_PROMPT = 19;
	public static final int PIXELLOG_VE_BANNER_CLICK = 20;
	public static final int PIXELLOG_PUSH_MESSAGE = 21;
	public static final int PIXELLOG_PLAYLIST = 22;
	public static final int PIXELLOG_SOCCER_COPA_AMERICA = 23;
	public static final int PIXELLOG_PROG2 = 24;
	public static final int PIXELLOG_STORE = 25;

	private String pixelLogUrl;
	private String pixelLogAppName;
	private String pixelLogUID;
	/**
	 * These stay null unless the five-argument constructor is used. Only pixelLogInOpenApp reads
	 * fsa, and only it and pixelLogAppSportStartStreaming read nowId.
	 */
	private String nowId = null;
	private String fsa = null;
	
	public PixelLogService(String pixelLogUrl, String pixelLogAppName, String pixelLogUID) {
		this.pixelLogUrl = pixelLogUrl;
		this.pixelLogAppName = pixelLogAppName;
		this.pixelLogUID = pixelLogUID;
	}
	

	public PixelLogService(String pixelLogUrl, String pixelLogAppName, String pixelLogUID, String nowId, String fsa) {
		this.pixelLogUrl = pixelLogUrl;
		this.pixelLogAppName = pixelLogAppName;
		this.pixelLogUID = pixelLogUID;
		this.nowId = nowId;
		this.fsa = fsa;
	}
	

	/**
	 * Joins the app name and AppInfo.getRegion(), so a page looks like name, region, then suffix.
	 * For example, app "Foo" in region "XX" logging an open sends "FooXXOpen".
	 */
	private String getPagePrefix() {
		return this.pixelLogAppName + AppInfo.getRegion();
	}


	/**
	 * version must be non-null because replace is called on it. Dots become underscores, so
	 * "3.2.1" is sent as "3_2_1". When no UID was given at construction,
	 * PreferenceHelper.getGenerateUID() supplies one.
	 */
	public void pixelLogInOpenApp(String version) {
		HttpRequestItem requestItem = new HttpRequestItem();
		
		requestItem.setUrl(pixelLogUrl);
		requestItem.addContent(PARAM_PAGE, getPagePrefix() + "Open");
		version = version.replace(".", "_");
		requestItem.addContent(PARAM_VER, version);
		requestItem.addContent(PARAM_UID, (pixelLogUID != null) ? pixelLogUID : PreferenceHelper.getGenerateUID());
		// Uses the fsa and nowId captured at construction. The tab and action methods instead read
		// NowIDLoginStatus when they are called.
		requestItem.addContent(PARAM_FSA, fsa);
		requestItem.addContent(PARAM_NOWID, nowId);
		// The OS version is sent as the numeric SDK level, for example "30", not as a release
		// name.
		requestItem.addContent(PARAM_OSVERSION, Integer.toString(android.os.Build.VERSION.SDK_INT));
		requestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		Log.d("pixelLog", "android version = " + android.os.Build.VERSION.SDK_INT);
		executeAsyncGet(requestItem);
	}


	/**
	 * Maps the tab type to a suffix after the prefix. An unhandled type sends the bare prefix.
	 * PIXELLOG_SOCCER_COPA_AMERICA is logged as "CAOpen" rather than a tab name. version must be
	 * non-null.
	 */
	public void pixelLogOnTabPress(int pixelLogType, String version) {
		HttpRequestItem requestItem = new HttpRequestItem();
		
		String logName = "";
		requestItem.setUrl(pixelLogUrl);
		switch(pixelLogType)
		{
			case PIXELLOG_LIVE:
				logName = "Live";
				break;
			case PIXELLOG_PROG:
				logName = "Program";
				break;
			case PIXELLOG_MOVIE:
				logName = "Movie";
				break;
			case PIXELLOG_VE:
				logName = "VE";
				break;
			case PIXELLOG_INTERACTIVE:
				logName = "Interactive";
				break;
			case PIXELLOG_CLUB:
				logName = "Club";
				break;
			case PIXELLOG_SETTING:
				logName = "Setting";
				break;
			case PIXELLOG_RELATED_APPS:
				logName = "RelatedApps";
				break;
			case PIXELLOG_SERVICE_NOTICE:
				logName = "ServiceNotice";
				break;
			case PIXELLOG_PLAYLIST:
				logName = "Playlist";
				break;
			case PIXELLOG_PROG2:
				logName = "Prog2";
				break;
			case PIXELLOG_STORE:
				logName = "Store";
				break;
			case PIXELLOG_SOCCER_COPA_AMERICA:				
				logName = "CAOpen";
				break;
		}
		requestItem.addContent(PARAM_PAGE, getPagePrefix() + logName);
		version = version.replace(".", "_");
		requestItem.addContent(PARAM_VER, version);
		requestItem.addContent(PARAM_UID, (pixelLogUID != null) ? pixelLogUID : PreferenceHelper.getGenerateUID());
		// fsa and nowid come from the NowIDLoginStatus singleton at call time, so they follow the
		// current login state.
		requestItem.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
		requestItem.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
		requestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		executeAsyncGet(requestItem);
	}
	
	
	/**
	 * Unlike the tab method, each case here adds the prefix itself. An unhandled type therefore
	 * sends an empty page with no prefix. channel is read only by the two RTRS cases: channel
	 * "101" with PIXELLOG_RTRS_ON gives prefix + "Live101On". No version is sent, and pid is sent
	 * as given.
	 */
	public void pixelLogAction(int pixelLogType, String channel, String pid) {
		HttpRequestItem requestItem = new HttpRequestItem();
		
		String logName = "";
		requestItem.setUrl(pixelLogUrl);
		switch(pixelLogType)
		{
			case PIXELLOG_BOOKMARK_LASTVIEWEDSCENE:
				logName = getPagePrefix() + "VODPlayResume";
				break;
			case PIXELLOG_BOOKMARK_BEGINNING:
				logName = getPagePrefix() + "VODPlayBegin";
				break;
			case PIXELLOG_TIMELINE_ON:
				logName = getPagePrefix() + "VODPlayTimelineOn";
				break;
			case PIXELLOG_PLAYTIMECONTROL_ON:
				logName = getPagePrefix() + "PlayControlOn";
				break;
			case PIXELLOG_RTRS_ON:
				logName = getPagePrefix() + "Live" + channel + "On";
				break;
			case PIXELLOG_RTRS_REFRESH:
				logName = getPagePrefix() + "Live" + channel + "Refresh";
				break;
			case PIXELLOG_INTERACTIVE_PATRICK_CARD:
				logName = getPagePrefix() + "PlayGamesPatrickCard";
				break;
			case PIXELLOG_INTERACTIVE_KNOWLEDGECARD:
				logName = getPagePrefix() + "PlayGamesKnowledgeCard";
				break;
			case PIXELLOG_GAMES_WNL_CARD:
				logName = getPagePrefix() + "PlayGamesWnlCard";
				break;
			case PIXELLOG_OLIVE_SING_SONG:
				logName = getPagePrefix() + "PlayGamesOliveCard";
				break;
			case PIXELLOG_UPSELL_TV_PROMPT:
				logName = getPagePrefix() + "Upsell";
				break;
			case PIXELLOG_VE_BANNER_CLICK:
				logName = getPagePrefix() + "VEBanner";
				break;
			case PIXELLOG_PUSH_MESSAGE:
				logName = getPagePrefix() + "PushLinkage";
				break;
		}
		requestItem.addContent(PARAM_PAGE, logName);
		requestItem.addContent(PARAM_UID, (pixelLogUID != null) ? pixelLogUID : PreferenceHelper.getGenerateUID());
		requestItem.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
		requestItem.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
		requestItem.addContent(PARAM_PID, pid);
		requestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		executeAsyncGet(requestItem);
	}
	
	
	/**
	 * The page is a fixed string without the app or region prefix. The UID has no generated
	 * fallback here, so a null constructor UID is passed through as is.
	 */
	public void pixelLogAppRunNxp() {
		HttpRequestItem requestItem = new HttpRequestItem();
		
		requestItem.setUrl(pixelLogUrl);
		requestItem.addContent(PARAM_PAGE, "AndroidAppRunNXP");
		requestItem.addContent(PARAM_UID, pixelLogUID);
		requestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		executeAsyncGet(requestItem);
	}
	
	
	/**
	 * The session id is taken from the streaming URL by Utils.extractSessionFromStreamingUrl. A
	 * non-null team1 selects the match form with both team names. Otherwise the pid and episode
	 * titles are sent. version must be non-null.
	 */
	public void pixelLogAppSportStartStreaming(String version, String npid, String streamingUrl, String team1, String team2, String pid, String epgTitle, String catchTitle) {
		HttpRequestItem requestItem = new HttpRequestItem();

		requestItem.setUrl(pixelLogUrl);
		requestItem.addContent(PARAM_PAGE, getPagePrefix() + "StartStream");
		requestItem.addContent(PARAM_OSVERSION, Integer.toString(android.os.Build.VERSION.SDK_INT));
		version = version.replace(".", "_");
		requestItem.addContent(PARAM_VER, version);
		requestItem.addContent(PARAM_UID, pixelLogUID);
		requestItem.addContent(PARAM_NOWID, nowId);
		requestItem.addContent(PARAM_NPID, npid);
		requestItem.addContent(PARAM_SESSIONID, Utils.extractSessionFromStreamingUrl(streamingUrl));
		if (team1 != null) {
			requestItem.addContent("team1", team1);
			requestItem.addContent("team2", team2);
		} else {
			requestItem.addContent("pid", pid);
			try {
				// URLEncoder turns spaces into "+" and non-ASCII characters into UTF-8 percent
				// escapes. If encoding throws, for example on a null title, the catch sends the
				// raw titles instead.
				String encodedEpisodeName = URLEncoder.encode(epgTitle, "UTF-8");
				String encodedEpisodeTitle = URLEncoder.encode(catchTitle, "UTF-8");
				requestItem.addContent("episodeName", encodedEpisodeName);
				requestItem.addContent("episodeTitle", encodedEpisodeTitle);
			} catch (Exception e) {
				requestItem.addContent("episodeName", epgTitle);
				requestItem.addContent("episodeTitle", catchTitle);
			}
		}

		// Logs the request before the User-Agent header is added, so the header does not appear in
		// this output.
		Log.d("pixelLogAction", requestItem.toString());
		requestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		executeAsyncGet(requestItem);
	}

	/**
	 * Returns false without sending when page is null or blank. Otherwise it trims the page and
	 * every parameter key and value, and skips entries whose key or value is null. For example, "
	 * Promo " becomes prefix + "Promo". true only means the request was queued, not that it
	 * reached the server.
	 */
	public boolean pixeLogCustomAction(String page, Map<String, String> params) {
		if (page == null || page.trim().isEmpty()) {
			return false;
		}

		HttpRequestItem requestItem = new HttpRequestItem();
		requestItem.setUrl(pixelLogUrl);
		requestItem.addContent(PARAM_PAGE, getPagePrefix() + page.trim());
		requestItem.addContent(PARAM_UID, pixelLogUID);

		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) continue;
				requestItem.addContent(entry.getKey().trim(), entry.getValue().trim());
			}
		}

		requestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		Log.d("PixelLogService", "pixeLogCustomAction: "+requestItem.toString());
		executeAsyncGet(requestItem);
		return true;
	}


	/**
	 * Results and failures stay inside AsyncHttpGet; callers get nothing back. From API 11, plain
	 * execute() runs tasks one at a time. The thread pool executor is chosen there so log requests
	 * can run concurrently instead of waiting behind each other.
	 */
	private void executeAsyncGet(HttpRequestItem requestItem) {
		AsyncHttpGet asyncHttpGet = new AsyncHttpGet();
		if (Build.VERSION.SDK_INT < 11) {
			asyncHttpGet.execute(requestItem);
		} else {
			asyncHttpGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestItem);
		}
	}

}
