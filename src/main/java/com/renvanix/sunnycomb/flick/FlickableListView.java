/*
 * A ListView that first offers each touch event to a horizontal flick detector and falls back to
 * normal list handling when the detector does not consume it.
 */
package com.renvanix.sunnycomb.flick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

// 横フリック UI Event
public class FlickableListView extends ListView {
    public FlickableListView(Context context) { super(context); }
    public FlickableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** フリック検出用イベントクラス. */
    private FlickDetectorHorizontal flickDetectorHorizontal = null;

    /** 各 Fragment で実装すること */
    public void startFlickDetection(OnFlickListener listener) {
        // Until this is called the view behaves as a plain ListView; calling it again drops any
        // half-tracked gesture.
        flickDetectorHorizontal = new FlickDetectorHorizontal(listener);
    }

	/**
     * フリック（アニメーション）を検知する（横）
	 */
	@Override
    @SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" }) // currently handled. if needed, need providing Accessibility
    public boolean onTouchEvent(MotionEvent ev) {
        // When a flick is consumed, ListView's own handling is skipped for that event.
        return ((flickDetectorHorizontal != null && flickDetectorHorizontal.detect(ev, this.getWidth())) ||
                super.onTouchEvent(ev));
    }
}
