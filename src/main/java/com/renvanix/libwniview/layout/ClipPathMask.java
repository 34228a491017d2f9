/*
 * Builds and holds one reusable Path for a view to clip its drawing against: a rectangle with
 * corners of radius 20 rounded on all four sides, only at the bottom or only at the top, or a
 * circle. Each create method resets the same Path and rebuilds it from the given size, so callers
 * rebuild it whenever their size changes and read it back through getPath when drawing.
 */
package com.renvanix.libwniview.layout;

import android.annotation.TargetApi;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

public class ClipPathMask {
	private Path pathMask = new Path();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hardwareAcceleratorOff(View v) {
	}

	/**
	 * The shape is a union of four corner circles and two crossing rectangles, one inset by the
	 * radius at left and right and one at top and bottom; all are clockwise, so the default
	 * winding fill merges the overlaps. For w=100, h=60: circles at (20,20), (80,20), (20,40) and
	 * (80,40), and rectangles spanning 20..80 by 0..60 and 0..100 by 20..40.
	 */
	public void createRoundedCornerMask(int w, int h) {
		if (pathMask != null) {
			pathMask.reset();
			int radius = 20;
			pathMask.addCircle(radius, radius, radius, Path.Direction.CW);
			pathMask.addCircle(w - radius, radius, radius, Path.Direction.CW);
			pathMask.addCircle(radius, h - radius, radius, Path.Direction.CW);
			pathMask.addCircle(w - radius, h - radius, radius, Path.Direction.CW);
			pathMask.addRoundRect(new RectF(radius, 0, w - radius, h), 0, 0, Path.Direction.CW);
			pathMask.addRoundRect(new RectF(0, radius, w, h - radius), 0, 0, Path.Direction.CW);
		}
	}

	/**
	 * A full-width strip over the top 20 pixels replaces the two upper circles, leaving those
	 * corners square.
	 */
	public void createRoundedCornerBottomMask(int w, int h) {
		if (pathMask != null) {
			pathMask.reset();
			int radius = 20;

			pathMask.addRoundRect(new RectF(0, 0, w, radius), 0, 0, Path.Direction.CW);
			pathMask.addCircle(radius, h - radius, radius, Path.Direction.CW);
			pathMask.addCircle(w - radius, h - radius, radius, Path.Direction.CW);
			pathMask.addRoundRect(new RectF(radius, 0, w - radius, h), 0, 0, Path.Direction.CW);
			pathMask.addRoundRect(new RectF(0, radius, w, h - radius), 0, 0, Path.Direction.CW);
		}
	}

	/**
	 * Mirror of the bottom mask: a strip over the bottom 20 pixels squares off the lower corners.
	 */
	public void createRoundedCornerTopMask(int w, int h) {
		if (pathMask != null) {
			pathMask.reset();
			int radius = 20;

			pathMask.addRoundRect(new RectF(0, h - radius, w, h), 0, 0, Path.Direction.CW);
			pathMask.addCircle(radius, radius, radius, Path.Direction.CW);
			pathMask.addCircle(w - radius, radius, radius, Path.Direction.CW);
			pathMask.addRoundRect(new RectF(radius, 0, w - radius, h), 0, 0, Path.Direction.CW);
			pathMask.addRoundRect(new RectF(0, radius, w, h - radius), 0, 0, Path.Direction.CW);
		}
	}

	/**
	 * Circle of diameter w touching the left and top edges; integer halving means w=101 gives
	 * centre (50,50) and radius 50.
	 */
	public void createCircleMask(int w, int h) {
		if (pathMask != null) {
			pathMask.reset();
			pathMask.addCircle(w / 2, w / 2, w / 2, Path.Direction.CW);
		}
	}

	/**
	 * Returns the held instance itself, so it shows the latest create call and is empty before any
	 * call.
	 */
	public Path getPath() {
		return pathMask;
	}

}
