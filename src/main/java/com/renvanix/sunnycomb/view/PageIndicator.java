/*
 * Draws one dot per page in a row or column, centred in the view, with the current page's dot in
 * its own color. The setters for count, colors, sizes and orientation only store values; only
 * setCurrentPage invalidates, so the other setters take effect at the next draw. move() shifts the
 * view left by a fraction of its width.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;

public class PageIndicator extends ModRelativeLayout {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isHorizontal = true;
	private int numberOfPages;
	private int currentPage;
	private int currentColor;
	private int normalColor;
	private int cellWidth;
	private float radius;
	private int dispWidth = 0;
	private int dispHeight = 0;

	public PageIndicator(Context context) {
		super(context);
		// Setting a background, even a transparent one, lets this layout run onDraw, which a
		// ViewGroup skips by default.
		setBackgroundColor(Color.TRANSPARENT);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setOrientation(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public void setColorResource(int resIdCurrentColor, int resIdNormalColor) {
		currentColor = getColor(resIdCurrentColor);
		normalColor = getColor(resIdNormalColor);
	}

	public void setSizeResource(int resIdCellWidth, int resIdRadius) {
		cellWidth = getDimen(resIdCellWidth);
		radius = getDimen(resIdRadius);
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	// ドットの初期位置
	public float xOffset() {
		// Integer arithmetic: with width 300, cellWidth 40 and 3 pages, 150 - 60 = 90, so the dot
		// centres fall at 110, 150 and 190.
		return (getWidth() / 2) - (cellWidth * numberOfPages / 2);
	}

	public float yOffset() {
		// Vertical mode reuses cellWidth as the spacing between dots.
		return (getHeight() / 2) - (cellWidth * numberOfPages / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ページ数が0のときは描画しない
		if (numberOfPages == 0) {
			return;
		}

		if (isHorizontal) {
			float xoff = xOffset();
			for (int i = 0; i < numberOfPages; i++) {
				float l = xoff + cellWidth * i;
				float r = xoff + cellWidth * (i + 1);
				RectF rect = new RectF(l, 0, r, getHeight());

				// A currentPage outside 0 to numberOfPages-1 draws every dot in normalColor.
				paint.setColor(i == currentPage ? currentColor : normalColor);
				canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
			}
		} else {
			float yoff = yOffset();
			for (int i = 0; i < numberOfPages; i++) {
				float t = yoff + cellWidth * i;
				float b = yoff + cellWidth * (i + 1);
				RectF rect = new RectF(0, t, getWidth(), b);

				paint.setColor(i == currentPage ? currentColor : normalColor);
				canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
			}
		}
	}

	public void move(float pos) {
		// dispWidth 0 means the size has not been read yet. The display width and the dp25 height
		// are read once and reused.
		if (dispWidth == 0) {
			CommonParams commonParams = CommonParams.getInstance();
			dispWidth = commonParams.getDispWidth();
			dispHeight = getDimen(R.dimen.dp25);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dispWidth, dispHeight);
		// pos is a fraction of the width: width 400 and pos 0.25 give leftMargin -100. Any pos of
		// 1 or more stops at -width.
		if (pos < 1f) {
			lp.leftMargin = -(int) (getWidth() * pos);
		} else {
			lp.leftMargin = -getWidth();
		}
		setLayoutParams(lp);
	}
}
