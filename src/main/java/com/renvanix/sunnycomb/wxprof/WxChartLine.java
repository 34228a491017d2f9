/*
 * Strokes a hexagonal outline whose six vertices lie at distances set by six ranks, using the same
 * center and per-rank step as the filled bands. onDraw reads list entries 0 to 5, so a list with
 * fewer than six entries throws.
 */
package com.renvanix.sunnycomb.wxprof;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.View;

import java.util.List;

public class WxChartLine extends View {
		private float centerX;
	private float centerY;
	private float startX;
	private float startY;
	private List<Integer> wxrank;

	public WxChartLine(Context context, float centerX, float centerY, List<Integer> wxrank) {
		super(context);
		this.centerX = centerX / 2;
		this.centerY = centerY / 2;
		// These divide the parameters, not the halved fields, so one rank step is a tenth of the
		// full size.
		this.startX = centerX / 10;
		this.startY = centerY / 10;
		this.wxrank = wxrank;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint pt = new Paint();
		Path wPath = new Path();
		pt.setColor(Color.WHITE);
		pt.setStyle(Style.STROKE);
		pt.setStrokeWidth(13);
		float radian;
		float firstPointX;
		float firstPointY;
		float currentPointX = 0;
		float currentPointY = 0;

/////////////////////x,y座標/////////////////
		radian = (float) (Math.PI * (float)90 / 180);//*100とかで弄る
		// With height 1000 and rank 3, the top vertex lands at y = 500 - 3*100 = 200.
		firstPointX = centerX + wxrank.get(0) * startX * (float)Math.cos(radian);
		firstPointY = centerY - wxrank.get(0) * startY * (float)Math.sin(radian);
/////////////////////////////////////////////
		wPath.moveTo(firstPointX, firstPointY);
		for (int i = 1; i < 6; i++){//終了値を多角形の角数に合わせて弄る
/////////////////////x,y座標/////////////////
			radian = (float) (Math.PI * (float)(90 - 60 * i) / 180);//分母を2*多角形の角数で割ったのを引いていく
			float pointX = centerX + wxrank.get(i) * startX * (float)Math.cos(radian);
			float pointY = centerY - wxrank.get(i) * startY * (float)Math.sin(radian);
/////////////////////////////////////////////
			if(i == 1){
				currentPointX = pointX;
				currentPointY = pointY;
			}
			wPath.lineTo(pointX, pointY);
		}
		// Closing the shape and then retracing to the stored second vertex makes the starting
		// corner a stroke join rather than two open ends.
		wPath.lineTo(firstPointX,firstPointY);
		wPath.lineTo(currentPointX,currentPointY);
		canvas.drawPath(wPath, pt);
	}
}
