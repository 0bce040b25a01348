/*
 * Turns a get-URL reply into playlists of StreamInfo: each HLS group from the asset becomes one
 * list, followed by one list of target videos when the reply has any. setStreamType must be called
 * before parseResponse, since it picks between the adaptive and fixed HLS entries. The getters
 * read what the last parseResponse stored. Only a SUCCESS response code leads to playlists and the
 * extra fields; any other code returns true with an empty playlist list.
 */
package com.obmemex.nmal.net;

import android.util.Log;

import com.obmemex.nmal.model.StreamInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlResponseHandler implements ResponseHandler{
	
	private static final String TAG = "GetUrlResponseHandler";
	
	private static final String RESPONSE_PARAM_ASSET = "asset";
	private static final String RESPONSE_PARAM_ASSET_FILE_NAME_LIST = "assetFileNameList";
	private static final String RESPONSE_PARAM_HLS = "hls";
	
	private static final String RESPONSE_PARAM_ADAPTIVE = "adaptive";
	private static final String RESPONSE_PARAM_FIX = "fix";
	private static final String RESPONSE_PARAM_FLV = "flv";
	private static final String RESPONSE_PARAM_ENCRYPTED = "encrypted";
	
	private String responseCode;
	private String serviceName;
	private int bookmark;
	/**
	 * Outer list holds one entry per group and the inner list one entry per URL; it is rebuilt at
	 * the start of each parse.
	 */
	private List<List<StreamInfo>> playlists;
	private StreamInfo.StreamType streamType;
	private boolean encrypted = false;
	private String ccDomain = null;
	private String ccCustId = null;
	private String ccPoolType = null;
	
	@Override
	public String getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	
	public List<List<StreamInfo>> getPlaylist() {
		return playlists;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public int getBookmark() {
		return bookmark;
	}
	
	public String getCcDomain() {
		return ccDomain;
	}
	
	public String getCcCustId() {
		return ccCustId;
	}
	
	public String getCcPoolType() {
		return ccPoolType;
	}
	
	public void setStreamType(StreamInfo.StreamType streamType) {
		this.streamType = streamType;
	}
	
	public boolean isEncrypted() {
		return encrypted;
	}
	
	@Override
	public boolean parseResponse(String responseMessage) {
		playlists = new ArrayList<List<StreamInfo>>();
		try {
			JSONObject jsonObject = new JSONObject(responseMessage);
			responseCode = jsonObject.getString("responseCode");
			if ("SUCCESS".equalsIgnoreCase(responseCode)) {

				JSONObject assetJson = jsonObject.optJSONObject(RESPONSE_PARAM_ASSET);
					
				// Falls back to assetFileNameList when asset is absent; if neither exists,
				// getJSONObject throws and the parse returns false.
				if (assetJson == null)
					assetJson = jsonObject.getJSONObject(RESPONSE_PARAM_ASSET_FILE_NAME_LIST);
				JSONObject hlsJsonObject = null;
				// ADAPTIVE gives a single array, which is wrapped under key "1" so that both
				// branches feed the same loop; any other type, including null, reads the hls.fix
				// object, whose keys label the groups.
				if (streamType != null && streamType == StreamInfo.StreamType.ADAPTIVE) {
					Log.d(TAG, "get hls adaptive playlist");
					JSONArray jsonArray = assetJson.getJSONObject(RESPONSE_PARAM_HLS).getJSONArray(RESPONSE_PARAM_ADAPTIVE);
					hlsJsonObject = new JSONObject();
					hlsJsonObject.put("1", jsonArray);
				} else {
					Log.d(TAG, "get hls fix playlist");
					hlsJsonObject = assetJson.getJSONObject(RESPONSE_PARAM_HLS).getJSONObject(RESPONSE_PARAM_FIX);
				}
					if (hlsJsonObject != null) {
						for (Iterator type = hlsJsonObject.keys(); type.hasNext(); ) {
							List<StreamInfo> url = new ArrayList<StreamInfo>();
							String key = (String) type.next();
							Log.d(TAG, "get the key: " + key);
	
							JSONArray jsonArray = hlsJsonObject.getJSONArray(key);
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Log.d(TAG, "add the url: " + jsonArray.get(i).toString());
									// The group key is read with Integer.parseInt, so fix keys
									// must be numeric. Example: fix {"2":["a","b"]} yields one
									// list with StreamInfo("a",2) as MAIN_VIDEO and ("b",2) as
									// SLATE_VIDEO.
									StreamInfo streamInfo = new StreamInfo(jsonArray.get(i).toString(), Integer.parseInt(key));
									if (i == 0) {
										streamInfo.setStreamVideoType(StreamInfo.StreamVideoType.MAIN_VIDEO.ordinal());
									} else {
										streamInfo.setStreamVideoType(StreamInfo.StreamVideoType.SLATE_VIDEO.ordinal());
									}
									url.add(streamInfo);
								}
							}
							playlists.add(url);
						}
					} 
	
				JSONArray targetVideoJsonArray = jsonObject.optJSONArray("targetVideo");
				if (targetVideoJsonArray != null && targetVideoJsonArray.length() > 0) {
					int size = targetVideoJsonArray.length();
					List<StreamInfo> url = new ArrayList<StreamInfo>();
					while (size > 0) {
						// Walks the array from its last element back to the first, so [t0,t1,t2]
						// becomes the list [t2,t1,t0].
						JSONObject jsonObj = targetVideoJsonArray.getJSONObject(size-1);
						
						// Unlike the asset branch above, a null streamType is treated as adaptive
						// here; for a fixed type each entry is only logged, yet the empty list is
						// still added.
						if (streamType == null || streamType == StreamInfo.StreamType.ADAPTIVE) {
							Log.d(TAG, "get hls adaptive playlist");
							// getJSONObject or getString throws when hls or hls.adaptive is
							// missing, which fails the whole parse.
							String strUrl = jsonObj.getJSONObject(RESPONSE_PARAM_HLS).getString(RESPONSE_PARAM_ADAPTIVE);
							if (strUrl != null) {
								Log.d(TAG, "add the url: " + strUrl);
								StreamInfo streamInfo = new StreamInfo(strUrl, 1);
								streamInfo.setProductNameEn(jsonObj.optString("productNameEn"));
								streamInfo.setProductNameZh(jsonObj.optString("productNameZh"));
								streamInfo.setSkipTime(jsonObj.optInt("skipTime"));
								streamInfo.setLinkUrl(jsonObj.optString("url"));
								streamInfo.setStreamVideoType(StreamInfo.StreamVideoType.TARGET_VIDEO.ordinal());
								url.add(streamInfo);
							}
						} else {
							Log.e(TAG, "=========should not get hls fix playlist=========");
						}
						size--;
					}
					
					playlists.add(url);
				}
				
				serviceName = jsonObject.optString("serviceName");
				bookmark = jsonObject.optInt("bookmark", 0);
				// Missing cc values stay null rather than "", while a missing serviceName becomes
				// "", bookmark becomes 0 and encrypted becomes false.
				ccCustId = jsonObject.optString("ccCustId", null);
				ccDomain = jsonObject.optString("ccDomain", null);
				ccPoolType = jsonObject.optString("ccPoolType", null);
				encrypted = jsonObject.optBoolean(RESPONSE_PARAM_ENCRYPTED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
