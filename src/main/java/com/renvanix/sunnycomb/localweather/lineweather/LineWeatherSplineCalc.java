/*
 * Fits a parametric cubic spline through sample points, using the straight-line distance between
 * neighbours as the parameter, and hands a denser polyline to the registered listener. splineCalc
 * builds a tridiagonal system for the tangent vector at every point, solves it by forward
 * elimination and back substitution, then evaluates each segment's cubic at evenly spaced steps.
 * The result is passed only through the listener, synchronously, so the listener must be set
 * first. insertPointsToStraightLine fills wide x gaps in a point list with points on straight
 * lines.
 */
package com.renvanix.sunnycomb.localweather.lineweather;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class LineWeatherSplineCalc {
	
    private SplineCalcListener splineCalcListener;
    public interface SplineCalcListener {
    	public void onSplineCalcFinishes(PointF[] pointfRet);
    }

    public void setSplineCalcListener(SplineCalcListener listener) {
        this.splineCalcListener = listener;
    }
    
	/**
	 * サンプル点配列pをスプライン補完し、結果をリスナーに返す
	 * @param p             PointFの配列
	 * @param interpolate	補完する数
	 */
	public void splineCalc(PointF[] p, int interpolate){
		// At least two points are required, because p[1] and p[n - 2] are read; h[i] is the
		// distance from p[i] to p[i + 1], so two equal neighbours give a zero length and divisions
		// by zero below.
		int i, j, n;
		n = p.length;
		PointF[] c = new PointF[n]; //曲線の係数
		PointF[] k = new PointF[n];
		double[] h = new double[n];
		double[][] a = new double[n][3];
		
		//各区間の長さ計算
		for(i = 0; i < n - 1; i++)
			h[i] = Math.sqrt((p[i].x - p[i + 1].x) * (p[i].x - p[i + 1].x) + (p[i].y - p[i + 1].y) * (p[i].y - p[i + 1].y));
		
		//行列の作成
		a[0][0] = 0;
		// Row 0 is [0, 1, 0.5] with right side 3/(2·h0)·(p1 - p0), which sets zero curvature at
		// the first point.
		a[0][1] = 1;
		a[0][2] = 0.5;
		
		//計算
		PointF pf_p0 = p[0];
		PointF pf_p1 = p[1];
		k[0] = new PointF(
				(float) (3 / (2 * h[0])) * (pf_p1.x - pf_p0.x),
				(float) (3 / (2 * h[0])) * (pf_p1.y - pf_p0.y)
				);
		
		// The last row, [1, 2, 0] with right side 3/h·(p[n-1] - p[n-2]), sets zero curvature at
		// the last point.
		a[n - 1][0] = 1;
		a[n - 1][1] = 2;
		a[n - 1][2] = 0;
		PointF pf_pn_1 = p[n - 1];
		PointF pf_pn_2 = p[n - 2];
		k[n - 1] = new PointF(
				(float) (3 / h[n - 2]) * (pf_pn_1.x - pf_pn_2.x),
				(float) (3 / h[n - 2]) * (pf_pn_1.y - pf_pn_2.y)
				);

		// Interior rows make the second derivative match where segments i - 1 and i meet, weighted
		// by the two segment lengths.
		for(i = 1; i < n - 1; i++){
			a[i][0] = h[i];
			a[i][1] = 2 * (h[i] + h[i - 1]);
			a[i][2] = h[i - 1];
			k[i] = new PointF(
					(float) ((3 * (h[i - 1] * h[i - 1] * (p[i + 1].x - p[i].x)) + 3 * h[i] * h[i] * (p[i].x - p[i - 1].x)) / (h[i] * h[i - 1])),
					(float) ((3 * (h[i - 1] * h[i - 1] * (p[i + 1].y - p[i].y)) + 3 * h[i] * h[i] * (p[i].y - p[i - 1].y)) / (h[i] * h[i - 1]))
					);
		}
		
		//前進消去
		for(i = 1; i < n; i++){
			double[][] aa0 = new double[n][3];
			double[][] aa1 = new double[n][3];
			for(j = 0; j < 3; j++){
				aa0[i][j] = a[i][j];
				aa1[i][j] = a[i - 1][j];
			}
			// The previous row already has diagonal 1, so scaling row i by b = 1/a[i][0] and
			// subtracting the previous row zeroes the sub-diagonal; aa0 and aa1 only hold copies
			// of rows i and i - 1.
			double b = aa1[i][1] / aa0[i][0];
			
			a[i][0] = 0;
			a[i][1] = (aa0[i][1] * b) - aa1[i][2];
			a[i][2] = aa0[i][2] * b;
			k[i] = new PointF(
					(float) (k[i].x * b - k[i - 1].x),
					(float) (k[i].y * b - k[i - 1].y)
					);
			
			for(j = 0; j < 3; j++){
				aa0[i][j] = a[i][j];
			}
			// Dividing by the new diagonal sets it to 1, which the next row and back substitution
			// rely on.
			a[i][2] = aa0[i][2] / aa0[i][1];
			k[i] = new PointF(
					(float) (k[i].x / aa0[i][1]),
					(float) (k[i].y / aa0[i][1])
					);
			
			a[i][1] = 1;
		}
		
		//曲線の係数設定
		c[n - 1] = new PointF(k[n - 1].x, k[n - 1].y);
		// Back substitution gives the tangent c at each point. For (0,0),(3,4): h0 = 5, k ends as
		// (0.9,1.2),(0.6,0.8), and c0 = c1 = (0.6,0.8), the unit direction of the segment.
		for(i = n - 1; i > 0; i--){
			c[i - 1] = new PointF(
					(float) (k[i - 1].x - (a[i - 1][2] * c[i].x)),
					(float) (k[i - 1].y - (a[i - 1][2] * c[i].y))
					);				
		}
		
		//平滑化
		PointF[] pp = new PointF[(n - 1) * interpolate];
		// Segment i is p[i] + c[i]·t + x2·t² + x3·t³ for t from 0 to h[i], reaching p[i + 1] with
		// tangent c[i + 1]; the output holds (n - 1)·interpolate points.
		for(i = 0; i < n - 1; i++){
			double[] x = new double[4];
			double[] y = new double[4];
			double t = 0;
			
			x[0] = p[i].x;
			y[0] = p[i].y;
			x[1] = c[i].x;
			y[1] = c[i].y;
			// In the two-point example, x2 = 9/25 - 1.8/5 = 0 and x3 = -6/125 + 1.2/25 = 0, so
			// x(t) = 0.6t.
			x[2] = (p[i + 1].x - p[i].x) * 3.0f / (h[i] * h[i]) - (c[i + 1].x + 2.0f * c[i].x) / h[i];
			y[2] = (p[i + 1].y - p[i].y) * 3.0f / (h[i] * h[i]) - (c[i + 1].y + 2.0f * c[i].y) / h[i];
			x[3] = (p[i + 1].x - p[i].x) * (-2 / (h[i] * h[i] * h[i])) + (c[i + 1].x + c[i].x) * (1 / (h[i] * h[i]));
			y[3] = (p[i + 1].y - p[i].y) * (-2 / (h[i] * h[i] * h[i])) + (c[i + 1].y + c[i].y) * (1 / (h[i] * h[i]));
			
			for(j = 0; j < interpolate; j++){
				pp[i * interpolate + j] = new PointF(
						(float) (((t * x[3] + x[2]) * t + x[1]) * t + x[0]),
						(float) (((t * y[3] + y[2]) * t + y[1]) * t + y[0])
						);
				
				// t stops one step short of h[i], so p[n - 1] itself is never emitted.
				t = t + h[i] / interpolate;
			}
		}
		
		
		
		
		splineCalcListener.onSplineCalcFinishes(pp);
	}


	/**
	 * 補間関数
	 * @param ppp 点群
	 */
	private PointF[] insertPointsToStraightLine(PointF[] ppp){
		// Copies the points, and wherever x rises by more than range past the previous point,
		// first adds points on the line between them at whole-unit x steps; going from x 10 to
		// 14.5 adds x 10, 11, 12, 13 and 14 before 14.5.
		List<PointF> ary = new ArrayList<PointF>();
		final float INTERVAL = 1.0f;
		
		//比較点の設定
		PointF comparePt = new PointF(-9999.0f, -9999.0f);
		float range = 3.0f;
		
		PointF pt; //参照点
		for(int i = 0; i < ppp.length; i++){
			pt = ppp[i];
			// The i > 0 check means the sentinel comparePt is never used; gaps where x falls get
			// no added points.
			if(i>0 && pt.x - comparePt.x > range){
				//補間をする
				float x_range = pt.x - comparePt.x;
				float grad = (float)((pt.y-comparePt.y)/(pt.x-comparePt.x));
				for(int j = 0; j<x_range; j+=INTERVAL){
					float x = comparePt.x + j;
					float y = comparePt.y + INTERVAL * grad * j;
					PointF hokanPt = new PointF(x,y);
					ary.add(hokanPt);
				}
			}
			ary.add(pt);
			comparePt = pt;
		}
	
		PointF[] returnary = new PointF[ary.size()];
		for(int i = 0; i < ary.size(); i++){
			returnary[i] = ary.get(i); //listの値を配列にコピー
		}
		
		return returnary;
	}

}
