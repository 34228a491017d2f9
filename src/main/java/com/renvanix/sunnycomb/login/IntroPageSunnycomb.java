/*
 * The drawable id goes into a Bundle when the page is made and is read back in onCreateView. The
 * page therefore shows the same image whether it was made with an id or made empty by the system
 * and given its saved arguments. Each call builds a new ImageView that fills its container and
 * scales the image to fit without cropping.
 */
package com.renvanix.sunnycomb.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the intro pager: it shows the one drawable it was made with. The drawable id is
 * kept in the arguments, so the pager can make the page again with the no-argument constructor
 * after a restore.
 */
public class IntroPageSunnycomb extends Fragment {

	private static final String ARG_DRAWABLE_ID = "drawable_id";

	public IntroPageSunnycomb() {
	}

	public IntroPageSunnycomb(int drawableId) {
		Bundle args = new Bundle();
		args.putInt(ARG_DRAWABLE_ID, drawableId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(inflater.getContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		Bundle args = getArguments();
		// An id of 0 means no image, which is also what a page made without arguments gets,
		// leaving the view empty.
		int drawableId = (args != null) ? args.getInt(ARG_DRAWABLE_ID, 0) : 0;
		if (drawableId != 0) {
			imageView.setImageResource(drawableId);
		}
		return imageView;
	}
}
