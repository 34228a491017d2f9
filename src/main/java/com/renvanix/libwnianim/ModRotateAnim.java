/*
 * Rotation animations that always pivot on the center of the animated view. Constructors can add a
 * start offset, duration, fillAfter or a listener, and unlike the other helpers here, no
 * interpolator is set.
 */
package com.renvanix.libwnianim;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ModRotateAnim extends RotateAnimation {

    /**
     * RELATIVE_TO_SELF makes PIVOT a fraction of the view's own size, so 0.5 on both axes is its
     * center.
     */
    private static final int RTS = Animation.RELATIVE_TO_SELF;
    private static final float PIVOT = 0.5f;

    public ModRotateAnim(float fromDegrees, float toDegrees) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
    }

    public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset, int durationMillis) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);

        setParams(startOffset, durationMillis);
    }

    public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset, int durationMillis, boolean fillAfter) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);

        setParams(startOffset, durationMillis);
        setFillAfter(fillAfter);
    }

    public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset, int durationMillis, ModAnimListener l) {
        super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);

        setAnimationListener(l);
        setParams(startOffset, durationMillis);
    }

    private void setParams(int startOffset, int durationMillis) {
        setStartOffset(startOffset);
        setDuration(durationMillis);
    }
}
