package com.renvanix.libwniutil;

public class UtilUnits {

	////////////////////////
	// 温度
	////////////////////////

	// ℃ → F
	public double calcC2F(int val) {
		// Example: 20 gives 180 / 5.0 + 32 = 68.0, and dividing by 5.0 keeps the fraction.
		return (val * 9) / 5.0 + 32;
	}
	// F → ℃
	public double calcF2C(int val) {
		// 9.0 forces floating division, so 50 gives 18 / 9.0 * 5 = 10.0.
		return ((val -32 ) / 9.0) * 5;
	}


	////////////////////////
	// 風速
	////////////////////////
	// m/s → mph
	public double calcMPS2MPH(double val) {
		// Dividing by 1000 and then multiplying by 3600 is ×3.6, so 10 m/s gives 36 km/h, then
		// 22.5 mph.
		return val / 1000 * 60 * 60 / 1.6 ;
	}

	// m/s → km/h
	public double calcMPS2KPH(double val) {
		return val / 1000 * 60 * 60 ;
	}

	// mph →  m/s
	public double calcMPH2MPS(double val) {
		return 1.6 * val / 3600 * 1000 ;
	}

	// m/s → knot
	public double calcMPS2KNT(double mps) {
		return mps / 1000 * 60 * 60 / 1.852;
	}
	////////////////////////
	// 距離
	////////////////////////
	// km → mile (マイル）
	public double calcKm2Mile(double km) {
		return km / 1.6 ;
	}

	// mile → （マイル） km
	public double calcMile2Km(double m) {
		return m * 1.6 ;
	}

	// km → knot（ノット）
	public double calcKm2Knot(double km) {
		return km / 1.852;
	}

	// knot → km
	public double calcKnot2Km(double knt) {
		return knt * 1.852;
	}

	// mile → knot（ノット）
	public double calcMile2Knot(double m) {
		return m * 1.6 / 1.852;
	}

	// knot → mile
	public int calcKnot2Mile(int knt) {
		// The cast truncates: 10 knots gives 11.575, returned as 11.
		return (int)(knt * 1.852 / 1.6);
	}


	////////////////////////
	// 深さ、距離
	////////////////////////
	// cm → inch（インチ）
	public double calcCm2Inch(double cm) {
		return cm / 2.54;
	}

	// inch（インチ）→ cm
	public double calcInch2Cm(double inc) {
		return inc * 2.54;
	}

	// inch → feet
	public int calcInch2Feet(double inch) {
		return (int)(inch / 12);
	}

	// "feet.inch" 形式の数値にする
	public double calcCm2Foot(double cm) {
		double inch = calcCm2Inch(cm);
		String val = String.format("%d.%d", calcInch2Feet(inch), (int)(inch % 12));
		return Double.valueOf(val);
	}

	// mm → inch（インチ）
	public double calcMm2Inch(double mm) {
		return calcCm2Inch(mm / 10);
	}

	// inch（インチ）→ mm
	public double calcInch2Mm(double inch) {
		return calcInch2Cm(inch) * 10;
	}

	////////////////////////
	// 気圧
	////////////////////////
	// hPa → psi
	public int calcHpa2Psi(int hpa) {
		// 1013 hPa gives 101300 * 0.0001455 = 14.739, truncated to 14.
		return (int)((hpa * 100) * 0.0001455);
	}

	// psi → hPa
	public int calcPsi2hpa(int psi) {
		return (int)(psi / 0.0001455 / 100);
	}
}
