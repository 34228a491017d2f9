/*
 * Keeps one shared copy of the weather data for a location. It fetches JSON from the skymatch
 * endpoint, splits it into observation, srf and mrf lists and two adjective lists, and queues
 * background loads for the related thumbnails. The singleton from getInstance is configured with
 * setParam, builds its request with getJsonUrl and is filled by parse, which ends by running the
 * Runnable given to setRunnable. The adjective the user last sent is saved with a timestamp in
 * SharedPreferences; while it is under eight minutes old, it marks the matching entry as selected.
 * Thumbnail bitmaps sit in a URL-keyed map that outlives parse and is emptied only by
 * clearSkyMatchImage.
 */
package com.renvanix.sunnycomb.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.loader.data.AdjectiveData;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataMrf;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataObs;
import com.renvanix.sunnycomb.loader.data.SkymatchData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 地域気象データ取得クラス
 *
 */
public class LocalWeatherDataLoader extends DataLoaderBase
{
	// SharedPreferences.xmlに時刻を保存・取得するためのキー
	private static final String KEY_ADJECTIVE_ELAPSEDTIME = "key_adjective_elapsedtime";
	// SharedPreferences.xmlに形容詞を保存・取得するためのキー
	private static final String KEY_ADJECTIVE = "key_adjective";
	// SharedPreferencesに保存した前回送信の形容詞を有効とみなすミリ秒数（8分）
	private static final long ADJECTIVE_ELAPSED_TIME = 8 * 60 * 1000;
	/**
	 * Appended to the package name to form the SharedPreferences file name used by initPrefs.
	 */
	private static final String PREF_NAME = "_preferences";

	/**
	 * Opened lazily by initPrefs; it stays null while no context is available, and then adjectives
	 * are neither saved nor read back.
	 */
	private SharedPreferences pref = null;

	private String akey = null;
	private String lat = null;
	private String lon = null;

	private boolean isLoaded = false;
	private Runnable runnable = null;
	private ImageGetTask imageGetTask = null;

	// センサー値
	private List<LocalWeatherDataObs> obsList = new ArrayList<LocalWeatherDataObs>();

	private List<LocalWeatherDataMrf> mrfList = new ArrayList<LocalWeatherDataMrf>();

	/**
	 * Entries from the srf array; the first one supplies getLatestTemp and can stand in as the
	 * only observation.
	 */
	private List<LocalWeatherDataObs> srfList = new ArrayList<LocalWeatherDataObs>();

	/**
	 * True unless the last parse produced both observation and srf entries; parse sets it to true
	 * at its very start, even for null input.
	 */
	private boolean isNoData;

	// センサー値・形容詞
	private List<AdjectiveData> obsAdjectiveDataList = new ArrayList<AdjectiveData>();

	// 自分の形容詞
	private List<AdjectiveData> myAdjectiveDataList = new ArrayList<AdjectiveData>();

	/**
	 * -999 marks an unknown time-zone offset; getLatestTemp returns the same value when it has no
	 * srf entry.
	 */
	private int tzoff = -999;

	private SkymatchData clearAndPresentReport;
	private Bitmap clearAndPresentReportThumb;

	// Skymatch画面の画像キャッシュ用
	private HashMap<String,Bitmap> bmpSkyMatch = new HashMap<String, Bitmap>();

	private LocalWeatherDataLoader() { }
	public void setRunnable(Runnable runnable) { this.runnable = runnable; }


	/**
	 * Single shared instance; the private constructor stops other classes from creating more, so
	 * every reader sees the data of the last parse.
	 */
	private static LocalWeatherDataLoader instance = new LocalWeatherDataLoader();
	public static LocalWeatherDataLoader getInstance() { return instance; }


	private static final String URL_BASE = "https://api.skyapp.example/grpt/app/api_skymatch.fcgi";

	public void setParam(String akey, String lat, String lon)
	{
		this.akey = akey;
		this.lat = lat;
		this.lon = lon;
	}

	public int getTzoff() { return tzoff; }
	public String getLat() { return lat; }
	public String getLon() { return lon; }
	/**
	 * Reads the first srf entry, in Fahrenheit when asked and otherwise via getAirtmp; -999 means
	 * no srf data, including after clearData has set the list to null.
	 */
	public int getLatestTemp(boolean isFahrenheit)
	{
		if ((null == srfList) || (0 == srfList.size())) {
			return -999;
		}
		return isFahrenheit ? srfList.get(0).getAirtmp_f() : srfList.get(0).getAirtmp();
	}

