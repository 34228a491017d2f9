/*
 * Builds the animations used on hex tiles: tap scaling, a fade-out, moves that enlarge a
 * temperature or report hex, and a landing effect for a photo. The tap effects share one piece of
 * state, currentScale, so each new scale animation starts from the previous one's target. Called
 * out of order, they animate from that last target rather than from the view's actual scale.
 * moveTemp and zoomRepo notify the caller's listener 100 ms after the set ends and pass it null
 * instead of the animation.
 */
package com.renvanix.sunnycomb.hex;

import android.graphics.Paint;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModPaint;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.SCFontStyle;

/**
 * ヘクスエフェクト
 */
public class HexEffect {
	/** スケール: タップ前 */
	private static final float SCALE_RESET = 1f;

	/** スケール: タップダウン */
	private static final float SCALE_TAP_DOWN = 0.92f;

	/** スケール: タップダウン周辺 */
	private static final float SCALE_TAP_DOWN_AROUND = 0.96f;

	/** スケール: タップアップ */
	private static final float SCALE_TAP_UP = 1f;

	/** スケール: フェイドアウト開始 */
	private static final float SCALE_FADEOUT_FM = 1f;

	/** スケール: フェイドアウト終了 */
	private static final float SCALE_FADEOUT_TO = 1.8f;

	/** 時間: 再表示 */
	private static final int DURATION_RESET = 200;

	/** オフセット: タップダウン */
	private static final int OFFSET_TAP_DOWN = 0;

	/** オフセット: タップダウン周辺 */
	private static final int OFFSET_TAP_DOWN_AROUND = 50;

	/** オフセット: タップアップ */
	private static final int OFFSET_TAP_UP = 0;

	/** オフセット: 再表示 */
	private static final int OFFSET_RESET = 0;

	/** 時間: タップダウン */
	private static final int DURATION_TAP_DOWN = 200;

	/** 時間: タップダウン周辺 */
	private static final int DURATION_TAP_DOWN_AROUND = 250;

	/** 時間: タップアップ周辺 */
	private static final int DURATION_TAP_UP_AROUND = 400;

	/** 時間: タップアップ */
	private static final int DURATION_TAP_UP = 800;

	/** 処理中のスケール */
	private float currentScale = SCALE_RESET;

	/**
	 * スケール: タップダウン
	 * 
	 * @return ズームアニメーション
	 */
	public ModScaleAnim tapDown() {
		return createTapEffect(SCALE_TAP_DOWN, OFFSET_TAP_DOWN,
				DURATION_TAP_DOWN);
	}

	/**
	 * スケール: タップダウン周辺
	 * 
	 * @return ズームアニメーション
	 */
	public ModScaleAnim tapDownAround() {
		// Neighbouring tiles shrink less than the tapped tile (0.96 against 0.92) and use an
		// offset of 50 instead of 0.
		return createTapEffect(SCALE_TAP_DOWN_AROUND, OFFSET_TAP_DOWN_AROUND,
				DURATION_TAP_DOWN_AROUND);
	}

	/**
	 * スケール: タップアップ
	 * 
	 * @param isAround
	 * @return ズームアニメーション
	 */
	public ModScaleAnim tapUp(boolean isAround) {
		// Neighbouring tiles return in 400 ms, the tapped tile in 800 ms.
		return createTapEffect(SCALE_TAP_UP, OFFSET_TAP_UP,
				isAround ? DURATION_TAP_UP_AROUND : DURATION_TAP_UP);
	}

	/**
	 * スケール: 再表示
	 * 
	 * @return ズームアニメーション
	 */
	public ModScaleAnim reset() {
		return createTapEffect(SCALE_RESET, OFFSET_RESET, DURATION_RESET);
	}

	/**
	 * スケールアニメーションの生成
	 * 
	 * @param toScale
	 * @param offset
	 * @param duration
	 * @return ズームアニメーション
	 */
	private ModScaleAnim createTapEffect(float toScale, int offset, int duration) {
		// Starts from the previous target and records the new one. For example, tapDown then tapUp
		// give 1 → 0.92 and then 0.92 → 1, and reset after tapDownAround gives 0.96 → 1.
		ModScaleAnim anim = new ModScaleAnim(currentScale, toScale, offset,
				duration, true);
		currentScale = toScale;
		return anim;
	}

	/**
	 * ヘクス：フェイドアウトアニメーション
	 * 
	 * @param offset
	 * @param duration
	 * @param isClose
	 * @param listener
	 * @return アニメーション
	 */
	public Animation fadeOut(int offset, int duration, boolean isClose,
			ModAnimListener listener) {
		ModAnimSet set = new ModAnimSet(true, offset, duration, listener);
		Animation alpha = new ModAlphaAnim(1.0f, 0.0f);
		set.addAnimation(alpha);
		Animation scale = new ModScaleAnim(SCALE_FADEOUT_FM, SCALE_FADEOUT_TO);
		// Alpha always goes from 1 to 0; the 1 → 1.8 scale is added only when closing, so a
		// non-closing fade vanishes in place.
		if (isClose) {
			set.addAnimation(scale);
		}
		return set;
	}

