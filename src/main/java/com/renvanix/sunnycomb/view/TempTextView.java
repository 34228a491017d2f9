/*
 * Draws a temperature as large centered text, either one value or a max / slash / min group, with
 * a small degree sign beside each in-range number. The setTemp overloads and the flag setters only
 * store state and, where they call invalidate, trigger a redraw. onDraw reads that state, picks
 * the font size and hands each piece to drawSlash and drawTemp. drawTemp shows a value outside the
 * range for the current scale as "-" with no degree sign. move is separate from drawing: it slides
 * the view sideways by rewriting its RelativeLayout margins.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvanix.libwnianim.ModPaint;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class TempTextView extends View {

    private static final String NODATA = "-";
    private static final String UNIT = "\u00B0";
    private static final String SLASH = "/";
    /**
     * The slash is drawn at 70% of the base font size.
     */
    private static final float RATIO_SLASH = 0.7f;
    /**
     * The min value is drawn at half the base font size, smaller than the max.
     */
    private static final float RATIO_TEMPMIN = 0.5f;
    private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;

    private final int TEXT_SIZE_TEMP = getDimen(R.dimen.temp_text_size);

    private int topMargin;
    private int bottomMargin;
    private int dispWidth;
    private ModPaint paint = new ModPaint();
    /**
     * -999 is outside both the Fahrenheit and Celsius limits in checkLimit, so a view drawn before
     * setTemp shows "-".
     */
    private int temp = -999;
    private int tempMin;
    private int tempMax;
    private boolean isTempMinMax = false;
    private boolean fillHeight = true;
    private boolean isFahrenheit = true;
    private boolean disableSlash = false;
    private boolean disableTemp = false;

    public TempTextView(Context context) {
        super(context);
        init();
    }

    public TempTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        paint.setTypeface(SCFontStyle.getInstance().getUltraLight());
        paint.setTextAlign(Paint.Align.CENTER);
        dispWidth = CommonParams.getInstance().getDispWidth();
        topMargin = getDimen(R.dimen.local_weather_temp_margin);
        bottomMargin = getDimen(R.dimen.local_weather_text_height);
    }

    /**
     * With fillHeight false the font stays at the fixed temp_text_size dimension, and the view is
     * given MATCH_PARENT RelativeLayout params, so its parent must be a RelativeLayout.
     */
    public void setTemp(int temp, boolean fillHeight) {
        this.temp = temp;
        setParams(false, fillHeight);
        if (!fillHeight) setLayoutParams(new RelativeLayout.LayoutParams(MP, MP));
        invalidate();
    }

    /**
     * Switches to the max/min layout, which always sizes its font from the view bounds.
     */
    public void setTemp(int tempMin, int tempMax) {
        this.tempMin = tempMin;
        this.tempMax = tempMax;
        setParams(true, true);
        invalidate();
    }

    public void setFahrenheit(boolean isFahrenheit) {
        this.isFahrenheit = isFahrenheit;
    }

    private void setParams(boolean isTempMinMax, boolean fillHeight) {
        setTempMinMax(isTempMinMax);
        setFillHeight(fillHeight);
    }

    public void hideSlash() {
        if (disableSlash != true) {
            disableSlash = true;
            invalidate();
        }
    }

    public void showSlash() {
        if (disableSlash) {
            disableSlash = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // With fillHeight set, the base size is whatever ModPaint.getFontSizeMax returns for "0"
        // at the current view width and height, so it follows the view's size on each draw.
        int fontSize = fillHeight ? paint.getFontSizeMax("0", viewWidth, viewHeight) : TEXT_SIZE_TEMP;
        paint.setTextSize(fontSize);

        int x = viewWidth / 2;
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // enough to centre the glyphs vertically on the view.
        int y = (int) (viewHeight / 2 - (paint.descent() + paint.ascent()) / 2);

        if (isTempMinMax) {

            // The slash is drawn first because its width offsetX is the unit used to place both
            // numbers. For example, with offsetX 20 the slash sits at x+20, the max at x-20 (x-24
            // when the max is 100 or more) and the min at x+40.
            int offsetX = drawSlash(canvas, fontSize * RATIO_SLASH, x, y, 0);
            float fontRatio = getFontsizeRatio(tempMax);
            float offsetRatio = getOffsetRatio(tempMax);

            // draw TempMax
            int posX = (int) (x - (offsetX * offsetRatio));
            drawTemp(canvas, fontSize * fontRatio, posX, y, tempMax, 0);

            // draw TempMin
            posX = x + offsetX * 2;
            drawTemp(canvas, fontSize * RATIO_TEMPMIN, posX, y, tempMin, 0);
        } else {
            float ratio = getFontsizeRatio(temp);
            drawTemp(canvas, fontSize * ratio, x, y, temp, 0);
        }
    }

    /**
     * Narrows the font for three-digit values so they fit: 105 gives 0.8, -120 gives 0.75, and 72
     * keeps 1.
     */
    private float getFontsizeRatio(int value) {
        float ratio = 1;
        if (value <= -100) {
            ratio = 0.75f;
        } else if (100 <= value) {
            ratio = 0.8f;
        }
        return ratio;
    }

    /**
     * A max of 100 or more is shifted further left, by 1.2 times the slash width, to leave room
     * for the wider number.
     */
    private float getOffsetRatio(int value) {
        float ratio = 1;
        if (100 <= value) {
            ratio = 1.2f;
        }
        return ratio;
    }

    /**
     * Range is -148 to 122 when isFahrenheit is set and -100 to 100 otherwise, both ends
     * inclusive. For example, 130 fails in Fahrenheit and is drawn as "-".
     */
    private boolean checkLimit(int temp) {
        boolean result = true;
        if (isFahrenheit) {
            if (-148 > temp || temp > 122) {
                result = false;
            }
        } else {
            if (-100 > temp || temp > 100) {
                result = false;
            }
        }
        return result;
    }

    private void drawTemp(Canvas canvas, float fontSize, int posX, int posY, int temp, int stroke) {
        if (disableTemp) {
            return;
        }
        boolean isNodata = false;
        if (!checkLimit(temp)) {
            isNodata = true;
        }
        String text = isNodata ? NODATA : String.valueOf(temp);

        paint.setTextSize(fontSize);
        paint.drawTextAndStroke(canvas, text, posX, posY, stroke);
        // No degree sign is drawn after the "-" placeholder.
        if (!isNodata) drawUnit(canvas, fontSize, posX, posY, text, stroke);
    }

    private void drawUnit(Canvas canvas, float fontSize, int posX, int posY, String tempStr, int stroke) {

        // The height and width of the number are measured before the text size is halved below, so
        // they describe the number and not the degree sign.
        int tempHeight = paint.getTextHeightByBounds(tempStr);
        int tempWidth = paint.getTextWidthByMeasure(tempStr);

        paint.setTextSize(fontSize / 2);
        int widthUnit = paint.getTextWidthByBounce(UNIT);

        // The text is centre-aligned, so posX is the middle of the number; half its width plus
        // half the sign's width puts the sign just past its right edge.
        int unitX = (int) (posX + (tempWidth / 2 + widthUnit / 2));
        // Raises the sign by half the number's height so it sits near the top of the digits.
        int unitY = posY - tempHeight / 2;

        paint.drawTextAndStroke(canvas, UNIT, unitX, unitY, stroke);
    }

    private int drawSlash(Canvas canvas, float fontSize, int posX, int posY, int stroke) {
        paint.setTextSize(fontSize);
        // The width is still returned when the slash is hidden, so the numbers keep the same
        // positions.
        int offsetX = paint.getTextWidthByMeasure(SLASH);
        if (!disableSlash) {
            paint.drawTextAndStroke(canvas, SLASH, posX + offsetX, posY, stroke);
        }
        return offsetX;
    }

    public void setTempMinMax(boolean isTempMinMax) {
        this.isTempMinMax = isTempMinMax;
    }

    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
    }

    public void disableSlash(boolean disableSlash) {
        this.disableSlash = disableSlash;
    }

    public void setDisableTemp(boolean disableTemp) {
        this.disableTemp = disableTemp;
    }

    private int getDimen(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * pos below 1 pushes the view right by a negative right margin. For example, with dispWidth
     * 1080 and pos 0.25, the margin is 270 - 1080 = -810, so most of the view is off screen. pos 1
     * or more aligns it flush to the right.
     */
    public void move(float pos) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dispWidth, MP);
        if (pos < 1.0f) {
            lp.rightMargin = (int) (dispWidth * pos) - dispWidth;
        } else {
            lp.rightMargin = 0;
        }
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(lp);
    }
}
