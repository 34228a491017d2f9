/*
 * Wraps View.animate() so callers get an animator already set with delay, duration, listener and
 * an accelerate-then-decelerate curve, then chain property changes onto it.
 */
package com.renvanix.sunnycomb.common;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ViewPropertyAnimatorHelper {

	public ViewPropertyAnimator anim(View targetView, int startDelay, int duration, AnimatorListenerAdapter animatorListenerAdapter) {
		ViewPropertyAnimator viewPropertyAnimator = null;
		// A null view yields a null return, so callers must check before chaining.
		if (null != targetView) {
			viewPropertyAnimator = targetView.animate();
			viewPropertyAnimator.setStartDelay(startDelay);
			viewPropertyAnimator.setDuration(duration);
			viewPropertyAnimator.setListener(animatorListenerAdapter);
			viewPropertyAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		return viewPropertyAnimator;
	}

	public ViewPropertyAnimator anim(View targetView) {
		// Defaults are no delay, 300 ms and a null listener.
		return anim(targetView, 0, 300, null);
	}
}
