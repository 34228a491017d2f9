/*
 * Draws one white, anti-aliased filled circle whose size comes from the width and height given at
 * construction.
 */
package com.renvanix.sunnycomb.wxprof;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class WxChartDot extends View {
	private int x;
	private int y;
	private int r;
	
	public WxChartDot(Context context, float centerX, float centerY) {
		super(context);
		// The cast applies before the division, so 301.7 becomes 301, which integer-halves to 150.
		x = (int) centerX / 2;
		y = (int) centerY / 2;
		r = (int) centerX / 4;

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint pt = new Paint();
		pt.setColor(Color.WHITE);
		pt.setAntiAlias(true);
		canvas.drawCircle(x, y, r, pt);
	}
}
