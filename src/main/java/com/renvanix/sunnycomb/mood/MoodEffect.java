/*
 * Builds the animations for the mood screen from the libwnianim wrappers: a hexagon that turns
 * while it slides, fades combined with scale, a slide-in, and scale-only tap effects. Each public
 * method returns a new animation, and the fade and slide methods put their alpha, scale or
 * translate children into one ModAnimSet that gets the caller's offset, duration and listener. The
 * tap methods share currentScale through createTapEffect. Each new tap animation therefore starts
 * at the scale the previous one ended on, so callers must create tap effects in the order they
 * play.
 */
package com.renvanix.sunnycomb.mood;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModRotateAnim;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.ModTranslateAnim;

/**
 * モード：今日のフィーリングの画面アニメーションクラス
 *
 */
public class MoodEffect {

	/**
	 * Scale ranges used with the fades: a fade-in grows from half size to full size, and a
	 * fade-out grows from full size to 1.8 times while alpha drops.
	 */
	private static final float SCALE_FADEIN_FM = 0.5f;
	private static final float SCALE_FADEIN_TO = 1.0f;

	private static final float SCALE_FADEOUT_FM = 1.0f;
	private static final float SCALE_FADEOUT_TO = 1.8f;
	
	/**
	 * Target scales for the tap effects: tapDown shrinks to 92 percent, and tapUp and reset return
	 * to full size.
	 */
	private static final float SCALE_TAP_DOWN = 0.92f;
	private static final float SCALE_TAP_UP = 1.0f;
	private static final float SCALE_RESET = 1.0f;	// タップ終了状態から通常の表示状態へ戻るときのscale

	/**
	 * Tap durations in milliseconds; a tap on a surrounding element returns to full size in 400
	 * instead of 800.
	 */
	private static final int DURATION_TAP_DOWN = 200;	// タップDown
	private static final int DURATION_TAP_UP = 800;		// タップUp
	private static final int DURATION_TAP_UP_AROUND = 400;	// 周囲タップUp
	private static final int DURATION_RESET = 200;

	private static final int OFFSET_TAP_DOWN = 0;		// タップDown
	private static final int OFFSET_TAP_UP = 0;			// タップUp
	private static final int OFFSET_RESET = 0;			// アニメーション終了時にもとに戻すアニメーション時のオフセット

	/**
	 * The scale that the most recently created tap effect ends at, starting at 1.0. It is shared
	 * by every tap effect this instance makes, and it changes when an effect is created, not when
	 * the effect plays.
	 */
	private float currentScale = 1.0f;	// 現在のscale 各要素の現在のscale値を担う変数

	/**
	 * 六角形を移動させるときのアニメーション<br>
	 *
	 * @param dist
	 * @return
	 */
	public Animation rotateHex( final int dist, final ModAnimListener listener ) {
		final ModAnimSet animSet = new ModAnimSet( false, 0, 3500, listener );

		// One whole turn per 400 of distance: dist 1000 gives round(2.5) = 3 turns, dist 100
		// rounds to 0 and gives no turn, and dist -300 rounds to -1 and is raised to one turn.
		long rad = Math.round( dist / 400.0 );
		if( rad < 0 ){
			rad = 1;
		}
		// Turns are negative degrees, so 3 turns is -1080; the translation moves x from dist to 0
		// over the same 3500 ms.
		final ModRotateAnim rotate = new ModRotateAnim( 0.0f, -360L * rad, 0, 3500 );
		final ModTranslateAnim trans = new ModTranslateAnim( dist, 0.0f, 0.0f, 0.0f, 0, 3500 );
		animSet.addAnimation( rotate );
		animSet.addAnimation( trans );
		// Fill-after keeps the hexagon at its turned and moved end state after the decelerating
		// set finishes, instead of jumping back.
		animSet.setFillEnabled( true );
		animSet.setFillAfter( true );
		animSet.setInterpolator( new DecelerateInterpolator() );
		return animSet;
	}


	/**
	 * フェードイン→フェードアウトするアニメーション
	 *
	 * @param offset
	 * @param duration
	 * @param rptCnt
	 * @return
	 */
	public Animation fadeInOut( final int offset, final int duration, final int rptCnt, final ModAnimListener listener ) {
		// The set runs for twice the duration: with duration 500, the fade-in children play from 0
		// to 500 ms and the fade-out children from 500 to 1000 ms.
		final ModAnimSet animSet = new ModAnimSet( true, offset, duration*2, listener );

		final ModAlphaAnim alphaAnim = new ModAlphaAnim( 0f, 1f, 0, duration );
		animSet.addAnimation( alphaAnim );

		final ModScaleAnim scaleAnim = new ModScaleAnim( SCALE_FADEIN_FM, SCALE_FADEIN_TO, 0, duration );
		animSet.addAnimation( scaleAnim );

		// The second half is offset by one duration: alpha returns to 0 while scale continues from
		// 1.0 up to 1.8.
		final ModAlphaAnim alphaAnim2 = new ModAlphaAnim( 1f, 0f, duration, duration );
		animSet.addAnimation( alphaAnim2 );

		final ModScaleAnim scaleAnim2 = new ModScaleAnim( SCALE_FADEOUT_FM, SCALE_FADEOUT_TO, duration, duration );
		animSet.addAnimation( scaleAnim2 );

		return animSet;
	}


