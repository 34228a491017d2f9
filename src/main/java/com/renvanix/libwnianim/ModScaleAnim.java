/*
 * Scale animations that apply the same factor on both axes and by default pivot on the view's
 * center. The timed constructors also set the offset, duration, an optional listener and an
 * accelerate-decelerate interpolator through setParams.
 */
package com.renvanix.libwnianim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ModScaleAnim extends ScaleAnimation {

    private static final int RTS = Animation.RELATIVE_TO_SELF;
    private static final float PIVOT = 0.5f;

    public ModScaleAnim(float fromScale, float toScale) {
        // fromScale and toScale are passed for both X and Y, so the aspect ratio is kept
        // throughout.
        super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);
    }

    public ModScaleAnim(float fromScale, float toScale, int startOffset, int durationMillis) {
        super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);

        setParams(startOffset, durationMillis, null);
    }

    public ModScaleAnim(float fromScale, float toScale, int startOffset, int durationMillis, boolean fillAfter) {
        super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);

        setParams(startOffset, durationMillis, null);
        setFillAfter(fillAfter);
    }

    /**
     * Pivots are fractions of the view's own size: 0 and 0 scale from the top-left corner, and 1
     * and 1 from the bottom-right. This constructor sets no timing.
     */
    public ModScaleAnim(float fromScale, float toScale, float pivotX, float pivotY) {
        super(fromScale, toScale, fromScale, toScale, RTS, pivotX, RTS, pivotY);
    }

    public ModScaleAnim(float fromScale, float toScale, int startOffset, int durationMillis, ModAnimListener listener) {
        super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);

        setParams(startOffset, durationMillis, listener);
    }

    private void setParams(int startOffset, int durationMillis, ModAnimListener listener) {
        setStartOffset(startOffset);
        setDuration(durationMillis);
        setAnimationListener(listener);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }
}
