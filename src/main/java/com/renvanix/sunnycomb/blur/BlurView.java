/*
 * Lays out a frame that shows the current shared blur bitmap as its background, with a full-size
 * front child painted in ColorManager's current color resource so the color sits over the blur.
 * Both are read once, at construction.
 */
package com.renvanix.sunnycomb.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.renvanix.sunnycomb.common.ColorManager;

public class BlurView extends FrameLayout {

  public BlurView(Context context) {
    super(context);
    setBlur(context);
  }

  public BlurView(Context context, AttributeSet attr) {
    super(context, attr);
    setBlur(context);
  }

  private void setBlur(Context context) {

    // Blur bitmap is background.
    Bitmap blurBmp = BlurManager.getInstance().getBlurBitmap();

    // With no finished blur yet, or one already recycled, the view keeps its default background
    // and only the color layer shows.
    if (blurBmp != null && !blurBmp.isRecycled()) {
      BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBmp );
      setBackgroundDrawable(drawable);
    }

    // Color filter is layout of front.
    FrameLayout blurColor = new FrameLayout(context);
    android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.TOP;
    blurColor.setLayoutParams(lp);

    ColorManager cManager = ColorManager.getInstance();
    int colorRes = cManager.getCurrentColorRes();
    blurColor.setBackgroundResource(colorRes);

    this.addView(blurColor);
  }
}
