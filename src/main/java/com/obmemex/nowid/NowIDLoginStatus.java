/*
 * Holds this app's signed-in session as a single shared object and keeps it in step with other
 * apps that hold the same signature permission. The session fields are stored as one JSON string
 * under the key "nowid", in a private SharedPreferences file named after the class. The "ts" value
 * acts as a version number. restoreData sends an ordered FindSession broadcast, which other apps'
 * FindSessionBroadcastReceiver answer with any newer session, and then loads whichever is newest.
 * updateLastUpdateTime stamps a new version and announces it with NewSession, and clearData wipes
 * local state and tells other apps with ClearSession.
 */
package com.obmemex.nowid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.obmemex.nmal.Nmal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is protected and getInstance creates the one instance lazily under the class
 * lock; the receivers below change that same instance's fields directly.
 */
public class NowIDLoginStatus {
    private static final String LOGTAG = NowIDLoginStatus.class.getSimpleName();
    private static final String PREF = "userPreference";
    private static final String PREF_NOWID = "nowid";
    private static final String PREF_SECURECOOKIE = "securecookie";
    private static final String PREF_DEVICEID = "deviceid";
    private static final String PREF_FSA = "fsa";
    private static final String PREF_NPID = "npid";
    private static final String PREF_TS = "ts";
    private static final String PREF_USERAGENT = "useragent";
    /** Signature permission: only apps signed like this one send or receive the session broadcasts. */
    private static final String PERMISSION_SESSION = "com.obmemex.nowtv.nmaf.nowID.permission.SESSION";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NowIDLoginStatus instance;

    protected NowIDLoginStatus() {
    }

    public static synchronized NowIDLoginStatus getInstance() {
        if (instance == null) {
            instance = new NowIDLoginStatus();
        }
        return instance;
    }


    private String status;
    private String secureCookie;
    private String nowID;
    private String deviceId;
    private boolean isLoggedIn;
    private boolean isBinded;
    private String fsa;
    private String netpassId;
    private String userAgent;
    private Date lastUpdateTime;
    /**
     * Session version in milliseconds from System.currentTimeMillis when set by
     * updateLastUpdateTime, and 0 after a clear; restore and FindSession keep whichever side has
     * the higher value.
     */
    private long ts;
    private String eyeId;
    private String eyeDn;
    private String msisdn;

    private double nowDollar;
    private String nowDollarExpiryTime;
    private long giftCodeExpiryDate;
    private boolean isGiftCodeExpired;

    private boolean isEmailVerified;
    private boolean isCslBinded = false;
    private boolean isEyeBinded = false;
    /**
     * Extra key/value pairs from the last saveData call, merged into the stored JSON.
     */
    private HashMap<String, String> extraData;

    /**
     * Read from Nmal.context once, when the singleton is constructed; every preference, broadcast
     * and content-resolver call in this class goes through it.
     */
    private Context context = Nmal.context;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecureCookie() {
        return secureCookie;
    }

    public void setSecureCookie(String secureCookie) {
        this.secureCookie = secureCookie;
    }