	public List<LocalWeatherDataObs> getObs() { return obsList; }
	/**
	 * The last observation entry is the one that parse stamps with sunrise and sunset times.
	 */
	public LocalWeatherDataObs getObsLastObj()
	{
		if ((null == obsList) || (0 == obsList.size())) {
			return null;
		}
		return obsList.get(obsList.size() - 1);
	}
	public List<LocalWeatherDataMrf> getMrf() { return mrfList; }
	public List<LocalWeatherDataObs> getSrf() { return srfList; }
	/**
	 * Refreshes the selected flags from the saved adjective on every call, so an adjective saved
	 * less than eight minutes ago shows as selected; it never returns null and creates an empty
	 * list if clearData dropped it.
	 */
	public List<AdjectiveData> getAdj() {
		checkLastSendAdjective();
		if (obsAdjectiveDataList == null) {
			obsAdjectiveDataList = new ArrayList<AdjectiveData>();
		}
		return obsAdjectiveDataList;
	}

	public List<AdjectiveData> getMyAdj() { return myAdjectiveDataList; }
	public boolean getNoData() { return isNoData; }

	/**
	 * Sets every list to null instead of leaving it empty, so getObs, getMrf, getSrf and getMyAdj
	 * return null until the next parse recreates them; it also recycles the report thumbnail but
	 * leaves the skymatch bitmap map alone.
	 */
	@Override
	public void clearData()
	{
		if (null != obsList) { obsList.clear(); obsList = null; }
		if (null != mrfList) { mrfList.clear(); mrfList = null; }
		if (null != srfList) { srfList.clear(); srfList = null; }
		if (null != obsAdjectiveDataList) { obsAdjectiveDataList.clear(); obsAdjectiveDataList = null; }
		if (null != myAdjectiveDataList) { myAdjectiveDataList.clear(); myAdjectiveDataList = null; }

		cleatClearAndPresentReportThumb();

		BlockingImageLoader.setCancel();
	}

	@Override
	public void parse(String jsonString)
	{
		isNoData = true;
		if (null == jsonString) {
			return;
		}

		// The lists are recreated right after clearData because the parse helpers below add to
		// them without null checks.
		clearData();

		obsList = new ArrayList<LocalWeatherDataObs>();
		mrfList = new ArrayList<LocalWeatherDataMrf>();
		srfList = new ArrayList<LocalWeatherDataObs>();
		obsAdjectiveDataList = new ArrayList<AdjectiveData>();
		myAdjectiveDataList = new ArrayList<AdjectiveData>();

		ModJSONObject obj = null;
		ModJSONObject root;
		try {
			// Malformed JSON returns with empty lists and isNoData still true, without running the
			// Runnable.
			root = new ModJSONObject(jsonString);
		} catch (JSONException jse) {
			return;
		}

		String tmpSunrise = null;
		String tmpSunset = null;
		try {
			obj = root.getModJSONObject("astro");
			tmpSunrise = obj.getString("sunrise");
			tmpSunset = obj.getString("sunset");
			// tzoff is read before the list helpers run, because each LocalWeatherDataObs and
			// LocalWeatherDataMrf is built with it.
			tzoff = obj.getInt("tzoff", -999);

		} catch (JSONException jse) {
			if (mrfList != null && mrfList.size() > 0) {
				LocalWeatherDataMrf lw = mrfList.get(0);
				tmpSunrise = lw.getSunrise();
				tmpSunset = lw.getSunset();
			}
			// An unreadable astro block resets the offset to the unknown marker before the lists
			// are built.
			tzoff = -999;
		}

		// Each helper swallows its own JSONException, so a missing array leaves only that list
		// empty and the others still parse.
		parseSrf(root);
		parseMrf(root);
		parseObs(root);
		parseAdjective(root);
		parseMyAdjective(root);

		// Re-applies the saved adjective to the freshly parsed obs_adj entries.
		checkLastSendAdjective();

		// With no obs_trend entries, the first srf entry becomes the only observation; for
		// example, an empty obs_trend and three srf entries give obsList one element, and isNoData
		// becomes false below.
		if (obsList.size() == 0 && srfList.size() > 0) {
			obsList.add(srfList.get(0));
		}

		if (obsList.size() > 0 && srfList.size() > 0) {
			isNoData = false;
		}

		// Sunrise and sunset go only onto the last observation, the one getObsLastObj returns.
		if (obsList.size() > 0) {
			LocalWeatherDataObs objObsLastObj = getObsLastObj();
			if (null != objObsLastObj) {
				objObsLastObj.setSunrise(tmpSunrise);
				objObsLastObj.setSunset(tmpSunset);
			}
		}

		try {
			// If clear_and_present_report is absent, the exception skips this block, and the field
			// keeps the report from the previous parse.
			ModJSONObject jsonObjclearAndPresentReport = root.getModJSONObject("clear_and_present_report");
			clearAndPresentReport = new SkymatchData(jsonObjclearAndPresentReport);
			if (null != clearAndPresentReport) {
				clearAndPresentReport.setCity();
				loadClearAndPresentReportThumb();
			}
		} catch (JSONException jse) { }

		// Skymatch画像のロード
		loadSkyMatchImage();
		// isLoaded is set and the Runnable runs once the image loads have been queued, not once
		// they finish.
		isLoaded = true;

		if (null != runnable) {
			runnable.run();
		}
	}

