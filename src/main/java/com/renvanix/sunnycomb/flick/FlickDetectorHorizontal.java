/*
 * Detects horizontal flicks in the same way as the vertical detector, with a fixed 150 px
 * threshold and no intercept flag. Touch-down stores the time and start point. A release or cancel
 * within 300 ms reports a left or right flick when the sideways distance passes the threshold and
 * the vertical drift does not.
 */
package com.renvanix.sunnycomb.flick;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

/**
 * Flick UI Event
 */
public class FlickDetectorHorizontal {
	/** フリック間隔の範囲（左右） */
	public static final int THRESHOLD = 150;
	/** Touch開始(ACTION_DOWN)時の始点X,Y */
	private float downX;
	private float downY;
    /** 処理開始時間 */
	private long start_time;
    // イベントインターフェイス
	private OnFlickListener onFlickListener = null;


	/**
	 * フリック検出用イベントクラス.
	 * このリスナーを経由して呼び出し元にフリック発生を通知する.
	 */
	public FlickDetectorHorizontal(final OnFlickListener listener) {
		onFlickListener = listener;
	}

	/** 処理開始時間の保存 */
	protected void startTime() {
        start_time = System.currentTimeMillis();
    }

	/** 処理時間の取得(ms) */
    protected long stopTime() {
        return java.lang.System.currentTimeMillis() - start_time;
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
            startTime();
			downX = ev.getX();
			downY = ev.getY();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Touch応答時間 <= 300ms 内のフリック
            if (stopTime() <= 300) {
                // 上下スクロールを検出しないとき（向きがスクロールと違う）
                if (Math.abs(downY - ev.getY()) > THRESHOLD) {
                    // 不必要な処理なのでここで終了
                    return false;
                }
                // X
                float distX = ev.getX() - downX;
                if( Math.abs(distX) > THRESHOLD ){
                    // 横フリック
                    boolean right;
                    // The value sent is true for a leftward move: start X 400 and end X 200 give
                    // -200, past 150, so true is passed.
                    if( distX < 0 ){
                        // 負数(左)
                        right = true;
                    }else{
                        // 正数(右)
                        right = false;
                    }
                    notifyOnFlick(right);
                    return true;
                }
            }
            break;
        }
        return false;
	}

	/** 
	 * フリック検出イベント通知.
	 * @param isUp 横方向：true=左、false=右
	 */
	private void notifyOnFlick( boolean isUp ){
		// イベントの呼び出し処理
    	if (this.onFlickListener != null) {
    		// Without a listener the flick is still consumed but not reported.
    		onFlickListener.onFlick(isUp);
		}
	}

	// 仮想フリック用
	public void resetListener() { onFlickListener = null; }
}
