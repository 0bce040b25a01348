/*
 * Wraps org.json JSONObject getters so that a missing key, or a value that cannot be converted, is
 * logged through AppLog.d and answered with null or a caller-supplied default instead of a checked
 * JSONException. Each method reads one key from the given object. A null data argument is not
 * caught and throws NullPointerException.
 */
package com.obmemex.gz.utils;

import com.selnelix.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to simplify using JSONObject by eliminating the step of handling exception.
 *
 */
public class JsonUtils {
    private JsonUtils () {
    }

    public static Object get (JSONObject data, String key) {
        try {
            // For a key present with a JSON null value this returns JSONObject.NULL, not Java
            // null, so a null result here means the key was missing.
            return data.get(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return null;
        }
    }

    public static boolean getBoolean (JSONObject data, String key, boolean defaultValue) {
        try {
            // org.json also accepts the strings "true" and "false" here, and any other type falls
            // back to defaultValue.
            return data.getBoolean(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return defaultValue;
        }
    }

    public static int getInt (JSONObject data, String key, int defaultValue) {
        try {
            // Numeric values are truncated toward zero, so 3.9 gives 3, and a numeric string is
            // parsed as well. Only missing or unconvertible values return defaultValue, and
            // getLong behaves the same way.
            return data.getInt(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return defaultValue;
        }
    }

    public static long getLong (JSONObject data, String key, long defaultValue) {
        try {
            return data.getLong(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return defaultValue;
        }
    }

    public static float getFloat (JSONObject data, String key, float defaultValue) {
        try {
            // JSONObject has no float getter, so the value is read as double and narrowed.
            return (float) data.getDouble(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return defaultValue;
        }
    }

    public static double getDouble (JSONObject data, String key, double defaultValue) {
        try {
            return data.getDouble(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return defaultValue;
        }
    }


    public static String getString (JSONObject data, String key) {
        try {
            // Non-string values are converted to text, so the number 5 yields "5" and the fallback
            // is reached mainly for a missing key.
            return data.getString(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return null;
        }
    }

    public static String getString (JSONObject data, String key, String defaultValue) {
        try {
            return data.getString(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject (JSONObject data, String key) {
        try {
            // Objects and arrays get no conversion, so a key holding a string or number logs and
            // returns null, as in getJSONArray.
            return data.getJSONObject(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return null;
        }
    }

    public static JSONArray getJSONArray (JSONObject data, String key) {
        try {
            return data.getJSONArray(key);
        } catch (JSONException e) {
            AppLog.d("Can not get value of the " + key + ", " + e);
            return null;
        }
    }

}
