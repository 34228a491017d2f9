/*
 * A single instance is made when the class loads and wraps an LruCache whose budget and entry
 * sizes are both counted in kilobytes. getBitmap and putBitmap ignore empty URLs and recycled
 * bitmaps. As a result, getBitmap never returns a recycled bitmap.
 */
package com.renvanix.sunnycomb.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * Process-wide bitmap cache keyed by image URL, bounded by size (1/8 of the max heap). Bitmaps it
 * drops are only forgotten, never recycled, since a screen may still be drawing them.
 */
public class BitmapCache {

	private static final int KB = 1024;

	private static BitmapCache instance = new BitmapCache();

	private final LruCache<String, Bitmap> cache;

	private BitmapCache() {
		// For example, a 256 MB max heap gives 32768 KB, so about 32 MB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / KB / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// At least 1, so small bitmaps still count against the budget.
				return Math.max(1, value.getByteCount() / KB);
			}
		};
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	/**
	 * Returns null on a miss, and for a bitmap that was recycled elsewhere.
	 */
	public Bitmap getBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bmp = cache.get(url);
		if (bmp != null && bmp.isRecycled()) {
			// Dropping the stale entry gives its share of the budget back to other bitmaps.
			cache.remove(url);
			bmp = null;
		}
		return bmp;
	}

	public void putBitmap(String url, Bitmap bitmap) {
		if (!TextUtils.isEmpty(url) && bitmap != null && !bitmap.isRecycled()) {
			// A second put for the same URL replaces the earlier bitmap and its size in the
			// budget.
			cache.put(url, bitmap);
		}
	}
}