	/**
	 * フェードインするアニメーション
	 *
	 * @param offset
	 * @param duration
	 * @param withScaleAnim
	 * @param listener
	 * @return
	 */
	public Animation fadeIn( final int offset, final int duration, final boolean withScaleAnim, final ModAnimListener listener ) {
		final ModAnimSet animSet = new ModAnimSet( true, offset, duration, listener );

		final ModAlphaAnim alphaAnim = new ModAlphaAnim( 0f, 1f );
		animSet.addAnimation( alphaAnim );

		final ModScaleAnim scaleAnim = new ModScaleAnim( SCALE_FADEIN_FM, SCALE_FADEIN_TO );
		// Alpha always fades in; the 0.5 to 1.0 scale joins the set only when withScaleAnim is
		// true, and the whole set runs at linear speed.
		if( withScaleAnim ){
			animSet.addAnimation( scaleAnim );
		}

		animSet.setInterpolator( new LinearInterpolator() );
		return animSet;
	}


	/**
	 * スライドインするアニメーション
	 *
	 * @param yFrom
	 * @param offset
	 * @param duration
	 * @param listener
	 * @return
	 */
	public Animation slideIn( final int yFrom, final int offset, final int duration, final ModAnimListener listener ) {
		final ModAnimSet animSet = new ModAnimSet( true, offset, duration, listener );

		final ModAlphaAnim alphaAnim = new ModAlphaAnim( 0f, 1f );
		animSet.addAnimation( alphaAnim );

		// Moves y from yFrom to 0 while alpha fades in, so a positive yFrom slides the element up
		// from below into place.
		final ModTranslateAnim transAnim = new ModTranslateAnim( 0f, 0f, yFrom, 0f );
		animSet.addAnimation( transAnim );

		return animSet;
	}


	/**
	 * タップ：Down タップ時の参加画面エフェクト
	 *
	 */
	public ModScaleAnim tapDown() {
		// Scales from currentScale to 0.92 over 200 ms with no delay; after a tapUp or a reset,
		// this is 1.0 to 0.92.
		return createTapEffect( SCALE_TAP_DOWN, OFFSET_TAP_DOWN, DURATION_TAP_DOWN );
	}


	/**
	 * タップ：Up タップ解除時の要素表示エフェクト
	 *
	 * @param isAround
	 *            周囲のタップかどうか
	 */
	public ModScaleAnim tapUp( final boolean isAround ) {
		return createTapEffect( SCALE_TAP_UP, OFFSET_TAP_UP, isAround ? DURATION_TAP_UP_AROUND : DURATION_TAP_UP );
	}


	/**
	 * アイコンを通常表示時のサイズに戻すエフェクト
	 *
	 */
	public ModScaleAnim reset() {
		// Returns to 1.0 in 200 ms: after a tapUp this runs from 1.0 to 1.0, and after a lone
		// tapDown it undoes the shrink.
		return createTapEffect( SCALE_RESET, OFFSET_RESET, DURATION_RESET );
	}


	/**
	 * スケーリングアニメーション生成
	 *
	 * @param scale　変化後のscale
	 * @param offset　アニメーションの遅延時間（ミリ秒）
	 * @param dur アニメーションの再生時間（ミリ秒）
	 * @return
	 */
	private ModScaleAnim createTapEffect( final float scale, final int offset, final int dur ) {
		// Starts at the scale the previous effect targeted, then records the new target, so
		// tapDown then tapUp gives 1.0 to 0.92 and then 0.92 to 1.0. Creating an effect without
		// playing it still moves the start of the next one.
		final ModScaleAnim anim = new ModScaleAnim( currentScale, scale, offset, dur, true );
		currentScale = scale; // 新しいscaleを設定
		return anim;
	}


	/**
	 * 要素をフェードアウトするエフェクト
	 *
	 * @param offset
	 * @param duration
	 * @param withScaleAnim
	 * @param listener
	 */
	public Animation fadeOut( final int offset, final int duration, final boolean withScaleAnim, final ModAnimListener listener ) {
		final ModAnimSet animSet = new ModAnimSet( true, offset, duration, listener );

		final ModAlphaAnim alpha = new ModAlphaAnim( 1.0f, 0.0f );
		animSet.addAnimation( alpha );

		final ModScaleAnim scale = new ModScaleAnim( SCALE_FADEOUT_FM, SCALE_FADEOUT_TO );
		// Alpha falls from 1 to 0; the 1.0 to 1.8 scale joins the set only when withScaleAnim is
		// true.
		if( withScaleAnim ){
			animSet.addAnimation( scale );
		}
		animSet.setInterpolator( new LinearInterpolator() );

		return animSet;
	}


}
