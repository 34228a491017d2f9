/*
 * JSONObject subclass that returns nested objects and arrays as ModJSONObject or ModJSONArray by
 * reparsing their text. It also adds typed getters that fall back to a caller-given default.
 */
package com.renvanix.libwnijson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModJSONObject extends JSONObject {

	public ModJSONObject() throws JSONException {
		super();
	}

	public ModJSONObject(String string) throws JSONException {
		super(string);
	}

	/**
	 * Reparsing builds a new tree, so changes to the returned node do not reach this object.
	 */
	public ModJSONObject getModJSONObject(String name) throws JSONException {
		JSONObject json = super.getJSONObject(name);
		ModJSONObject node = new ModJSONObject(json.toString());
		return node;
	}

	public ModJSONArray getModJSONArray(String name) throws JSONException {
		JSONArray json = super.getJSONArray(name);
		ModJSONArray node = new ModJSONArray(json.toString());
		return node;
	}


	/**
	 * This and the three getters below return the default when the key is missing or holds JSON
	 * null (both make isNull true). They also return it when conversion fails, since the
	 * JSONException is swallowed. For example, {"n":"x"} with default 5 gives 5.
	 */
	public int getInt(String name, int defValue) {
		int ret = defValue;
		if (!isNull(name)) {
			try {
				ret = getInt(name);

			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public String getString(String name, String defValue) {
		String ret = defValue;
		if (!isNull(name)) {
			try {
				ret = getString(name);

			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public double getDouble(String name, double defValue) {
		double ret = defValue;
		if (!isNull(name)) {
			try {
				ret = getDouble(name);

			} catch (JSONException e) {
			}
		}
		return ret;
	}

	public boolean getBoolean(String name, boolean defValue) {
		boolean ret = defValue;
		if (!isNull(name)) {
			try {
				ret = getBoolean(name);

			} catch (JSONException e) {
			}
		}
		return ret;
	}

}
