/*
 * saveBitmap picks a directory, names the file with the format as its extension and compresses the
 * bitmap into it. getBitmapAndResize first reads only the image size, then decodes once with a
 * subsample from calculateInSampleSize. Both return null on failure instead of throwing, so
 * callers must check the result. A path from saveBitmap can be passed straight to
 * getBitmapAndResize.
 */
package com.renvanix.sunnycomb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps to files and reads them back at a reduced size.
 */
public class UtilBitmapStorage {

	/** Longest side getBitmapAndResize aims for, the same limit EditProfileActivity uses. */
	private static final int MAX_SIZE = 1000;

	/**
	 * Writes the bitmap as "<dir>/<name>.<format>", for example cacheDir/avator.JPEG, and returns
	 * that path. With inCache the directory is the app's cache directory; otherwise it is the
	 * app's pictures directory (its files directory when there is no external storage).
	 * Returns null for a null bitmap or when writing fails.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, boolean inCache, String name,
			Bitmap.CompressFormat format, int quality) {
		if (context == null || bitmap == null || bitmap.isRecycled() || name == null || format == null) {
			return null;
		}

		File dir;
		if (inCache) {
			dir = context.getCacheDir();
		} else {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (dir == null) {
				dir = context.getFilesDir();
			}
		}
		// If the directory is missing and mkdirs fails, nothing is written.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}

		// The extension is the enum name in upper case, such as JPEG or PNG. An existing file with
		// that name is overwritten.
		String path = String.format("%s/%s.%s", dir, name, format.toString());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// When compress returns false the result becomes null, but the stream is still flushed
			// and closed below.
			if (!bitmap.compress(format, quality, fos)) {
				path = null;
			}
			fos.flush();
		} catch (IOException e) {
			path = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return path;
	}

	/**
	 * Decodes the file, subsampled so that it comes near 1000 x 1000 pixels without going below.
	 * Returns null for a null path or a file that does not decode.
	 */
	public static Bitmap getBitmapAndResize(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
			// decoded. A file that is not an image leaves them at 0 or below.
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}

			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, MAX_SIZE, MAX_SIZE);
			options.inJustDecodeBounds = false;
			// The same options are reused, now with the sample size; this decode can still return
			// null.
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * The largest power of two that keeps both sides at or above the requested size. For example
	 * 4000 x 3000 asked for 1000 x 1000 gives 2 (2000 x 1500), and a picture already within the
	 * request gives 1.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		// A request of 0 or less would never end the loop; it is taken as no limit.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Halving first keeps both sides at or above the request. For 4000 x 3000 the halves
			// are 2000 x 1500: sample 1 passes and doubles to 2, then 1000 x 750 fails on the
			// height, so the result is 2. A 3000 x 800 picture gets 1, since the loop needs both
			// sides to pass.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
