/*
 * Holds one process-wide blurred copy of a bitmap. setBitmap takes over the given bitmap, frees
 * the current blur and blurs the input on a new thread. When that thread finishes, it publishes
 * the result only if no newer bitmap was set in the meantime; otherwise it recycles its own work.
 * Readers then fetch the result through getBlurBitmap.
 */
package com.renvanix.sunnycomb.blur;

import android.graphics.Bitmap;

public class BlurManager {

    /**
     * Source of the latest request, owned by this class until its blur replaces it or a newer
     * request supersedes it.
     */
    private Bitmap bmpTmp = null;
    private Bitmap bmpBlur = null;

    private BlurManager() {

    }

    private static BlurManager instance = new BlurManager();

    public static BlurManager getInstance() {
        return instance;
    }

    public void setBitmap(Bitmap bmp) {

        final Bitmap src = bmp;
        synchronized (this) {
            clearBmpBlur();

            bmpTmp = bmp;
        }
        if (src == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Blur blur = new Blur();
                Bitmap result = blur.fastblur(src, 50);

                synchronized (BlurManager.this) {
                    // A newer setBitmap replaces bmpTmp without recycling it, so a stale worker
                    // recycles its own source here.
                    if (bmpTmp == src) {
                        clearBmpBlur();
                        bmpBlur = result;
                        clearBmpTmp();
                    } else {
                        // The result is freed only when it is a distinct bitmap, so src is never
                        // recycled twice.
                        if (result != null && result != src) {
                            result.recycle();
                        }
                        src.recycle();
                    }
                }
            }
        }).start();
    }

    public Bitmap getBlurBitmap() {
        return bmpBlur;
    }

    public void clearBmpBlur() {
        if (bmpBlur != null) {
            bmpBlur.recycle();
        }
        bmpBlur = null;
    }

    public void clearBmpTmp() {
        if (bmpTmp != null) {
            bmpTmp.recycle();
        }
        bmpTmp = null;
    }
}
