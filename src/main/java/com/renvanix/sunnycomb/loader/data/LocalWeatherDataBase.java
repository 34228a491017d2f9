/*
 * Reads the weather fields that observation and forecast entries share from one JSON object, using
 * NODATA (-999) for missing numbers and null for missing strings. The constructor also derives a
 * shifted time from tm and the given hour offset. The subclasses call the two skymatch helpers to
 * build SkymatchData, one from the first element of an array and the other from a nested object.
 * getWxStr picks one of the localized weather strings according to the device's default locale.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * 周辺の天気
 */
public class LocalWeatherDataBase {
	private String tm; // 生成時刻
	private String line_tm; // 生成時刻(line)
	private String sunrise;
	private String sunset;
	private final int rhum; // 湿度(%)
	private final int wnddir; // 風向
	private final int wndspd; // 風速(m/s)
	private final float wndspd_kph; // 風速(km/h)
	private final float wndspd_mph; // 風速(mph)
	private final float wndspd_kts; // 風速(kts)
	private final int wx; // 天気
	private final String wx_en_us; // 天気の文字列
	private final String wx_ja_jp; // 天気の文字列
	private final String wx_ko_kr; // 天気の文字列
	private final String wx_zh_cn; // 天気の文字列
	private final String wx_zh_tw; // 天気の文字列
	protected final int NODATA = -999;

	/**
	 * コンストラクタ
	 * @param jsonObj
	 */
	public LocalWeatherDataBase(ModJSONObject jsonObj, int jp_tzoff) {
		// tm is read as a double and truncated to long; the default -1 marks a missing value and
		// leaves tm null.
		long tmpTm = (long)jsonObj.getDouble("tm", -1);
		if(tmpTm == -1){
			tm = null;
		} else {
			tm = String.valueOf(tmpTm);
		}
		// タイムゾーンに対する対応
		line_tm = String.valueOf(calcTz(tmpTm, jp_tzoff));
		sunrise = jsonObj.getString("sunrise", null);
		sunset = jsonObj.getString("sunset", null);
		rhum = jsonObj.getInt("RHUM", NODATA);
		wnddir = jsonObj.getInt("WNDDIR", NODATA);
		wndspd = jsonObj.getInt("WNDSPD", NODATA);
		wndspd_kph = (float)jsonObj.getDouble("WNDSPD_KMH", NODATA);
		wndspd_mph = (float)jsonObj.getDouble("WNDSPD_MPH", NODATA);
		wndspd_kts = (float)jsonObj.getDouble("WNDSPD_KTS", NODATA);
		wx = jsonObj.getInt("WX", NODATA);
		wx_en_us = jsonObj.getString("WX.en_US", null);
		wx_ja_jp = jsonObj.getString("WX.ja_JP", null);
		wx_ko_kr = jsonObj.getString("WX.ko_KR", null);
		wx_zh_cn = jsonObj.getString("WX.zh_CN", null);
		wx_zh_tw = jsonObj.getString("WX.zh_TW", null);
	}

	/**
	 * 空画像情報オブジェクト(skymatch)取得
	 * @param jsonobj ベースのJSONObject
	 * @param key 一階層下のキー
	 * @return
	 */
	protected SkymatchData getSkymatchObj(ModJSONObject jsonobj, String key) {
		SkymatchData obj = null;
		try {
			// Only the first array element is used; a JSONException leaves the result null.
			ModJSONObject modJSONObject = jsonobj.getModJSONArray(key).getModJSONObject(0);
			if (modJSONObject != null) {
				obj = new SkymatchData(modJSONObject);
			}
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * 空画像情報オブジェクト(skymatch)取得(mrf用)
	 * @param jsonobj ベースのJSONObject
	 * @param key 一階層下のキー
	 * @return
	 */
	protected SkymatchData getSkymatchObjMrf(ModJSONObject jsonobj, String key) {
		SkymatchData obj = null;
		try {
			// A JSONException or a null nested object leaves the result null.
			ModJSONObject modJSONObject = jsonobj.getModJSONObject(key);
			if (modJSONObject != null) {
				obj = new SkymatchData(modJSONObject);
			}
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/**
	 * タイムゾーン計算メソッド
	 */
	private long calcTz(long time, int jp_tzoff)
	{
		long tmp = 0;

		final TimeZone tz = TimeZone.getDefault();
		int tzOff = tz.getRawOffset();
		// getRawOffset is in milliseconds, hence the division to seconds. The device's standard
		// offset is removed and jp_tzoff hours are added. Example: time 1000000, device offset +9
		// h (32400000 ms) and jp_tzoff 9 give 1000000 - 32400 + 32400 = 1000000.
		tmp = (time - tzOff/1000) + (jp_tzoff*60*60);

		return tmp;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	/**
	 * 時間の取得
	 * 
	 * @return tm 時間
	 */
	public String getLineTm() {
		return line_tm;
	}

	public String getTm() {
		return tm;
	}
	
	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public int getRhum() {
		return rhum;
	}

	public int getWndDir() {
		return wnddir;
	}

	public int getWndSpd() {
		return wndspd;
	}

	public float getWndSpd_kph() {
		return wndspd_kph;
	}

	public float getWndSpd_mph() {
		return wndspd_mph;
	}

	public float getWndSpd_kts() {
		return wndspd_kts;
	}
	
	public int getWx() {
		return wx;
	}
	
	/**
	 * 天気の文字列(英語)を取得
	 */
	public String getWx_en_us() {
		return wx_en_us;
	}
	public String getWx_ja_jp() {
		return wx_ja_jp;
	}
	public String getWx_ko_kr() {
		return wx_ko_kr;
	}
	public String getWx_zh_cn() {
		return wx_zh_cn;
	}
	public String getWx_zh_tw() {
		return wx_zh_tw;
	}
	
	public String getWxStr() {
		String locale = Locale.getDefault().toString();
		String tmp = null;
		// Locale.toString gives forms such as ja_JP. Only these four exact forms select a
		// translation, and any other form falls back to English. An empty locale string returns
		// null.
		if(locale != null && !locale.equals("")){
			if(locale.equals("ja_JP")){/*日本語*/
				tmp = getWx_ja_jp();
			}else if(locale.equals("zh_CN")){/*中国語(簡体字)*/
				tmp = getWx_zh_cn();
			}else if(locale.equals("zh_TW")){/*中国語(繁体字)*/
				tmp = getWx_zh_tw();
			}else if(locale.equals("ko_KR")){/*韓国語*/
				tmp = getWx_ko_kr();
			}else{/*デフォルトは英語*/
				tmp = getWx_en_us();
			}
		}
		return tmp;
	}
}
