/*
 * An image view that shrinks while pressed and grows back on release or cancel, using a 200 ms
 * ViewPropertyAnimator on scaleX and scaleY. Setting a click listener also makes the view its own
 * touch listener, and clearing it with null removes that touch listener.
 */
package com.renvanix.sunnycomb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/***********************************************************
*  ImageView タップアニメーション
***********************************************************/
@SuppressLint("ClickableViewAccessibility")
public class ImageViewTap extends ImageView implements View.OnTouchListener
{
	// デフォルトのアニメーション比率
	private static final float DEF_ANIM_SCALE = 0.9f;

	/**
	 * Scale while pressed, 0.9 by default; 1.0 gives no visible change and values above 1 enlarge
	 * instead.
	 */
	private float mAnimScale = DEF_ANIM_SCALE;

	public ImageViewTap(Context context)
	{
		super(context);
	}

	public ImageViewTap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**********************************************************************
	* タップアニメーション比率設定
	*
	* @param animScale アニメーション比率
	**********************************************************************/
	public void setAnimScale(float animScale)
	{
		mAnimScale = animScale;
	}

	/**********************************************************************
	* スケールアニメーション
	*
	* @param	delay	開始遅延
	* @param	scale	スケール
	**********************************************************************/
	protected void startScaleAnim(int delay, float scale)
	{
		// animate() returns the view's own animator, so a new scale target replaces a running one;
		// a quick release reverses from wherever the shrink had reached.
		ViewPropertyAnimator animate = animate();
		animate.setStartDelay(delay);
		animate.setDuration(200);
		animate.setInterpolator(new AccelerateDecelerateInterpolator());
		animate.scaleX(scale).scaleY(scale);
	}

	/**********************************************************************
	* タップイベント設定
	**********************************************************************/
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		super.setOnClickListener(l);

		// Replaces any touch listener set earlier on this view.
		setOnTouchListener(l == null ? null : this);
	}

	/**********************************************************************
	* タッチリスナー
	**********************************************************************/
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				startScaleAnim(0, mAnimScale);
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				startScaleAnim(0, 1.0f);
				break;
			}
		}
		// false lets the base view still handle the event, so the click fires.
		return false;
	}
}
