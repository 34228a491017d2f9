/*
 * Fills five concentric hexagons, each colored by its rank; rank n has its vertices n tenths of
 * the full size from the center.
 */
package com.renvanix.sunnycomb.wxprof;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.View;

public class WxChartView extends View{
	//円の中心
	private float centerX;
	private float centerY;
	//六角形サイズ（中心からの距離[px]）
	private float startX;
	private float startY;

	public WxChartView(Context context, float centerX, float centerY) {
		super(context);
		//引数で受け取ったサイズ/2を中心座標としてそこから放射状にでる
		this.centerX = centerX / 2;
		this.centerY = centerY / 2;
		this.startX = centerX / 10;
		this.startY = centerY / 10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//5から順に描画していく
		for(int i = 5; i > 0; i--){
			Paint pt = new Paint();
			Path wPath = new Path();
			//フィールド　startX*iと乗算することにより中心からの距離を調整
			float radian;
			float pointX;
			float pointY;
			pt.setColor(Color.parseColor(getColor(i)));
			pt.setStyle(Style.FILL);
			//		六角形の描画
			wPath.moveTo(centerX, centerY);
			// The seventh vertex repeats the first and closes the shape; the opening move from the
			// center does not change the filled area.
			for (int j = 0; j < 7; j++){//終了値を多角形の角数に合わせて弄る
				radian = (float) (Math.PI * (float)(90 - 60 * j) / 180);//分母を2*多角形の角数で割ったのを引いていく
				pointX = centerX + startX * i * (float)Math.cos(radian);
				pointY = centerY + startY * i * (float)Math.sin(radian);
				wPath.lineTo(pointX, pointY);
			}
			canvas.drawPath(wPath, pt);
		}
	}

	/**
	 * Ranks 1 to 5 each get their own band color, and any other value falls back to white.
	 */
	private String getColor(int wxIndex_rankColor){
		String colLank = "";
		switch(wxIndex_rankColor){
		case 1:
			colLank = "#4fc5e3";
			break;
		case 2:
			colLank = "#4fe38a";
			break;
		case 3:
			colLank = "#fcce5d";
			break;
		case 4:
			colLank = "#fc9a4f";
			break;
		case 5:
			colLank = "#ee545c";
			break;
		default:
			colLank = "#ffffff";
		}
		return colLank;
   }
}
