/*
 * A TextView that acts as a button by changing its text colour while pressed. The touch listener
 * is attached only when a click listener is set.
 */
package com.renvanix.sunnycomb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;

public class TextButton extends TextView {

    private int colorOff;
    private int colorOn;

    public TextButton(Context context) {
        super(context);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The two colour values go straight to setTextColor, so they are colour ints. The text size
     * always comes from the dp18 dimension.
     */
    public void setParam(int resIdSize, Typeface tf, int colorOff, int colorOn) {
        setTextColorResId(colorOff, colorOn);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp18));
        setTypeface(tf);
    }

    public void setTextColorResId(int colorOff, int colorOn) {
        this.colorOff = colorOff;
        this.colorOn = colorOn;
        setTextColor(colorOff);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Clearing the click listener also removes the touch listener. The listener returns false,
        // so the view still handles the touch itself and the click is still delivered after the
        // colour change.
        setOnTouchListener(l == null ? null : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setTextColor(colorOn);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setTextColor(colorOff);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }
}
