/*
 * fastblur copies the pixels into an int array and runs boxBlurTransposed four times, alternating
 * through a second buffer. It then writes the result into a new bitmap. Each pass keeps a running
 * sum per row, so the cost per pixel does not grow with the radius. Alpha is averaged like the
 * colour channels, so transparent edges blur as well.
 */
package com.renvanix.sunnycomb.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with box blurs (two horizontal and vertical passes, which come close to a
 * Gaussian), working on its pixels as ints. Edge pixels are repeated outward.
 */
public class Blur {

	/**
	 * Returns a new ARGB_8888 bitmap of the same size, blurred over about the given radius in
	 * pixels. The source is left as it is. Null gives null; a radius below 1 gives an unblurred
	 * copy.
	 */
	public Bitmap fastblur(Bitmap sentBitmap, int radius) {
		if (sentBitmap == null || sentBitmap.isRecycled()) {
			return null;
		}

		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();
		int[] pix = new int[w * h];
		sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);

		if (radius >= 1) {
			// Two box passes of half the radius each spread about as far as one of the full radius.
			int r = Math.max(1, radius / 2);
			// tmp holds the transposed h x w image between the two calls of each round, so both
			// buffers are always w * h ints.
			int[] tmp = new int[w * h];
			for (int i = 0; i < 2; i++) {
				// Each pass blurs along rows and writes the result transposed, so running it twice
				// covers both directions and puts the pixels back in place.
				boxBlurTransposed(pix, tmp, w, h, r);
				boxBlurTransposed(tmp, pix, h, w, r);
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel of src (w x h) with the r pixels on each side of it in its row, and
	 * writes the result to dst as an h x w image (dst[x * h + y]).
	 */
	private static void boxBlurTransposed(int[] src, int[] dst, int w, int h, int r) {
		// This is the window width: r = 2 averages 5 pixels. Integer division rounds each
		// channel's average down.
		int div = r * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Primes the sum for x = 0 with the window -r..r. Indices below 0 clamp to the first
			// pixel, so with r = 2 the first pixel is counted three times.
			for (int i = -r; i <= r; i++) {
				int p = src[row + clamp(i, w)];
				// >>> keeps alpha in 0 to 255, where >> would carry the sign in for alpha of 128
				// and above.
				sa += (p >>> 24);
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);

				// Slides the window one step right: the pixel at x - r leaves and the one at x + r
				// + 1 enters, both clamped. Near the right edge the last pixel keeps re-entering,
				// which repeats it outward.
				int out = src[row + clamp(x - r, w)];
				int in = src[row + clamp(x + r + 1, w)];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return (i < 0) ? 0 : ((i >= size) ? size - 1 : i);
	}
}