	/**
	 * Recycles the report thumbnail only if it is not already recycled, then drops the reference
	 * so getClearAndPresentReportThumb returns null.
	 */
	private void cleatClearAndPresentReportThumb()
	{
		if (null != clearAndPresentReportThumb) {
			if (!clearAndPresentReportThumb.isRecycled()) {
				clearAndPresentReportThumb.recycle();
				clearAndPresentReportThumb = null;
			}
		}
	}

	/**
	 * Starts an ImageGetTask for the report thumbnail URL, if there is one. The task's start
	 * callback recycles the previous bitmap. Its finish callback stores the new bitmap, or null
	 * when the result is not RES_OK or no bitmap came back, so the getter returns null while a
	 * load is in flight.
	 */
	private void loadClearAndPresentReportThumb()
	{
		String thumb = clearAndPresentReport.getThumb();
		if (null != thumb) {
			imageGetTask = new ImageGetTask(thumb, null, new HttpListener.OnImageGetTaskListener() {
				@Override
				public void onStart()
				{
					cleatClearAndPresentReportThumb();
				}

				@Override
				public void onFinish(HttpListener.HttpResult resultCode, Bitmap result)
				{
					if (resultCode == HttpListener.HttpResult.RES_OK && null != result) {
						clearAndPresentReportThumb = result;
					} else {
						clearAndPresentReportThumb = null;
					}
				}
			});
			imageGetTask.start();
		}
	}

	public SkymatchData getClearAndPresentReport() { return clearAndPresentReport; }
	public Bitmap getClearAndPresentReportThumb() { return clearAndPresentReportThumb; }

	/**
	 * Clears the selected flag on every obs_adj entry, then sets it on entries whose adjective
	 * equals the saved one; with no valid saved adjective, all entries end up unselected.
	 */
	private void checkLastSendAdjective()
	{
		String adjective = getLastSendAdjective();

		if (null == obsAdjectiveDataList) {
			return;
		}

		for (int i = 0, max = obsAdjectiveDataList.size(); i < max; i++) {
			AdjectiveData adj = obsAdjectiveDataList.get(i);
			if (adj == null) {
				continue;
			}
			adj.setSelected(false);
			if (adjective != null && adjective.equals(adj.getAdjective())) {
				adj.setSelected(true);
			}
		}
	}

	private void parseSrf(ModJSONObject root)
	{
		try {
			ModJSONArray ary = root.getModJSONArray("srf");
			for (int i = 0, max = ary.length(); i < max; i++) {
				ModJSONObject obj = ary.getModJSONObject(i);
				srfList.add(new LocalWeatherDataObs(obj, tzoff));
			}
		} catch (JSONException jse) { }
	}

	private void parseMrf(ModJSONObject root)
	{
		try {
			ModJSONArray ary = root.getModJSONArray("mrf");
			for (int i = 0, max = ary.length(); i < max; i++) {
				ModJSONObject obj = ary.getModJSONObject(i);
				mrfList.add(new LocalWeatherDataMrf(obj, tzoff));
			}
		} catch (JSONException jse) { }
	}

