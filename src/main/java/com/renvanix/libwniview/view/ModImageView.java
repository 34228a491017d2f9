/*
 * Image view with a press highlight and cross-fade helpers. Registering itself as touch listener
 * tints the image grey while pressed and clears the tint on release or cancel, and removing the
 * listener turns that off. The transition methods swap in a two-layer TransitionDrawable and start
 * the fade at once. cleanUp detaches the image and frees its bitmap.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ModImageView extends ImageView implements View.OnTouchListener {

	public ModImageView(Context context) {
		super(context);
	}

	public ModImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * グレー表示フィルタの適用.
	 * onTouchリスナー登録をもって、フィルタ適用とみなします。
	 */
	public void setGrayoutFilter() {
		setOnTouchListener(this);
	}

	/**
	 * グレー表示フィルタの解除.
	 * onTouchリスナー登録を削除をもって、フィルタ解除とみなします。
	 */
	public void removeGrayoutFilter() {
		setOnTouchListener(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// SRC_IN keeps the image's alpha and replaces its colours with grey, so the shape
				// shows as a grey silhouette.
				setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setColorFilter(null);
				break;
		}
		// Running the view's own touch handling here keeps clicks and pressed state working while
		// the listener is set; its result becomes the listener's result.
		return super.onTouchEvent(event);
	}

	/**
	 * 色設定画像のトランジション.
	 */
	public void startTransitionColor(int duration, int colorFrom, int colorTo) {
		int index = 0;
		// Clearing the background to transparent leaves only the fading colour layers visible.
		setBackgroundColor(0);

		ColorDrawable[] color = new ColorDrawable[2];
			color[index++] = new ColorDrawable(colorFrom);
			color[index++] = new ColorDrawable(colorTo);

		TransitionDrawable trans = new TransitionDrawable(color);

		this.setImageDrawable(trans);
		// The duration is in milliseconds; after the fade the TransitionDrawable stays as the
		// image, showing its second layer.
		trans.startTransition(duration);
	}

	/**
	 * リソース設定画像のトランジション.
	 */
	public void startTransitionImage(int duration, int resIdFrom, int resIdTo) {
		Drawable[] drawable = new Drawable[2];
			drawable[0] = getResources().getDrawable(resIdFrom);
			drawable[1] = getResources().getDrawable(resIdTo);

		TransitionDrawable trans = new TransitionDrawable(drawable);

		this.setImageDrawable(trans);
		trans.startTransition(duration);
	}

	/**
	 * カレントと指定リソースイメージのトランジション.
	 */
	public void startTransitionImage(int duration, int resIdTo) {
		Drawable[] drawable = new Drawable[2];
			// The current image becomes the first layer, so after an earlier transition the old
			// TransitionDrawable is nested inside the new one.
			drawable[0] = getDrawable();
			drawable[1] = getResources().getDrawable(resIdTo);

		TransitionDrawable trans = new TransitionDrawable(drawable);

		this.setImageDrawable(trans);
		trans.startTransition(duration);
	}

	/**
	 * このオブジェクトが保持しているリソースの解放.
	 */
	public void cleanUp() {
		// Detaching first means the view no longer holds the bitmap when it is recycled; an
		// IllegalArgumentException along the way is ignored.
		try {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				setImageDrawable(null);
				recycleDrawable(drawable);
			}
		} catch (IllegalArgumentException ex) {
		}
	}

	/**
	 * このDrawableが保持しているリソースの解放.
	 */
	private void recycleDrawable(Drawable drawable) throws IllegalArgumentException {
		// Only bitmaps from a BitmapDrawable are freed; colour and transition drawables are just
		// detached.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			recycleBitmap(bitmap);
		}
	}

	/**
	 * このBitmapが保持しているリソースの解放.
	 */
	private void recycleBitmap(Bitmap bitmap) throws IllegalArgumentException {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
