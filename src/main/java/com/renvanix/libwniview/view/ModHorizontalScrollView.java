/*
 * Horizontal scroll view that detects when scrolling has come to rest and reports whether it
 * stopped at the left or the right end. startScrollerTask records the scroll offset and checks
 * again after 100 ms, and the task re-arms itself while the offset keeps changing.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ModHorizontalScrollView extends HorizontalScrollView {
	private int initialPosition;
	private static final int INTERVAL = 100;
	private OnScrollStoppedListener onScrollStoppedListener;


	public ModHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}


	public interface OnScrollStoppedListener {
		void onScrollStoppedLeftEnd();
		void onScrollStoppedRightEnd();
	}


	public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
		this.onScrollStoppedListener = listener;
	}


	/**
	 * Each call posts the task once more, so overlapping calls poll side by side.
	 */
	public void startScrollerTask(int displayWidth) {
		initialPosition = getScrollX();
		postDelayed(scrollerTask, INTERVAL);
	}


	private Runnable scrollerTask = new Runnable() {

		public void run() {

			int newPosition = getScrollX();
			// The right end is how far the first child extends past the viewport: a 1500px child
			// in a 1000px view gives 500. The view needs at least one child here.
			int maxWidth = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();

			// Stopping anywhere between the two ends fires nothing and ends the polling.
			if(initialPosition - newPosition == 0) {
				if (onScrollStoppedListener != null) {
					if(newPosition == 0) {
						onScrollStoppedListener.onScrollStoppedLeftEnd();
					}
					else if (newPosition == maxWidth) {
						onScrollStoppedListener.onScrollStoppedRightEnd();
					}
				}
			}
			else {
				initialPosition = getScrollX();
				postDelayed(scrollerTask, INTERVAL);
			}
		}
	};

}