	private void parseObs(ModJSONObject root)
	{
		try {
			ModJSONArray ary = root.getModJSONArray("obs_trend");
			for (int i = 0, max = ary.length(); i < max; i++) {
				ModJSONObject obj = ary.getModJSONObject(i);
				obsList.add(new LocalWeatherDataObs(obj, tzoff));
			}
		} catch (JSONException jse) { }
	}

	private void parseAdjective(ModJSONObject root)
	{
		try {
			ModJSONArray ary = root.getModJSONArray("obs_adj");
			for (int i = 0, max = ary.length(); i < max; i++) {
				ModJSONObject obj = ary.getModJSONObject(i);
				obsAdjectiveDataList.add(new AdjectiveData(obj));
			}
		} catch (JSONException jse) { }
	}

	private void parseMyAdjective(ModJSONObject root)
	{
		try {
			ModJSONArray ary = root.getModJSONArray("repo_adj");
			for (int i = 0, max = ary.length(); i < max; i++) {
				ModJSONObject obj = ary.getModJSONObject(i);
				myAdjectiveDataList.add(new AdjectiveData(obj));
			}
		} catch (JSONException jse) { }
	}


	@Override
	public String getJsonUrl() {
		// Builds the request from the key and location last passed to setParam, plus addTimestamp
		// and a fixed expand=1.
		UtilUrl utilUrl = new UtilUrl(URL_BASE);
		utilUrl.addParam("akey", akey);
		utilUrl.addParam("lat", lat);
		utilUrl.addParam("lon", lon);
		utilUrl.addTimestamp();
		utilUrl.addParam("expand", 1);
		return utilUrl.getUrl();
	}

	/**
	 * Skymatch画像のロード
	 */
	public void loadSkyMatchImage()
	{
		// Queues the observation thumbnails first, then the sunrise, daytime and sunset thumbnails
		// of each mrf entry, skipping null lists and entries.
		if (null != obsList) {
			for (int i = 0, max = obsList.size(); i < max; i++) {
				LocalWeatherDataObs mObj = obsList.get(i);
				if (null != mObj) {
					load("obsList", mObj.getSkymatch());
				}
			}
		}

		if (null != mrfList) {
			for (int i = 0, max = mrfList.size(); i < max; i++) {
				LocalWeatherDataMrf mObj = mrfList.get(i);
				if (null != mObj) {
					load("mrfList", mObj.getSkymatch_sunrise());
					load("mrfList", mObj.getSkymatch_daytime());
					load("mrfList", mObj.getSkymatch_sunset());
				}
			}
		}
	}

