package com.renvanix.sunnycomb.blur;

import android.graphics.Bitmap;

public class BlurManager {

    private Bitmap bmpTmp = null;
    private Bitmap bmpBlur = null;

    private BlurManager() {

    }

    private static BlurManager instance = new BlurManager();

    public static BlurManager getInstance() {
        return instance;
    }

    /**
     * Discards the previous blur, then blurs the given bitmap on a background thread, passing 50
     * to fastblur. The given bitmap is recycled once the blur finishes, so callers must not draw
     * it afterwards.
     */
    public void setBitmap(Bitmap bmp) {

        clearBmpBlur();

        bmpTmp = bmp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Blur blur = new Blur();
                bmpBlur = blur.fastblur(bmpTmp, 50);

                clearBmpTmp();
            }
        }).start();
    }

    /**
     * Returns null until the background blur has finished, and again after clearBmpBlur.
     */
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
