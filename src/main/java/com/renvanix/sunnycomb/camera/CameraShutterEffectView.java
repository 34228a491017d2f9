/*
 * Draws a hexagonal shutter made of six triangles that slide toward the screen centre and back
 * out. The constructor reads the default display size and builds the triangles once.
 * animateShutter then runs a translate animation on each one, and dispatchDraw clips all children
 * to the same hexagon so the pieces show only inside it. The hexagon is sized so that its width
 * across the flat sides is RATIO of the display width.
 */
package com.renvanix.sunnycomb.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CameraShutterEffectView extends FrameLayout {

  private Context context;
  private static final float RATIO = 0.85f;
  ArrayList<CameraShutterEffectObject> shutterObjects;
  int displayWidth;
  int displayHeight;

  public CameraShutterEffectView(Context context) {
    super(context);
    this.context = context;
    // set device size
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    displayWidth = display.getWidth();
    displayHeight = display.getHeight();

    prepareCameraShutterEffectObjects(displayWidth, displayHeight);
  }

  public void prepareCameraShutterEffectObjects(int displayWidth, int displayHeight) {
    shutterObjects = new ArrayList<CameraShutterEffectObject>();
    // Circumradius R of the hexagon. Since R·√3 = RATIO·2·(displayWidth/2), the flat-to-flat width
    // is 85% of the screen. For width 1080: 540 × 1.1547 × 0.85 ≈ 530.
    float edgeLength = (float) ((displayWidth / 2) * (2 / (Math.sqrt(3))) * RATIO);
    float animationEndPointRadius = edgeLength;
    float animationStartPointRadius = edgeLength * 7;
    int baseX = displayWidth / 2;
    int baseY = displayHeight / 2;

    // angle between adjacent hexagon vertices (60 degrees)
    double rotationDegree = Math.PI * 2 / 6;
    for(int i = 1; i <= 6; i++) {
      // first point
      float x1 = (float)(edgeLength * Math.cos(i * rotationDegree + (Math.PI / 6)));
      float y1 = (float)(edgeLength * Math.sin(i * rotationDegree + (Math.PI / 6)));

      // second point
      float x2, y2;
      // The sixth triangle closes on vertex 1, so the six triangles together tile the hexagon
      // around its centre.
      if (i == 6) {
        x2 = (float)(edgeLength * Math.cos(1 * rotationDegree + (Math.PI / 6)));
        y2 = (float)(edgeLength * Math.sin(1 * rotationDegree + (Math.PI / 6)));
      }
      else {
        x2 = (float)(edgeLength * Math.cos((i + 1) * rotationDegree + (Math.PI / 6)));
        y2 = (float)(edgeLength * Math.sin((i + 1) * rotationDegree + (Math.PI / 6)));
      }

      // third point (fix to base point)
      float x3 = 0;
      float y3 = 0;

      // calculate start and end point
      float animationStartPointX = (float)(-animationStartPointRadius * Math.cos(i * rotationDegree + rotationDegree));
      float animationStartPointY = (float)(-animationStartPointRadius * Math.sin(i * rotationDegree + rotationDegree));
      float animationEndPointX = (float)(-animationEndPointRadius * Math.cos((i + 1) * rotationDegree + (Math.PI / 6)));
      float animationEndPointY = (float)(-animationEndPointRadius * Math.sin((i + 1) * rotationDegree + (Math.PI / 6)));

      // define Path
      Path path = new Path();
      path.moveTo(baseX + x1, baseY + y1);
      path.lineTo(baseX + x2, baseY + y2);
      path.lineTo(baseX + x3, baseY + y3);
      path.lineTo(baseX + x1, baseY + y1);
      path.close();

      // make instance
      CameraShutterEffectObject element = new CameraShutterEffectObject(context, path, 0, 0, 0, 0, -1);
      // The cast truncates before the integer division, so the start is a quarter of 7R. For i = 1
      // and R ≈ 530: start (463, −803), end (458, −265).
      element.setStartX((int)animationStartPointX / 4);
      element.setStartY((int)animationStartPointY / 4);
      element.setEndX((int)animationEndPointX);
      element.setEndY((int)animationEndPointY);
      // Gray levels 42, 84 … 252 tell the six pieces apart; i·42 stays within 0–255 for i ≤ 6.
      element.setColor(Color.argb(255, i * 42, i * 42, i * 42));

      // Hidden until its own animation starts, so nothing shows before animateShutter.
      element.setVisibility(View.INVISIBLE);
      shutterObjects.add(element);
      addView(element);
    }
  }

  public void animateShutter() {
    for (int i = 0; i < shutterObjects.size(); i++) {
      final CameraShutterEffectObject obj = shutterObjects.get(i);
      // The arguments run fromX, toX, fromY, toY, as offsets from the piece's laid-out position.
      TranslateAnimation animStart = new TranslateAnimation(obj.getStartX(), obj.getEndX(), obj.getStartY(), obj.getEndY());
      animStart.setFillAfter(true);
      animStart.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          obj.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
      });
      animStart.setDuration(500);
      // One reversed repeat moves start→end over 500 ms and back over another 500 ms. fillAfter
      // keeps the last frame's offset, which after the reverse is the start offset.
      animStart.setRepeatCount(1);
      animStart.setRepeatMode(Animation.REVERSE);

      // animate and start
      obj.startAnimation(animStart);
    }

  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    int count = canvas.save();
    // Clips to the hexagon built from the display size stored at construction, not from this
    // view's measured size.
    canvas.clipPath(getInnerHexPath(displayWidth, displayHeight));
    super.dispatchDraw(canvas);
    canvas.restoreToCount(count);
  }

  private Path getInnerHexPath(int displayWidth, int displayHeight) {
    float edgeLength = (float) ((displayWidth / 2) * (2 / (Math.sqrt(3))) * RATIO);
    double rotationDegree = Math.PI * 2 / 6;
    int baseX = displayWidth / 2;
    int baseY = displayHeight / 2;

    Path path = new Path();
    // i = 7 falls on the same angle as i = 1, so the last lineTo returns to the first vertex
    // before close.
    for(int i = 1; i <= 7; i++) {
      float x = (float)(edgeLength * Math.cos(i * rotationDegree + (Math.PI / 6)));
      float y = (float)(edgeLength * Math.sin(i * rotationDegree + (Math.PI / 6)));

      if (i == 1) {
        path.moveTo(baseX + x, baseY + y);
      }
      else if (i >= 2 && i <= 6) {
        path.lineTo(baseX + x, baseY + y);
      }
      else {
        path.lineTo(baseX + x, baseY + y);
        path.close();
      }
    }
    return path;
  }
}
