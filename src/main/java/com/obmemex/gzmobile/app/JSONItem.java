/*
 * Stores values read from JSON objects in a map keyed by JSON key, and hands them back through
 * typed getters. The static parseJSONArray overloads turn each element of a JSONArray into one
 * item, reading only the given keys. Those keys can be taken from the values of a class's public
 * static fields. Items travel as Parcelables: writeToParcel splits the map into plain values and
 * JSON text, and the Parcel constructor parses that text back.
 */
package com.obmemex.gzmobile.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds values taken from JSON objects by key. Parcelable, so it can be passed
 * between components.
 */
public class JSONItem implements Parcelable {

	/** Debug use, record the name of this object */
	private static final String UNDEFINED_NAME = "UndefinedName";
	/**
	 * Appears only in getValue's log lines; setJSONItemName maps null or empty input back to
	 * UNDEFINED_NAME.
	 */
	private String mJSONItemName = UNDEFINED_NAME;

	/**Log tag */
	private static final String TAG = JSONItem.class.getSimpleName();

	/**
	 * Holds whatever JSONObject.get returned or a setter stored, so one key may hold any type.
	 */
	private HashMap<String, Object> mFields;

	public JSONItem(){
		mFields = new HashMap<String, Object>(5);
	}
	
	private JSONItem(Parcel parcel) {
		// Must mirror writeToParcel, which writes the plain value map and then the JSON text map;
		// the item name is not carried over.
		mFields = parcel.readHashMap(HashMap.class.getClassLoader());
		// The map is read back untyped, so its values are assumed to be the JSON strings written
		// by writeToParcel.
		HashMap<String, String> jsonValues = parcel.readHashMap(HashMap.class.getClassLoader());
		for (Map.Entry<String, String> entry : jsonValues.entrySet()) {
			try {
				// nextValue rebuilds a JSONObject, JSONArray or JSONObject.NULL; an entry that
				// fails to parse is logged and left out of the map.
				mFields.put(entry.getKey(), new JSONTokener(entry.getValue()).nextValue());
			} catch (JSONException e) {
				Log.v(TAG, "JSONItem(Parcel) failed : " + e);
			}
		}
	}

