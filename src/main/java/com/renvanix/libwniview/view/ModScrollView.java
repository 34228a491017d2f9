/*
 * Scroll view that reports scroll changes to a listener through a Handler, so each callback runs
 * after onScrollChanged returns rather than inside it.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロール変更リスナー付きのスクロールビューです
 *
 */
public class ModScrollView extends ScrollView {
	public interface ScrollViewListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private Handler handler = null;
	private ScrollViewListener scrollViewListener = null;

    public ModScrollView(Context context) {
        super(context);
    }

    public ModScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setOnScrollViewListener(ScrollViewListener l) {
		scrollViewListener = l;
		// The Handler is bound to the calling thread's looper, so callbacks run on that thread;
		// nothing is reported before this is called.
		handler = new Handler();
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The four positions are captured as finals, so each queued runnable reports the values of
		// its own change even if more changes follow before it runs.
		if (scrollViewListener != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					scrollViewListener.onScrollChanged(l, t, oldl, oldt);
				}
			});
		}
	}
}
