/*
 * Supplies the three pages of an intro pager. getItem builds a new IntroPageSunnycomb for the
 * requested position and picks its image by index, and getCount fixes the page count at three.
 */
package com.renvanix.sunnycomb.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renvanix.sunnycomb.R;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	public MyFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		IntroPageSunnycomb pagefrag;
		switch (position){
		case 0:
			pagefrag = new IntroPageSunnycomb(R.drawable.intro_01);
			break;
		case 1:
			pagefrag = new IntroPageSunnycomb(R.drawable.intro_02);
			break;
		// Position 2 lands here, and so does any out-of-range index, which gets the third image.
		default:
			pagefrag = new IntroPageSunnycomb(R.drawable.intro_03);
			break;
		}
		return pagefrag;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are zero-based, so the first page reads "Page 0".
		return "Page " + position;
	}
}
