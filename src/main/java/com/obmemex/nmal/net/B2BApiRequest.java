/*
 * Sends the two partner API calls, for a live channel URL and for a VOD URL, as asynchronous POSTs
 * with a JSON body, and hands the raw reply to a Callback. getLiveUrl or getVodUrl records the
 * request type and collects named fields in an HttpRequestItem. executeAsyncPostJSON then adds
 * headers, turns the item into a post through constructJSONHttpPost, and starts an AsyncHttpPost
 * whose callback is this object. onSuccess and onFailure forward the result tagged with the stored
 * request type, so setCallback and setApiHost belong before a request is started.
 */
package com.obmemex.nmal.net;

import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;
import com.obmemex.nmal.util.http.HttpRequestItem;

import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class B2BApiRequest implements AsyncHttpCallback {
	/**
	 * Endpoint paths are appended to this host, or to one set with setApiHost, with no separator
	 * handling: host "h" gives "h/getLiveURL".
	 */
	private static final String B2B_API_HOST = "https://partner-api.example/b2bapi";
	private static final String B2B_API_GET_LIVE_URL = "/getLiveURL";
	private static final String B2B_API_GET_VOD_URL = "/getVodURL";
	
	private static final String PARAM_CHANNEL_NO = "channelno";
	private static final String PARAM_CALLER_REFERENCE_NO = "callerReferenceNo";
	private static final String PARAM_VERSION = "version";
	private static final String PARAM_DEVICE_ID = "deviceId";
	private static final String PARAM_PRODUCT_ID = "productId";
	private static final String PARAM_EYE_TOKEN = "eyeToken";
	private static final String PARAM_AUDIO_CODE = "audioCode";
	private static final String PARAM_APP_ID = "appId";
	private static final String PARAM_MODE = "mode";
	private static final String VALUE_VERSION = "1.0";
	private static final String VALUE_MODE = "prod";
	
	public enum B2BApiRequestType {
		GetLiveUrl, 
		GetVodUrl
	}
	
	private String b2bApiHost;
	
	private Callback callback;
	
	/**
	 * Overwritten by each getLiveUrl or getVodUrl call and read when a reply arrives, so Callback
	 * gets the type of the most recent request.
	 */
	private B2BApiRequestType requestType;
	

	public B2BApiRequest() {
		b2bApiHost = B2B_API_HOST;		
	}
	
	public interface Callback {
		void onResponseReceived(B2BApiRequestType responseType, String responseMessage);
		void onFailure(B2BApiRequestType responseType, String errorMessage);
	}
	
	
	public void setCallback(Callback callback){
		this.callback = callback;
	}
	
	public void setApiHost(String host) {
		this.b2bApiHost = host;
	}
	

	
	public void getLiveUrl(String channelno, String deviceId, String eyeToken, String audioCode, String appId) {
		requestType = B2BApiRequestType.GetLiveUrl;
		HttpRequestItem httpRequestItem = new HttpRequestItem();
		httpRequestItem.setUrl(b2bApiHost + B2B_API_GET_LIVE_URL);
		httpRequestItem.addContent(PARAM_CHANNEL_NO, channelno);
		// Each call gets a new reference: "C" plus the current time in milliseconds, so a reading
		// of 12345 ms gives "C12345".
		httpRequestItem.addContent(PARAM_CALLER_REFERENCE_NO, "C" + Calendar.getInstance().getTimeInMillis()); // caller reference no
		httpRequestItem.addContent(PARAM_VERSION, VALUE_VERSION);  // version
		httpRequestItem.addContent(PARAM_MODE, VALUE_MODE);  // mode			
		httpRequestItem.addContent(PARAM_DEVICE_ID, deviceId);	// device id					
		httpRequestItem.addContent(PARAM_EYE_TOKEN, eyeToken); // eye token
		// Only audioCode is left out when null; other null arguments are still sent, as "" (see
		// constructJSONHttpPost).
		if (audioCode != null)	{
			httpRequestItem.addContent(PARAM_AUDIO_CODE, audioCode); // audio code
		}
		httpRequestItem.addContent(PARAM_APP_ID, appId);  // app id			
		executeAsyncPostJSON(httpRequestItem);
	}

	public void getVodUrl(String productId, String deviceId, String eyeToken, String appId) {
		requestType = B2BApiRequestType.GetVodUrl;
		HttpRequestItem httpRequestItem = new HttpRequestItem();
		httpRequestItem.setUrl(b2bApiHost + B2B_API_GET_VOD_URL);
		httpRequestItem.addContent(PARAM_CALLER_REFERENCE_NO, "C" + Calendar.getInstance().getTimeInMillis()); // caller reference no	
		httpRequestItem.addContent(PARAM_VERSION, VALUE_VERSION);  // version
		httpRequestItem.addContent(PARAM_EYE_TOKEN, eyeToken); // eye token
		httpRequestItem.addContent(PARAM_MODE, VALUE_MODE);  // mode	
		httpRequestItem.addContent(PARAM_DEVICE_ID, deviceId);	// device id					
		httpRequestItem.addContent(PARAM_PRODUCT_ID, productId); // product id			
		httpRequestItem.addContent(PARAM_APP_ID, appId);  // app id			
		executeAsyncPostJSON(httpRequestItem);
	}
	
	/**
	 * Puts every content pair into one flat JSON object sent as the body, mapping null or empty
	 * values to "", so a null deviceId yields {"deviceId":""}, then copies each header onto the
	 * post. Any exception is logged and null is returned in place of the post.
	 */
	private HttpPost constructJSONHttpPost(HttpRequestItem httpRequestItem) {
		HttpPost post = new HttpPost(httpRequestItem.getUrl());
		JSONObject jsonObject = new JSONObject();
		try {
			for (NameValuePair pair : httpRequestItem.getContents()) {

				String pValue = pair.getValue();
				if (pValue == null || pValue.isEmpty())
					pValue = "";
				
				jsonObject.put(pair.getName(), pValue);					
			
			}
			StringEntity params = new StringEntity(jsonObject.toString());
			post.setEntity(params);
			for (NameValuePair pair : httpRequestItem.getHttpHeaderList()) {
				post.setHeader(pair.getName(), pair.getValue());

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(this.getClass().getSimpleName(), "exception here" + ex.toString());
			
			post = null;
		}
		return post;
	}
	
	
	private void executeAsyncPostJSON(HttpRequestItem httpRequestItem) {
		// Headers go in before constructJSONHttpPost is called, because that method copies the
		// header list only once while building the post.
		httpRequestItem.addHttpHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequestItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost();
		HttpPost httppost = constructJSONHttpPost(httpRequestItem);
		asyncHttpPost.setCallback(this);
		asyncHttpPost.setCancelDelay();
		asyncHttpPost.execute(httppost);
	}

	
	
	// ---------------------- implement AsyncHttpCallback interface ------------------------------

	@Override
	public void onSuccess(String result) {
		if (callback != null)
			callback.onResponseReceived(requestType, result);
	}

	@Override
	public void onFailure(Exception e) {
		// The exception is not forwarded; every failure reaches Callback as the same
		// CONNECTION_ERROR text.
		if (callback != null)
			callback.onFailure(requestType, "CONNECTION_ERROR");
	}
}
