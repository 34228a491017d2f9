/*
 * A ViewPager that passes each touch event to a vertical flick detector before its own paging, and
 * can change page-scroll speed by swapping its internal scroller through reflection. The detector
 * exists only after startFlickDetection, and setInterceptTouchEvent has no effect before that.
 */
package com.renvanix.sunnycomb.flick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class FlickableViewPager extends ViewPager {
    public FlickableViewPager(Context context) { super(context); }
    public FlickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** フリック検出用イベントクラス. */
    private FlickDetector flickDetector = null;

    /** 各 Fragment で実装すること */
    public void startFlickDetection(OnFlickListener listener) {
        flickDetector = new FlickDetector(listener);
    }

	/**
     * フリック（アニメーション）を検知する
	 */
	@Override
    @SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" }) // currently handled. if needed, need providing Accessibility
    public boolean onTouchEvent(MotionEvent ev) {
        // A consumed vertical flick skips ViewPager's own handling of that event.
        return ((flickDetector != null && flickDetector.detect(ev, this.getWidth())) ||
                super.onTouchEvent(ev));
    }

    /**
     * ViewPager の onInterceptTouchEvent をコンシュームして有効
     * フリックX誤検知に保険
     */
    public void setInterceptTouchEvent() {
        if (flickDetector != null) {
            // Arms the detector's one-shot flag, so the next release can count as a flick despite
            // sideways drift.
            flickDetector.setInterceptTouchEvent(true);
        }
    }

    /**
     *
     * 指定したミリ秒以内でスクロールするための設定/実装.
     *
     * @param duration ミリ秒
     */
    public void setScrollDuration(int duration) {
        try{
            Field mScroller;
            // Replaces the private mScroller field, so page changes use a scroller with the given
            // duration and an accelerate-decelerate curve; if the field is missing or cannot be
            // written, the exception is swallowed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator scrollerInterpolator =  new AccelerateDecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), scrollerInterpolator);
            scroller.setFixedDuration(duration);
            //スクローラーエフェクト指示
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
            // スクローラーエフェクトが未対応でも、ViewPagerのスクロール位置自体は操作可能なので例外は握りつぶす。
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
