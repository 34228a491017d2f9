/*
 * Immutable value object for one day of a local forecast: the day offset, minimum and maximum
 * temperature, humidity, rain chance and a sky image, all fixed by the constructor and exposed
 * through getters.
 */
package com.renvanix.sunnycomb.loader.data;

import android.graphics.Bitmap;

public class LocalWeatherData {
	private final int position;
	private final int tmpMin;
	private final int tmpMax;
	private final int humidity;
	private final int rain;
	/**
	 * Only the Bitmap reference is stored, so this object and the caller share the same image.
	 */
	private final Bitmap skyMatchImage;

	/**
	 * コンストラクタ
	 * 
	 * @param position 日時(0:当日、1:1日後、2:2日後、...n:n日後)
	 * @param tmpMin 最低気温
	 * @param tmpMax 最高気温
	 * @param humidity 湿度
	 * @param rain 降雨確率
	 * @param skyMatchImage 空画像
	 */
	public LocalWeatherData(int position, int tmpMin, int tmpMax, int humidity, int rain, Bitmap skyMatchImage) {
		this.position = position;
		this.tmpMin = tmpMin;
		this.tmpMax = tmpMax;
		this.humidity = humidity;
		this.rain = rain;
		this.skyMatchImage = skyMatchImage;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getTmpMin() {
		return tmpMin;
	}

	public int getTmpMax() {
		return tmpMax;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getRain() {
		return rain;
	}
	
	public Bitmap getSkyMatchImage() {
		return skyMatchImage;
	}
}
