/*
 * Draws a 2-pixel white outline of a hexagon, using the same vertex formulas as HexImageView. Its
 * geometry comes from the five-argument constructor or, for the other constructors, from the first
 * size change. setOrientation switches between the portrait and landscape outlines and redraws.
 */
package com.renvanix.sunnycomb.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HexLineView extends ImageView {

    private float w, h, sideMargin;
    private int windowHeight;

    /**
     * Set by the five-argument constructor so that onSizeChanged keeps the geometry passed in
     * rather than deriving it from the view size.
     */
    private boolean isCalledProgramatically = false;
    private boolean isPortrait = true;
    private Paint paint;

    public HexLineView(Context context) {
        super(context);
    }

    /**
     * width is used directly as the hexagon's flat-to-flat width. The height argument is not
     * stored; h is recomputed as 2·width/√3. Passing a HexImageView's w, windowHeight and
     * sideMargin places the outline on that view's mask vertices.
     */
    public HexLineView(Context context, float width, float height, int windowHeight, float sideMargin) {
        super(context);
        isCalledProgramatically = true;
        this.windowHeight = windowHeight;
        w = width;
        h = (float)((float)w / Math.sqrt(3)) * 2.0f;
        this.sideMargin = sideMargin;
    }

    public HexLineView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hardwareAcceleratorOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Only views built by the other two constructors reach this, and only on the first size
        // change, while windowHeight is still 0.
        if (!isCalledProgramatically && windowHeight == 0) {
            windowHeight = getHeight();

            this.w = (float)w * 0.85f;
            this.h = (float)((float)this.w / Math.sqrt(3)) * 2.0f;
            this.sideMargin = (float)w * 0.075f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw bold line
        if (isPortrait) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            // Joins vertex i−1 to vertex i for i = 1..6; vertex 6 repeats vertex 0, so the six
            // lines close the hexagon.
            int oldX = 0;
            int oldY = 0;
            for (int i = 0; i < 7; i++)
            {
                // Coordinates truncate to whole pixels, matching the portrait mask in
                // HexImageView.
                int x = (int)getPortraitX(i);
                int y = (int)getPortraitY(i);

                if (i == 0)
                {
                    oldX = x;
                    oldY = y;
                }
                else
                {
                    canvas.drawLine(oldX, oldY, x, y, paint);
                    oldX = x;
                    oldY = y;
                }
            }
        }
        else {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            int oldX = 0;
            int oldY = 0;
            // Unlike HexImageView's landscape path, which relies on close(), all seven vertices
            // are walked here so the sixth line returns to the start.
            for (int i = 0; i < 7; i++)
            {
                int x = (int)getLandscapeX(i);
                int y = (int)getLandscapeY(i);

                if (i == 0)
                {
                    oldX = x;
                    oldY = y;
                }
                else
                {
                    canvas.drawLine(oldX, oldY, x, y, paint);
                    oldX = x;
                    oldY = y;
                }
            }
        }

        // The outline is drawn before super.onDraw, so any image set on this view paints over the
        // lines.
        super.onDraw(canvas);
    }

    protected float getPortraitX(int i) {
        float x[] = {sideMargin, w / 2.0f + sideMargin, w + sideMargin, w + sideMargin, w / 2.0f + sideMargin, sideMargin, sideMargin};
        // Indices past 6 fall back to 0, so only 0 to 6 are meaningful.
        return i >= x.length ? 0.0f : x[i];
    }

    protected float getPortraitY(int i) {
        float y1 = (windowHeight - h / 2.0f) / 2.0f;
        float y2 = (windowHeight - h) / 2.0f;
        float y[] = {y1, y2, y1, windowHeight - y1, windowHeight - y2, windowHeight - y1, y1};
        return i >= y.length ? 0.0f : y[i];
    }

    protected float getLandscapeX(int i) {
        float x[] = {0.0f, h / 4.0f, h * 3.0f / 4.0f, h, h * 3.0f / 4.0f, h / 4.0f, 0.0f};
        return i >= x.length ? 0.0f : x[i];
    }

    protected float getLandscapeY(int i) {
        float y1 = (float)(windowHeight / 2 - h * Math.sqrt(3) / 4.0);
        float y2 = (float)(windowHeight / 2 + h * Math.sqrt(3) / 4.0);
        float y[] = {windowHeight / 2, y1, y1, windowHeight / 2, y2, y2, windowHeight / 2};
        return i >= y.length ? 0.0f : y[i];
    }

    public void setOrientation(boolean isPortrait) {
        this.isPortrait = isPortrait;
        this.invalidate();
    }
}
