/*
 * Frame layout that renders itself to a Bitmap through the view drawing cache, either whole or
 * cropped to a top band; failures give null instead of an exception.
 */
package com.renvanix.libwniview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutCapture extends FrameLayout {

	public FrameLayoutCapture(Context context) {
		super(context);
	}

	public FrameLayoutCapture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The cache is enabled only long enough to build a Bitmap from it. Any exception, such as from
	 * a null cache, is swallowed and yields null.
	 */
	public Bitmap capture() {
		Bitmap screenshot = null;

		try {
			setDrawingCacheEnabled(true);

			screenshot = Bitmap.createBitmap(getDrawingCache());

			setDrawingCacheEnabled(false);

		} catch (Exception e) { }

		return screenshot;
	}

	/**
	 * Keeps the top headerHeight rows at full width. A height beyond the view or a null capture
	 * makes cropping throw, which gives null. The full capture is recycled in finally on every
	 * path.
	 */
	public Bitmap captureHeader(int headerHeight) {
		Bitmap bmpHeader = null;
		Bitmap screenshot = null;

		try {
			screenshot = capture();

			bmpHeader = Bitmap.createBitmap(screenshot, 0, 0, getWidth(), headerHeight);
		} catch (Exception e) {
			return null;
		} finally {
			if (screenshot != null) {
				screenshot.recycle();
			}
		}

		return bmpHeader;
	}

}
