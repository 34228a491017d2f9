package com.renvanix.libwnianim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class UtilBitmap {
	/**
	 * Pixel cap that resize applies to both target dimensions.
	 */
	public static final int WH_THRESHOLD = 1000;

	/**
	 * Bitmap生成
	 * @param height 高さ
	 * @param color 色
	 * @return Bitmapイメージ
	 */
	public Bitmap createHexBitmap(int height, int color) {
		float h = height;
		// A hexagon with vertices at top and bottom is √3/2 as wide as it is tall. Example: height
		// 100 gives width 86.6, so the bitmap is 86x100.
		float w = (h / 2) * (float) Math.sqrt(3.0d);

		Paint paint = createHexPaint(color);

		//background transparent
		Bitmap trimBitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
		Canvas trimCanvas = new Canvas(trimBitmap);
		// Fully transparent, so only the hexagon's pixels are opaque.
		trimCanvas.drawARGB(0, 0, 0, 0);

		Path path = createHexPathWithDiameter(w, h, 1.0f);
		trimCanvas.drawPath(path, paint);

		return trimBitmap;
	}

	/**
	 * Hexマスクの作成
	 * @param bmpSrc マスクBitmap
	 * @return マスク後のBitmap
	 */
	@Deprecated
	public Bitmap hexMask(Bitmap bmpSrc) {
		// A null source returns null. Any exception returns the source unmasked.
		Bitmap bmpResult = bmpSrc;
		try {
			if (bmpSrc == null) {
			} else {
				float h = bmpSrc.getHeight();
				float w = (h / 2) * (float) Math.sqrt(3);

				//background transparent
				bmpResult = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
				Canvas trimCanvas = new Canvas(bmpResult);
				trimCanvas.drawARGB(0, 0, 0, 0);

				Paint paint = createHexPaint(0xff424242);
				trimCanvas.drawPath(createHexPathWithDiameter(w, h, 1.0f), paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				Rect rectSrc = new Rect((int) (h - w), 0, (int) w, (int) h);
				Rect rectDst = new Rect(0, 0, (int) w, (int) h);
				trimCanvas.drawBitmap(bmpSrc, rectSrc, rectDst, paint);
			}
		} catch (Exception e) {
			bmpResult = bmpSrc;
		}
		return bmpResult;
	}

	/**
	 * プレビューサイズに合わせたHexマスクの作成
	 * @param bmpSrc マスクBitmap
	 * @param prevW プレビュー幅
	 * @param prevH プレビュー高さ
	 * @param rate  Hexの縮小率
	 * @return マスク後のBitmap
	 */
	@Deprecated
	public Bitmap hexMask(Bitmap bmpSrc, int prevW, int prevH, float rate, boolean isPortrait) {
		// A null source or any exception returns the source itself, unmasked.
		Bitmap bmpResult = bmpSrc;
		try {
			float srcHeight = bmpSrc.getHeight();
			float srcWidth = bmpSrc.getWidth();
			if (isPortrait) {
				float dstHexHeight;
				float dstHexWidth;
				// The hexagon is sized from the preview. Example: prevW 300 and prevH 500 give
				// height 300 and width about 259.8.
				if (prevH > prevW) {
					dstHexHeight = (float) prevW;
					dstHexWidth = (dstHexHeight / 2) * (float) Math.sqrt(3);
				} else {
					dstHexWidth = (float) prevH;
					dstHexHeight = 2 * dstHexWidth / (float) Math.sqrt(3);
				}
				float originX = Math.abs((srcWidth - dstHexWidth) / 2);
				float originY = Math.abs((srcHeight - dstHexHeight) / 2);

				//background transparent
				bmpResult = Bitmap.createBitmap((int) dstHexWidth, (int) dstHexHeight, Bitmap.Config.ARGB_8888);

				Canvas trimCanvas = new Canvas(bmpResult);
				trimCanvas.drawARGB(0, 0, 0, 0);

				Path path = createHexPathWithDiameter(dstHexWidth, dstHexHeight, rate);
				Paint paint = createHexPaint(0xff424242);
				// The hexagon must be drawn before the bitmap. SRC_IN keeps source pixels only
				// where the hexagon already has alpha.
				trimCanvas.drawPath(path, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				//maskの形にBitmapを切り抜く
				Matrix src = new Matrix();
				src.postTranslate(-originX, -originY);

				trimCanvas.drawBitmap(bmpSrc, src, paint);
			} else {

				float dstHexHeight;
				float dstHexWidth;
				if (prevH > prevW) {
					dstHexHeight = (float) prevW;
					dstHexWidth = (dstHexHeight / 2) * (float) Math.sqrt(3);
				} else {
					dstHexWidth = (float) prevH;
					dstHexHeight = 2 * dstHexWidth / (float) Math.sqrt(3);
				}

				//Bitmapサイズによって合わせ方の変更
				if (dstHexHeight > srcHeight) {
					float ratio = dstHexHeight / srcHeight;
					Bitmap bmpScale = Bitmap.createScaledBitmap(bmpSrc, (int) (srcWidth * ratio), (int) (srcHeight * ratio), false);
					srcWidth = bmpScale.getWidth();
					srcHeight = bmpScale.getHeight();

					bmpSrc = bmpScale;
				}

				float originX = Math.abs((srcWidth - dstHexHeight) / 2);
				float originY = Math.abs((srcHeight - dstHexWidth) / 2);

				//background transparent
				bmpResult = Bitmap.createBitmap((int) dstHexWidth, (int) dstHexHeight, Bitmap.Config.ARGB_8888);

				Canvas trimCanvas = new Canvas(bmpResult);
				trimCanvas.drawARGB(0, 0, 0, 0);

				Path path = createHexPathWithDiameter(dstHexWidth, dstHexHeight, rate);
				Paint paint = createHexPaint(0xff424242);

				trimCanvas.drawPath(path, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				//maskの形にBitmapを切り抜く
				Matrix src = new Matrix();
				src.postTranslate(-originX, -originY);

				trimCanvas.drawBitmap(bmpSrc, src, paint);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bmpResult = bmpSrc;
		}
		return bmpResult;
	}

	/**
	 * HexMask用Paint作成
	 * @param color Color
	 * @return Paint
	 */
	private Paint createHexPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		return paint;
	}

	/**
	 * HexMask作成パス作成用
	 * ターゲットの高さと幅を指定してパス作成
	 * @param dstHexWidth Mask-bitmap width
	 * @param dstHexHeight Mask-bitmap height
	 * @param rate hex rate
	 * @return Path
	 */
	private Path createHexPathWithDiameter(float dstHexWidth, float dstHexHeight, float rate) {

		//create hex path
		Path path = new Path(); // The path being created
		// Radius is half the height times rate. Vertices sit at 90, 30, -30, -90, -150 and -210
		// degrees, so the tips point down and up. The seventh point repeats the first to close the
		// outline. With rate 1 the side vertices span r·√3, which matches the width from
		// calcHexWidthByHeight.
		float r = dstHexHeight / 2;
		float dx = dstHexWidth / 2;
		float dy = dstHexHeight / 2;
		r *= rate;
		// The path starts at the centre. The fill still covers only the hexagon because the centre
		// spoke is traced back on closing.
		path.moveTo(dx, dy);

		for (int i = 0; i < 7; ++i) {
			float v = 90 - 60 * i;
			float rad = (float) (Math.PI * v / 180);
			float x = r * (float) Math.cos(rad) + dx;
			float y = r * (float) Math.sin(rad) + dy;
			path.lineTo(x, y);
		}
		return path;
	}

	/**
	 * Resize and Mask bitmap
	 * @param srcBitmap src bitmap
	 * @param width resize-bitmap width
	 * @param height resize-bitmap height
	 * @return Resizeされたmask_Bitmap
	 */
	public Bitmap resizeAndHexMask(Bitmap srcBitmap, float width, float height) {
		// Returns null if masking fails. Non-positive width or height returns the unscaled mask.
		// Otherwise the intermediate is recycled, and resize may still return null.
		Bitmap _tmp_bitmap = hexMaskNoResize(srcBitmap);
		Bitmap resizeBitmap = null;
		if( _tmp_bitmap == null ) {
		} else if( width <= 0 || height <= 0 ) {
			resizeBitmap = _tmp_bitmap;
		} else {
			resizeBitmap = resize(_tmp_bitmap, width, height);
			_tmp_bitmap.recycle();
		}
		return resizeBitmap;
	}

	/**
	 * Resizeなしで、hexにmask
	 * masking targetWidth && targetHeight size of bitmap
	 * @param srcBitmap src bitmap
	 * @return mask-bitmap
	 */
	public Bitmap hexMaskNoResize(Bitmap srcBitmap) {
		// A null, recycled or zero-sized source returns null.
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return null;
		}

		Bitmap dstBitmap = null;
		float srcHeight = srcBitmap.getHeight();
		float srcWidth = srcBitmap.getWidth();
		if( srcHeight <= 0 || srcWidth <= 0 ) {
			return null;
		}

		float dstHexHeight;
		float dstHexWidth;
		// Example: 100x200 gives a 100x115 hexagon limited by width. 200x100 gives an 86x100
		// hexagon limited by height.
		if( isPortrait(srcWidth, srcHeight) ) {
			dstHexWidth= srcWidth;
			dstHexHeight= calcHexHeightByWidth(srcWidth);
		} else {
			dstHexHeight= srcHeight;
			dstHexWidth= calcHexWidthByHeight(srcHeight);
		}

		try {
			dstBitmap = Bitmap.createBitmap((int) dstHexWidth, (int) dstHexHeight, Bitmap.Config.ARGB_8888); // bitmap of hexagon size
		} catch (IllegalArgumentException e) {
			// Thrown when a side truncates to 0, e.g. a source height of 1 gives width 0.866, then
			// 0.
			return dstBitmap;
		}

		Canvas trimCanvas = new Canvas(dstBitmap); // new canvas to draw bitmap
		trimCanvas.drawARGB(0, 0, 0, 0); // set backgroud transparent

		// hexagon to fill with background color
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff424242); // color background
		Path path1 = createHexPathWithDiameter(dstHexWidth, dstHexHeight, 1.0f); // get hexagon path to fill (hidden)
		trimCanvas.drawPath(path1, paint); // draw hexagon to fill background color (hidden)

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // replace paint by srcBitmap

		Matrix src = new Matrix();
		// Both offsets are non-negative because the hexagon always fits inside the source, so the
		// source is centred under it.
		float originX = ((srcWidth-dstHexWidth) / 2);
		float originY = ((srcHeight-dstHexHeight) / 2);
		src.postTranslate(-originX, -originY);
		trimCanvas.drawBitmap(srcBitmap, src, paint);

		return dstBitmap;
	}


	/**
	 * bitmapをリサイズ
	 * @param bmpSrc srcBitmap
	 * @param targetWidth output-bitmap width
	 * @param targetHeight output-bitmap height
	 * @return bitmap after resize
	 */
	private Bitmap resize(Bitmap bmpSrc, float targetWidth, float targetHeight) {
		if (bmpSrc == null || bmpSrc.isRecycled()) {
			return null;
		}

		Bitmap bmpResult = null;
		float srcHeight = bmpSrc.getHeight();
		float srcWidth = bmpSrc.getWidth();

		// When both dimensions are already below a target that is under the threshold, the result
		// is a mutable copy with no upscaling.
		if (sizeCheck(srcWidth, targetWidth) && sizeCheck(srcHeight, targetHeight)) {
			bmpResult = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			// Targets are capped at 1000 and the smaller ratio keeps the aspect ratio. Example:
			// 800x600 to 400x400 scales by 0.5, giving 400x300.
			float targetw = Math.min(targetWidth, WH_THRESHOLD);
			float targeth = Math.min(targetHeight, WH_THRESHOLD);
			Matrix matrix = new Matrix();
			float scaleWidth = targetw / srcWidth;
			float scaleHeight = targeth / srcHeight;
			if (scaleWidth < scaleHeight) {
				matrix.postScale(scaleWidth, scaleWidth);
			} else {
				matrix.postScale(scaleHeight, scaleHeight);
			}
			try {
				// An IllegalArgumentException leaves the result null.
				bmpResult = Bitmap.createBitmap(bmpSrc, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
			} catch (IllegalArgumentException e) {
			}
		}
		return bmpResult;
	}

	/**
	 * リサイズサイズをチェック
	 * @param size 現在のサイズ
	 * @param target 目標サイズ
	 * @return true if size is smaller than target and target is below the threshold
	 */
	private boolean sizeCheck(float size, float target) {
		if (size < target && target < WH_THRESHOLD) {
			return true;
		}
		return false;
	}

	/**
	 * 縦方向判別
	 * @param w Width
	 * @param h Height
	 * @return true if Portrait, else false
	 */
	private boolean isPortrait(float w, float h) {
		// True only if the source is at least as tall as wide and tall enough for a hexagon of its
		// full width. Example: 100x110 is false because 110 is under 115.47.
		if( w > h ) return false;

		float hexH = calcHexHeightByWidth(w);
		if(	h < hexH ) {
			return false;
		}

		return true;
	}

	/**
	 * 高さをHex幅から計算
	 * @param w Width
	 * @return requir height [Hight=HexWidth*2/√3]
	 */
	private float calcHexHeightByWidth(float w) {
		// Example: width 100 gives height 115.47.
		return 2 * (w / (float) Math.sqrt(3.0));
	}

	/**
	 * 幅をHex高さから計算
	 * @param h Height
	 * @return requir width [Width=√3∗HexHeight/2]
	 */
	private float calcHexWidthByHeight(float h) {
		return  (float) Math.sqrt(3.0) * (h / 2);
	}
}
