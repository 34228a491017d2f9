/*
 * Anti-aliased Paint helper that measures text and draws outlined text. getFontSizeMax grows the
 * text size until the measured width or font-metrics height meets a target box. drawTextAndStroke
 * reuses this paint for a stroke pass and then a fill pass, so its color, style and stroke width
 * stay changed after each call.
 */
package com.renvanix.libwnianim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ModPaint extends Paint {

	public ModPaint() {
		super();
		setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	public ModPaint(int flags) {
		super(flags);
	}

	/**
	 * Starts at size 12 and steps up by one. If the width first reaches targetWidth at size 20, it
	 * returns 21; if size 12 already meets either target, it returns 13.
	 */
	public int getFontSizeMax(String text, int targetWidth, int targetHeight) {
		int nTextSize = 12;
		setTextSize(nTextSize);

		nTextSize = (int) getTextSize();
		Rect rcBounds = new Rect();
		do {
			// measure at the current size; the returned value is one step above it
			setTextSize(nTextSize);
			getTextBounds(text, 0, text.length(), rcBounds);

			int nTextWidth = getTextWidthByMeasure(text);
			int nTextHeight = getTextHeightByFontMetrics();

			nTextSize++;
			if ( nTextWidth >= targetWidth || nTextHeight >= targetHeight ) {
				break;
			}
		} while (true);

		return nTextSize;
	}


	public void drawTextAndStroke(Canvas canvas, String text, int x, int y, int thicknessDp) {
		drawTextAndStroke(canvas, text, x, y, thicknessDp, Color.WHITE, Color.LTGRAY);
	}

	public void drawTextAndStroke(Canvas canvas, String text, int x, int y, int thicknessDp, int colorChar, int colorStroke ) {

		// A zero or negative thickness skips the outline and draws only the fill.
		if ( thicknessDp > 0 ) {
			// Stroke
			float fThickness = (float) thicknessDp;
			setStrokeWidth(fThickness);
			setColor(colorStroke);
			setStyle(Paint.Style.STROKE);
			canvas.drawText(text, x, y, this);
		}

		// Fill
		setStrokeWidth(0);
		// The fill is drawn after the stroke, so it covers the inner half of the outline.
		setColor(colorChar);
		setStyle(Paint.Style.FILL);
		canvas.drawText(text, x, y, this);
	}

	public int getTextWidthByMeasure(String text) {
		return (int) Math.ceil(measureText(text));
	}

	public int getTextHeightByFontMetrics() {
		FontMetrics fm = getFontMetrics();
		// Ascent is negative in font metrics, so absolute values are summed, with leading adding
		// the extra line spacing.
		return (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
	}

	public int getTextWidthByBounce(String text) {
		Rect bounds = new Rect();
		getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	public int getTextHeightByBounds(String text) {
		Rect bounds = new Rect();
		getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}
}
