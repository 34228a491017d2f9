/*
 * Builds fade animations with an accelerate-decelerate interpolator. Each constructor passes the
 * alpha range to AlphaAnimation. All but the two-argument one route the start offset, duration and
 * optional listener through setParams, and one also keeps the final alpha through fillAfter.
 */
package com.renvanix.libwnianim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

public class ModAlphaAnim extends AlphaAnimation {

	public ModAlphaAnim(float fromAlpha, float toAlpha) {
		super(fromAlpha, toAlpha);

		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset, int durationMillis) {
		super(fromAlpha, toAlpha);

		// No listener is given here, so null is passed on to setAnimationListener.
		setParams(startOffset, durationMillis, null);
	}

	public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset, int durationMillis, ModAnimListener listener) {
		super(fromAlpha, toAlpha);
		setParams(startOffset, durationMillis, listener);
	}

	public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset, int durationMillis, boolean fillAfter) {
		super(fromAlpha, toAlpha);

		setParams(startOffset, durationMillis, null);
		// fillAfter keeps the end alpha applied once the fade finishes.
		setFillAfter(fillAfter);
	}


	private void setParams(int startOffset, int durationMillis, ModAnimListener listener) {
		setStartOffset(startOffset);
		setDuration(durationMillis);
		setAnimationListener(listener);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
}
