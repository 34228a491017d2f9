/*
 * Holds no state, so one instance can serve several animations. Any of the three callbacks may be
 * called in any order, even with a null animation, and does nothing unless a subclass acts on it.
 */
package com.renvanix.libwnianim;

import android.view.animation.Animation;

/**
 * Animation listener whose three methods do nothing, so a caller overrides only the ones it needs.
 * Callers may also call onAnimationEnd directly, with a null animation.
 */
public class ModAnimListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
