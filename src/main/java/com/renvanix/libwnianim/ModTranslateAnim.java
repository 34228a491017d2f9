/*
 * Slide animations using absolute pixel deltas from TranslateAnimation. Each one is configured
 * through setParams with an offset, duration, optional listener and an accelerate-decelerate
 * interpolator.
 */
package com.renvanix.libwnianim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ModTranslateAnim extends TranslateAnimation {

	public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);

		// With no timing given, the offset and duration are both zero.
		setParams(0, 0, null);
	}

	public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int startOffset, int durationMillis) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		setParams(startOffset, durationMillis, null);
	}

	public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int startOffset, int durationMillis, ModAnimListener listener) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		setParams(startOffset, durationMillis, listener);
	}

	public ModTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int startOffset, int durationMillis, boolean fillAfter, ModAnimListener listener) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		// This is set before setParams, but the two touch separate properties, so the order has no
		// effect.
		setFillAfter(fillAfter);
		setParams(startOffset, durationMillis, listener);
	}

	private void setParams(int startOffset, int durationMillis, ModAnimListener listener) {
		setStartOffset(startOffset);
		setDuration(durationMillis);
		setAnimationListener(listener);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Horizontal-only slide from the current position to toXDelta pixels. It waits 150 ms, runs
	 * for 250 ms, then holds the end position because fillAfter is true.
	 */
	public ModTranslateAnim(int toXDelta, ModAnimListener listener) {
		super(0,toXDelta,0,0);
		setParams(150,250,listener);
		setFillAfter(true);
	}
}
