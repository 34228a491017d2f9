/*
 * Reads values from nested ModJSONObject trees by dot-separated paths such as "a.b.c".
 * getUndermostObj walks every segment except the last as a nested object, and getKey supplies the
 * last segment as the key to read from that object. Each public getter returns null or its default
 * instead of throwing when the path is empty, an intermediate object is missing, or the final
 * lookup fails.
 */
package com.renvanix.sunnycomb.common;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;

import org.json.JSONException;

/**
 * Reads values from a ModJSONObject by a dot-separated path.
 *
 */
public class JsonPath {
	/**
	 * The dot is escaped because String.split takes a regular expression, in which a bare "."
	 * matches every character.
	 */
	private static String SEPARATOR = "\\.";

	public static ModJSONObject getModJSONObject(ModJSONObject root, String path) {
		ModJSONObject obj = null;
		ModJSONObject result = null;
		
		obj = getUndermostObj(root, path);
		if (obj != null) {
			try {
				// A missing or wrongly typed final value throws JSONException, which is swallowed
				// so that null is returned.
				result = obj.getModJSONObject(getKey(path));
			} catch (JSONException e) {}
		}
		
		return result;
	}
	
	public static ModJSONArray getModJSONArray(ModJSONObject root, String path) {
		ModJSONObject obj = null;
		ModJSONArray result = null;
		
		obj = getUndermostObj(root, path);
		if (obj != null) {
			try {
				result = obj.getModJSONArray(getKey(path));
			} catch (JSONException e) {}
		}
		
		return result;
	}
	
	public static String getString(ModJSONObject root, String path) {
		return getString(root, path, null);
	}

	public static String getString(ModJSONObject root, String path, String defaultValue) {
		ModJSONObject obj = getUndermostObj(root, path);
		return (obj != null) ? obj.getString(getKey(path), defaultValue): defaultValue;
	}
	
	public static int getInt(ModJSONObject root, String path) {
		// A missing path yields -1.
		return getInt(root, path, -1);
	}

	public static int getInt(ModJSONObject root, String path, int defaultValue) {
		ModJSONObject obj = getUndermostObj(root, path);
		return (obj != null) ? obj.getInt(getKey(path), defaultValue) : defaultValue;
	}	
	
	private static String getKey(String path) {
		// Returns the last segment, so "a.b.c" gives "c" and a path without dots is itself the
		// key.
		String[] hierarchy = path.split(SEPARATOR);
		return (hierarchy != null && hierarchy.length != 0)
				? hierarchy[hierarchy.length - 1] : null;
	}
	
	private static ModJSONObject getUndermostObj(ModJSONObject root, String path) {
		ModJSONObject obj = null;

		if (path == null || path.equals("")) {
			return null;
		}

		String[] hierarchy = path.split(SEPARATOR);
		if (hierarchy != null && hierarchy.length != 0) {
			obj = root;
			try {
				for (int i = 0; i < hierarchy.length; i++) {
					String key = hierarchy[i];
					
					// The last segment is never descended into. For "a.b.c" the walk goes from
					// root to a to b and returns b, and a single-segment path returns root itself.
					if (i == hierarchy.length - 1) {
						return obj;
					} else {
						obj = obj.getModJSONObject(key);
					}
				}
			} catch (JSONException e) {
				// A missing or non-object intermediate segment makes the whole walk return null.
				obj = null;
			}
		}
		return obj;
	}
}