	/**
	 * 画像のロード
	 */
	private void load(String from, SkymatchData smData)
	{
		if (null == smData) {
			return;
		}

		final String url = smData.getThumb();
		if (null == url) {
			return;
		}
		// This only skips URLs whose bitmap has already arrived; a URL that is queued but not yet
		// finished can be queued again, for example when an observation and a forecast share a
		// thumbnail.
		if (bmpSkyMatch.containsKey(url)) {
			return;
		}

		BlockingImageLoader.add(url, false, new BlockingImageLoader.BlockingImageLoaderListener() {

			@Override
			public void onStart(String url) { }

			@Override
			public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bmp)
			{
				// A failed load leaves no map entry, so the next loadSkyMatchImage can request the
				// URL again.
				if (resultCode != BlockingImageLoader.ResultCode.OK || null == bmp) {
					return;
				}
				// Handles that duplicate case: a second bitmap for a URL that is already cached is
				// recycled, so the map keeps one bitmap per URL.
				if (bmpSkyMatch.containsKey(url)) {
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
				} else {
					bmpSkyMatch.put(url, bmp);
				}
			}
		});
	}

	/**
	 * 画像のクリア
	 */
	public void clearSkyMatchImage()
	{
		// Recycles every cached bitmap before emptying the map, so nothing may keep drawing a
		// bitmap obtained from getSkyMatchThumb.
		if (null != bmpSkyMatch) {
			for (String key : bmpSkyMatch.keySet()) {
				Bitmap bmp = bmpSkyMatch.get(key);
				if (null != bmp) {
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
			bmpSkyMatch.clear();
		}
	}

	/**
	 * 画像の取得
	 */
	public Bitmap getSkyMatchThumb(String thumbUrl)
	{
		// Returns null for URLs whose load has not finished or has failed.
		if (null != bmpSkyMatch) {
			if (bmpSkyMatch.containsKey(thumbUrl)) {
				return bmpSkyMatch.get(thumbUrl);

			}
		}
		return null;
	}


	public void showLog()
	{
		if (obsAdjectiveDataList == null) {
			return;
		}
		for (int i = 0, max = obsAdjectiveDataList.size(); i < max; i++) {
			AdjectiveData adjData = obsAdjectiveDataList.get(i);
			if (adjData == null) {
				continue;
			}
		}

	}

	/**
	 * 前回送信した形容詞の取得
	 *
	 * @return 期限切れまたは未保存の場合 null
	 */
	private String getLastSendAdjective()
	{
		String result = null;
		initPrefs();
		if (null == pref) {
			return result;
		}

		// A missing timestamp reads as 0, so an adjective that was never saved always counts as
		// expired.
		long elapsedtime = pref.getLong(KEY_ADJECTIVE_ELAPSEDTIME, 0);
		result = pref.getString(KEY_ADJECTIVE, null);
		// Example: saved at time T and read at T plus 5 minutes gives 300,000 ms, under the
		// 480,000 ms limit, so it is returned; read at T plus 9 minutes gives 540,000 ms, so the
		// result is null.
		if (System.currentTimeMillis() - elapsedtime > ADJECTIVE_ELAPSED_TIME) {
			result = null;
		}

		return result;
	}

	/**
	 * 送信した形容詞の保存
	 *
	 * @param adjective
	 */
	public void saveAdjectiveAndTime(String adjective)
	{
		initPrefs();
		if (null != pref) {
			SharedPreferences.Editor editor = pref.edit();
			// Stores the send time with the adjective so that getLastSendAdjective can expire it
			// after eight minutes; commit writes synchronously.
			editor.putLong(KEY_ADJECTIVE_ELAPSEDTIME, System.currentTimeMillis());
			editor.putString(KEY_ADJECTIVE, adjective);
			editor.commit();
		}
	}

	/**
	 * 初期化
	 */
	private void initPrefs()
	{
		// Needs the inherited context; until it is set, pref stays null and each later call tries
		// again.
		if ((null == pref) && (null != context)) {
			String packageName = context.getPackageName();
			pref = context.getSharedPreferences(packageName + PREF_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * 選択した形容詞の存在確認
	 *
	 * @return 存在していない場合 null
	 */
	public String isExistsSelectedAdjective()
	{
		// Returns the adjective of the first entry marked selected.
		if ((null == obsAdjectiveDataList) || (0 == obsAdjectiveDataList.size())) {
			return null;
		}
		for (int i = 0, max = obsAdjectiveDataList.size(); i < max; i++) {
			AdjectiveData adjData = obsAdjectiveDataList.get(i);
			if (adjData == null) {
				continue;
			}
			if (adjData.isSelected()) {
				return adjData.getAdjective();
			}
		}

		return null;
	}

	public void reCalc(String adjective)
	{
		// A null or empty adjective, or a dropped list, makes this a no-op.
		if ((null == adjective) || adjective.equals("") || (null == obsAdjectiveDataList)) {
			return;
		}

		String selectedAdjective = isExistsSelectedAdjective();

		// 当該形容詞の処理を行う前に、選択中の形容詞を false で再計算する
		if (selectedAdjective != null) {
			for (int i = 0, max = obsAdjectiveDataList.size(); i < max; i++) {
				AdjectiveData adjData = obsAdjectiveDataList.get(i);
				if (adjData == null) {
					continue;
				}
				adjData.reCalc(selectedAdjective, false);
			}
		}

		// 当該形容詞を true で再計算する
		for (int i = 0, max = obsAdjectiveDataList.size(); i < max; i++) {
			AdjectiveData adjData = obsAdjectiveDataList.get(i);
			if (adjData == null) {
				continue;
			}
			adjData.reCalc(adjective, true);
		}
	}

	public boolean isLoaded()
	{
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded)
	{
		this.isLoaded = isLoaded;
	}
}
