/*
 * Adds observed values to the shared weather fields: air temperature in Celsius and Fahrenheit,
 * precipitation amounts, and one sky-image entry taken from the first element of the skymatch
 * array.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

/**
 * 周辺の天気
 */
public class LocalWeatherDataObs extends LocalWeatherDataBase {
	private int airtmp; // 気温 °C
	private int airtmp_f; // 気温 °F
	private final float prec; // 降水量
	private final float prec_in; // 降水量
	private final SkymatchData skymatch;// 空画像情報

	/**
	 * コンストラクタ
	 * @param jsonObject 
	 * @param jp_tzoff 
	 */
	public LocalWeatherDataObs(ModJSONObject jsonObject, int jp_tzoff) {
		super(jsonObject, jp_tzoff);
		airtmp = jsonObject.getInt("AIRTMP", NODATA);
		// Readings below -90 °C, or below -130 °F for the Fahrenheit value, are treated as missing
		// and replaced with NODATA. The default -999 is already below both limits, so it stays
		// NODATA.
		if(airtmp < -90) airtmp = NODATA;
		airtmp_f = jsonObject.getInt("AIRTMP_F", NODATA);
		if(airtmp_f < -130) airtmp_f = NODATA;
		prec = (float)jsonObject.getDouble("PREC", NODATA);
		prec_in = (float)jsonObject.getDouble("PREC_IN", NODATA);
		skymatch = getSkymatchObj(jsonObject, "skymatch");
	}

	public int getAirtmp() {
		return airtmp;
	}

	public int getAirtmp_f() {
		return airtmp_f;
	}

	public float getPrec() {
		return prec;
	}

	public float getPrec_in() {
		return prec_in;
	}

	/**
	 * 空画像情報(skymatch)の取得
	 * 
	 * @return 空画像情報
	 */
	public SkymatchData getSkymatch() {
		return skymatch;
	}
}
