/*
 * Mutable holder for one login session's status values: login, activation and binding flags,
 * identifiers, a nowDollar value with its expiry, server reply metadata, a session ID and a user
 * agent. Every value is kept as a raw String that callers set and read back through plain
 * accessors; nothing parses or checks them, so a flag such as isLogin has to be compared as text.
 * dump turns a small subset into a log-friendly block. The class is marked deprecated.
 */
package com.obmemex.nowtvapp.gui.components;

import android.content.Context;

import com.obmemex.nowtvapp.gui.UIFunc;

/**
 * This class stores all different NowID login status condition field(s)
 *
 */
@Deprecated
public class SessionInfo {

    private static final String TAG = "SessionInfo";
    private String isLogin;
    private String npid;
    private String isActivated;
    private String fsa;
    private String appVersion;
    private String isBinded;
    private String refreshTime;
    private String nowDollar;
    private String nowDollarExpiryTime;
    private String loginid;

    private String responseCode;
    private String callerReferenceNo;
    private String serverReferenceNo;
    private String elapsedTime;
    private String NOWSESSIONID;

    /**
     * Taken from UIFunc.getUIMainContext() when the instance is constructed, so it holds whatever
     * that call returned at that moment, not at the time of later use.
     */
    private Context context = UIFunc.getUIMainContext();

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getNpid() {
        return npid;
    }

    public void setNpid(String npid) {
        this.npid = npid;
    }

    public String getIsActivated() {
        return isActivated;
    }

    public void setIsActivated(String pIsActivated) {
        this.isActivated = pIsActivated;
    }

    public String getFsa() {
        return fsa;
    }

    public void setFsa(String pFsa) {
        this.fsa = pFsa;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIsBinded() {
        return isBinded;
    }

    public void setIsBinded(String pIsBinded) {
        this.isBinded = pIsBinded;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getNowDollar() {
        return nowDollar;
    }

    public void setNowDollar(String pNowDollar) {
        this.nowDollar = pNowDollar;
    }

    public String getNowDollarExpiryTime() {
        return nowDollarExpiryTime;
    }

    public void setNowDollarExpiryTime(String pNowDollarExpiryTime) {
        this.nowDollarExpiryTime = pNowDollarExpiryTime;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String pLoginid) {
        this.loginid = pLoginid;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String pResponseCode) {
        this.responseCode = pResponseCode;
    }

    public String getCallerReferenceNo() {
        return callerReferenceNo;
    }

    public void setCallerReferenceNo(String pCallerReferenceNo) {
        this.callerReferenceNo = pCallerReferenceNo;
    }

    public String getServerReferenceNo() {
        return serverReferenceNo;
    }

    public void setServerReferenceNo(String pServerReferenceNo) {
        this.serverReferenceNo = pServerReferenceNo;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String pElapsedTime) {
        this.elapsedTime = pElapsedTime;
    }

    public String getNOWSESSIONID() {
        return NOWSESSIONID;
    }

    public void setNOWSESSIONID(String pNOWSESSIONID) {
        this.NOWSESSIONID = pNOWSESSIONID;
    }

    /**
     * Call to clear all values fields
     */
    private void clearAllValues() {
        // Every field here goes back to null except fsa, which gets the text "N/A" instead;
        // userAgent and context are not touched, so they keep their values across a reset.
        isLogin = null;
        npid = null;
        isActivated = null;
        fsa = "N/A";
        appVersion = null;
        isBinded = null;
        refreshTime = null;

        nowDollar = null;
        nowDollarExpiryTime = null;

        loginid = null;
        responseCode = null;
        callerReferenceNo = null;
        serverReferenceNo = null;

        elapsedTime = null;

        this.NOWSESSIONID = null;
    }

    /**
     * Call to dump the login status data
     *
     * @return String of login status data
     */
    public String dump() {

        // Only four fields are written out; a null field prints as the text "null" because
        // StringBuffer.append renders null references that way, and the session ID appears under
        // the label secureCookie.
        StringBuffer sb = new StringBuffer();
        sb.append("+++ NowIDLoginStatus dump:")
                .append("\nsecureCookie   : ").append(this.NOWSESSIONID)
                .append("\nisLoggedIn     : ").append(this.isLogin)
                .append("\nisBinded       : ").append(this.isBinded)
                .append("\nfsa       : ").append(this.fsa)
                .append("\n+++ NowIDLoginStatus dump end");

        return sb.toString();
    }

    /**
     * Declared after the other members and left out of both clearAllValues and dump.
     */
    private String userAgent;
    public String getUserAgent() {
        return userAgent;
    }
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
