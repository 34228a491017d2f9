/*
 * Shows a bitmap fitted to the view and lets the user pan, fling and pinch-zoom it, with an
 * optional second bitmap drawn on top that follows the same transform. The matrix handed to the
 * view is the fit matrix orgMatrix followed by the user transform imgMatrix. Gestures edit
 * imgMatrix, then setPostImageMatrix pushes the combination to the view and to the overlay matrix.
 * onTouchEvent routes each event first to the scale detector, then to the gesture detector. When a
 * gesture ends, checkScale or checkBound animate the image back into range. Animations are
 * Runnables reposted on one Handler every few milliseconds; they coordinate through the scaling
 * and fling flags.
 */
package com.renvanix.sunnycomb.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

public class PinchImageView extends ImageView {

    /**
     * Zoom limits are relative to the fitted image, where imgMatrix scale 1.0 is the fit. A pinch
     * is clamped only below, at 0.6. When it ends, checkScale animates anything under 1.0 back to
     * 1.0 and anything over 2.5 down to 2.5.
     */
    private static final float MAX_SCALE = 2.5f;
    private static final float MIN_SCALE = 0.6f;
    /**
     * Each animation tick adds 0.25 to the interpolator input, so the scale animations in
     * checkScale reach their target in four ticks.
     */
    private static final float INTERPOLATOR_STEP = 0.25f;
    /**
     * Damping used in onScale when shrinking below the fit: a factor of 0.9 becomes 0.9 + 0.1 ×
     * 0.7 = 0.97, so the image resists being made smaller.
     */
    private static final float SCALE_WEIGHT = 0.7f;
    /**
     * Fling velocity is cut to a fifth before it is handed to the Scroller.
     */
    private static final float FLING_WEIGHT = 0.2f;
    private static final int ANIMATION_INTERVAL = 2;

    /**
     * True while a checkScale animation runs; checkBound and its settle runnable do nothing while
     * it is set.
     */
    private boolean scaling;
    /**
     * True from the start of a fling until its runnable finishes; it blocks overlapping flings and
     * checkBound.
     */
    private boolean fling;
    /**
     * Set while a pinch is in progress and kept until the next non-move event, so moves right
     * after a pinch are not taken as a drag.
     */
    private boolean multiTouched;
    /**
     * Set by onScroll so the event that ends a drag triggers checkBound.
     */
    private boolean moving;

    /**
     * Snapshot of imgMatrix taken when a pinch begins; onScale rebuilds from it on every callback.
     */
    private Matrix baseMatrix;
    /**
     * User transform in view coordinates, applied after orgMatrix; identity means the plain fitted
     * image.
     */
    private Matrix imgMatrix;
    /**
     * Overlay matrix: orgSkycanvasMatrix followed by the same user transform, so the overlay moves
     * with the image.
     */
    private Matrix cnvMatrix;
    /**
     * Fit matrix for the current drawable; null while there is no drawable.
     */
    private Matrix orgMatrix;
    private Matrix orgSkycanvasMatrix;

    private Bitmap skycanvas;
    private ScaleGestureDetector scaleGes;
    private GestureDetector gesture;
    private boolean visibleSkycanvas;
    private Scroller scroller;
    /**
     * Created in the constructor, so posted animations run on the looper of the thread that built
     * the view.
     */
    private final Handler handler;
    /**
     * Correction offsets written by optimizableBounds and read by its callers right after it
     * returns true.
     */
    private float optTransX;
    private float optTransY;
    /**
     * When false, the fit becomes center-crop, and setPostImageMatrix and setImageBitmap leave the
     * view matrix alone.
     */
    private boolean pinchable = true;

    /**
     * ピンチ操作で画像を拡大縮小
     */
    public final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private float px;
        private float py;

