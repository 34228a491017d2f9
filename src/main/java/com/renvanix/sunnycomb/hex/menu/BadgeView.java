package com.renvanix.sunnycomb.hex.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

/**
 * ヘキサゴンメニュー
 * 未読件数表示用Viewクラス
 * 赤丸の中に数字を表示させる（独自描画）
 */
public class BadgeView extends TextView {
    /**
     * The number is drawn by hand as white text on a red pill. The TextView's own text is
     * transparent but still sets the measured size, so the badge widens with each digit.
     */
    private Paint paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface tf;
    private Rect bounds = new Rect();
    private Rect rectArea = new Rect();
    private int radius;
    private int badgeNum = -1;

    public BadgeView(Context context) {
        super(context);

        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        tf = SCFontStyle.getInstance().getRegular();

        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.hexmenu_badge_textsize));
        // Text is kept, not cleared, so that WRAP_CONTENT still sizes the view to the digits.
        setTextColor(Color.TRANSPARENT);// 完全透過で文字は描画せず、上に独自描画

        final int TOP_AND_RIGHT_MARGIN = getDimen(R.dimen.dp7);
        final int PADDING_TOP_AND_BOTTOM = getDimen(R.dimen.dp1);
        final int PADDING_LEFT_AND_RIGHT = getDimen(R.dimen.dp8);

        // 位置は右上固定
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        lp.rightMargin = TOP_AND_RIGHT_MARGIN;
        lp.topMargin = TOP_AND_RIGHT_MARGIN;

        setLayoutParams(lp);

        setPadding(
                PADDING_LEFT_AND_RIGHT,
                PADDING_TOP_AND_BOTTOM,
                PADDING_LEFT_AND_RIGHT,
                PADDING_TOP_AND_BOTTOM);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        paintBg.setColor(Color.RED);
        paintBg.setStyle(Paint.Style.FILL);
        // The end circles have radius half the height, and rectArea joins their centres. Example:
        // 70x40 gives radius 20 and a rect from x=20 to x=50.
        radius = getHeight() / 2;
        rectArea.set(radius, 0, getWidth() - radius, getHeight());

        paintText.setColor(Color.WHITE);
        paintText.setTextSize(getTextSize());
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(tf);
    }

    /**
     * Zero, negative and the initial -1 all count as empty and hide the badge. A positive value
     * only updates the text; the badge becomes VISIBLE only in startAnimBadge.
     */
    public void setBadgeNum(int num) {
        badgeNum = num;
        if(isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setText(String.valueOf(num));
        }
    }

    public void startAnimBadge(int delay, int duration) {
        if(isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        // Scales from 0 to 1 with an overshoot, so the badge briefly pops past full size.
        final ModScaleAnim anim = new ModScaleAnim(0.0f, 1.0f, delay, duration);
        anim.setInterpolator(new OvershootInterpolator());
        startAnimation(anim);
    }

    private boolean isEmpty() {
        return badgeNum <= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!isEmpty()) {
            // 角をつけずに円を描くと数字が伸びたとき長細くなるので
            // 左右に円を描いたうえで、中央でつなげた上で
            // 元から書かれた文字の上に書き込む
            canvas.drawCircle(radius, radius, radius, paintBg);
            // One digit gets a single circle. Two or more digits add a right circle and the
            // joining rect to form a pill.
            if(badgeNumTextLength() > 1) {
                canvas.drawCircle(getWidth() - radius, radius, radius, paintBg);
                canvas.drawRect(rectArea, paintBg);
            }

            String badgeNumStr = String.valueOf(badgeNum);
            paintText.getTextBounds(badgeNumStr, 0, badgeNumTextLength(), bounds);

            final int x = getWidth() / 2;
            // Puts the baseline half the glyph height below centre, so the digits, which sit on
            // the baseline, are centred vertically.
            final int y = getHeight() / 2 + bounds.height() / 2;
            canvas.drawText(badgeNumStr, x, y, paintText);
        }
    }

    private int badgeNumTextLength() {
        return isEmpty() ? 0 : String.valueOf(badgeNum).length();
    }

    private int getDimen(int resId) {
        // Pixel sizes are truncated to whole pixels.
        return (int)getResources().getDimension(resId);
    }
}
