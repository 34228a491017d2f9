/*
 * Full-screen overlay with a pulsing border image and a centred white caption. init builds both
 * children hidden, and startAmiamiAnim fades the image in through two chained stages and then into
 * a repeating pulse. setLocale fades the caption in. stopAmiamiAnim fades both out, hides the
 * overlay and removes its children, so init must run again before the overlay can be shown.
 */
package com.renvanix.sunnycomb.hex;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwniview.layout.ModFrameLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class HexAmiamiView extends ModFrameLayout {

	private ImageView amiamiImage;
	private FrameLayout amiamiImageFrame;
	private TextView textLocale;

	public HexAmiamiView(Context context) {
		super(context);
	}

	public void init(Context context) {
		// A null context leaves the children uncreated; startAmiamiAnim and setLocale then do
		// nothing, but stopAmiamiAnim has no such check and needs init to have run.
		if (context == null) {
			return;
		}

		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		addAmiamiImage(context);
		addLocale(context);
	}

	/**
	 * あみあみ画像を設置
	 * 
	 * @param context
	 */
	private void addAmiamiImage(Context context) {
		amiamiImage = new ImageView(context);
		amiamiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		amiamiImage.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		amiamiImage.setImageResource(R.drawable.hex_border);
		amiamiImage.setVisibility(ModFrameLayout.INVISIBLE);

		amiamiImageFrame = new FrameLayout(context);
		amiamiImageFrame.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The image and its frame both start invisible; startAmiamiAnim shows both, and
		// stopAmiamiAnim fades the frame.
		amiamiImageFrame.setVisibility(ModFrameLayout.INVISIBLE);
		amiamiImageFrame.addView(amiamiImage);
		addView(amiamiImageFrame);
	}

	/**
	 * ロケールを設置
	 * 
	 * @param context
	 */
	private void addLocale(Context context) {
		textLocale = new TextView(context);
		FrameLayout.LayoutParams locale_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		locale_params.gravity = Gravity.CENTER;

		textLocale.setLayoutParams(locale_params);
		float f = getDimen(R.dimen.hex_loading_view_textsize);
		// The dimension is applied as pixels, so it is not scaled again as sp.
		textLocale.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
		textLocale.setVisibility(INVISIBLE);
		textLocale.setTextColor(Color.WHITE);
		textLocale.setGravity(Gravity.CENTER);
		textLocale.setTypeface(SCFontStyle.getInstance().getLight());
		addView(textLocale);
	}

	/**
	 * あみあみアニメーションを止める
	 */
	public void stopAmiamiAnim() {

		// The caption fade's end listener hides the whole overlay and calls cleanUp, so the
		// overlay goes when the caption's fade ends, not the frame's.
		textLocale.startAnimation(new ModAlphaAnim(1, 0, 200, 500,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(ModFrameLayout.GONE);
						textLocale.setVisibility(ModFrameLayout.GONE);
						cleanUp();
					}
				}));

		amiamiImageFrame.startAnimation(new ModAlphaAnim(1, 0, 0, 500,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						amiamiImageFrame.setVisibility(ModFrameLayout.GONE);
						amiamiImage.setVisibility(ModFrameLayout.GONE);
						// Clearing the image's own animation stops the repeating pulse, which the
						// frame fade does not touch.
						amiamiImage.clearAnimation();
					}
				}));
	}

	/**
	 * ディスプレイロケールを設定
	 * 
	 * @param locale
	 */
	public void setLocale(String locale) {
		if (textLocale != null) {
			textLocale.setVisibility(ModFrameLayout.VISIBLE);
			textLocale.setText(locale);
			// Each call restarts the fade-in, even when the caption is already showing.
			textLocale.startAnimation(new ModAlphaAnim(0, 1, 0, 500));
		}
	}

	/**
	 * あみあみアニメーションを始める
	 */
	public void startAmiamiAnim() {
		if (amiamiImage != null) {
			setVisibility(VISIBLE);
			amiamiImageFrame.setVisibility(VISIBLE);
			amiamiImage.setVisibility(VISIBLE);

			// Stage one fades the image to half opacity and holds it, so stage two starts from 0.5
			// without a jump; its end listener starts stage two.
			ModAnimSet set = new ModAnimSet(true, 300, 1000,
					new ModAnimListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							startAmiamiAnim2();
						}
					});
			set.setFillAfter(true);
			AlphaAnimation alpha = new AlphaAnimation(0f, 0.5f);
			set.addAnimation(alpha);
			set.setInterpolator(new AccelerateDecelerateInterpolator());
			amiamiImage.startAnimation(set);
		}
	}

	private void startAmiamiAnim2() {
		// Stage two takes the image from 0.5 to full opacity and holds it, then hands over to the
		// loop.
		ModAlphaAnim a2 = new ModAlphaAnim(0.5f, 1.0f, 500, 1000,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						startAmiamiAnimLoop();
					}
				});
		a2.setFillAfter(true);
		amiamiImage.startAnimation(a2);
	}

	/**
	 * あみあみアニメーションループ
	 */
	private void startAmiamiAnimLoop() {
		ModAlphaAnim a2 = new ModAlphaAnim(1f, 0.2f, 600, 1500,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						startAmiamiAnimLoop();
					}
				});

		// The pulse repeats forever, reversing each time, so the image swings between 1 and 0.2
		// opacity until its animation is cleared.
		a2.setRepeatCount(Animation.INFINITE);
		a2.setRepeatMode(Animation.REVERSE);
		amiamiImage.startAnimation(a2);
	}

	public void cleanUp() {
		if (amiamiImage != null) {
			// Dropping the drawable before removing the children releases the image view's
			// reference to the border image.
			amiamiImage.setImageDrawable(null);
		}
		removeAllViews();
	}

}
