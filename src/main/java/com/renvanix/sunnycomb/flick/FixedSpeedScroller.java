/*
 * Both startScroll forms call the five-argument Scroller.startScroll with fixedDuration, so every
 * scroll started through this scroller takes the same time. setFixedDuration affects only scrolls
 * started after it, since Scroller fixes the duration when a scroll starts.
 */
package com.renvanix.sunnycomb.flick;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ignores the duration it is asked for and always scrolls in the fixed duration
 * set with setFixedDuration. FlickableViewPager puts it into the ViewPager by reflection.
 */
public class FixedSpeedScroller extends Scroller {

	/** Scroller's own default duration until setFixedDuration is called. */
	private int fixedDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * @param duration in milliseconds
	 */
	public void setFixedDuration(int duration) {
		// No range check is made; the value goes to Scroller as it is.
		fixedDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, fixedDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, fixedDuration);
	}
}