	/**
	 * 移動距離比率を計算
	 * 
	 * @param ratio
	 * @return ratio
	 */
	private float getDistRatio(float ratio) {
		// Inverse of the scale, so the more the text grows, the shorter the upward move; a scale
		// of 2.6 gives 0.5.
		return 1.3f / ratio;
	}

	/**
	 * 天気用アニメーション
	 * 
	 * @param marginHalf
	 * @param textHeight
	 * @param wxHexTempSize
	 * @param listener
	 * @return アニメーションセット
	 */
	public AnimationSet moveTemp(int marginHalf, int textHeight,
			float wxHexTempSize, final ModAnimListener listener) {
		int width = CommonParams.getInstance().getDispWidth();
		int height = CommonParams.getInstance().getDispHeight();
		int baseY = height / 2 - marginHalf; // ヘクスタイルの中心
		int availableHeight = baseY - textHeight; // アニメ用の使用可能な高さ

		final ModPaint paint = new ModPaint();
		paint.setTypeface(SCFontStyle.getInstance().getUltraLight());
		paint.setTextAlign(Paint.Align.CENTER);
		// Asks ModPaint for the font size at which a single "0" fits the screen width and the
		// available height.
		float weatherAreaFontSize = paint.getFontSizeMax("0", width,
				availableHeight);
		// Ratio of that size to the hex's current temperature size, reduced by 6%; for example,
		// 400 over 100 gives 3.76.
		float scale = weatherAreaFontSize / wxHexTempSize * 0.94f;
		float distRatio = getDistRatio(scale);
		int dist = -textHeight;
		// The upward offset shrinks as the text grows: with textHeight 60 and scale 3.76,
		// distRatio is 1.3 / 3.76 ≈ 0.346, so y ≈ −20.7.
		float y = dist * distRatio;

		Animation transAnim = new ModTranslateAnim(0, 0, 0, y);
		Animation scaleAnim = new ModScaleAnim(1f, scale, 0.5f, 1f);
		int duration = 500;
		transAnim.setDuration(duration);
		scaleAnim.setDuration(duration);

		AnimationSet set = new AnimationSet(true);
		// Fill-after keeps the text enlarged and shifted once the move ends.
		set.setFillAfter(true);
		set.setInterpolator(new DecelerateInterpolator());
		set.setAnimationListener(new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listener.onAnimationEnd(null);
						}
					}, 100);
				}
			}
		});
		set.setDuration(duration);
		set.addAnimation(transAnim);
		set.addAnimation(scaleAnim);

		return set;
	}

	/**
	 * レポート用アニメーション
	 * 
	 * @param distX
	 * @param distY
	 * @param ratio
	 * @param isClose
	 * @param listener
	 * @return アニメーションセット
	 */
	public AnimationSet zoomRepo(int distX, int distY, float ratio,
			boolean isClose, final ModAnimListener listener) {
		int duration = 500;
		ModAnimSet set = new ModAnimSet(true, 0, duration, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listener.onAnimationEnd(null);
						}
					}, 100);
				}
			}
		});
		// Fill-after holds the end state: the zoomed tile after opening, the original size and
		// place after closing.
		set.setFillAfter(true);
		// isClose swaps start and end, so closing replays the opening in reverse. With ratio 2 and
		// distX 100, opening scales 1 → 2 and moves 0 → 100; closing scales 2 → 1 and moves 100 →
		// 0.
		float scaleFm = isClose ? ratio : 1f;
		float scaleTo = isClose ? 1f : ratio;
		Animation scale = new ModScaleAnim(scaleFm, scaleTo, 0.5f, 0f);

		int fmX = isClose ? distX : 0;
		int toX = isClose ? 0 : distX;
		int fmY = isClose ? distY : 0;
		int toY = isClose ? 0 : distY;
		Animation trans = new ModTranslateAnim(fmX, toX, fmY, toY);
		scale.setDuration(duration);
		trans.setDuration(duration);
		set.addAnimation(scale);
		set.addAnimation(trans);
		return set;
	}

	/**
	 * マイポトーン用アニメ
	 * 
	 * @param listener
	 * @return アニメーションセット
	 */
	public AnimationSet landingMyPhoto(ModAnimListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateDecelerateInterpolator());

		Animation alpha = new ModAlphaAnim(0f, 1f, 0, 800);
		set.addAnimation(alpha);
		// The photo shrinks from five times its size while it fades in.
		Animation anim = new ModScaleAnim(5f, 1f, 0, 800);
		set.addAnimation(anim);
		
		set.setAnimationListener(listener);
		set.setDuration(800);
		// The whole set waits 400 ms before starting, and its 800 ms duration also applies to both
		// child animations.
		set.setStartOffset(400);
		return set;
	}

}
