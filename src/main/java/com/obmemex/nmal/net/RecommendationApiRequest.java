/*
 * Fetches recommendations for an id from a recommendation HTTP API and delivers them as a parsed
 * RecommendationResponse. getInstance keeps one shared object, and the domain, version and key are
 * static, so setters affect every later request. getRecommendation fills the URL template and
 * posts it through AsyncHttpPost with this object as the callback. onSuccess parses the body with
 * parseRecommendation and onFailure reports CONNECTION_ERROR, both through the
 * RecommendationCallback set with setCallback. Recommendation and RecommendationResponse are
 * inner, non-static classes, so creating one needs an enclosing RecommendationApiRequest.
 */
package com.obmemex.nmal.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationApiRequest implements AsyncHttpCallback{
	private static final String TAG = "RecommendationApiRequest";
	private RecommendationCallback callback;
	/**
	 * Created lazily by getInstance; constructing with new instead also rewrites the shared static
	 * context and key.
	 */
	private static RecommendationApiRequest instance;
	
	private static Context mContext;
	
	private static String apiDomain = "http://recommend-host.example";
	
	private static String nowtvapi_version = "1.00";
	
	/**
	 * Initial key is the app id alone, or "YOUR_APP_ID" when there is none; the constructor later
	 * appends the package version name.
	 */
	private static String nowtvapi_key = AppInfo.getAppId() == null ? "YOUR_APP_ID" : AppInfo.getAppId();
	
	public enum RecommendationApiResponseCode {
		OK, 
		BAD_REQUEST, 
		VERSION_NOT_AVAILABLE, 
		INTERNAL_ERROR, 
		PARSE_JSON_ERROR,
		CONNECTION_ERROR,
	}
	
	public interface RecommendationCallback {
	    void onSuccess(String responseCode, RecommendationResponse response);
	    void onFailure(String failResponseCode, String failResponseString);
	}
	
	public void setCallback(RecommendationCallback callback){
		this.callback = callback;
	}
	
	public RecommendationApiRequest(Context mContext) {
		RecommendationApiRequest.mContext = mContext.getApplicationContext();
		try {
			String versionName = RecommendationApiRequest.mContext.getPackageManager().getPackageInfo(RecommendationApiRequest.mContext.getPackageName(), 0 ).versionName;
			// With app id "A" and version name "B" the key becomes "A_B"; when the package lookup
			// fails it stays the bare app id.
			nowtvapi_key = AppInfo.getAppId() == null ? "YOUR_APP_ID" : AppInfo.getAppId() + "_"+ versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			nowtvapi_key = AppInfo.getAppId() == null ? "YOUR_APP_ID" : AppInfo.getAppId();
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create one instance; later calls ignore their
	 * Context argument.
	 */
	public static synchronized RecommendationApiRequest getInstance(Context mContext) {
		if (instance == null)
			instance = new RecommendationApiRequest(mContext);

		return instance;
	}
	
	/**
	 * set the api domain
	 * @param apiDomain domain for the api 
	 */
	public void setAPIDomain(String apiDomain) {
		// Null or empty input keeps the current domain; one trailing slash is stripped, so "host/"
		// becomes "host" and the template's own leading slash is not doubled.
		if (apiDomain != null && !apiDomain.equalsIgnoreCase("")) {
			if (apiDomain.endsWith("/")) {
				RecommendationApiRequest.apiDomain = apiDomain.substring(0, apiDomain.length() - 1);
			} else {
				RecommendationApiRequest.apiDomain = apiDomain;
			}
		}
	}
	
	/**
	 * set version for the API
	 * @param nowtvapi_version version of the API
	 */
	public static void setNowtvapi_version(String nowtvapi_version) {
		RecommendationApiRequest.nowtvapi_version = nowtvapi_version;
	}
	
	/**
	 * set key for the API
	 * @param nowtvapi_key key of the api
	 */
	public static void setNowtvapi_key(String nowtvapi_key) {
		RecommendationApiRequest.nowtvapi_key = nowtvapi_key;
	}

	/**
	 * ID, the version and the key must be non-null, since String.replace rejects a null
	 * replacement.
	 */
	public void getRecommendation(String ID) {
		String apiURL = apiDomain 
				+ "/RecommendationEngine/API/get?nowtvapi_v=[nowtvapi_v]&nowtvapi_key=[nowtvapi_key]&id=[id]";
				
		apiURL = apiURL.replace("[nowtvapi_v]", nowtvapi_version);
		apiURL = apiURL.replace("[nowtvapi_key]", nowtvapi_key);
		apiURL = apiURL.replace("[id]", ID);
		
		HttpPost httppost = new HttpPost(apiURL);

		AsyncHttpPost asyncHttpPost = new AsyncHttpPost();
		asyncHttpPost.setCallback(this);
		// executeOnExecutor exists only from API level 11, so older devices use plain execute;
		// newer ones run the request on the shared thread pool.
		if(Build.VERSION.SDK_INT < 11){
			asyncHttpPost.execute(httppost);
		}else{
			asyncHttpPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httppost);
		}
	}

	/**
	 * Maps the body to a response code: a header status of OK gives OK with the parsed list;
	 * another non-empty status is passed through as the code with no list; an empty status gives
	 * INTERNAL_ERROR; malformed JSON gives PARSE_JSON_ERROR. Without a responseHeader object, the
	 * code and the list both stay null.
	 */
	private RecommendationResponse parseRecommendation(String responseBody) {

		RecommendationResponse response = new RecommendationResponse();
		
		try {
			
			JSONObject jsonObj = new JSONObject(responseBody);
			
			JSONObject responseHeaderObj = jsonObj.optJSONObject("responseHeader");
				
			if (responseHeaderObj != null) {
						
				String status = responseHeaderObj.optString("status");
						
				if ("OK".equalsIgnoreCase(status)) {
					// get result json array
					response.setResponseCode(RecommendationApiResponseCode.OK.toString());
					
					JSONArray resultJSONArray = jsonObj.optJSONArray("response");
					
					// Stays null when the response array is missing, so an OK result can carry a
					// null list rather than an empty one.
					ArrayList<Recommendation> recommendationArrayList = null;
					
					if (resultJSONArray != null) {
						
						recommendationArrayList =  new ArrayList<RecommendationApiRequest.Recommendation>();
						// loop each item
						for (int i = 0; i < resultJSONArray.length(); i++) {
							// A non-object item throws JSONException, which overwrites the OK code
							// with PARSE_JSON_ERROR and leaves the list unset.
							JSONObject itemJSONObj = resultJSONArray.getJSONObject(i);
							
							// Chosen per item: en_us by default, or zh_tw when the current
							// language starts with "zh", so "zh_HK" reads name_zh_tw and
							// web_image_file1_zh_tw.
							String language = "en_us";															
							
							
							if (LanguageHelper.getInstance() != null) {
								String currentLang = LanguageHelper.getInstance().getCurrentLanguage();
								if (currentLang != null && (currentLang.startsWith("zh")))
									language = "zh_tw";
							}

							// Missing fields become "" through optString.
							Recommendation recommendation = new Recommendation(
									itemJSONObj.optString("id"),
									itemJSONObj.optString("name_" + language),
									itemJSONObj.optString("payment_type"),
									itemJSONObj.optString("library_id"),
									itemJSONObj.optString("meta_SECCLASS_type_id"),
									itemJSONObj.optString("meta_CLASS_type_id"),									itemJSONObj.optString("web_image_file1_" + language),
									itemJSONObj.optString("web_image_file2_" + language),
									itemJSONObj.optString("season_number"));
							
									
							recommendationArrayList.add(recommendation);
						}
					}
					
					response.setRecommendationList(recommendationArrayList);
			
				} else if (status != null && !"".equals(status)) {
					response.setResponseCode(status);
					response.setRecommendationList(null);	
				} else {
					response.setResponseCode(RecommendationApiResponseCode.INTERNAL_ERROR.toString());
				}
			}
			
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			response.setResponseCode(RecommendationApiResponseCode.PARSE_JSON_ERROR.toString());
		}
		
		return response;
	}
	
	/**
	 * Result of parseRecommendation; the code is one of the RecommendationApiResponseCode names, a
	 * status string copied from the server, or null when the header is absent.
	 */
	public class RecommendationResponse {
		private String responseCode;
		private List<Recommendation> recommendationList;
		public String getResponseCode() {
			return responseCode;
		}
		public void setResponseCode(String responseCode) {
			this.responseCode = responseCode;
		}
		public List<Recommendation> getRecommendationList() {
			return recommendationList;
		}
		public void setRecommendationList(
				List<Recommendation> recommendationList) {
			this.recommendationList = recommendationList;
		}
	}
	
	/**
	 * One recommended item; name and both image files hold the language-specific variants chosen
	 * during parsing.
	 */
	public class Recommendation {

		private String id;
		private String name;
		private String paymentType;
		private String libraryId;
		private String secClassTypeId;
		private String classTypeId;

		private String webImageFile1;
		private String webImageFile2;
		private String seasonNumber;

		public Recommendation() {}

		public Recommendation(String id,
				String name,
				String paymentType, 
				String libraryId, 
				String secClassTypeId, 
				String classTypeId, 
				String webImageFile1, 
				String webImageFile2,
				String seasonNumber) {
			super();
			this.id = id;
			this.name = name;
			this.paymentType = paymentType;
			this.libraryId = libraryId;
			this.secClassTypeId = secClassTypeId;
			this.classTypeId = classTypeId;
			this.webImageFile1 = webImageFile1;
			this.webImageFile2 = webImageFile2;
			this.seasonNumber = seasonNumber;

		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPaymentType() {
			return paymentType;
		}

		public void setPaymentType(String paymentType) {
			this.paymentType = paymentType;
		}

		public String getLibraryId() {
			return libraryId;
		}

		public void setLibraryId(String libraryId) {
			this.libraryId = libraryId;
		}

		public String getSecClassTypeId() {
			return secClassTypeId;
		}

		public void setSecClassTypeId(String secClassTypeId) {
			this.secClassTypeId = secClassTypeId;
		}

		public String getClassTypeId() {
			return classTypeId;
		}

		public void setClassTypeId(String classTypeId) {
			this.classTypeId = classTypeId;
		}

		public String getWebImageFile1() {
			return webImageFile1;
		}

		public void setWebImageFile1(String webImageFile1) {
			this.webImageFile1 = webImageFile1;
		}

		public String getWebImageFile2() {
			return webImageFile2;
		}

		public void setWebImageFile2(String webImageFile2) {
			this.webImageFile2 = webImageFile2;
		}
		

		public String getSeasonNumber() {
			return seasonNumber;
		}

		public void setSeasonNumber(String seasonNumber) {
			this.seasonNumber = seasonNumber;
		}

		@Override
		public String toString() {
			return "Recommendation [id=" + id + ", name=" + name
					+ ", paymentType=" + paymentType + ", libraryId="
					+ libraryId + ", secClassTypeId=" + secClassTypeId
					+ ", classTypeId=" + classTypeId + ", webImageFile1="
					+ webImageFile1 + ", webImageFile2=" + webImageFile2 + ", seasonNumber="
					+ seasonNumber + "]";
		}

	}

	/**
	 * Calls onSuccess for every body that arrives, even when parsing yields an error code, so
	 * callers must check the response code.
	 */
	@Override
	public void onSuccess(String responseBody) {
		Log.d(TAG, "Recommendation Request onSuccess");

		RecommendationResponse response = parseRecommendation(responseBody);
		
		if (callback != null)
			callback.onSuccess(response.getResponseCode(), response);
		else
			Log.d(TAG, "Recommendation Callback is null");
		
	}

	@Override
	public void onFailure(Exception e) {
		Log.d(TAG, "Recommendation Request onFailure");

		// The exception text, or null when no exception is given, is passed as the second
		// argument.
		if (callback != null)
			callback.onFailure(RecommendationApiResponseCode.CONNECTION_ERROR.toString(), e == null ? null : e.toString());
		else
			Log.d(TAG, "Recommendation Callback is null");
	}
	
}
