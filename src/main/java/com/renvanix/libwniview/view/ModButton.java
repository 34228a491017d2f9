/*
 * Button that shrinks its text to fit. On each layout and each setText(String), it searches for a
 * pixel size at which the text measures about 85% of the button width, capped at the size it had
 * when constructed.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ModButton extends Button {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mOriginalSize = 0;

	public ModButton(Context context) {
		super(context);
		mOriginalSize = (int)getTextSize();
	}

	public ModButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOriginalSize = (int)getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		refitText(getText().toString(), getWidth());
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setText(String text) {
		super.setText(text);
		refitText(text, getWidth());
	}

	/**
	 * Starts at 12sp converted to pixels and steps up 1px at a time. The post-increment leaves
	 * textSizePx one above the size that first reached the target, and empty text or zero width
	 * stops at once. For example, starting at 24px with the target first met at 30px, 31px is
	 * applied, or the original size if that is smaller.
	 */
	private void refitText(String text, int width) {
		int textSize = (int)(width * 0.85f);

		setTextSize(12.0f);

		// Grow the text size until the text fills 85% of the width
		int textSizePx = (int)getTextSize();
		while (true) {
			mPaint.setTextSize(textSizePx++);
			if (text == null || text.length() == 0 || !(mPaint.measureText(text) < textSize)) {
				break;
			}
		}

		// The cap means the fit never applies a size above the one the button was constructed
		// with.
		if (textSizePx > mOriginalSize) {
			textSizePx = mOriginalSize;
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
	}
}
