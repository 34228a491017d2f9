/*
 * Draws a hexagon spanning the view, with points at top and bottom center and vertical left and
 * right sides. It is filled with the color from setARGB, which stores the color without redrawing.
 */
package com.renvanix.sunnycomb.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class DrawHex extends View {
	int alpha = 175, r = 0, g = 0 , b = 0;
	public DrawHex(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int wid = this.getWidth();
		int hig = this.getHeight();
		Paint paint = new Paint();
		Path path = new Path();
		paint.setColor(Color.argb(alpha, r, g, b));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		path.moveTo((wid/2), 0);
		// The side vertices sit wid/2/√3 above and below the vertical center. For example, wid=200
		// and hig=230 give y≈57.3 and 172.7. FILL closes the path.
		float linePY1 = (float) (hig / 2 - wid / 2 / Math.sqrt(3));
		float linePY2 = (float) (hig / 2 + wid / 2 / Math.sqrt(3));
		path.lineTo(0,linePY1);
		path.lineTo(0,linePY2);
		path.lineTo(wid/2,hig);
		path.lineTo(wid,linePY2);
		path.lineTo(wid,linePY1);
		canvas.drawPath(path, paint);
	}
	public void setARGB(int wA, int wR, int wG, int wB) {
		alpha = wA;
		r = wR;
		g = wG;
		b = wB;
	}
}
