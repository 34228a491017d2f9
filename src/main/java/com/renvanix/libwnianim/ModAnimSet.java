/*
 * Creates an AnimationSet whose start offset, duration, optional listener and
 * accelerate-decelerate interpolator are all set at construction; shareInterpolator decides
 * whether child animations use this set's interpolator.
 */
package com.renvanix.libwnianim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;

public class ModAnimSet extends AnimationSet {

	public ModAnimSet(boolean shareInterpolator, int startOffset, int durationMillis) {
		super(shareInterpolator);
		// Without a listener argument, null is passed and no listener is attached.
		setParams(startOffset, durationMillis, null);
	}

	public ModAnimSet(boolean shareInterpolator, int startOffset, int durationMillis, ModAnimListener listener) {
		super(shareInterpolator);
		setParams(startOffset, durationMillis, listener);
	}

	private void setParams(int startOffset, int durationMillis, ModAnimListener listener) {
		setStartOffset(startOffset);
		setDuration(durationMillis);
		setAnimationListener(listener);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
}
