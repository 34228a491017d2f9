/*
 * Installs press feedback on views: each public method replaces the view's single OnTouchListener
 * with one that shows a pressed state on ACTION_DOWN and restores the normal state on ACTION_UP or
 * ACTION_CANCEL, and most also set the normal state at once. Pressed states are an image or
 * background resource, a background color, a ModScaleAnim scale change, a shown second view, or a
 * gray color filter. A null view makes a method do nothing. Since a view holds one touch listener,
 * applying two of these methods to the same view leaves only the last working.
 */
package com.renvanix.libwniutil;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.libwnianim.ModScaleAnim;

public class UtilTouch {

	// ２種類のイメージを変更するリスナー
	public static void changeImage(final ImageView clickableImg, final int resIdOff, final int resIdOn) {
		if (clickableImg != null) {
			// 初期表示
			clickableImg.setImageResource(resIdOff);

			// Other actions, such as ACTION_MOVE, change nothing, so moving the finger keeps the
			// pressed image until ACTION_UP or ACTION_CANCEL arrives.
			clickableImg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						clickableImg.setImageResource(resIdOn);
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						clickableImg.setImageResource(resIdOff);
						break;
					}
					// Returning false leaves the event unconsumed, so the view's own touch
					// handling and any click listener still run.
					return false;
				}
			});
		}
	}


	// ２種類のバックグラウンドを変更するリスナー
	public static void changeBackground(final View clickableView, final int resIdOff, final int resIdOn) {
		if (clickableView != null) {
			// 初期表示
			clickableView.setBackgroundResource(resIdOff);

			clickableView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						clickableView.setBackgroundResource(resIdOn);
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						clickableView.setBackgroundResource(resIdOff);
						break;
					}
					return false;
				}
			});
		}
	}


	// ２種類のバックグラウンドを変更するリスナー
	public static void changeBackground(final View clickableView, final int resIdOff, final int resIdOn, final float scale) {
		if (clickableView != null) {
			// 初期表示
			clickableView.setBackgroundResource(resIdOff);

			clickableView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						clickableView.setBackgroundResource(resIdOn);
						clickableView.startAnimation(new ModScaleAnim(1.0f, scale, 0, 50, true));
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						clickableView.setBackgroundResource(resIdOff);
						clickableView.startAnimation(new ModScaleAnim(scale, 1.0f, 0, 50, true));
						break;
					}
					return false;
				}
			});
		}
	}



	// View を Scale Modulationするリスナー
	public static void changeScale(final View clickableView, final float scale) {
		// No initial state is set here; the view keeps its current look until first touched.
		if (clickableView != null) {
			clickableView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						clickableView.startAnimation(new ModScaleAnim(1.0f, scale, 0, 50, true));
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						clickableView.startAnimation(new ModScaleAnim(scale, 1.0f, 0, 50, true));
						break;
					}
					return false;
				}
			});
		}
	}


	// ２つの色を指定して起動させる公開メソッド（倍率は等倍）
	public static void changeBackgroundColor(View clickableView, int colorOff, int colorOn) {
		// Passing exactly 1f makes the four-argument version skip both animations, giving a
		// color-only effect.
		changeBackgroundColor(clickableView, colorOff, colorOn, 1f);
	}

	// ２種類のバックグラウンド色を変更するリスナー
	public static void changeBackgroundColor(final View clickableView, final int colorOff, final int colorOn, final float scale) {
		if (clickableView != null) {
			// 初期表示
			clickableView.setBackgroundColor(colorOff);

			clickableView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						clickableView.setBackgroundColor(colorOn);
						// Exact float comparison: any scale other than 1f, even 0.999f, starts the
						// animation.
						if (scale != 1f) {
							clickableView.startAnimation(new ModScaleAnim(1.0f, scale, 0, 50, true));
						}
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						clickableView.setBackgroundColor(colorOff);
						if (scale != 1f) {
							clickableView.startAnimation(new ModScaleAnim(scale, 1.0f, 0, 50, true));
						}
						break;
					}
					return false;
				}
			});
		}
	}


	// 表示／非表示を切り替えるリスナー
	public static void changeVisibility(final View clickableView, final View switchingView) {
		// Both views must be non-null, or no listener is installed.
		if (clickableView != null && switchingView != null) {
			// 初期表示
			switchingView.setVisibility(View.GONE);

			clickableView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						// switchingView starts GONE, taking no layout space, and is VISIBLE only
						// between press and release.
						switchingView.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						switchingView.setVisibility(View.GONE);
						break;
					}
					return false;
				}
			});
		}
	}

	// アイコンを暗くするリスナー
	public static void changeGrayOut(final ImageView clickableImg) {
		if (clickableImg != null) {
			// The image stays unfiltered until the first press.
			clickableImg.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:	// タッチした時
						setGrayOut(clickableImg, true);
						break;
					case MotionEvent.ACTION_CANCEL:	// 指をはなした時のキャンセル
					case MotionEvent.ACTION_UP:		// 指をはなした時
						// Release clears any color filter, including one set on this image
						// elsewhere.
						setGrayOut(clickableImg, false);
						break;
					}
					return false;
				}
			});
		}
	}

	//暗くするメソッド
	private static synchronized void setGrayOut(ImageView img, boolean isGrayOut) {
		// SRC_IN paints every non-transparent pixel gray while keeping the image's alpha, so the
		// icon keeps its shape but loses its colors.
		if (isGrayOut) {
			img.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		} else {
			img.setColorFilter(null);
		}
	}
}