	/**
	 * Debug use only
	 */
	public void setJSONItemName(String jsonItemName) {

		if ((jsonItemName == null) || ("".equals(jsonItemName))) {
			this.mJSONItemName = UNDEFINED_NAME;
		} else {
			this.mJSONItemName = jsonItemName;
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T getValue(String key, Class<T> type) {

		Object value = mFields.get(key);
		// A missing key and a key stored as Java null look the same here; JSONObject.NULL is not
		// null, so it goes on to the class check.
		if (value == null) {
			Log.d(TAG, TAG + "[" + mJSONItemName + "]" + " get" + type.getSimpleName() + "(" + key + ") returns null");
			return null;
		}

		// Exact class names are compared, so a subclass is also reported; the mismatch is only
		// logged. The cast below is unchecked, so getInt on a key holding a Long logs here and
		// then throws ClassCastException when the result becomes an Integer.
		if (!value.getClass().getName().equals(type.getName())) {
			String errMsg = value.getClass().getName() + " cannot be cast to " + type.getName();
			Log.w(TAG, TAG + "[" + mJSONItemName + "]" + " get" + type.getSimpleName() + "(" + key + ") failed : " + errMsg);
		}

		return (T) value;

	}

	/**
	 * Get string value by key
	 * 
	 */
	public String getString(String key) throws ClassCastException {
		return getValue(key, String.class);
	}

	public void setString(String key, String string) {
		mFields.put(key, string);
	}



	public Boolean getBoolean(String key) throws ClassCastException {
		return getValue(key, Boolean.class);
	}

	public void setBoolean(String key, boolean valueBoolean) {
		mFields.put(key, valueBoolean);
	}
	
	public Integer getInt(String key) throws ClassCastException {
		return getValue(key, Integer.class);
	}
	
	public void setInt(String key,Integer valueInt) {
		mFields.put(key, valueInt);
	}
	
	public Long getLong(String key) throws ClassCastException {
		return getValue(key, Long.class);
	}

	public void setLong(String key, Long valueLong) {
		mFields.put(key, valueLong);
	}

	public Double getDouble(String key) throws ClassCastException {
		return getValue(key, Double.class);
	}

	public void setDouble(String key, Double valueDouble) {
		mFields.put(key, valueDouble);
	}

	public JSONObject getJSONObject(String key) throws ClassCastException {
		return getValue(key, JSONObject.class);
	}

	public JSONArray getJSONArray(String key) throws ClassCastException {
		return getValue(key, JSONArray.class);
	}

	public <T> T getObject(String key, Class<T> type)
			throws ClassCastException {
		return getValue(key, type);
	}

	public void setObject(String key, Object value) {
		mFields.put(key, value);
	}

	// -----------------------------------------------------------------------

	public void parseJSONObject(JSONObject obj, String... keys) {

		// With no keys the item is left as it was.
		if ((keys == null) || (keys.length == 0) ) {
			return;
		}

		// a missing key is logged and skipped, the rest are still read
		for (String key : keys) {
			try {
				// A JSON null is stored as JSONObject.NULL; a key the object lacks throws
				// JSONException and is skipped.
				mFields.put(key, obj.get(key));
			} catch (Exception e) {

				Log.v(TAG, "parseJSONObject() failed : " + e);
			}
		}
	}

	/**
	 * Returns the public fields of the class; their static values serve as
	 * JSON keys.
	 * 
	 * Example:
	 * 
	 * public class ParseKeyBean_A { public static String X = "xx"; public
	 * static String Y = "yy"; }
	 * 
	 */
	public static Field[] getFieldsNameFromStaticFieldsDeclareClass(Class<?> clazz) {

		Field[] retVal = null;
		try {
			// getFields returns every public field, inherited and instance ones included, not only
			// the static ones.
			retVal = clazz.getFields();
		} catch (Exception e) {
			Log.v(TAG, "getFieldsNameFromStaticFieldsDeclareClass() failed : " + e);
		}

		return retVal;
	}

	public static String[] convertFieldArrayToStringArray(Field[] fields) {

		if((fields == null) || (fields.length == 0)){
			// Returns null rather than an empty array; parseJSONObject treats null as no keys, so
			// each parsed item stays empty.
			return null;
		}
		int length = fields.length;
		
		String[] retApp = new String[length];

		for (int i = 0; i < length; i++) {
			try {
				// get(null) reads a static field's value; an instance field or a null value throws
				// here, leaving that slot null.
				retApp[i] = fields[i].get(null).toString();
			} catch (Exception e) {
				Log.v(TAG, "convertFieldArrayToStringArray() failed : " + e);
			}
		}

		return retApp;
	}

	public static List<JSONItem> parseJSONArray(JSONArray jsonArr, Class<?> declareClazz) throws Exception {

		Field[] fieldArr = getFieldsNameFromStaticFieldsDeclareClass(declareClazz);
		String[] jsonItemKeys = convertFieldArrayToStringArray(fieldArr);

		// Items are named after the key class's simple name for logging.
		return parseJSONArray(declareClazz.getSimpleName(), jsonArr, jsonItemKeys);
	}

	public static List<JSONItem> parseJSONArray(String itemName, JSONArray jsonArr, Class<?> declareClazz)
			throws Exception {

		String[] jsonItemKeys = convertFieldArrayToStringArray(getFieldsNameFromStaticFieldsDeclareClass(declareClazz));

		return parseJSONArray(itemName, jsonArr, jsonItemKeys);
	}

	public static List<JSONItem> parseJSONArray(String jsonItemName, JSONArray jsonArr, String... keysStr)
			throws Exception {

		JSONObject jsObj = null;
		JSONItem jsItem = null;

		List<JSONItem> jsItemList = new ArrayList<JSONItem>(5);
		int length = jsonArr.length();
		for (int i = 0; i < length; i++) {
			// An element that is not a JSON object throws and aborts the whole parse, so no
			// partial list is returned.
			jsObj = jsonArr.getJSONObject(i);
			jsItem = new JSONItem();
			jsItem.setJSONItemName(jsonItemName);
			jsItem.parseJSONObject(jsObj, keysStr);
			jsItemList.add(jsItem);
		}

		return jsItemList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// JSON objects, arrays and nulls travel as JSON text in a second map. Every other stored
		// value must be a type Parcel can write, or writing fails at runtime.
		HashMap<String, Object> values = new HashMap<String, Object>(mFields.size());
		HashMap<String, String> jsonValues = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : mFields.entrySet()) {
			Object value = entry.getValue();
			// JSONObject.NULL is matched by identity, since it is a single shared object.
			if ((value == JSONObject.NULL) || (value instanceof JSONObject) || (value instanceof JSONArray)) {
				jsonValues.put(entry.getKey(), value.toString());
			} else {
				values.put(entry.getKey(), value);
			}
		}
		// The two maps must be written in the same order the Parcel constructor reads them.
		parcel.writeMap(values);
		parcel.writeMap(jsonValues);
	}

	public static final Parcelable.Creator<JSONItem> CREATOR = new Parcelable.Creator<JSONItem>() {

		public JSONItem createFromParcel(Parcel parcel) {
			// Rebuilt items keep their values but get UNDEFINED_NAME as their name.
			return new JSONItem(parcel);
		}

		public JSONItem[] newArray(int size) {
			return new JSONItem[size];
		}
	};

}
