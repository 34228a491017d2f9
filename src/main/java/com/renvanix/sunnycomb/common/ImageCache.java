package com.renvanix.sunnycomb.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/**
 * This class executes save or receive image cache.
 * */
public class ImageCache {
	/**
	 * Entries can disappear twice over. Weak keys drop an entry once the key string is no longer
	 * referenced elsewhere, and soft values let the GC reclaim a bitmap under memory pressure.
	 * getImage can therefore return null even after setImage.
	 */
	private static WeakHashMap<String, SoftReference<Bitmap>> cache
		= new WeakHashMap<String, SoftReference<Bitmap>>();

	/**
	 * Get image.
	 * 
	 * @param key : name of image.
	 * 
	 * @return	Bitmap or null.
	 * */
	public static synchronized Bitmap getImage(String key) {
		Bitmap bitmap = null;
		if (cache.containsKey(key)) {
			// containsKey guarantees an entry, but its referent may already be cleared, giving
			// null.
			bitmap = cache.get(key).get();
		}
		return bitmap;
	}

	/**
	 * Set image cache.
	 * 
	 * @param key : name of image.
	 * @param image: Bitmap data of image.
	 * */
	public static synchronized void setImage(String key, Bitmap image) {
		cache.put(key, new SoftReference<Bitmap>(image));
	}
	
	/**
	 * Clear all image cache.
	 * */
	public static synchronized void clearCache() {
		// Replaces the map rather than clearing it; the bitmaps themselves are not recycled here.
		cache = null;
		cache = new WeakHashMap<String, SoftReference<Bitmap>>();
	}
}
