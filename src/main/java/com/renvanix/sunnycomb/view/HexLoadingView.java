/*
 * Shows a looping loading spinner. startLoading makes the view visible on frame 0, scales it in
 * with an overshoot, and when that animation ends starts a daemon Timer whose task posts to the
 * handler every 200 ms to show the next of six frames. Frames are drawables looked up by name from
 * a colour letter and a two-digit number. stopLoading cancels the timer and scales the view out
 * before hiding it; stopLoadingWithoutAnim hides at once. The timer field and the visibility
 * together mark a spinner as running.
 */
package com.renvanix.sunnycomb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModScaleAnim;

import java.util.Timer;
import java.util.TimerTask;

/***********************************************************
 * チェルカー
***********************************************************/
public class HexLoadingView extends ImageView
{
	// タイマー間隔
	private final int TIMER_PERIOD = 200;

	// アニメーション画像の最大枚数
	private final int MAX_ANIM_CNT = 6;

	/**
	 * Bound to the looper of the thread that builds the view; timer ticks post through it so image
	 * changes run there rather than on the timer thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Set only once the scale-in has ended; startLoading uses it to refuse a second start.
	 */
	private Timer _timer = null;

	/**
	 * Index of the next frame to show, kept in 0 to 5.
	 */
	private int animCnt = 0;

	// 表示するチェルカーの色
	private HexIconColor hexIconColor = HexIconColor.WHITE;

	// パッケージ情報
	private String packageName = null;

	public enum HexIconColor
	{
		BLUE
		,WHITE
		,YELLOW
	}

	public HexLoadingView(Context context)
	{
		super(context);
		init(context);
	}

	public HexLoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		// Starts gone, so the visibility check in startLoading treats a fresh view as idle.
		this.setVisibility(View.GONE);
		packageName = context.getPackageName();
	}

	/**********************************************************************
	 * ローディング開始
	 *
	 * @param	color	色種別
	 **********************************************************************/
	public void startLoading(HexIconColor color)
	{
		this.startLoading(color, 0);
	}

	/**********************************************************************
	 * ローディング開始
	 *
	 * @param	color		色種別
	 * @param	startDelay	開始ディレイ
	 **********************************************************************/
	public void startLoading(HexIconColor color, int startDelay)
	{
		// 既にローディング中
		if(_timer != null || this.getVisibility() == View.VISIBLE)
		{
			// Visibility is checked too because during the scale-in the timer is still null;
			// without it a second call in that window would start again.
			return;
		}

		hexIconColor = color;
		animCnt = 0;

		// Frame 0 is shown during the scale-in so the view is not blank.
		this.setImageResource(getResId(0));
		HexLoadingView.this.setVisibility(View.VISIBLE);

		ModScaleAnim anim = new ModScaleAnim(0f,1f, startDelay, TIMER_PERIOD
			,new ModAnimListener(){
				public void onAnimationEnd(Animation animation)
				{
					// Frame cycling begins only from this end callback, so frames do not change
					// while the scale-in plays.
					HexLoadingView.this.startTimer();
				}
			}
		);
		anim.setInterpolator(new OvershootInterpolator());
		this.startAnimation(anim);
	}

	/**********************************************************************
	 * ローディング停止
	 **********************************************************************/
	public void stopLoading()
	{
		// Cancelling first stops any further frame from being scheduled during the scale-out.
		this.stopTimer();

		// A view that is already gone skips the scale-out, so stopping an idle spinner has no
		// visible effect.
		if(this.getVisibility() != View.GONE)
		{
			this.startAnimation(
				new ModScaleAnim(1f,0f, 0, 100
					,new ModAnimListener(){
						public void onAnimationEnd(Animation animation)
						{
							HexLoadingView.this.setVisibility(View.GONE);
						}
					}
				)
			);
		}
	}

	/**********************************************************************
	 * ローディング停止（アニメーション無し）
	 **********************************************************************/
	public void stopLoadingWithoutAnim()
	{
		this.stopTimer();
		HexLoadingView.this.setVisibility(View.GONE);
	}

	/**********************************************************************
	 * タイマー停止
	 **********************************************************************/
	private void stopTimer()
	{
		if(_timer != null)
		{
			_timer.cancel();
			// purge drops the cancelled task from the timer queue; nulling the field then lets
			// startLoading run again.
			_timer.purge();
			_timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		this.stopLoadingWithoutAnim();
		// Drops frame updates already queued on the handler so none runs after the view is
		// detached.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**********************************************************************
	 * タイマー開始
	 **********************************************************************/
	private void startTimer()
	{
		// インターバルタイマー開始
		_timer = new Timer(true);

		// アニメーション用タスク登録
		_timer.scheduleAtFixedRate(
			new TimerTask()
			{
				// Runs on the timer thread, hence the hand-off to the handler before touching the
				// view.
				@Override
				public void run()
				{
					handler.post(
						new Runnable()
						{
							public void run()
							{
								// ジョブ処理実行
								schedule();
							}
						}
					);
				}
			}
			, 0, TIMER_PERIOD
		);
	}

	/**********************************************************************
	 * リソースID取得
	 *
	 * @param	cnt	取得対象の画像番号
	 **********************************************************************/
	@SuppressLint("DefaultLocale")
	private int getResId(int cnt)
	{
		int resId = 0;

		// Numbering is one-based with two digits: BLUE with cnt 2 gives loading_b_03.
		String resName = String.format("loading_%s_%02d", conv2str(), (cnt + 1));

		Resources res = this.getResources();
		// getIdentifier returns 0 when no drawable has that name.
		resId = res.getIdentifier(resName, "drawable", packageName);

		return resId;
	}

	/**********************************************************************
	 * 色文字列変換
	 **********************************************************************/
	private String conv2str()
	{
		String ret;

		switch(hexIconColor)
		{
			case YELLOW: ret = "y";break;
			case BLUE:ret = "b";break;
			case WHITE:
			// Any colour without its own case falls back to the white set.
			default:ret = "w";break;
		}

		return ret;
	}

	/**********************************************************************
	 * <BR>[機  能] アニメーション用のタイマー処理
	 **********************************************************************/
	private void schedule()
	{
		// Example: animCnt 5 shows frame 06 and wraps to 0, so frames 01 to 06 repeat every 6 ×
		// 200 = 1200 ms.
		this.setImageResource(getResId(animCnt));

		// 次の画像番号をセット
		animCnt++;
		if(animCnt >= MAX_ANIM_CNT)
		{
			animCnt = 0;
		}
	}
}