        public boolean onScale(ScaleGestureDetector detector) {
            // Restarting from baseMatrix works because the inherited onScale returns false. The
            // detector then keeps measuring against the span at gesture start, so getScaleFactor
            // is the total factor since onScaleBegin.
            imgMatrix.set(baseMatrix);
            float currScale = getMatrixScale(imgMatrix);
            float scale = detector.getScaleFactor();
            // Clamp at MIN_SCALE: base scale 0.8 with factor 0.5 would give 0.4, so the factor
            // becomes 0.75 and the result 0.6.
            if (currScale * scale < MIN_SCALE) {
                scale = MIN_SCALE / currScale;
            } else if (currScale < 1.0f && scale < 1.0f) {
                scale += (1.0f - scale) * SCALE_WEIGHT;
            }
            // Scale about the focus where the pinch began, then translate by how far the focus has
            // moved, so moving both fingers also pans.
            imgMatrix.postScale(scale, scale, px, py);
            float dx = detector.getFocusX() - px;
            float dy = detector.getFocusY() - py;
            imgMatrix.postTranslate(dx, dy);
            setPostImageMatrix(imgMatrix);

            return super.onScale(detector);
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Clearing the flag lets checkScale start a fresh animation when this pinch ends.
            scaling = false;
            baseMatrix.set(imgMatrix);
            px = detector.getFocusX();
            py = detector.getFocusY();

            return super.onScaleBegin(detector);
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
            checkScale(detector.getFocusX(), detector.getFocusY());

            super.onScaleEnd(detector);
        }
    };

    /**
     * スクロールとフリックで画像を移動
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            // Only scroll gesture
            if (e1.getPointerId(0) == e2.getPointerId(0)) {
                // A new drag stops any fling or settle animation still driving the Scroller.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scroller.forceFinished(true);
                }
                scaling = false;
                // Scroll distances are previous position minus current, so they are negated to
                // move the image with the finger.
                imgMatrix.postTranslate(x * -1, y * -1);
                setPostImageMatrix(imgMatrix);
                moving = true;
                return true;
            }
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
            // Only one fling runs at a time; a fling arriving while the Scroller is still busy is
            // dropped and the flag cleared.
            if (!fling) {
                fling = true;
                if (!scroller.isFinished()) {
                    fling = false;
                } else {
                    final int startX = (int) e2.getX();
                    final int startY = (int) e2.getY();
                    // The Scroller simulates a point starting at the lift position, bounded by the
                    // view's width and height. Only its change in position each tick is applied,
                    // so the image travels no further than that point can.
                    scroller.fling(startX, startY,
                            (int) (velocityX * PinchImageView.FLING_WEIGHT),
                            (int) (velocityY * PinchImageView.FLING_WEIGHT),
                            0, getWidth(), 0, getHeight());
                    handler.post(new Runnable() {
                        int px = startX, py = startY;

                        public void run() {
                            // Each tick applies the movement since the previous tick and reposts
                            // itself. Once the Scroller stops, the flag is cleared and checkBound
                            // pulls the image back into place.
                            if (!scroller.isFinished() && scroller.computeScrollOffset()) {
                                int cx = scroller.getCurrX(), cy = scroller.getCurrY();
                                imgMatrix.postTranslate(cx - px, cy - py);
                                setPostImageMatrix(imgMatrix);
                                px = cx;
                                py = cy;
                                if (!scroller.isFinished()) {
                                    handler.postDelayed(this, PinchImageView.ANIMATION_INTERVAL);
                                    return;
                                }
                            }
                            fling = false;
                            checkBound();
                        }
                    });
                }
                return true;
            }
            return true;
        }
    };

    public PinchImageView(Context context, AttributeSet attrs) {
        // pinchable is already true here because field initializers run before the constructor
        // body. That puts the view in MATRIX scale type, which setImageMatrix needs to take
        // effect.
        super(context, attrs);

        baseMatrix = new Matrix();
        imgMatrix = new Matrix();
        cnvMatrix = new Matrix();
        scaleGes = null;
        gesture = null;
        optTransX = optTransY = 0.0f;
        visibleSkycanvas = false;
        handler = new Handler();
        if (pinchable) {
            setScaleType(ImageView.ScaleType.MATRIX);
        }
        scaleGes = new ScaleGestureDetector(context, onScaleGestureListener);
        gesture = new GestureDetector(context, onGestureListener);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * スカイキャンバスをImageVIewに反映
     *
     * @param bitmap
     */
    public void setSkycanvasImage(Bitmap bitmap) {
        skycanvas = bitmap;
        updateSkycanvasMatrix();
    }

    /**
     * スカイキャンバス レイヤーの表示、非表示
     *
     * @param visible
     */
    public void setSkycanvasVisibility(boolean visible) {
        // Only toggles drawing in onDraw; cnvMatrix keeps tracking gestures while the overlay is
        // hidden.
        visibleSkycanvas = visible;
        invalidate();
    }

    /**
     * Combines orgMatrix with postMatrix and applies it; a null postMatrix shows the plain fit.
     */
    private void setPostImageMatrix(Matrix postMatrix) {
        if (pinchable) {
            // The fit is computed lazily; with no drawable it stays null and nothing is applied.
            if (orgMatrix == null) {
                orgMatrix = getImageDefaultMatrix();
                if (orgMatrix == null) {
                    return;
                }
                setScaleType(ImageView.ScaleType.MATRIX);
            }
            if (skycanvas != null && orgSkycanvasMatrix == null) {
                updateSkycanvasMatrix();
            }

            Matrix m = new Matrix();
            m.set(orgMatrix);
            if (postMatrix != null) {
                // postConcat applies postMatrix after the fit, so imgMatrix works in view pixels:
                // a translate of 10 moves the image 10 pixels whatever the fit scale.
                m.postConcat(postMatrix);
                if (orgSkycanvasMatrix != null) {
                    cnvMatrix.set(orgSkycanvasMatrix);
                    cnvMatrix.postConcat(postMatrix);
                }
            } else {
                if (orgSkycanvasMatrix != null) {
                    cnvMatrix.set(orgSkycanvasMatrix);
                }
            }

            setImageMatrix(m);
        }
    }

    private void showDefaultScale() {
        imgMatrix.reset();
        setPostImageMatrix(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The overlay is drawn over the image with cnvMatrix, which setPostImageMatrix keeps in
        // step with the image matrix.
        if (skycanvas != null && visibleSkycanvas) {
            canvas.drawBitmap(skycanvas, cnvMatrix, null);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap gets a new fit, and any zoom or pan is discarded.
        if (pinchable) {
            updateImageMatrix();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean retval = true;
        // The scale detector sees every event; if a pinch was running before or after this event,
        // the event counts as part of it.
        boolean prevState = scaleGes.isInProgress();
        scaleGes.onTouchEvent(event);
        if (prevState || scaleGes.isInProgress()) {
            multiTouched = true;
        } else if (multiTouched && event.getAction() == MotionEvent.ACTION_MOVE) {
            // ピンチ直後の移動は無視
        } else if (multiTouched) {
            // The first non-move event after a pinch ends it and pulls the image back in bounds.
            multiTouched = false;
            checkBound();
        } else if (gesture.onTouchEvent(event)) {
            // ジェスチャーで処理済み
        } else {
            multiTouched = false;
            // The gesture detector did not consume this event. If a drag happened, the image is
            // settled; otherwise ImageView handles the event.
            if (moving) {
                moving = false;
                checkBound();
            } else {
                retval = super.onTouchEvent(event);
            }
        }
        return retval;
    }

    /**
     * Every transform built in this class is a uniform scale plus translation, so MSCALE_X alone
     * is the zoom factor.
     */
    private static float getMatrixScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Both fits depend on the view size, so they are rebuilt, and this also resets any zoom.
        updateImageMatrix();
        updateSkycanvasMatrix();
        super.onSizeChanged(w, h, oldW, oldH);
    }

    private Matrix getImageDefaultMatrix() {
        Drawable drawable = getDrawable();
        // The drawable must be a BitmapDrawable; any other type throws ClassCastException here.
        return (drawable == null) ? null : getDefaultMatrix(((BitmapDrawable) drawable).getBitmap());
    }

    private void updateImageMatrix() {
        orgMatrix = getImageDefaultMatrix();
        showDefaultScale();
    }

    private void updateSkycanvasMatrix() {
        if (skycanvas != null) {
            orgSkycanvasMatrix = getDefaultMatrix(skycanvas);
            cnvMatrix.set(orgSkycanvasMatrix);
        }
    }

    private Matrix getDefaultMatrix(Bitmap bitmap) {
        Matrix retval;

        if (!pinchable) {
            retval = centerCropMatrix(bitmap);
        } else {
            retval = aspectFitMatrix(bitmap);
        }

        return retval;
    }

    private Matrix centerCropMatrix(Bitmap bitmap) {
        Matrix retval;
        final float SCALE_RATIO = 0.5f;

        if (bitmap == null) {
            retval = null;
        } else {
            int dwidth = bitmap.getWidth();
            int dheight = bitmap.getHeight();
            int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

            retval = new Matrix();
            float scale;
            float dx = 0, dy = 0;
            /* weight scaling */
            if (dwidth * vheight > vwidth * dheight) {
                scale = (float) vheight / (float) dheight;
                dx = (vwidth - dwidth * scale) * SCALE_RATIO;
            } else {
                scale = (float) vwidth / (float) dwidth;
                dy = (vheight - dheight * scale) * SCALE_RATIO;
            }
            retval.setScale(scale, scale);
            retval.postTranslate(dx, dy);
        }

        return retval;

    }

    private Matrix aspectFitMatrix(Bitmap bitmap) {
        Matrix retval;
        final float SCALE_RATIO = 0.5f;

        if (bitmap == null) {
            retval = null;
        } else {
            int dwidth = bitmap.getWidth();
            int dheight = bitmap.getHeight();
            int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

            // 元画像と画面サイズ、有効範囲の縦横比を求める
            float orgAspectRatio = (float) dwidth / (float) dheight;
            float maxAspectRatio = (float) vwidth / (float) vheight;

            retval = new Matrix();
            float scale;
            float dx = 0, dy = 0;

            // weight scaling
            if (orgAspectRatio > maxAspectRatio) {
                scale = (float) vwidth / (float) dwidth;
                dy = (vheight - dheight * scale) * SCALE_RATIO;
            } else {
                scale = (float) vheight / (float) dheight;
                dx = (vwidth - dwidth * scale) * SCALE_RATIO;
            }
            retval.setScale(scale, scale);
            retval.postTranslate(dx, dy);
        }

        return retval;
    }

    private void checkScale(final float focusX, final float focusY) {
        // Does nothing while a scale animation is already running.
        if (!scaling) {
            float[] values = new float[9];
            imgMatrix.getValues(values);
            final float scale = values[Matrix.MSCALE_X];
            final float tx = values[Matrix.MTRANS_X];
            final float ty = values[Matrix.MTRANS_Y];
            // Too small: animate back to scale 1 and zero translation, i.e. the plain fit.
            if (scale < 1.0f) {
                scaling = true;
                handler.post(new Runnable() {
                    // msc, mtx and mty track the matrix's current values, so each tick applies
                    // only the change toward the interpolated target.
                    float msc = scale, mtx = tx, mty = ty;
                    final float dtx = 0 - tx, dty = 0 - ty;
                    final AccelerateInterpolator interpolator = new AccelerateInterpolator();

                    float step = 0.0f;

                    public void run() {
                        step += PinchImageView.INTERPOLATOR_STEP;
                        float interpolation = interpolator.getInterpolation(step);
                        // The accelerate curve starts slowly: at step 0.25 the interpolation is
                        // 0.0625, so from scale 0.6 the target is 0.625.
                        float nextScale = scale + (1.0f - scale) * interpolation;
                        float s = nextScale / msc;
                        float dx = (tx + dtx * interpolation - mtx);
                        float dy = (ty + dty * interpolation - mty);
                        // On the fifth tick, step exceeds 1 and the user transform is reset to
                        // identity outright.
                        if (step > 1.0f) {
                            showDefaultScale();
                        } else {
                            imgMatrix.postTranslate(dx, dy);
                            imgMatrix.postScale(s, s);
                            setPostImageMatrix(imgMatrix);
                            float[] values = new float[9];
                            imgMatrix.getValues(values);
                            msc = values[Matrix.MSCALE_X];
                            mtx = values[Matrix.MTRANS_X];
                            mty = values[Matrix.MTRANS_Y];
                            // The exact comparison ends the animation when the fourth tick lands
                            // on the fit; otherwise it reposts.
                            if (msc == 1.0f && mtx == 0 && mty == 0) {
                                scaling = false;
                            } else {
                                handler.postDelayed(this, PinchImageView.ANIMATION_INTERVAL);
                            }
                        }
                    }
                });
            } else if (scale > PinchImageView.MAX_SCALE) {
                scaling = true;
                final int vw = getWidth(), vh = getHeight();
                handler.post(new Runnable() {
                    float msc = scale, mfx = focusX, mfy = focusY;
                    final DecelerateInterpolator interpolator = new DecelerateInterpolator();
                    float step = 0.0f;

                    public void run() {
                        step += PinchImageView.INTERPOLATOR_STEP;
                        float interpolation = interpolator.getInterpolation(step);
                        float nextScale = scale + (PinchImageView.MAX_SCALE - scale) * interpolation;
                        // A negative correction pins the zoom focus to the left or top edge, and
                        // one beyond the view size pins it to the right or bottom edge.
                        if (optimizableBounds()) {
                            imgMatrix.postTranslate(optTransX, optTransY);
                            if (optTransX < 0) {
                                mfx = 0;
                            } else if (optTransX > vw) {
                                mfx = vw;
                            }
                            if (optTransY < 0) {
                                mfy = 0;
                            } else if (optTransY > vh) {
                                mfy = vh;
                            }
                        }
                        float s = nextScale / msc;
                        imgMatrix.postScale(s, s, mfx, mfy);
                        setPostImageMatrix(imgMatrix);
                        msc = getMatrixScale(imgMatrix);
                        // Four ticks reach the target; then scaling is cleared and checkBound
                        // settles the position.
                        if (step < 1.0f) {
                            handler.postDelayed(this, PinchImageView.ANIMATION_INTERVAL);
                        } else {
                            scaling = false;
                            checkBound();
                        }
                    }
                });
            }
        }
    }

    /**
     * Computes the shift that centers or edge-aligns the image and stores it in optTransX and
     * optTransY. Returns true if either axis got a correction.
     */
    private boolean optimizableBounds() {
        Drawable d = getDrawable();
        if (d == null || imgMatrix == null || orgMatrix == null) {
            return false;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();

        float[] values = new float[9];
        imgMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float dx = values[Matrix.MTRANS_X];
        float dy = values[Matrix.MTRANS_Y];

        values = new float[9];
        orgMatrix.getValues(values);
        float dx0 = values[Matrix.MTRANS_X];
        float dy0 = values[Matrix.MTRANS_Y];
        float scale0 = values[Matrix.MSCALE_X];

        // A bitmap pixel x lands at (x·scale0 + dx0)·scale + dx, so the image's on-screen left
        // edge is dx0scale + dx and its width is scaleBW.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        float bw = bitmap.getWidth() * scale0;
        float bh = bitmap.getHeight() * scale0;
        float scaleBW = bw * scale;
        float scaleBH = bh * scale;
        float dx0scale = dx0 * scale;
        float dy0scale = dy0 * scale;

        boolean retval = false;
        float sdx = 0.0f, sdy = 0.0f;
        // An image narrower than the view is centered, and this is reported even if it is already
        // centered. A wider one with a gap on the left moves left by the smaller shift that closes
        // the gap or reaches the right edge. With vw 1000, width 1500 and left edge 200, sdx =
        // max(−200, −700) = −200.
        if (scaleBW <= vw) {
            sdx = vw / 2.0f - (scaleBW / 2.0f) - dx - dx0scale;
            retval = true;
        } else if (dx + dx0scale > 0 && dx0scale + dx + scaleBW > vw) {
            sdx = Math.max(-dx - dx0scale, vw - dx0scale - dx - scaleBW);
            retval = true;
        } else if (dx0scale + dx + scaleBW < vw && dx0scale + dx < 0) {
            sdx = Math.min(vw - dx - dx0scale - scaleBW, 0 - dx - dx0scale);
            retval = true;
        }

        // Same rules on the vertical axis.
        if (scaleBH <= vh) {
            sdy = vh / 2.0f - (scaleBH / 2.0f) - dy - dy0scale;
            retval = true;
        } else if (dy + dy0scale > 0 && dy0scale + dy + scaleBH > vh) {
            sdy = Math.max(-dy - dy0scale, vh - dy0scale - dy - scaleBH);
            retval = true;
        } else if (dy0scale + dy + scaleBH < vh && dy0scale + dy < 0) {
            sdy = Math.min(vh - dy - dy0scale - scaleBH, 0 - dy - dy0scale);
            retval = true;
        }

        optTransX = sdx;
        optTransY = sdy;

        return retval;
    }

    private void checkBound() {
        // Settling waits while a scale animation or fling runs; their runnables call back here
        // when they end.
        if (!scaling && !fling) {
            // A Scroller still running from an earlier settle is stopped, and the check is retried
            // one interval later.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                scroller.forceFinished(true);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        checkBound();
                    }
                }, PinchImageView.ANIMATION_INTERVAL);
            } else if (optimizableBounds()) {
                final int finalX = (int) optTransX;
                final int finalY = (int) optTransY;
                // The Scroller serves only as a timer from 0 to the truncated offsets; the
                // runnable applies its change in position each tick.
                scroller.startScroll(0, 0, finalX, finalY);
                handler.post(new Runnable() {
                    int cX = 0, cY = 0;

                    public void run() {
                        // A tick stops once a fling or scale has started, or once a newer settle
                        // has given the Scroller a different target, so only the latest settle
                        // moves the image.
                        if (scroller.computeScrollOffset() && !fling && !scaling
                                && scroller.getFinalX() == finalX && scroller.getFinalY() == finalY) {
                            int tx = scroller.getCurrX() - cX;
                            int ty = scroller.getCurrY() - cY;
                            imgMatrix.postTranslate(tx, ty);
                            setPostImageMatrix(imgMatrix);
                            cX = scroller.getCurrX();
                            cY = scroller.getCurrY();
                            if (!scroller.isFinished()) {
                                handler.postDelayed(this, PinchImageView.ANIMATION_INTERVAL);
                            }
                        }
                    }
                });
            }
        }
    }
}