    public String getUserAgent() { return userAgent; }

    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }

    public String getNowID() {
        return nowID;
    }

    public void setNowID(String nowID) {
        this.nowID = nowID;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public void setEmailVerified(boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }


    public boolean isBinded() {
        return isBinded;
    }

    public void setBinded(boolean isBinded) {
        this.isBinded = isBinded;
    }


    public String getFsa() {
        return fsa;
    }

    public void setFsa(String fsa) {
        this.fsa = fsa;
    }

    public String getNetpassId() {
        return netpassId;
    }

    public void setNetpassId(String netpassId) {
        this.netpassId = netpassId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEyeDn() {
        return eyeDn;
    }

    public void setEyeDn(String eyeDn) {
        this.eyeDn = eyeDn;
    }

    public String getEyeId() {
        return eyeId;
    }

    public void setEyeId(String eyeId) {
        this.eyeId = eyeId;
    }

    public double getNowDollar() {
        return nowDollar;
    }

    public void setNowDollar(double nowDollar) {
        this.nowDollar = nowDollar;
    }

    public String getNowDollarExpiryTime() {
        return nowDollarExpiryTime;
    }

    public void setNowDollarExpiryTime(String nowDollarExpiryTime) {
        this.nowDollarExpiryTime = nowDollarExpiryTime;
    }

    public long getGiftCodeExpiryDate() { return giftCodeExpiryDate; }

    public void setGiftCodeExpiryDate(long expiryDate) {
        this.giftCodeExpiryDate = expiryDate;
    }

    public boolean isGiftCodeExpired() {
        return isGiftCodeExpired;
    }

    public void setGiftCodeExpired(boolean isGiftCodeExpired) {
        this.isGiftCodeExpired = isGiftCodeExpired;
    }

    public boolean isCslBinded() { return isCslBinded; }

    public boolean isEyeBinded() { return isEyeBinded; }

    public String getMsisdn() { return msisdn; }

    public void setCslBinded(boolean cslBinded) { isCslBinded = cslBinded; }

    public void setEyeBinded(boolean eyeBinded) { isEyeBinded = eyeBinded; }

    public void setMsisdn(String msisdn) { this.msisdn = msisdn; }

    /**
     * Resets the session and account fields to empty defaults and stamps lastUpdateTime with now.
     * userAgent, eyeId, eyeDn, the gift code fields and extraData keep their values, and storage
     * is not touched here; clearData does that.
     */
    public void clearAllValues() {
        secureCookie = null;
        status = null;
        nowID = null;
        deviceId = null;
        isEmailVerified = false;
        isLoggedIn = false;
        isBinded = false;
        fsa = null;
        netpassId = null;
        nowDollar = 0;
        nowDollarExpiryTime = null;
        isCslBinded = false;
        isEyeBinded = false;
        msisdn = null;
        lastUpdateTime = new Date();
        ts = 0;
    }

    public void saveData(HashMap<String, String> extraData) {
        this.extraData = extraData;
        // Nothing is written while the secure cookie is null or empty, so an empty session never
        // overwrites the stored one.
        if (!TextUtils.isEmpty(secureCookie)) {
            JSONObject json = new JSONObject();
            try {
                json.put(PREF_NOWID, nowID);
                json.put(PREF_SECURECOOKIE, secureCookie);
                json.put(PREF_USERAGENT, userAgent);
                json.put(PREF_DEVICEID, deviceId);
                json.put(PREF_FSA, fsa);
                json.put(PREF_NPID, netpassId);
                json.put(PREF_TS, ts);
                // Extra pairs are put after the standard keys, so an extra key named like a
                // standard one, for example "ts", replaces its value.
                if (extraData != null) {
                    Set<String> keys = extraData.keySet();
                    for (String key : keys) {
                        json.put(key, extraData.get(key));
                    }
                }
                // apply() writes in the background; the JSON goes under the same "nowid" key that
                // restoreData and FindSessionBroadcastReceiver read.
                context.getSharedPreferences(NowIDLoginStatus.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                        .putString(PREF_NOWID, json.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearData() {
        // Empties the default cookie store before the fields are reset, but only when a
        // CookieHandler is installed.
        CookieHandler cm = CookieHandler.getDefault();
        if (cm != null) {
            CookieStore cs = ((CookieManager) cm).getCookieStore();
            cs.removeAll();
        }
        clearAllValues();
        SharedPreferences mPrefs = context.getSharedPreferences(NowIDLoginStatus.class.getSimpleName(), Context.MODE_PRIVATE);
        mPrefs.edit().remove(PREF_NOWID).apply();
        // The ordered broadcast reaches only holders of PERMISSION_SESSION; the initiatePackage
        // extra lets each receiver skip the app that sent it.
        Intent intent = new Intent("com.obmemex.nowtv.nmaf.nowID.NMAFnowID.ClearSession");
        intent.putExtra("initiatePackage", context.getPackageName());
        context.sendOrderedBroadcast(intent, PERMISSION_SESSION);
    }

    /**
     * Asks other apps for their session and loads the newest one. Because FindSession is ordered,
     * each receiving app may replace the result data with its own newer session. The receiver
     * passed here runs last, reads the winning data with getResultData, and only then calls the
     * callback.
     */
    public void restoreData(final ErrorCallback callback) {
        Intent intent = new Intent("com.obmemex.nowtv.nmaf.nowID.NMAFnowID.FindSession");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Session provided by other apps through the ordered broadcast
                String originalNPID = netpassId;
                String importedData = getResultData();
                SharedPreferences mPrefs = context.getSharedPreferences(NowIDLoginStatus.class.getSimpleName(), Context.MODE_PRIVATE);
                // Locally stored session
                String myData = mPrefs.getString(PREF_NOWID, null);
                JSONObject importJson = null;
                if (importedData!=null && importedData.length()>0) {
                    try {
                        importJson = new JSONObject(importedData);
                    } catch (JSONException e) {
                        Log.e(LOGTAG, "importJson parse failed", e);
                    }
                }
                JSONObject localJson = null;
                if (myData!=null && myData.length()>0) {
                    try {
                        localJson = new JSONObject(myData);
                    } catch (JSONException e) {
                        Log.e(LOGTAG, "localJson parse failed", e);
                    }
                }
                // Compare
                long myVersion=0, theirVersion=0;
                // Versions start at 0 for a missing side and become -1 for a side that parsed but
                // lacks "ts". Local 100 and imported 200 picks imported. Local 200 and imported
                // 100 keeps local. Both present without ts (-1 and -1) drops both, so the session
                // is emptied.
                if (localJson!=null) myVersion = localJson.optLong(PREF_TS, -1);
                if (importJson!=null) theirVersion = importJson.optLong(PREF_TS, -1);
                if (theirVersion>myVersion) localJson = importJson;
                else if (theirVersion>=myVersion && theirVersion==-1) localJson = null;
                // Load Session
                if (localJson==null) {
                    // An empty session sets the id and cookie to empty strings rather than null,
                    // the same as ClearSession leaves them.
                    Log.i(LOGTAG, "No Local and Imported SSO");
                    nowID = "";
                    secureCookie = "";
                    deviceId = null;
                    fsa = null;
                    netpassId = null;
                    userAgent = null;
                    ts = 0;
                } else {
                    // Import and overwrite it
                    try {
                        // "nowid" and "securecookie" must be present. If "securecookie" is
                        // missing, the exception leaves nowID already replaced and the later
                        // fields unchanged.
                        nowID = localJson.getString(PREF_NOWID);
                        secureCookie = localJson.getString(PREF_SECURECOOKIE);
                        deviceId = localJson.optString(PREF_DEVICEID, null);
                        fsa = localJson.optString(PREF_FSA);
                        netpassId = localJson.optString(PREF_NPID);
                        userAgent = localJson.optString(PREF_USERAGENT);
                        ts = localJson.optLong(PREF_TS);
                        Log.i(LOGTAG, "Session found for " + nowID + ", version=" + ts);
                    } catch (JSONException e) {
                        Log.e(LOGTAG, "Session import failed", e);
                    }
                }
                // Save to file
                if ((originalNPID!=null && !originalNPID.equals(netpassId)) || (netpassId!=null && !netpassId.equals(originalNPID))) {
                    // Writes back only when netpassId changed (compared null-safely in both
                    // directions) and the two versions differed, so a newer imported session
                    // becomes the local copy. commit() finishes the write before the callback
                    // runs.
                    if (myVersion!=theirVersion && localJson!=null) {
                        mPrefs.edit().putString(PREF_NOWID, localJson.toString()).commit();
                    }
                }

                // Reached on every run of the receiver, whether or not a session was found, with
                // null as the result.
                callback.operationComplete(null);
            }
        };
        intent.putExtra("initiatePackage", context.getPackageName());
        // A null scheduler runs the final receiver on the main thread; with initial code 0 and no
        // initial data, the first responding app compares against a version of 0.
        context.sendOrderedBroadcast(intent, PERMISSION_SESSION, receiver, null, 0, null, null);
    }



    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Marks the current session as a new version. ts becomes the current time in milliseconds, the
     * device id is refreshed, a missing userAgent is filled from Nmal, and the fields go out in a
     * NewSession broadcast. Nothing is stored locally here; a later saveData call persists the new
     * ts.
     */
    public void updateLastUpdateTime() {
        lastUpdateTime = new Date();
        ts = System.currentTimeMillis();
        deviceId = getDeviceUUID();
        if (TextUtils.isEmpty(userAgent)) userAgent = Nmal.getWebViewUserAgent();
        Intent intent = new Intent("com.obmemex.nowtv.nmaf.nowID.NMAFnowID.NewSession");
        intent.putExtra("nowid", nowID);
        intent.putExtra("deviceid", deviceId);
        intent.putExtra("securecookie", secureCookie);
        intent.putExtra("fsa", fsa);
        intent.putExtra("npid", netpassId);
        intent.putExtra("ts", ts);
        intent.putExtra("useragent", userAgent);
        intent.putExtra("initiatePackage", context.getPackageName());
        context.sendOrderedBroadcast(intent, PERMISSION_SESSION);
    }

    /**
     * Builds multi-line text of some fields for logging; it covers fewer fields than the class
     * holds.
     */
    public String dump() {
        StringBuffer sb = new StringBuffer("+++ NowIDLoginStatus dump:");
        sb.append("\nsecureCookie   : " + secureCookie);
        sb.append("\nstatus         : " + status);
        sb.append("\nnowID          : " + nowID);
        sb.append("\ndeviceId          : " + deviceId);
        sb.append("\nisLoggedIn     : " + isLoggedIn);
        sb.append("\nisEmailVerified: " + isEmailVerified);
        sb.append("\nisBinded       : " + isBinded);
        sb.append("\nfsa       : " + fsa);
        sb.append("\nnetpassId       : " + netpassId);
        sb.append("\nnowDollar       : " + nowDollar);
        sb.append("\nnowDollarExpiryTime       : " + nowDollarExpiryTime);
        sb.append("\ngiftCodeExpiryDate       : " + giftCodeExpiryDate);
        sb.append("\nisGiftCodeExpired       : " + isGiftCodeExpired);
        sb.append("\n+++ NowIDLoginStatus dump end");

        return sb.toString();
    }

    /**
     * Handles the FindSession, ClearSession and NewSession broadcasts in each app that receives
     * them, all against the same preferences file and singleton as the outer class.
     */
    public static class FindSessionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getStringExtra("initiatePackage");
            Log.i(FindSessionBroadcastReceiver.class.getSimpleName(), "onReceive, action=" + action +" initiatePackage=" +packageName);
            SharedPreferences mPrefs = context.getSharedPreferences(NowIDLoginStatus.class.getSimpleName(), Context.MODE_PRIVATE);

            // Broadcasts from this same package are dropped, so an app never answers its own
            // FindSession or reapplies its own clear or new session.
            if (context.getPackageName().equals(packageName)) {
                Log.i(LOGTAG, "FindSessionBroadcastReceiver: ignored calling package");
                return;
            }

            if ("com.obmemex.nowtv.nmaf.nowID.NMAFnowID.FindSession".equals(action)) {
                String mySession = mPrefs.getString(PREF_NOWID, "");
                if (mySession.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(mySession);
                        // A stored session without "ts" counts as version 0.
                        long version = json.optLong(PREF_TS, 0);
                        long theirVersion = 0L;
                        String importedData = getResultData();
                        if (importedData != null) {
                            json = new JSONObject(importedData);
                            theirVersion = json.optLong(PREF_TS, 0);
                        }
                        Log.i(LOGTAG, "FindSession: myVersion=" + version + " theirVersion=" + theirVersion);
                        // The result data holds the newest session seen so far along the ordered
                        // chain. It is replaced only on a strictly greater version: mine 300
                        // against theirs 250 provides mine, and equal versions leave it.
                        // Unparseable result data throws and leaves it as is.
                        if (version > theirVersion) {
                            Log.i(LOGTAG, "FindSession: Provide my session");
                            setResultData(mySession);
                            setResultCode(Activity.RESULT_OK);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("com.obmemex.nowtv.nmaf.nowID.NMAFnowID.ClearSession".equals(action)) {
                // commit() removes the stored session before returning, then the in-memory
                // singleton is blanked the same way restoreData empties it.
                mPrefs.edit().remove(PREF_NOWID).commit();
                NowIDLoginStatus status = NowIDLoginStatus.getInstance();
                if (status != null) {
                    status.nowID = "";
                    status.deviceId = null;
                    status.secureCookie = "";
                    status.fsa = null;
                    status.netpassId = null;
                    status.ts = 0;
                    status.userAgent = null;
                }
                Log.i(LOGTAG, "ClearSession: clear session storage");
            } else if ("com.obmemex.nowtv.nmaf.nowID.NMAFnowID.NewSession".equals(action)) {
                // Rebuilds the stored JSON from the broadcast extras with the same keys saveData
                // and restoreData use; a missing ts extra becomes 0.
                JSONObject json = new JSONObject();
                try {
                    json.put(PREF_NOWID, intent.getStringExtra("nowid"));
                    json.put(PREF_DEVICEID, intent.getStringExtra("deviceid"));
                    json.put(PREF_SECURECOOKIE, intent.getStringExtra("securecookie"));
                    json.put(PREF_FSA, intent.getStringExtra("fsa"));
                    json.put(PREF_NPID, intent.getStringExtra("npid"));
                    json.put(PREF_TS, intent.getLongExtra("ts", 0));
                    json.put(PREF_USERAGENT, intent.getStringExtra("useragent"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NowIDLoginStatus status = NowIDLoginStatus.getInstance();
                if (status != null) {
                    status.nowID = intent.getStringExtra("nowid");
                    status.deviceId = intent.getStringExtra("deviceid");
                    status.secureCookie = intent.getStringExtra("securecookie");
                    status.fsa = intent.getStringExtra("fsa");
                    status.netpassId = intent.getStringExtra("npid");
                    status.ts = intent.getLongExtra("ts", 0);
                    status.userAgent = intent.getStringExtra("useragent");
                }
                SharedPreferences mPrefs2 = context.getSharedPreferences(NowIDLoginStatus.class.getSimpleName(), Context.MODE_PRIVATE);
                mPrefs2.edit().putString(PREF_NOWID, json.toString()).commit();
            }
        }
    }

    /**
     * Uses the identifier from getVerimatrixUUID and falls back to the Settings.Secure ANDROID_ID
     * only when that returns null.
     */
    public String getDeviceUUID()
    {
        String uuid = getVerimatrixUUID();
        if (uuid == null)
        {
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return uuid;
    }

    /**
     * Loads a player class by name and reflectively calls its static getUniqueIdentifier(Context),
     * so that class is not referenced at compile time. Returns null when the class or method is
     * absent, the call throws, access is denied, or the method returns null.
     */
    public String getVerimatrixUUID()
    {
        try
        {
            Class c = Class.forName("com.viaccessorca.voplayer.VOPlayer");
            Method m = c.getDeclaredMethod("getUniqueIdentifier", Context.class);
            String dUUID = (String) m.invoke(null, context);
            if (dUUID != null)
            {
                return dUUID;
            }
        }
        catch (ClassNotFoundException|NoSuchMethodException|InvocationTargetException|IllegalAccessException e)
        {
        }
        return null;
    }
}
