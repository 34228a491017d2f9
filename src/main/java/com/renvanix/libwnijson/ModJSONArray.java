/*
 * JSONArray subclass whose getModJSONObject returns the element at pos as a ModJSONObject, parsed
 * anew from the element's text and so separate from the stored element.
 */
package com.renvanix.libwnijson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModJSONArray extends JSONArray {

	public ModJSONArray() throws JSONException {
		super();
	}

	public ModJSONArray(String string) throws JSONException {
		super(string);
	}

	public ModJSONObject getModJSONObject(int pos) throws JSONException {
		JSONObject json = super.getJSONObject(pos);
		ModJSONObject node = new ModJSONObject(json.toString());
		return node;
	}

}
