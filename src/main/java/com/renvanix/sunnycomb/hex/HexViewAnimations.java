package com.renvanix.sunnycomb.hex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.renvanix.sunnycomb.common.ViewPropertyAnimatorHelper;

/**
 * Runs a three-phase scale animation on one hex view and reports phase changes to a listener. The
 * target and listener live in fields, so one instance drives one view at a time; starting again
 * retargets any phases still pending.
 */
public class HexViewAnimations extends ViewPropertyAnimatorHelper {
    private static final int DURATION1 = 400;
    private static final int DELAY3 = 50;
    private static final int DURATION2 = 400;
    private static final int DURATION3 = 600;
    private View mTarget = null;
    private OnHexViewAnimationListener mListener = null;

    public static interface OnHexViewAnimationListener {
        void callback(int param);
    }

    /**
     * OnHexViewAnimationListenerに通知するメッセージ
     */
    public static final int MSG_RIPPLE_PHASE2_FINISH = 1;
    public static final int MSG_RIPPLE_PHASE3_START = 2;
    public static final int MSG_RIPPLE_PHASE3_FINISH = 3;
    public static final int MSG_CENTER_ANIM_FINISH = 4;

    private int delay1 = 0;
    private int delay2 = 0;

    private static final int DELAY_SPAN = 60;

    /**
     * Example: timestamp 5 gives delay1 300 and delay2 2760, so the total is
     * 300+400+400+600+2760+50 = 4510 ms. Since delay1+delay2 = 3000+0.2*delay1, each later hex
     * finishes only 12 ms after the one before it.
     */
    public int calcParams(int timestamp) {
        /*
         * そのHEXの表示順序からアニメーション開始時間を計算する。
         * ディレイは、順番に60msずつズレが大きくなる。
         */
        delay1 = timestamp * DELAY_SPAN;

        /*
         * 開始が遅いHEXほど待ち時間を短くして、全体の表示時間の差を縮める
         */
        delay2 = (int) (3000 - delay1 * 0.8);

        return delay1 + DURATION1 + DURATION2 + DURATION3 + delay2 + DELAY3;// 全体のアニメーション時間も計算して返す
    }

    /**
     * Returns the total duration from calcParams, or 0 with no animation when the view or listener
     * is null.
     */
    public int startRippleAnim(View view, final int stamp, OnHexViewAnimationListener listener) {
        mTarget = view;
        mListener = listener;
        if(mTarget != null && mListener != null) {
            final int ret = calcParams(stamp);

            // Starts from zero so that phase 1 grows the view out of nothing.
            setScale(0.0f);

            /*
             * アニメーションの順番
             *
             * 1. scale 0から0.98まで大きくする
             * 2. delay2待ってからscaleを0にする
             * 3. 少し待ってから元の大きさに戻す
             */
            // 1
            anim(mTarget, delay1, DURATION1, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startRippleAnimPhase2();
                }
            }).scaleX(0.98f).scaleY(0.98f);
            return ret;
        } else {
            return 0;
        }
    }

    private void startRippleAnimPhase2() {
        anim(mTarget, delay2, DURATION2, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Phase 2 is reported before phase 3 is scheduled, so listeners see the messages
                // in order.
                mListener.callback(MSG_RIPPLE_PHASE2_FINISH);
                startRippleAnimPhase3();
            }
        }).scaleX(0.0f).scaleY(0.0f);
    }

    private void startRippleAnimPhase3() {
        anim(mTarget, DELAY3, DURATION3, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mListener.callback(MSG_RIPPLE_PHASE3_START);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mListener.callback(MSG_RIPPLE_PHASE3_FINISH);
            }
        }).scaleX(1.0f).scaleY(1.0f);
    }

    /**
     * The center hex grows straight to full size with no delay and no ripple phases.
     */
    public void startCenterAnimation(View view, OnHexViewAnimationListener listener) {
        // scale 0から元の大きさまで拡大する
        mTarget = view;
        mListener = listener;
        if(mTarget != null && mListener != null) {
            setScale(0.0f);

            anim(mTarget, 0, DURATION3, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mListener.callback(MSG_CENTER_ANIM_FINISH);
                }
            }).scaleX(1.0f).scaleY(1.0f);
        }
    }

    private void setScale(float scale) {
        if(mTarget != null) {
            mTarget.setScaleX(scale);
            mTarget.setScaleY(scale);
        }
    }
}
