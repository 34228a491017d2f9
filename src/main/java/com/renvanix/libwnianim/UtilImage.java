/*
 * Builds a Matrix that maps a bitmap into a display rectangle according to an AlignType. It picks
 * a source rectangle with the display's aspect ratio, anchored left, right or centered, and lets
 * setRectToRect scale it into the destination; NONE returns an identity matrix.
 */
package com.renvanix.libwnianim;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class UtilImage {

	public static enum AlignType {
		NONE(0),
		ASPECT_FILL(1),
		RIGHT(2),
		LEFT(3);

		int type;
		public int getTypeValue() {
			return type;
		}

		private AlignType(int value) { type = value; }

		/**
		 * Linear scan over the constants; a code with no match, such as 7, returns null.
		 */
		public static AlignType valueOf(int type){
		    for(AlignType i : AlignType.values()){
		        if(i.getTypeValue() == type){
		            return i;
		        }
		    }
		    return null;
		}
	}

	/**
	 * 拡大・縮小・移動のためのMatrix設定
	 * @param alignType Image const
	 * @param bm Bitmap
	 * @param destRect ImageViewのサイズ=表示サイズ
	 * @return コントロールのサイズに合わせて画像を拡大・縮小・移動させるためのMatrix
	 */
	public static Matrix createImageAlignMatrix(AlignType alignType, Bitmap bm, Rect destRect) {
		// Matrixオブジェクトを生成
		Matrix matrix = new Matrix();
		int bmW = bm.getWidth();
		int bmH = bm.getHeight();
		float displayAspect = ((float) destRect.width()) / ((float) destRect.height()); //コントロールのアスペクト比
		float bmAspect = ((float) bmW) / ((float) bmH); //ビットマップのアスペクト比

		// wNew is the crop width at full bitmap height, and hNew is the crop height at full width.
		// For a 400x300 bitmap shown in a 200x200 view, wNew is 300 and hNew is 400.
		float wNew = bmH * displayAspect; //幅変更後の値
		float hNew = ((float) bmW) / displayAspect; //高さ変更後の値

		if( alignType==AlignType.LEFT ) {
			//変更後の矩形（Column 1が左端、2が右端、3が上端、4が下端）
			RectF srcRect = new RectF(0f, 0f, (wNew < (float) bmW) ? wNew : (float) bmW, (float) bmH);
			//rectRectToRect()の引数の変換用
			RectF destRectF = new RectF(destRect);
			//画像を矩形srcRectからdestRectFへ、左寄せで移動させるようにmatrixを変更
			matrix.setRectToRect(srcRect, destRectF, Matrix.ScaleToFit.START);

		} else if( alignType==AlignType.RIGHT ) {
			RectF srcRect;
			// When the display is relatively wider than the bitmap, wNew reaches bmW and the whole
			// bitmap is used.
			if (wNew < (float) bmW) {
				srcRect = new RectF((float) bmW - wNew, 0f, (float) bmW, (float) bmH);
			} else {
				srcRect = new RectF(0f, 0f, (float) bmW, (float) bmH);
			}

			RectF destRectF = new RectF(destRect);
			matrix.setRectToRect(srcRect, destRectF, Matrix.ScaleToFit.END);

		} else if( alignType==AlignType.ASPECT_FILL ) {
			//変更後の矩形の左右、上下に入る余白の幅 / 2
			RectF srcRect;

			if (displayAspect > bmAspect) {
				//上下を切り捨て
				float dh2 = (((float) bmH) - hNew) / 2f;
				srcRect = new RectF(0f, dh2, (float) bmW, (float) bmH - dh2);
			} else {
				//左右を切り捨て
				float dw2 = (((float) bmW) - wNew) / 2f;
				srcRect = new RectF(dw2, 0, (float) bmW - dw2, (float) bmH);
			}

			RectF destRectF = new RectF(destRect);
			matrix.setRectToRect(srcRect, destRectF, Matrix.ScaleToFit.CENTER);
		}
		return matrix;
	}
}
