/*
 * Draws a hexagon outline around the image as a progress ring. Vertices are computed on resize,
 * and setPercentage turns 0–100 into a current edge and a fraction along it. onDraw paints edges
 * before that point in one color and the rest in another. startTimer creeps from 90 toward 100 on
 * a background timer, posting each step to the Handler's thread, and stopTimer jumps to 100 and
 * cancels the timer.
 */
package com.renvanix.sunnycomb.hex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.sunnycomb.R;

import java.util.Timer;
import java.util.TimerTask;

public class HexProgress extends ImageView {

    private final int TIMER_PERIOD = 500; // ms
    private Timer _timer = null;
    /**
     * Bound to the constructing thread's looper, so each timer tick updates the view on that
     * thread instead of the timer thread.
     */
    private Handler handler = new Handler();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int color1;
    private int color2;

    float xpos[] = new float[6];
    float ypos[] = new float[6];

    /**
     * tgtLine is the edge being filled (0–5, or 6 when complete) and ratio is how far along it the
     * split point lies, from 0 up to just under 1.
     */
    private int tgtLine = 0;
    private float ratio = 0.0f;
    private int percentage;

    public HexProgress(Context context) {
        super(context);
        init();
    }

    public HexProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void stopTimer() {
        setPercentage(100);
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    public void startTimer() {
        if (_timer == null) {
            percentage = 90;
            setPercentage(percentage);
            _timer = new Timer(true);
            _timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Climbs one step per 500 ms tick, reaching 100 after ten ticks; later
                            // ticks change nothing.
                            if (percentage <= 99) {
                                setPercentage(++percentage);
                            }
                        }
                    });
                }
            }, 0, TIMER_PERIOD);
        }
    }

    public void setPercentage(int value) {
        float one = 100.0f / 6.0f;
        // Each edge covers 100/6 ≈ 16.67 percent; 90 gives 5.4, so edge 5 splits 40% along, while
        // 100 gives 6, matching no edge, so all six draw full.
        tgtLine = (int) (value / one);
        ratio = (value / one) - tgtLine;
        invalidate();
    }

    private void init() {
        color1 = getResources().getColor(R.color.hex_progress1);
        color2 = getResources().getColor(R.color.hex_progress2);

        paint.setStrokeWidth(3.0f);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float xc = getWidth() / 2;
        float yc = getHeight() / 2;
        // Radius comes from the height only, scaled to 98% so the stroke stays inside the view.
        float r = getHeight() / 2 * 0.98f;

        for (int i = 0; i < 6; i++) {

            // The angle is -(90 - 60i) degrees, so vertex 0 sits at the top and the others follow
            // clockwise on screen.
            float rad = (float) -(Math.PI * (90 - (60 * i)) / 180);
            xpos[i] = xc + r * (float) Math.cos(rad);
            ypos[i] = yc + r * (float) Math.sin(rad);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(color1);

        // Order matters: drawLine leaves the paint on color2, so later edges get color2 and
        // earlier ones color1.
        for (int i = 0; i < 6; i++) {
            if (tgtLine == i) {
                // 動的に変化する線
                drawLine(canvas);

            } else {
                drawFullLine(canvas, i);
            }
        }

        // The image is drawn after the outline, so it lies on top.
        super.onDraw(canvas);
    }

    private void drawLine(Canvas canvas) {
        float x0 = getPosX(tgtLine);
        float x1 = getPosX(tgtLine + 1);
        float y0 = getPosY(tgtLine);
        float y1 = getPosY(tgtLine + 1);
        float x = x0 + (x1 - x0) * ratio;
        float y = y0 + (y1 - y0) * ratio;
        canvas.drawLine(x0, y0, x, y, paint);

        paint.setColor(color2);
        canvas.drawLine(x, y, x1, y1, paint);
    }

    private float getPosX(int i) {
        return i >= 6 ? xpos[0] : xpos[i];
    }

    private float getPosY(int i) {
        return i >= 6 ? ypos[0] : ypos[i];
    }

    private void drawFullLine(Canvas canvas, int i) {

        if (i == 5) {
            canvas.drawLine(xpos[i], ypos[i], xpos[0], ypos[0], paint);
        } else {
            canvas.drawLine(xpos[i], ypos[i], xpos[i + 1], ypos[i + 1], paint);
        }
    }

}
