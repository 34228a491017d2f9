/*
 * Adds forecast values to the shared weather fields: highs and lows in Celsius and Fahrenheit and
 * a precipitation probability, each NODATA (-999) when absent. It also holds three sky-image
 * entries for sunrise, daytime and sunset. These come from nested objects through
 * getSkymatchObjMrf, so each one is null when its key cannot be read.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

/**
 * 周辺の天気
 */
public class LocalWeatherDataMrf extends LocalWeatherDataBase {
	private final int maxt; // 最高気温 °C
	private final int maxt_f; // 最高気温 °F
	private final int mint; // 最低気温 °C
	private final int mint_f; // 最低気温 °F
	private final int pop; // 降水確率
	private final SkymatchData skymatch_sunrise;// 空画像情報(朝)
	private final SkymatchData skymatch_daytime;// 空画像情報(日中)
	private final SkymatchData skymatch_sunset; // 空画像情報(夕)

	/**
	 * コンストラクタ(MRF)
	 * @param jsonObject 
	 * @param jp_tzoff 
	 */
	public LocalWeatherDataMrf(ModJSONObject jsonObject, int jp_tzoff) {
		// The base constructor runs first and parses the shared fields from the same object;
		// NODATA used below is the base class's -999.
		super(jsonObject, jp_tzoff);
		maxt = jsonObject.getInt("MAXT", NODATA);
		maxt_f = jsonObject.getInt("MAXT_F", NODATA);
		mint = jsonObject.getInt("MINT", NODATA);
		mint_f = jsonObject.getInt("MINT_F", NODATA);
		pop = jsonObject.getInt("POP", NODATA);
		skymatch_sunrise = getSkymatchObjMrf(jsonObject, "skymatch_sunrise");
		skymatch_daytime = getSkymatchObjMrf(jsonObject, "skymatch_daytime");
		skymatch_sunset = getSkymatchObjMrf(jsonObject, "skymatch_sunset");
	}
	
	public int getMaxt() {
		return maxt;
	}

	public int getMaxt_f() {
		return maxt_f;
	}

	public int getMint() {
		return mint;
	}

	public int getMint_f() {
		return mint_f;
	}

	public int getPop() {
		return pop;
	}

	/**
	 * 空画像情報(skymatch)(朝)の取得
	 * 
	 * @return 空画像情報(朝)
	 */
	public SkymatchData getSkymatch_sunrise() {
		return skymatch_sunrise;
	}

	/**
	 * 空画像情報(skymatch)(日中)の取得
	 * 
	 * @return 空画像情報(日中)
	 */
	public SkymatchData getSkymatch_daytime() {
		return skymatch_daytime;
	}

	/**
	 * 空画像情報(skymatch)(夕)の取得
	 * 
	 * @return 空画像情報(夕)
	 */
	public SkymatchData getSkymatch_sunset() {
		return skymatch_sunset;
	}
}
