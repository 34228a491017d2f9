package com.renvanix.sunnycomb.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * Bitmap cache bounded by total size in KB; dropped bitmaps are left to the garbage collector.
 */
public class LruImageCache {

    private LruCache<String, Bitmap> lruImageCache = null;

    private static final int KB = 1024;

    public LruImageCache() {
        // キャッシュサイズを求める
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / KB);
        // The budget is 1/20 of the max heap in KB, e.g. a 256 MB heap gives 262144 KB and a
        // budget of 13107 KB.
        int cacheSize = maxSize / 20;
        log("maxCacheSize[%d]", cacheSize);

        // LRUキャッシュの生成
        lruImageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Must use the same KB unit as the budget. A bitmap under 1 KB counts as 0.
                int cacheSize = value.getByteCount() / KB;
                log("cacheSize[%d]", cacheSize);
                return (int) cacheSize;
            }

            @Override
            protected void entryRemoved (boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Runs on eviction, removal and replacement alike. A caller may still hold a
                // dropped bitmap, so it is not recycled here.
                if (oldValue != null) {
                    log("xxx entryRemoved : dropped");
                }
            }
        };
    }

    /**
     *
     * @param key
     * @param bmp
     */
    public void put (String key, Bitmap bmp) {
        synchronized (lruImageCache) {
            if (!TextUtils.isEmpty(key) && (bmp != null)) {
                // An existing key is left alone, so put never replaces a bitmap that may still
                // be drawn.
                if ((lruImageCache != null) && (lruImageCache.get(key) == null)) {
                    lruImageCache.put(key, bmp);
                    log(">>> put : %s", key);
                }
            }
        }
    }

    /**
     *
     * @param key
     * @return
     */
    public Bitmap get (String key) {
        synchronized (lruImageCache) {
            Bitmap bmp = null;
            if ((lruImageCache != null) && !TextUtils.isEmpty(key)) {
                bmp = lruImageCache.get(key);
                if (bmp != null) {
                    // A recycled bitmap is reported as missing.
                    if (bmp.isRecycled()) {
                        bmp = null;
                    } else {
                        int cacheSize = bmp.getByteCount() / KB;
                        log("<<< get[%d] : %s", cacheSize, key);
                    }
                } else {
                    log("<<< get[null] : %s", key);
                }
            }
            return bmp;
        }
    }

    /**
     *
     * @param format
     * @param args
     */
    private void log (String format, Object... args) {
    }

    public void clear () {
        synchronized (lruImageCache) {
            if (lruImageCache != null) {
                lruImageCache.evictAll();
            }
        }
    }
}
