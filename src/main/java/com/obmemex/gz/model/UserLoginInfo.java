/*
 * Mutable holder for one login's data: nowId, status strings, cookie, user agent, email flag,
 * netpassId, nowDollar balance and its expiry. User.saveUserInfoToSP persists cookie, nowId and
 * userAgent from it. The constructor captures the UI main context, and dump renders the fields as
 * multi-line text for logging.
 */
package com.obmemex.gz.model;

import android.content.Context;

import com.obmemex.nowtvapp.gui.UIFunc;

@Deprecated
public class UserLoginInfo {
	@SuppressWarnings("unused")
	private static final String TAG = "UserLoginInfo";
	
	private String 	nowId;
	private String	status;
	private String	userAgent;
	private String 	nowId_verified; 
	private String 	fsa; 
	private String 	fsa_bind; 
	private String 	cookie;
	private String 	npvr_subscription;
	
	private String webViewUserAgent;
	/**
	 * Taken from UIFunc.getUIMainContext at construction and dropped again in clearAllValues.
	 */
	private Context context = null;
	/**
	 * fsa, isLoggedIn and isBinded have no setters in this class, so they stay null and dump
	 * prints "null" for them.
	 */
	private String isLoggedIn;
	private String isBinded;
	
	private boolean isEmailVerified = false;
	private String netpassId = null;
	/**
	 * A double, so dump shows an untouched balance as "0.0".
	 */
	private double nowDollar = 0;
	private String nowDollarExpiryTime = null;
	
	public UserLoginInfo(){
		context = UIFunc.getUIMainContext();
	}
	
	public String getNowId() {
		return nowId;
	}
	public void setNowId(String nowId) {
		this.nowId = nowId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getNowId_verified() {
		return nowId_verified;
	}
	public void setNowId_verified(String nowId_verified) {
		this.nowId_verified = nowId_verified;
	}
	public String getFsa_bind() {
		return fsa_bind;
	}
	public void setFsa_bind(String fsa_bind) {
		this.fsa_bind = fsa_bind;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getNpvr_subcription() {
		return npvr_subscription;
	}

	public void setNpvr_subcription(String npvr_subscription) {
		this.npvr_subscription = npvr_subscription;
	}

	
	public boolean isEmailVerified() {
		return isEmailVerified;
	}

	public void setEmailVerified(boolean isEmailVerified) {
		this.isEmailVerified = isEmailVerified;
	}

	public String getNetpassId() {
		return netpassId;
	}

	public void setNetpassId(String netpassId) {
		this.netpassId = netpassId;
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
	
	/**
	 * First clears the stored login and session through User, which wipes the "UserInfo"
	 * preferences file and NowIDLoginStatus data, then resets this instance; userAgent is left as
	 * it was.
	 */
	private void clearAllValues() {
		User.setUserLoginInfo(null);
		User.setSessionInfo(null);
		status 		  = null;
		nowId  		  = null;
		nowId_verified= null;
		fsa_bind 	  = null;
		npvr_subscription	  = null;
		cookie 		  = null;
		context = null;
        webViewUserAgent = null;
		
		isEmailVerified = false;
		netpassId = null;
		nowDollar = 0;
		nowDollarExpiryTime = null;
	}
	/**
	 * The output includes the cookie value as is.
	 */
	public String dump() {

		StringBuffer sb = new StringBuffer();
		
		sb.append( "+++ NowIDLoginStatus dump:" );
		sb.append( "\nsecureCookie   : " +  cookie             );
		sb.append( "\nstatus         : " +  status             );
		sb.append( "\nnowID          : " +  nowId             );
		sb.append( "\nisLoggedIn     : " +  isLoggedIn        );
		sb.append( "\nisEmailVerified: " +  isEmailVerified   );
		sb.append( "\nisBinded       : " +  isBinded           );
		sb.append( "\nfsa       : " +  fsa           );
		sb.append( "\nnetpassId       : " +  netpassId           );
		sb.append( "\nnowDollar       : " +  nowDollar           );
		sb.append( "\nnowDollarExpiryTime       : " +  nowDollarExpiryTime           );
		sb.append( "\n+++ NowIDLoginStatus dump end" );
		
		return sb.toString();
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
}
