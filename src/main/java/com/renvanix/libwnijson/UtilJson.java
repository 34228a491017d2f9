/*
 * Null-tolerant static accessors over org.json objects and arrays. Each returns null, 0 or false
 * when the container or key is null, or when the entry is absent or JSON null. The object, array,
 * array-string, string and boolean getters print a JSONException and rethrow it. getLong,
 * getDouble and getInt print it and return 0. All methods are static synchronized, so calls
 * serialize on the UtilJson class.
 */
package com.renvanix.libwnijson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilJson {

	public static synchronized JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
		JSONObject ret = null;
		if (json != null && key != null) {
			try {
				// isNull is true for both a missing key and an explicit null, so neither case
				// reaches the throwing getter.
				if (!json.isNull(key)) {
					ret = json.getJSONObject(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return ret;
	}
	public static synchronized JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
		JSONArray ret = null;
		if (json != null && key != null) {
			try {
				if (!json.isNull(key)) {
					ret = json.getJSONArray(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return ret;
	}

	public static synchronized JSONObject getJSONObject(JSONArray json, int pos) throws JSONException {
		JSONObject ret = null;
		if (json != null) {
			try {
				// isNull on an array also reports true for an out-of-range pos, so an index past
				// the end returns null instead of throwing.
				if (!json.isNull(pos)) {
					ret = json.getJSONObject(pos);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return ret;
	}
	public static synchronized String getJSONString(JSONArray json, int pos) throws JSONException {
		String ret = null;
		if (json != null) {
			try {
				if (!json.isNull(pos)) {
					ret = json.getString(pos);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return ret;
	}




	/**
	 * A value that cannot be read as a long is logged and yields 0, the same as a missing key, so
	 * callers cannot tell the two apart.
	 */
	public static synchronized long getLong(JSONObject json, String key) throws JSONException {
		long ret = 0;
		if (json != null && key != null) {
			try {
				if (!json.isNull(key)) {
					ret = json.getLong(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Same rule as getLong: a conversion failure gives 0.0.
	 */
	public static synchronized double getDouble(JSONObject json, String key) throws JSONException {
		double ret = 0;
		if (json != null && key != null) {
			try {
				if (!json.isNull(key)) {
					ret = json.getDouble(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	public static synchronized String getString(JSONObject json, String key) throws JSONException {
		String ret = null;
		if (json != null && key != null) {
			try {
				if (!json.isNull(key)) {
					ret = json.getString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return ret;
	}
	public static synchronized boolean getBoolean(JSONObject json, String key) throws JSONException {
		boolean ret = false;
		if (json != null && key != null) {
			try {
				if (!json.isNull(key)) {
					ret = json.getBoolean(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return ret;
	}

	/**
	 * Same rule as getLong: a conversion failure gives 0.
	 */
	public static synchronized int getInt(JSONObject json, String key) throws JSONException {
		int ret = 0;
		if (json != null && key != null) {
			try {
				if (!json.isNull(key)) {
					ret = json.getInt(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
