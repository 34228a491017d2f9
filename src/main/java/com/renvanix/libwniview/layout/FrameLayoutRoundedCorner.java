/*
 * Frame layout whose drawing is clipped to a mask rounded at all four corners. The mask is rebuilt
 * for each new size in onSizeChanged and applied to the canvas at the start of onDraw, so it must
 * be sized before the first draw or nothing shows.
 */
package com.renvanix.libwniview.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutRoundedCorner extends FrameLayout {
	private ClipPathMask clipPathMask = new ClipPathMask();

	public FrameLayoutRoundedCorner(Context context) {
		super(context);
		clipPathMask.hardwareAcceleratorOff(this);
	}

	public FrameLayoutRoundedCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPathMask.hardwareAcceleratorOff(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPathMask.createRoundedCornerMask(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is not saved and restored here, so it stays on the canvas for everything drawn
		// after it in this pass.
		canvas.clipPath(clipPathMask.getPath());
		super.onDraw(canvas);
	}
}
