/*
 * Reads single named values from an org.json JSONObject without throwing. Each accessor calls the
 * matching JSONObject getter. On a JSONException, such as a missing key or a value that can't be
 * converted, it logs the key and the error at debug level. It then returns the caller's default,
 * or null for the accessors that take no default. The methods are static and share only the log
 * tag.
 */
package com.obmemex.gzmobile.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static final String TAG = "JsonUtils";

	public static Object get(JSONObject jobj, String name) {
		try {
			return jobj.get(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return null;
	}

	public static boolean getBoolean(JSONObject jobj, String name,
			boolean defVal) {
		try {
			return jobj.getBoolean(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return defVal;
	}

	public static int getInt(JSONObject jobj, String name, int defVal) {
		try {
			return jobj.getInt(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return defVal;
	}
	
	public static long getLong(JSONObject jobj, String name, long defVal) {
		try {
			return jobj.getLong(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return defVal;
	}	

	public static float getFloat(JSONObject jobj, String name, float defVal) {
		try {
			// The stored number is read as a double and narrowed, so 0.1 comes back as the nearest
			// float, not exactly 0.1.
			return (float) jobj.getDouble(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return defVal;
	}

	public static double getDouble(JSONObject jobj, String name, double defVal) {
		try {
			return jobj.getDouble(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return defVal;
	}

	public static String getString(JSONObject jobj, String name) {
		try {
			// JSONObject.getString turns numbers and booleans into text, so a stored 5 returns "5"
			// rather than failing.
			return jobj.getString(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return null;
	}

	public static JSONObject getJSONObject(JSONObject jobj, String name) {
		try {
			return jobj.getJSONObject(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return null;
	}

	public static JSONArray getJSONArray(JSONObject jobj, String name) {
		try {
			return jobj.getJSONArray(name);
		} catch (JSONException e) {
			Log.d(TAG, "Can not get value of the " + name + ", " + e);
		}

		return null;
	}

}
