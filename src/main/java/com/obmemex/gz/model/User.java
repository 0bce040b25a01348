/*
 * Static store for the current login and session state, shared by all callers through class
 * fields. Getters reread the "UserInfo" SharedPreferences file before returning, and setters write
 * that file before updating the static. updateSession posts a hand-built JSON body, parses the
 * reply into a SessionInfo, stores it with setSessionInfo and setSessionInfoMap, copies response
 * cookies and saves settings. applicationContext is assigned only in setWebViewUserAgent, so that
 * call must come before any preference or network method.
 */
package com.obmemex.gz.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.common.AppConstants;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.gui.components.SessionInfo;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class User {
    private static final String TAG = "User";
    public static User user;

    /**
     * 60 * 1000 = 60000 ms, used as the read timeout of the session request.
     */
    private static final int UPDATE_SESSION_TIME_OUT = 60 * 1000;
    public static UserLoginInfo userLoginInfo;
    public static SessionInfo sessionInfo;
    /**
     * Keyed by loginid; updateSession fills it only for a bound user whose fsa was read, and sets
     * it to null after a non-success reply.
     */
    public static HashMap<String,SessionInfo> sessionInfoMap;
    private static Context applicationContext;

    /**
     * Replaced from each successful reply's nowIdVersion, falling back to "1" when the key is
     * absent.
     */
    public static String nowIdVersion = "1";
    /**
     * User agent saved together with the login info.
     */
    public static String defaultUserAgent;
    /**
     * Filled once from a freshly created WebView's default user agent and reused afterwards.
     */
    private static String webViewUserAgent = null;

    /**
     * Android expects WebView to be created on the main thread, so the first call that fills the
     * cache should come from there.
     */
    public static String getWebViewUserAgent() {
        if (applicationContext == null)
            throw new IllegalStateException("initNmal not yet called.");
        if (webViewUserAgent == null)
            webViewUserAgent = new android.webkit.WebView(applicationContext).getSettings().getUserAgentString();
        Log.d("User.getWebViewUserAgent() Locale.getDefault():", Locale.getDefault().toString());
        Log.d("User.getWebViewUserAgent() webViewUserAgent:",webViewUserAgent);
        return webViewUserAgent;
    }

    /**
     * Calling again with another context replaces applicationContext but keeps the cached user
     * agent.
     */
    public static void setWebViewUserAgent(Context context) {
        applicationContext = context;
        if (webViewUserAgent == null)
            webViewUserAgent = new android.webkit.WebView(applicationContext)
                    .getSettings()
                    .getUserAgentString();
        Log.d("User.getWebViewUserAgent() Locale.getDefault():", Locale.getDefault().toString());
        Log.d("User.getWebViewUserAgent() webViewUserAgent:",webViewUserAgent);
    }

    /**
     * True only when a session exists and its fsa is not "N/A" in any letter case; each
     * getSessionInfo call rereads preferences.
     */
    public static boolean isBinded(){

        return getSessionInfo()!=null&&!"N/A".equalsIgnoreCase(getSessionInfo().getFsa());
    }
    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        User.user = user;
    }

    public static SessionInfo getSessionInfo() {
            // Each call replaces the cached sessionInfo with what getSessInfoFromSP returns,
            // unless that is null, in which case the value set earlier is kept. It also
            // refreshes defaultUserAgent as a side effect.
            SessionInfo stored = getSessInfoFromSP();
            if (stored != null)
                sessionInfo = stored;

        return sessionInfo;
    }

    /**
     * Passing null clears the cached value, and since getSessionInfo keeps the cache when
     * preferences yield null, it then returns null until a non-null value is set.
     */
    public static void setSessionInfo(SessionInfo sessionInfo) {
    	    saveSessInfoToSP(sessionInfo);
        User.sessionInfo = sessionInfo;
    }

    public static HashMap<String, SessionInfo> getSessionInfoMap() {
        return sessionInfoMap;
    }

    public static void setSessionInfoMap(HashMap<String, SessionInfo> sessionInfoMap) {
        User.sessionInfoMap = sessionInfoMap;
    }

    /**
     * Reassigns the static from getUserInfoFromSP on every call instead of returning the cached
     * value.
     */
    public static UserLoginInfo getUserLoginInfo() {
            userLoginInfo = getUserInfoFromSP();
        return userLoginInfo;
    }

    /**
     * Preferences are written first; passing null wipes the whole "UserInfo" file and
     * NowIDLoginStatus data.
     */
    public static void setUserLoginInfo(UserLoginInfo userLoginInfo) {
    		saveUserInfoToSP(userLoginInfo);
        User.userLoginInfo = userLoginInfo;
    }

    /**
     * Unlike the readers below, this has no try block, so a null applicationContext throws; commit
     * writes synchronously.
     */
    public static void saveUserInfoToSP(UserLoginInfo userInfo) {
        SharedPreferences sharedPref = applicationContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        if(userInfo != null){
            editor.putString("cookie", userInfo.getCookie());
            editor.putString("nowId", userInfo.getNowId());
            editor.putString("userAgent",userInfo.getUserAgent());
            defaultUserAgent = userInfo.getUserAgent();
        }else{
            NowIDLoginStatus.getInstance().clearData();
            defaultUserAgent = null;
            // clear() removes every key in "UserInfo", including any written by other methods.
            editor.clear();
        }
        editor.commit();
    }

    // The stored login info is not restored; this always yields null.
    public static UserLoginInfo getUserInfoFromSP() {
        UserLoginInfo userInfo =null;
        try {
            SharedPreferences sharedPref = applicationContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            sharedPref.getString("nowId", null);
            return userInfo;
        }catch (Exception e){
            e.printStackTrace();
        }
        return userInfo;
    }

    public static void saveSessInfoToSP(SessionInfo sessionInfo) {
        SharedPreferences sharedPref = applicationContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.commit();
    }

    // Only the saved user agent is restored; the session info is always null.
    public static SessionInfo getSessInfoFromSP() {
        SessionInfo userInfo = null;

        try {
            SharedPreferences sharedPref = applicationContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

            sharedPref.getString("nowId", null);
            sharedPref.getString("fsa", "N/A");
            // With no stored "userAgent" key the current defaultUserAgent is kept unchanged.
            defaultUserAgent =sharedPref.getString("userAgent",defaultUserAgent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return userInfo;
    }
    /**
     * Evaluated at class load, when sessionInfo is still null, so it starts as "N/A".
     */
    private static String sessionStatus = sessionInfo!=null?sessionInfo.getFsa().toString():"N/A";
    /**
     * Sends an empty cookie when no login info is available; the reference number has the form
     * "epg_" + device id + "_" + millis, such as "epg_abc_123".
     */
    public static void updateSessionStatus(){
        String cookie = User.getUserLoginInfo() != null ? User.getUserLoginInfo().getCookie(): "";
        String callerReferenceNo = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
        String version = "3.0";

        User.updateSession(cookie,callerReferenceNo,version);
        // Reads the static that updateSession just stored, not the value it returned.
        sessionStatus = sessionInfo!=null?sessionInfo.getFsa().toString():"N/A";
        Log.e(TAG,"update user login session status!!!"+sessionStatus);
    }
    /**
     * Returns null without any network call when no login info is found; otherwise delegates with
     * version "3.0".
     */
    public static HashMap<String,SessionInfo> updateSession() {
        if(User.getUserLoginInfo()!=null) {
            String callerReferenceNo = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
            String version = "3.0";

            return User.updateSession(User.getUserLoginInfo().getCookie(),callerReferenceNo,version);
        }else{
            return null;
        }
    }
    
    /**
     * Returns null when the reply says the user is not logged in or the response code is not
     * success; a map with loginId mapped to the session when bound and fsa is present; an empty
     * map when unbound, when fsa is missing, when the body is null or when parsing fails. A
     * network failure before the map is created returns null. The cookie is sent both as "cookie"
     * and as "profileId".
     */
    public static HashMap<String,SessionInfo> updateSession(String cookie, String callerReferenceNo, String version) {

        StringBuilder jsonSb = new StringBuilder();
        jsonSb.append("{");
        jsonSb.append("\"cookie\":").append("\"").append(cookie).append("\"");
        jsonSb.append(",").append("\"").append("profileId").append("\"").append(":").append("\"").append(cookie).append("\"");
        jsonSb.append(",").append("\"").append("profileType").append("\"").append(":").append("\"").append("NOW").append("\"");
        jsonSb.append(",").append("\"").append("profileVersion").append("\"").append(":").append("\"").append("2").append("\"");
        jsonSb.append(",").append("\"").append("profileDeviceId").append("\"").append(":").append("\"").append(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID)).append("\"");
        jsonSb.append(",").append("\"callerReferenceNo\":").append("\"").append(callerReferenceNo).append("\"");
        jsonSb.append(",").append("\"version\":").append("\"").append(version).append("\"");
        jsonSb.append("}");
        Log.d("v2test","Testing v2 jsonContent length :"+jsonSb.length());
        SessionInfo sessionInfo = null;
        HashMap<String,SessionInfo> sessionInfoHashMap =null;
        Map<String, List<String>> headerFields = null;
        String url = "https://webtvapi.tvstream.example//05/1/updateSession";
        try {
            InputStream is = null;
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("cookie",cookie);
            headers.put("charset", "utf-8");
            headers.put("Content-Length", jsonSb.length()+"");
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            HttpURLConnection con = NetUtils.getHttpURLConnection(url);
            con.setReadTimeout(UPDATE_SESSION_TIME_OUT);
            is = NetUtils.postApplicationForm(con,headers,jsonSb.toString(),"utf-8");
            // Headers are captured right after the post so their cookies can be copied into the
            // browser store once the reply is parsed.
            headerFields = con.getHeaderFields();

            String json = NetUtils.readInputStream(is, "UTF-8");
            Log.d("v2test","Testing v2 US response length :"+(json != null ? json.length() : 0));
            // Created before parsing, so a null body or a parse failure returns this empty map and
            // leaves the statics untouched.
            sessionInfoHashMap = new HashMap<String, SessionInfo>();
            sessionInfo = new SessionInfo();
           if (json != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(json);
                    String responseCode = null;
                    String fsaOrErrorCode = "N/A";
                    String isLogin,isBinded, loginId = null;
                    // getString throws JSONException for a missing key, which skips every store
                    // below and jumps to the outer catch.
                    responseCode = jsonObj.getString("responseCode");
                    if (responseCode != null && "success".equalsIgnoreCase(responseCode)) {
                        sessionInfo.setResponseCode(responseCode);
                        sessionInfo.setCallerReferenceNo(jsonObj.getString("callerReferenceNo"));
                        sessionInfo.setServerReferenceNo(jsonObj.getString("serverReferenceNo"));
                        sessionInfo.setNOWSESSIONID(jsonObj.getString("NOWSESSIONID"));
                        nowIdVersion = jsonObj.optString("nowIdVersion","1");
                        isLogin = jsonObj.getString("isLogin");
                        sessionInfo.setIsLogin(isLogin);
                        Log.e(TAG, "update session isLogin:" + isLogin);
                        // Any value other than "true" in any case, such as "false", clears login
                        // and session info (and the preferences file) and returns before the map,
                        // cookies or settings are touched.
                        if (!"true".equalsIgnoreCase(isLogin)) {
                            User.setUserLoginInfo(null);
                            User.setSessionInfo(null);
                            Log.e(TAG, "update session found islogin:false then clear the login and session info ");
                            return null;
                        }
                        isBinded = jsonObj.getString("isBinded");
                        sessionInfo.setIsBinded(isBinded);
                        loginId = jsonObj.getString("loginid");
                        sessionInfo.setLoginid(loginId);
                        // optString without a default gives "" when the key is absent, so this can
                        // be "" while nowIdVersion above falls back to "1".
                        AppConstants.NOWIDVERSION = jsonObj.optString("nowIdVersion");
                        Log.e(TAG, "update session isBind:" + isBinded);
                        if (!"true".equalsIgnoreCase(isBinded)) {//the user is not binded
                            sessionInfo.setFsa("N/A");
                        }else{//the user is binded
                            try {
                                fsaOrErrorCode = jsonObj.getString("fsa");
                                // The entry is added before setFsa, but it is the same object, so
                                // the map sees the fsa set below.
                                sessionInfoHashMap.put(loginId,sessionInfo);
                            } catch (JSONException e) {
                                Log.e(TAG, "get fsa  failed:" + e.toString());
                                // A bound user without fsa gets "N/A" and no map entry, because
                                // put comes after the getString that threw.
                                fsaOrErrorCode = "N/A";
                            }
                            Log.d("v2test","set fsa to : "+fsaOrErrorCode);
                            sessionInfo.setFsa(fsaOrErrorCode);
                        }
                    } else {//not success
                        // Storing these nulls below clears the static session and map.
                        sessionInfo = null;
                        sessionInfoHashMap = null;
                    }
                    Log.d(TAG, "UpdateSession_responseCode:" + responseCode + "--UpdateSession_fsa:" + fsaOrErrorCode);
                    User.setSessionInfo(sessionInfo);
                    User.setSessionInfoMap(sessionInfoHashMap);
                    // Uses the UI main context rather than applicationContext.
                    CookieInfo.setCookieFromResponseHeaderFields(UIFunc.getUIMainContext(), headerFields);
                    Log.w(TAG, "-----------check the browser  cookie after updateSession----------");
                    CookieInfo.getCookies(UIFunc.getUIMainContext(), "tvstream.example");
                    // Settings are saved last, after session, map and cookies are stored.
                    UserSettings.savePersistenceSettings();

                } catch (JSONException e) {
                    AppLog.e("get jsonObj fail" + e.toString());
                }
            }
        } catch (ConnectException ce) {
            Log.e(TAG, "ConnectException.", ce);
        } catch (SocketTimeoutException e1) {
            Log.e(TAG, "connected time out.", e1);
        } catch (Exception e) {
            Log.e(TAG, "Upload json failed.", e);
        }
        return sessionInfoHashMap;
    }

}
