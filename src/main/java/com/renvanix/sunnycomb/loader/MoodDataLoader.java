/*
 * Fetches a mood forecast for a location from a JSON endpoint and keeps the last parsed MoodData
 * in a shared singleton. setParam supplies the key and coordinates, getJsonUrl builds the request
 * with the device locale, and parse replaces the stored data.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.loader.data.MoodData;

import java.util.Locale;

import org.json.JSONException;

public class MoodDataLoader extends DataLoaderBase
{
	private MoodData moodData = null;
	private String akey;
	private String lat;
	private String lon;

	private static final String URL_BASE = "https://api.skyapp.example/grpt/app/api_feeling_forecast.cgi?";


	private static MoodDataLoader instance = new MoodDataLoader();
	public static MoodDataLoader getInstance() { return instance; }

	private MoodDataLoader() { }

	public MoodData getMoodData() { return moodData; }

	/**
	 * Does nothing, so the last MoodData stays available until a later parse succeeds.
	 */
	@Override
	public void clearData() { }


	@Override
	public void parse(String jsonString)
	{
		if (null == jsonString) {
			return;
		}
		// Null input or malformed JSON keeps the previous MoodData.
		try {
			ModJSONObject root = new ModJSONObject(jsonString);
			moodData = new MoodData(root);
		} catch (JSONException jse) {
			return;
		}
	}


	@Override
	public String getJsonUrl() {
		UtilUrl utilUrl = new UtilUrl(URL_BASE);
		utilUrl.addParam("akey", akey);
		utilUrl.addParam("lat", lat);
		utilUrl.addParam("lon", lon);
		Locale locale = java.util.Locale.getDefault();
		// Locale.toString gives forms such as "en_US" or "ja_JP".
		utilUrl.addParam("locale", locale.toString());
		return utilUrl.getUrl();
	}


	public void setParam(String akey, String lat, String lon)
	{
		this.akey = akey;
		this.lat = lat;
		this.lon = lon;
	}
}
