/*
 * Turns a touch sequence into an up or down flick, reported through OnFlickListener. detect is fed
 * every MotionEvent: touch-down records the time and start point, and release or cancel checks
 * elapsed time, sideways drift and vertical distance before notifying. A one-shot flag can skip
 * the drift check.
 */
package com.renvanix.sunnycomb.flick;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.renvanix.sunnycomb.common.CommonParams;

public class FlickDetector {
	/** フリック間隔の範囲（上下） */
	public final int THRESHOLD = CommonParams.getInstance().getDispHeight() / 10;
	/** Touch時間のRange(ms) */
	public final int THRESHOLD_TIME = 300;
	/** TouchDown時の始点X */
	private float downX;
	/** TouchDown時の始点Y */
	private float downY;
    /** 処理開始時間 */
	private long start_time;

	// interface
	private OnFlickListener onFlickListener = null;

	// イベントインターセプト
	private boolean isInterceptTouchEvent = false;

	/**
	 * フリック検出用イベントクラス.
	 * このリスナーを経由して呼び出し元にフリック発生を通知する.
	 */
	public FlickDetector(final OnFlickListener listener) {
		onFlickListener = listener;
	}

	/**
	 * ViewPager などViewGroupのonInterceptをコンシューム
	 */
	public void setInterceptTouchEvent(boolean isIntercept) {
		isInterceptTouchEvent = isIntercept;
	}

	/** 処理開始時間の保存 */
    protected void startTime() {
        start_time = System.currentTimeMillis();
    }

    /** 経過時間の取得(ms) */
    protected long stopTime() {
        return System.currentTimeMillis() - start_time;
    }

	/**
	 * フリック検出イベントの設定.<br>
	 * 擬似トグルボタンなどの動作を実現するために使用する.
	 * @param ev イベント
	 * @param viewWidth ビューの幅
	 * @return true: イベントを消費した、false: イベントを消費していない.
	 **/
	@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" }) // currently handled. if needed, need providing Accessibility
	public boolean detect(MotionEvent ev, int viewWidth) {
		switch ( ev.getAction() ){
        case MotionEvent.ACTION_DOWN:
            startTime(); // 処理開始時間の保存
			downX = ev.getX();
			downY = ev.getY();
            break;
            
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A gesture lasting over 300 ms is not a flick and stays unconsumed.
            if (stopTime() > THRESHOLD_TIME) { break; }

            // ViewPager の onInterceptTouchEvent をコンシュームして有効
            // フリックX誤検知に保険
            if (!isInterceptTouchEvent) {
                // 上下スクロールを検出しないとき（向きがスクロールと違う）
                if (Math.abs(downX - ev.getX()) > THRESHOLD) {
                    // Without the flag, sideways drift past the threshold counts as a horizontal
                    // gesture and is left unconsumed; with it, this check is skipped once and the
                    // flag is cleared.
                    return false;
                }
            } else {
                // 一度しか使えない
                isInterceptTouchEvent = false;
            }
            // Y
            float distY = ev.getY() - downY;
            // Screen Y grows downward, so a negative distance is upward: start 800 and end 500
            // give -300, past a 192 threshold, so up is true.
            if( Math.abs(distY) > THRESHOLD ){
                // 縦フリック
                boolean up;
                if( distY < 0){
                    // 上
                    up = true;
                } else {
                    // 下
                    up = false;
                }
                notifyOnFlick(up);
                return true;
            }
            break;
        }
        return false;
	}

	/** 
	 * フリック検出イベント通知.
	 * @param isUp 縦方向：true=上、false=下
	 */
	private void notifyOnFlick( boolean isUp ){
		// イベントの呼び出し処理
    	if (this.onFlickListener != null) {
    		// With no listener, for example after resetListener, the flick is still consumed but
    		// nobody is told.
    		onFlickListener.onFlick(isUp);
		}
	}

	// 仮想フリック用
	public void resetListener() { onFlickListener = null; }
}
