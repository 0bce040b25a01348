/*
 * Asks a web API which app versions are allowed, which force an update and which minimum OS is
 * needed. It hand-builds a JSON body with the app id, device type, a per-call reference number and
 * the installed version, then posts it. A response whose responseCode is Success becomes an
 * AppInfo. Every other outcome returns null.
 */
package com.obmemex.gz.business;

import android.content.Context;
import android.util.Log;

import com.selnelix.util.AppLog;
import com.selnelix.util.Constants;
import com.obmemex.gz.model.AppInfo;
import com.obmemex.gz.utils.DeviceUtils;
import com.obmemex.gz.utils.NetUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoImpl {

	private static final String	TAG	= AppInfoImpl.class.getSimpleName();

	/**
	 * Fetch the allowed, force-update and minimum OS versions of the app
	 * 
	 * @param context
	 * @return the app info, or null on failure
	 */
	public static AppInfo getAppInfo(Context context) {
		// The reference number joins device id and current milliseconds, for example device "abc"
		// at 1000 ms gives "epg_abc_1000".
		String referenceNo = "epg_" + Constants.getDeviceId() + "_" + System.currentTimeMillis();
		String u = "https://webtvapi.now.com//WebTVAPI/getAppInfo";
		String currentVersion = DeviceUtils.getAppVersion(context);
		Log.d(TAG, "APP_INFO_VERSION:" + currentVersion);

		// The body comes out as
		// {"appId":"05","deviceType":"ANDROID","callerReferenceNo":"<ref>","version":"<version>"},
		// with the values inserted as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"");
		sb.append("appId");
		sb.append("\"");
		sb.append(":");
		sb.append("\"");
		sb.append("05");
		sb.append("\"");
		sb.append(",");

		sb.append("\"");
		sb.append("deviceType");
		sb.append("\"");
		sb.append(":");
		sb.append("\"");
		sb.append("ANDROID");
		sb.append("\"");
		sb.append(",");

		sb.append("\"");
		sb.append("callerReferenceNo");
		sb.append("\"");
		sb.append(":");
		sb.append("\"");
		sb.append(referenceNo);
		sb.append("\"");
		sb.append(",");


		sb.append("\"");
		sb.append("version");
		sb.append("\"");
		sb.append(":");
		sb.append("\"");
		sb.append(currentVersion);
		sb.append("\"");
		sb.append("}");

		String jsonStrInput = sb.toString();

		try {
			Log.d(TAG, "jsonStrInput:" + jsonStrInput);
			Map<String, String> requestHeaderProperties = new HashMap<String, String>();
			requestHeaderProperties.put("charset", "utf-8");
			requestHeaderProperties.put("Content-Length", "" + jsonStrInput.length());
			HttpURLConnection conn = NetUtils.getHttpURLConnection(u);

			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);

			InputStream in = NetUtils.postApplicationForm(u, requestHeaderProperties, jsonStrInput, "utf-8");

			String jsonStr = NetUtils.readInputStream(in, "UTF-8");

			Log.d(TAG, "jsonStr:" + jsonStr);

			// A null body skips parsing and falls through to the final return null.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// The responseCode match ignores case. A missing key throws JSONException,
					// which is logged and also ends in null.
					if ("Success".equalsIgnoreCase(jsonObj.getString("responseCode"))) {
						AppInfo appInfo = new AppInfo();
						String allowedVersion = jsonObj.getString("allowedVersion");
						String forceUpdateVersion = jsonObj.getString("forceUpdateVersion");
						String minOSVersion = jsonObj.getString("minOSVersion");

						appInfo.setAllowedVersion(allowedVersion);
						appInfo.setForceUpdateVersion(forceUpdateVersion);
						appInfo.setMiniOSVersion(minOSVersion);

						return appInfo;
					}
				} catch (JSONException e) {
					AppLog.e("get jsonObj fail" + e.toString());
				}
			}

		} catch (Exception e) {
			// Network and stream errors from NetUtils land here and give the same null result as a
			// failed response.
			Log.e(TAG, "Upload json failed.", e);
		}

		return null;
	}
}
