/*
 * Text view that fits its text to the width inside its padding. On each layout and each
 * setText(String), it searches for the pixel size at which the text just stays narrower than that
 * width, capped at the size it was constructed with.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class ModTextView extends TextView {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Protected so subclasses can read or change the upper limit that refitText applies.
	 */
	protected int originalSize = 0;

	public ModTextView(Context context) {
		super(context);
		originalSize = (int)getTextSize();
	}

	public ModTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalSize = (int)getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		refitText(getText().toString(), w);
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setText(String text) {
		super.setText(text);

		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		refitText(text, w);
	}

	/**
	 * Starts from 12sp in pixels and adds 1px until the text measures at least the width, then
	 * steps back one. For example, if the text first reaches a 200px width at 25px, 24px is
	 * chosen. A width of 0 or less stops at once, one pixel below the start. The 10000-step limit
	 * bounds the loop when empty text never grows.
	 */
	protected void refitText(String text, int width) {
		if (text == null) {
			text = "";
		}

		setTextSize(12.0f);

		float textSize = getTextSize();
		for (int i = 0; i < 10000; ++i) {
			textPaint.setTextSize(textSize);
			if (width <= textPaint.measureText(text)) {
				break;
			}
			textSize += 1;
		}
		textSize -= 1;

		if (textSize > originalSize) {
			textSize = originalSize;
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

}
