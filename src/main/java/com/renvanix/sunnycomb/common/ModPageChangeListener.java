/*
 * Holds no state, and each of the three ViewPager callbacks returns at once. A subclass can
 * override any of them without calling super.
 */
package com.renvanix.sunnycomb.common;

import android.support.v4.view.ViewPager;

/**
 * ViewPager.OnPageChangeListener whose methods do nothing, so a caller overrides only the one it
 * needs.
 */
public class ModPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
