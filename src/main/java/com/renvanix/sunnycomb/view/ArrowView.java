/*
 * Shows an arrow bitmap from the arrow_basic drawable, either as loaded or turned by a given
 * number of degrees. The angle constructor and rotate each decode a fresh copy of the base image
 * and paint it, rotated about its centre, onto a new ARGB_8888 bitmap of the same size. Because
 * each rotation starts from the unrotated image, calling rotate(90) twice still gives a quarter
 * turn, not a half turn. Corners that swing outside the square bounds are clipped.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvanix.sunnycomb.R;

/***********************************************************
*  アロー
***********************************************************/
public class ArrowView extends ImageView{

	public ArrowView(Context context) {
		// The layout and plain constructors show the arrow unrotated.
		super(context);

		// 画像設定
		this.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.arrow_basic)).getBitmap());
	}

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 画像設定
		this.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.arrow_basic)).getBitmap());
	}

	public ArrowView(Context context, int angle) {
		super(context);

		Bitmap baseImg;
		Bitmap afterImg;
		Canvas can;

		// 指定した角度位に働くよう矢印を変形
		baseImg = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_basic);
		afterImg = Bitmap.createBitmap(baseImg.getWidth(), baseImg.getHeight(), Bitmap.Config.ARGB_8888);
		can = new Canvas(afterImg);
		// Pivot is the image centre by integer division, so an odd width such as 41 pivots at 20.
		can.rotate(angle, baseImg.getWidth()/2, baseImg.getHeight()/2);
		can.drawBitmap(baseImg, 0, 0, null);

		// 画像設定
		this.setImageBitmap(afterImg);
	}

	/**********************************************************************
	 * 矢印を回転させる
	 *
	 * @param	angle	角度
	 **********************************************************************/
	public void rotate(int angle){
		Bitmap baseImg;
		Bitmap afterImg;
		Canvas can;

		// 指定した角度位に働くよう矢印を変形
		baseImg = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_basic);
		// Angle is in degrees as Canvas.rotate takes it, positive turning clockwise; a new target
		// bitmap is made on every call.
		afterImg = Bitmap.createBitmap(baseImg.getWidth(), baseImg.getHeight(), Bitmap.Config.ARGB_8888);
		can = new Canvas(afterImg);
		can.rotate(angle, baseImg.getWidth()/2, baseImg.getHeight()/2);
		can.drawBitmap(baseImg, 0, 0, null);

		// 画像設定
		this.setImageBitmap(afterImg);
	}
}
