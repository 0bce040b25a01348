/*
 * Reads and saves a user's favourite sports teams through web APIs. getEnabledTeams fetches the
 * user's team ids and enabled flags with the session cookie and user agent. getTeamList loads a
 * category's full team list with English and Chinese names. setEnableTeam turns the flags into
 * JSON, posts them as a form field, and stores any cookies the server returns. Each failure is
 * reported as null or false rather than thrown.
 */
package com.obmemex.gz.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selnelix.util.Constants;
import com.obmemex.gz.model.CookieInfo;
import com.obmemex.gz.model.SportTeamInfo;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.URLUtils;
import com.obmemex.nmal.Nmal;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.gui.UIFunc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsTeamService {
	private static final String	TAG							= SportsTeamService.class.getSimpleName();
	/**
	 * Read timeout of 10 seconds, applied only to the setEnableTeam request.
	 */
	private static final int	SET_ENABLE_TEAM_TIME_OUT	= 10 * 1000;
	private static Context context = UIFunc.getUIMainContext();
	
	/**
	 * Get all enabled team , return info with team id and enable status;
	 * @param nowtvApiKey
	 * @return the teams, or null on failure
	 */
	public static ArrayList<SportTeamInfo> getEnabledTeams(String nowtvApiKey) {

		String finalUrl = String.format("https://contentqpa.nowtv.now.com/ContentQPA/API/favoriteTeam/get?nowtvapi_v=1.00&nowtvapi_key=%s&deviceId=%s", nowtvApiKey, Constants.getDeviceId());
		Log.d(TAG, "getFavoriteTeamURL:" + finalUrl);


		ArrayList<SportTeamInfo> enabledSportTeams = new ArrayList<SportTeamInfo>();

		try {
			Map<String, String> requestHeaderProperties = new HashMap<String, String>();
			// The session cookie identifies the user, so the server returns that user's teams.
			String cookie = "NOWSESSIONID=" + NowIDLoginStatus.getInstance().getSecureCookie();
			requestHeaderProperties.put("Cookie", cookie);
			requestHeaderProperties.put("Content-Type", "application/x-www-form-urlencoded");
			String ua = NowIDLoginStatus.getInstance().getUserAgent();
			// When the login status has no user agent, or an empty one, the default from Nmal is
			// sent instead.
			ua = TextUtils.isEmpty(ua) ? Nmal.getUserAgent() : ua;
			requestHeaderProperties.put("User-Agent", ua);

			InputStream in = NetUtils.getInputStream(finalUrl, requestHeaderProperties);
			String result = NetUtils.readInputStream(in, "utf-8");

			JSONObject dataJsonResponse = new JSONObject(result);
			Log.d(TAG, "dataJsonResponse:" + dataJsonResponse);

			// The request counts as successful only when responseHeader.status is OK;
			// checkJsonResult covers the details.
			boolean isCheckOK = checkJsonResult(dataJsonResponse, "responseHeader", "status",
					"exception");
			if (!isCheckOK) {
				return null;
			}

			JSONArray favoriteTeamJsonObjArray = dataJsonResponse.getJSONArray("response");
			// An empty response array gives an empty list rather than null. A missing teamId or
			// enabled key throws, and the method returns null.
			if (favoriteTeamJsonObjArray.length() > 0) {
				for (int i = 0; i < favoriteTeamJsonObjArray.length(); i++) {
					JSONObject favoriteTeamJsonObj = favoriteTeamJsonObjArray.getJSONObject(i);
					SportTeamInfo sportTeamInfo = new SportTeamInfo();
					sportTeamInfo.setTeamId(favoriteTeamJsonObj.getInt("teamId"));
					sportTeamInfo.setEnabled(favoriteTeamJsonObj.getInt("enabled"));
					enabledSportTeams.add(sportTeamInfo);
				}
			}

			return enabledSportTeams;

		} catch (Exception e) {
			e.printStackTrace();

			Log.d(TAG, e.toString());

			return null;
		}

	}

	/**
	 * Get team list for each category which like football, basketball,
	 * hk-football....
	 * 
	 * @param nowtvApiKey
	 * @param url
	 * @return the teams, or null on failure
	 */
	public static ArrayList<SportTeamInfo> getTeamList(String nowtvApiKey, String url) {
		// The argument names the category file, for example "football" gives
		// .../team/football.json.
		String finalUrl = String.format("http://filegateway.nowtv.now.com/shares/sports/team/%s.json", url);

		ArrayList<SportTeamInfo> sportsTeams = new ArrayList<SportTeamInfo>();

		Log.d(TAG, "getTeamListURL:" + finalUrl);
		try {
			InputStream in = NetUtils.getInputStream(finalUrl);
			String result = NetUtils.readInputStream(in, "utf-8");
			JSONObject dataJsonObj = new JSONObject(result);
			JSONObject dataJsonStatus = dataJsonObj.getJSONObject("api_status");
			// Any non-zero status_code counts as failure, and the server's message is logged.
			if (dataJsonStatus.getInt("status_code") != 0) {
				Log.d(TAG, "dataJsonStatus:" + dataJsonStatus.getString("message"));

				return null;
			}
			JSONArray teamnameJsonObjArray = dataJsonObj.getJSONObject("data").getJSONObject("teams")
					.getJSONArray("team");
			if (teamnameJsonObjArray.length() > 0) {
				Log.d(TAG, "dataJsonLength():" + teamnameJsonObjArray.length());

				for (int i = 0; i < teamnameJsonObjArray.length(); i++) {
					JSONObject teamnameObj = teamnameJsonObjArray.getJSONObject(i);
					SportTeamInfo sportTeamInfo = new SportTeamInfo();
					JSONArray langArray = teamnameObj.getJSONObject("team_name").getJSONArray("lang");
					// Only the en_us and zh_tw names are kept, and other language codes are
					// skipped. If a code appears twice, the later name wins.
					for (int j = 0; j < langArray.length(); j++) {
						String code = langArray.getJSONObject(j).getString("code");
						String full_name = langArray.getJSONObject(j).getString("full_name");
						if ("en_us".equalsIgnoreCase(code)) {
							sportTeamInfo.setSportTeamNameEn(full_name);
						}else if ("zh_tw".equalsIgnoreCase(code)) {
							sportTeamInfo.setSportTeamNameZh(full_name);
						}

					}
					sportTeamInfo.setTeamId(teamnameObj.getInt("id"));
					// Every team from the category list starts with enabled set to 0.
					sportTeamInfo.setEnabled(0);
					sportsTeams.add(sportTeamInfo);
				}
			}

			return sportsTeams;

		} catch (Exception e) {
			e.printStackTrace();

			Log.d(TAG, e.toString());

			return null;
		}
	}

	/**
	 * Reads as many bytes as available() reports and decodes them with the platform default
	 * charset. If the file cannot be opened, the exception is caught and null is returned.
	 */
	private static String readJsonFromFile(String path) throws Exception {
		StringBuilder buffer = new StringBuilder();
		String line = null;
		try {
			FileInputStream is = new FileInputStream(path);
			try {
				byte[] b = null;
				String s = null;
				b = new byte[is.available()];
				is.read(b);
				is.close();
				s = new String(b);
				line = s;
				buffer.append(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * Post msg to server to save enable team
	 * 
	 * @param sportTeamLst
	 * @param nowtvApiKey
	 * @return true if the server accepted the data
	 */
	public static boolean setEnableTeam(ArrayList<SportTeamInfo> sportTeamLst, String nowtvApiKey) {
		try {

			String postData = generateData(sportTeamLst);
			// A null team list gives false without sending anything.
			if (postData == null) {
				return false;
			}
			String url = "https://contentqpa.nowtv.now.com/ContentQPA/API/favoriteTeam/set";
			
			Log.d(TAG, "setEnabledTeamURL:" + url);

			Map<String, String> requestHeaderProperties = new HashMap<String, String>();
			String cookie = "NOWSESSIONID=" + NowIDLoginStatus.getInstance().getSecureCookie();
			requestHeaderProperties.put("Cookie", cookie);

			// The team JSON is URL-encoded and sent as the data form field, next to the API key
			// and device id.
			String params = String.format("nowtvapi_v=1.00&nowtvapi_key=%s&data=%s&deviceId=%s", nowtvApiKey, URLUtils.encodeURL(postData),
					Constants.getDeviceId());

			requestHeaderProperties.put("charset", "utf-8");
			requestHeaderProperties.put("Content-Length", "" + params.length());
			requestHeaderProperties.put("Content-Type", "application/x-www-form-urlencoded");
			String ua = NowIDLoginStatus.getInstance().getUserAgent();
			ua = TextUtils.isEmpty(ua) ? Nmal.getUserAgent() : ua;
			requestHeaderProperties.put("User-Agent", ua);
			// This connection is passed to postApplicationForm itself, so the read timeout applies
			// and its response headers can be read afterwards.
			HttpURLConnection conn = NetUtils.getHttpURLConnection(url);
			conn.setReadTimeout(SET_ENABLE_TEAM_TIME_OUT);
			InputStream in = NetUtils.postApplicationForm(conn, requestHeaderProperties, params, "utf-8");
			String result = NetUtils.readInputStream(in, "utf-8");
			JSONObject dataJsonResponse = new JSONObject(result);
			Log.d(TAG, "dataJsonResponse:" + dataJsonResponse);
			boolean isCheckOK = checkJsonResult(dataJsonResponse, "responseHeader", "status",
					"exception");
			if (!isCheckOK) {
				return false;
			}

			// Cookies from the response are saved only after the status check passes.
			Map<String, List<String>> headerFields = conn.getHeaderFields();
			CookieInfo.setCookieFromResponseHeaderFields(UIFunc.getUIMainContext(), headerFields);
			Log.d(TAG, "get-Header:" + headerFields.keySet().toString());

			return true;

		} catch (Exception e) {
			Log.d(TAG, e.toString());

			return false;
		}
	}

	/**
	 * Wraps the team objects in a data array; two teams give
	 * {"data":[{"teamId":3,"enabled":1},{"teamId":7,"enabled":0}]}.
	 */
	private static String generateData(ArrayList<SportTeamInfo> sportTeamLst) {
		if (sportTeamLst != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"");
			sb.append("data");
			sb.append("\"");
			sb.append(":");
			sb.append("[");
			String postData = generateJsonDataArray(sportTeamLst);
			sb.append(postData);
			sb.append("]");
			sb.append("}");

			String dataJson = sb.toString();
			Log.d(TAG, "dataJson:" + dataJson);

			return dataJson;
		} else {
			return null;
		}
	}

	/**
	 * Each team object is followed by a comma, and the final one is cut off by the substring
	 * below. With an empty list, substring(0, -1) throws StringIndexOutOfBoundsException, which
	 * setEnableTeam catches and turns into false.
	 */
	private static String generateJsonDataArray(ArrayList<SportTeamInfo> sportTeamLst) {
		StringBuilder sb = new StringBuilder();

		for (SportTeamInfo sportTeamInfo : sportTeamLst) {
			sb.append("{");
			sb.append("\"");
			sb.append("teamId");
			sb.append("\"");
			sb.append(":");
			sb.append(sportTeamInfo.getTeamId());
			sb.append(",");

			sb.append("\"");
			sb.append("enabled");
			sb.append("\"");
			sb.append(":");
			sb.append(sportTeamInfo.getEnabled());
			sb.append("}");

			sb.append(",");
		}

		String strData = sb.toString();

		// drop the trailing comma
		return strData.substring(0, strData.length() - 1);
	}

	/**
	 * Returns true only when jsonObj[key0][key1] equals OK, ignoring case. Otherwise the error
	 * under key2 is logged. A missing key at any level is caught as JSONException, logged, and
	 * gives false.
	 */
	private static boolean checkJsonResult(JSONObject jsonObj, String key0, String key1, String key2) {
		boolean result = false;
		try {
			JSONObject obj = jsonObj.getJSONObject(key0);
			String statusCode = obj.getString(key1);
			if ("OK".equalsIgnoreCase(statusCode)) {
				result = true;
			} else {

				String error = obj.getString(key2);
				Log.e(TAG, "API error : " + error);
			}
		} catch (JSONException e) {
			Log.e(TAG, "checkJsonResult() failed : " + e.toString());
		}
		return result;
	}

	public static void removeFavTeam() {

	}
}
