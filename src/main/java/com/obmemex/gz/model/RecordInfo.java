/*
 * Talks to a remote recording service over HTTPS through static methods and keeps the latest
 * recording list in RecordResult for later queries. getRecordOrder posts a hand-built JSON body,
 * parses the NPVRRecord array into DisplayRecordContent items and, on success, stores cookies and
 * a map keyed by npvrProgramId in RecordResult. submitRecordOrder posts one program and returns
 * only the response code. The four is* checks read that shared map, so they give false until a
 * getRecordOrder has succeeded and then reflect its result.
 */
package com.obmemex.gz.model;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.selnelix.util.AppLog;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nmal.Nmal;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.NowIDVersionStatus;
import com.obmemex.nowtvapp.gui.UIFunc;
import com.obmemex.nowtvapp.utils.GAReporter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordInfo {
	private static String TAG = "RecordInfo";
	/**
	 * Captured once when the class is first initialised; a context that is null at that moment
	 * stays null for every later call.
	 */
	private static Context context = UIFunc.getUIMainContext();

	/**
	 * Replaced with a new map on each non-null response; it holds each record's raw JSON text
	 * keyed by its index as a string, "0", "1" and so on.
	 */
	private static HashMap<String, String> ids;

	/**
	 * Turns any value into a quoted, escaped JSON string; String.valueOf makes null into the text
	 * null, so a null argument is sent as the string "null" rather than JSON null.
	 */
	private static String jsonString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	public static ArrayList<DisplayRecordContent> getRecordOrder(
			String callerReferenceNo, String version, String profileId,
			String fsa) {
		ArrayList<DisplayRecordContent> contents = new ArrayList<DisplayRecordContent>();

		final String serviceMethod = "/05/1/getRecordOrders";

		HashMap<String, DisplayRecordContent> recordInfoMap = new HashMap<String, DisplayRecordContent>();
		StringBuilder urlParameters = new StringBuilder();
		// The body is built by hand; each caller value goes through jsonString so quotes inside it
		// cannot break the JSON, and profileId is sent both as cookie and as profileId.
		urlParameters.append("{");
		urlParameters.append("\"callerReferenceNo\":");
		urlParameters.append(jsonString(callerReferenceNo));
		urlParameters.append(",");
		urlParameters.append("\"version\":");
		urlParameters.append(jsonString(version));
		urlParameters.append(",");
		urlParameters.append("\"cookie\":");
		urlParameters.append(jsonString(profileId));
		urlParameters.append(",");
		urlParameters.append("\"profileId\":");
		urlParameters.append(jsonString(profileId));
		urlParameters.append(",");
		urlParameters.append("\"profileType\":");
		urlParameters.append("\"").append("NOW")
				.append("\"");
		urlParameters.append(",");
		urlParameters.append("\"profileVersion\":");
		urlParameters.append(jsonString(NowIDVersionStatus.getNowIdVersion()));
		urlParameters.append(",");
		urlParameters.append("\"profileDeviceId\":");
		urlParameters.append(jsonString(Nmal.getDeviceId()));
		urlParameters.append(",");
		urlParameters.append("\"fsa\":");
		urlParameters.append(jsonString(fsa));
		urlParameters.append("}");

		try {
			HashMap<String, String> requestProperties = new HashMap<String, String>();
			requestProperties.put("Cookie", "NOWSESSIONID=" + profileId);
			requestProperties.put("charset", "utf-8");
			requestProperties.put("Content-Length", ""
					+ urlParameters.length());
			requestProperties.put("Content-Type",
					"application/x-www-form-urlencoded");
			final String nowidUA = NowIDLoginStatus.getInstance()
					.getUserAgent();
			// The login-status user agent is used when non-empty; otherwise the Nmal one is sent.
			String ua = TextUtils.isEmpty(nowidUA) ? Nmal.getUserAgent() : nowidUA;
			requestProperties.put("User-Agent", ua);
			// The connection object is kept so its response headers can be read after the post and
			// handed to CookieInfo.
			HttpURLConnection httpURLConnection = com.obmemex.gz.utils.NetUtils
					.getHttpURLConnection("https://webapi.tvservice.example/"
							+ serviceMethod);

			Log.d(TAG, "getRecordOrder-requestProperties:"
					+ requestProperties.keySet().toString());
			InputStream inputStream = com.obmemex.gz.utils.NetUtils
					.postApplicationForm(httpURLConnection, requestProperties,
							urlParameters.toString(), "utf-8");
			String jsonStr = com.obmemex.gz.utils.NetUtils.readInputStream(inputStream,
					"UTF-8");
			Map<String, List<String>> headerFields = httpURLConnection
					.getHeaderFields();
			Log.d(TAG, "getRecordOrder-headerFields:"
					+ headerFields.keySet().toString());
			Log.d("v2test", "jsonStr resposne = " + jsonStr);

			// A null response body skips parsing, leaving RecordResult's code and map from the
			// previous call untouched and returning an empty list.
			if (jsonStr != null) {
				ids = new HashMap<String, String>();
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsonStr);
					// The code is stored before it is checked, so callers can read a non-success
					// code from RecordResult while the returned list is empty.
					String responseCode = jsonObj.getString("responseCode");
					RecordResult.setResponseCode(responseCode);
					Log.d(TAG, responseCode);
					if (responseCode != null
							&& "success".equalsIgnoreCase(responseCode)) {
						CookieInfo.setCookieFromResponseHeaderFields(context,
								headerFields);
						JSONArray dataList = jsonObj.getJSONArray("NPVRRecord");
						int recordSize = dataList.length();
						Log.d(TAG, "------->recordSize:" + recordSize);
						// Each element is kept as text and reparsed in the next loop; getString on
						// an object element returns its JSON form.
						for (int i = 0; i < dataList.length(); i++) {
							ids.put("" + i, dataList.getString(i));
						}

						for (int i = 0; i < ids.size(); i++) {
							DisplayRecordContent content = new DisplayRecordContent();
							String rec = ids.get("" + i);
							JSONObject o = new JSONObject(rec);
							// getString throws when any of these keys is missing; the catch then
							// sets the code to error, the list keeps the records already added,
							// and setRecordInfoMap is never reached, so the previous map stays in
							// place.
							content.setChannelId(o.getString("channelId"));
							content.setProgChiName(o.getString("progChiName"));
							content.setProgEngName(o.getString("progEngName"));
							content.setProgStartDate(o.getString("progStartDate"));
							content.setProgEndDate(o.getString("progEndDate"));
							content.setStatus(o.getString("status"));
							content.setEffectiveDate(o.getString("effectiveDate"));
							content.setExpirationDate(o.getString("expirationDate"));
							content.setChannelKey(o.getString("channelKey"));
							content.setProgStatus(o.getString("progStatus"));

							String progId = o.getString("epgProgId");
                            String npvrProgramId = o.getString("npvrProgramId");
							content.setEpgProgId(progId);
							content.setNpvrProgramId(npvrProgramId);
							contents.add(content);
							// Keyed by npvrProgramId, the vimProgramId the pages look up. Two records
							// with the same id keep only the later one in the map, but both stay in
							// the returned list.
							recordInfoMap.put(npvrProgramId, content);
						}
						// The map is installed only after every record has parsed, replacing the
						// whole previous map at once.
						RecordResult.setRecordInfoMap(recordInfoMap);
						Log.d(TAG, "record size() get from server:"
								+ recordInfoMap.size());
					} else {
						RecordResult.setResponseCode(responseCode);
					}
				} catch (JSONException e) {
					AppLog.e("get jsonObj fail" + e.toString());
					RecordResult.setResponseCode("error");
				}

			}
		} catch (Exception e) {
			// Network or other failures land here and also set the code to error; the list
			// returned holds only what was added before the failure.
			AppLog.e("get record info fail" + e.toString());
			RecordResult.setResponseCode("error");
		}

		return contents;
	}

	public static SubmitRecordInfo submitRecordOrder(String callerReferenceNo,
			String npvrProgramId, String profileId, String fsa) {
		SubmitRecordInfo receiveInfo = new SubmitRecordInfo();
		final String serviceMethod = "/05/1/submitRecordOrder";
		StringBuilder jasonContent = new StringBuilder();
		jasonContent.append("{");
		jasonContent.append("\"callerReferenceNo\":");
		jasonContent.append(jsonString(callerReferenceNo));
		jasonContent.append(",");
		jasonContent.append("\"version\":");
		// Unlike getRecordOrder, the version is fixed here and profileVersion comes from
		// User.nowIdVersion.
		jasonContent.append("\"").append("1.0").append("\"");
		jasonContent.append(",");
		jasonContent.append("\"npvrProgramId\":");
		jasonContent.append(jsonString(npvrProgramId));
		jasonContent.append(",");
		jasonContent.append("\"cookie\":");
		jasonContent.append(jsonString(profileId));
		jasonContent.append(",");
		jasonContent.append("\"profileId\":");
		jasonContent.append(jsonString(profileId));
		jasonContent.append(",");
		jasonContent.append("\"profileType\":");
		jasonContent.append("\"").append("NOW")
				.append("\"");
		jasonContent.append(",");
		jasonContent.append("\"profileVersion\":");
		jasonContent.append(jsonString(User.nowIdVersion));
		jasonContent.append(",");
		jasonContent.append("\"profileDeviceId\":");
		// The device id here is the Android ID from secure settings, while getRecordOrder sends
		// Nmal.getDeviceId().
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		jasonContent.append(jsonString(androidId));
		jasonContent.append(",");
		jasonContent.append("\"fsa\":");
		jasonContent.append(jsonString(fsa));
		jasonContent.append("}");
		// The analytics screen report is sent before the request, so it is recorded even when the
		// submission later fails.
		GAReporter.getIntance().sendGAScreenReport(
				"epgApp/record/" + fsa + "/" + npvrProgramId);
		try {
			HashMap<String, String> requestProperties = new HashMap<String, String>();
			requestProperties.put("Cookie", "NOWSESSIONID=" + profileId);
			requestProperties.put("charset", "utf-8");
			requestProperties.put("Content-Length", ""
					+ jasonContent.length());
			requestProperties.put("Content-Type",
					"application/x-www-form-urlencoded");
			final String nowidUA = NowIDLoginStatus.getInstance()
					.getUserAgent();
			String ua = TextUtils.isEmpty(nowidUA) ? Nmal.getUserAgent() : nowidUA;
			requestProperties.put("User-Agent", ua);

			Log.d(TAG, "submitRecordOrder-requestProperties:"
					+ requestProperties.keySet().toString());
			// Uses the URL-string overload, so response headers are never read and a submission
			// updates no cookies or record map.
			InputStream inputStream = com.obmemex.gz.utils.NetUtils.postApplicationForm(
					"https://webapi.tvservice.example/" + serviceMethod,
					requestProperties, jasonContent.toString(), "utf-8");
			String jsonStr = com.obmemex.gz.utils.NetUtils.readInputStream(inputStream,
					"UTF-8");

			Log.d("v2test", "SubmitRecordInfo jsonStr response: " + jsonStr);
			if (jsonStr != null) {

				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsonStr);
					String responseCode = jsonObj.getString("responseCode");
					// Only the response code is copied; on a null body, a parse error or any
					// exception the returned object keeps whatever code it was constructed with.
					receiveInfo.setResponseCode(responseCode);
				} catch (JSONException e) {
					AppLog.e("get jsonObj fail" + e.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Upload json failed.", e);
		}
		return receiveInfo;
	}

	/**
	 * programId is looked up among the npvrProgramId keys from the last successful getRecordOrder. A
	 * null id, no map yet, or no entry all give false. Status is compared ignoring case.
	 */
	public static boolean isSubmitSuccess(String programId) {
		if (programId == null) {
			return false;
		}

		if (RecordResult.getRecordInfoMap() == null) {
			return false;
		}

		DisplayRecordContent content = RecordResult.getRecordInfoMap().get(
				programId);
		if (content != null) {
			if ("submitSuccess".equalsIgnoreCase(content.getStatus())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same lookup as isSubmitSuccess, true only for status Scheduled ignoring case; each is*
	 * method tests a different status, so at most one is true for an id.
	 */
	public static boolean isRecording(String programId) {
		if (programId == null) {
			return false;
		}

		if (RecordResult.getRecordInfoMap() == null) {
			return false;
		}

		DisplayRecordContent content = RecordResult.getRecordInfoMap().get(
				programId);
		if (content != null) {
			if ("Scheduled".equalsIgnoreCase(content.getStatus())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same lookup, true only for status Processing.
	 */
	public static boolean isProcessing(String programId) {
		if (programId == null) {
			return false;
		}

		if (RecordResult.getRecordInfoMap() == null) {
			return false;
		}

		DisplayRecordContent content = RecordResult.getRecordInfoMap().get(
				programId);
		if (content != null) {
			if ("Processing".equalsIgnoreCase(content.getStatus())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same lookup, true only for status Recorded.
	 */
	public static boolean isRecorded(String programId) {
		if (programId == null) {
			return false;
		}

		if (RecordResult.getRecordInfoMap() == null) {
			return false;
		}

		DisplayRecordContent content = RecordResult.getRecordInfoMap().get(
				programId);
		if (content != null) {
			if ("Recorded".equalsIgnoreCase(content.getStatus())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
