/*
 * Shrinks the font of a TextView whose text is longer than seven characters so the text fits the
 * view's width, never going above the size the view was created with. Each constructor records
 * that starting size. refitText reapplies the fit on every layout pass and on each call to the
 * String setText overload. Seven characters or fewer restores the starting size.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/*
 * 可変テキストビュー
 * 指定文字数以上の場合に文字サイズを小さくする
 */

public class ModTextViewForListView extends TextView {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Text size in pixels after XML attributes are applied, truncated to int; it is the upper
	 * limit for every refit.
	 */
	protected int originalSize = 0;
	public ModTextViewForListView(Context context) {
		super(context);
		originalSize = (int)getTextSize();
	}
	public ModTextViewForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalSize = (int)getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		refitText(this.getText().toString(), this.getWidth());
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Only this String overload refits at once; other CharSequence calls wait for the next layout.
	 */
	public void setText(String str) {
		super.setText(str);
		refitText(str, this.getWidth());
	}

	protected void refitText(String text, int width) {
		if(text == null)
			text = "";
		if(text.length() > 7){
			// 横幅で丁度テキストの入る適切なテキストサイズを計算し、セットする
			int parentWidth = width - this.getPaddingLeft() - this.getPaddingRight();
			this.setTextSize(12);
			float newTextSize = this.getTextSize();
			// Grows the size by one pixel at a time, starting from 12sp, until the text reaches
			// the available width, then steps back one. For example, if the text first fills the
			// width at 40px the result is 39px, and an originalSize of 36 caps it at 36.
			for (int i = 0; i < 10000; i++) {
				textPaint.setTextSize(newTextSize);
				if (parentWidth <= textPaint.measureText(text)) {
					break;
				}
				newTextSize += 1;
			}
			newTextSize -= 1;

			// オリジナルのテキストサイズより大きな値をセットしようとした場合はオリジナルのテキストサイズをセットする
			if (newTextSize > originalSize) {
				newTextSize = originalSize;
			}
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)newTextSize);
		}else{
			// 指定文字数より小さい文字数の場合はオリジナルにもどす
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)originalSize);
		}
	}


}
