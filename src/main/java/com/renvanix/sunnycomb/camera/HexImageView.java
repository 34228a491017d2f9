/*
 * Image view that paints its picture only outside a hexagon, leaving a hexagonal hole. The hexagon
 * is fitted on the first size change from the view's width and height. onDraw then clips with
 * DIFFERENCE against the portrait or the landscape mask, chosen by setOrientation. The get*X/get*Y
 * methods give seven vertex coordinates, the last repeating the first.
 */
package com.renvanix.sunnycomb.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HexImageView extends ImageView {

    protected float w;
    protected float h;
    protected int windowHeight;
    protected float sideMargin;
    private Path pathMaskPortrait = new Path();
    private Path pathMaskLandscape = new Path();

    protected Paint paintLine;

    private boolean isPortrait = true;

    public HexImageView(Context context) {
        super(context);
        hardwareAcceleratorOff();
    }

    public HexImageView(Context context, AttributeSet attr) {
        super(context, attr);
        hardwareAcceleratorOff();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hardwareAcceleratorOff() {
        // setLayerType exists only from Honeycomb on, so older devices keep their default
        // rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // initialize if needed
        if (windowHeight == 0) {
            windowHeight = getHeight();

            // w is 85% of the width, and h = 2w/√3 is the point-to-point height of a hexagon w
            // wide across its flats; a sideMargin of 7.5% on each side centres it. For width 1080:
            // w = 918, h ≈ 1060, margin 81.
            this.w = (float)w * 0.85f;
            this.h = (float)((float)this.w / Math.sqrt(3)) * 2.0f;
            this.sideMargin = (float)w * 0.075f;

            // make Path for masking
            pathMaskPortrait.moveTo(getPortraitX(0), getPortraitY(0));
            for (int i = 0; i < 7; i++) {
                float xf = getPortraitX(i);
                float yf = getPortraitY(i);

                int xi = 0;
                int yi = 0;
                // Portrait vertices are truncated to whole pixels, while the landscape ones keep
                // their fractions.
                xi = (int)xf;
                yi = (int)yf;

                pathMaskPortrait.lineTo(xi, yi);
            }
            pathMaskPortrait.close();

            pathMaskLandscape.moveTo(getLandscapeX(0), getLandscapeY(0));
            // Vertices 0 to 5 are enough here because close() draws the edge back to vertex 0.
            for (int i = 1; i < 6; i++) {
                pathMaskLandscape.lineTo(getLandscapeX(i), getLandscapeY(i));
            }
            pathMaskLandscape.close();

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // clip picture
        if (isPortrait) {
            canvas.clipPath(pathMaskPortrait, Region.Op.DIFFERENCE);
        }
        else {
            canvas.clipPath(pathMaskLandscape, Region.Op.DIFFERENCE);
        }

        super.onDraw(canvas);
    }

    protected float getPortraitX(int i) {
        // Index 6 repeats index 0. Any index past the array returns 0, and a negative one throws
        // ArrayIndexOutOfBoundsException.
        float x[] = {sideMargin, w / 2.0f + sideMargin, w + sideMargin, w + sideMargin, w / 2.0f + sideMargin, sideMargin, sideMargin};
        return i >= x.length ? 0.0f : x[i];
    }

    protected float getPortraitY(int i) {
        // With a height of 1920 and h of 1060: y1 = 695 and y2 = 430, so the vertices span 430 to
        // 1490, centred vertically.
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
        // h√3/4 equals w/2, so the flat-topped landscape hexagon spans windowHeight/2 ± w/2
        // vertically and h horizontally, starting at x 0.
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
