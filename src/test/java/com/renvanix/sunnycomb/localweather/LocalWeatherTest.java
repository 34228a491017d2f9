/*
 * Drives the local weather screen that opens from the honeycomb's centre hex, and sharing a
 * feeling there. Most tests start with toLocalWeather: it seeds the stub server with two reports
 * by Sky and three feelings by others, logs in or not, launches, and taps hex 0. The expected
 * values come from the server's own skymatch JSON, fetched directly and matched by tm against what
 * LocalWeatherDataLoader loaded. Other values are read from private view fields by reflection. The
 * fields sky and noonReport carry the seeded user and the noon report's repoid from the helper to
 * the test. The last test feeds the loader JSON directly and clears it afterwards.
 */
package com.renvanix.sunnycomb.localweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvanix.sunnycomb.Phone;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HoneycombTest;
import com.renvanix.sunnycomb.hex.search.SearchListView;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.localweather.adjective.AdjectiveView;
import com.renvanix.sunnycomb.localweather.adjective.HexPieChartView;
import com.renvanix.sunnycomb.localweather.lineweather.LineWeatherView;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingView;
import com.renvanix.sunnycomb.view.popup.LoginPopupView2;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.view.MoodIconSelectorView;
import com.renvanix.sunnycomb.view.TempTextView;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.StubState;

/** Local weather from the main screen's centre hex, and sharing a feeling there. */
@RunWith(RobolectricTestRunner.class)
public class LocalWeatherTest {

	/**
	 * Hours added to epoch seconds to find the local day in toLocalWeather.
	 */
	private static final int TZOFF = 9; // the stand-in's zone for the phone's longitude

	/**
	 * Set by toLocalWeather on each run; noonReport is the repoid that the daytime slots are
	 * expected to show.
	 */
	private StubState.User sky;
	private String noonReport;

	@Test
	public void localWeatherShowsTheServersWeatherAndADaysSkyPhotoOpensItsReport() {
		Phone phone = new Phone();
		LocalWeatherActivity lw = toLocalWeather(phone, true);
		phone.shot("14-local-weather");
		JSONObject sm = skymatch();

		// The page-0 reading is the obs_trend entry whose tm equals the loader's last observation.
		// With locale en_US, the page shows Fahrenheit, mph, and the WX.en_US text.
		JSONObject now = byTm(sm.optJSONArray("obs_trend"), LocalWeatherDataLoader.getInstance().getObsLastObj().getTm());
		assertEquals(now.optInt("AIRTMP_F"), pageTemp(lw, 0));
		assertEquals(now.optString("WX.en_US"), pageText(lw, 0, R.id.text_weather));
		assertEquals(now.optInt("RHUM") + "%", pageText(lw, 0, R.id.text_value_humidity));
		assertEquals(String.format("%.1f mph", now.optDouble("WNDSPD_MPH")), pageText(lw, 0, R.id.text_value_wind));
		// The wind title is the string resource named "winddirection_" followed by WNDDIR, looked
		// up by name.
		assertEquals(lw.getString(lw.getResources().getIdentifier("winddirection_" + now.optInt("WNDDIR"), "string",
				lw.getPackageName())), pageText(lw, 0, R.id.text_title_wind));
		assertEquals(now.optString("sunrise"), pageText(lw, 0, R.id.text_value_sunrise));
		assertEquals(now.optString("sunset"), pageText(lw, 0, R.id.text_value_sunset));

		// Tapping this weekday view moves the pager to item 3.
		phone.tap(phone.find(1000 + 3)); // the weekday row's fourth day
		ViewPager pager = phone.find(R.id.viewpager);
		assertEquals(3, pager.getCurrentItem());
		// The day's values are the mrf entry with the same tm as the loader's mrf item 3.
		JSONObject day = byTm(sm.optJSONArray("mrf"), LocalWeatherDataLoader.getInstance().getMrf().get(3).getTm());
		TempTextView dayTemp = page(lw, 3).findViewById(R.id.text_temp);
		// TempTextView keeps its maximum and minimum in the private fields tempMax and tempMin, so
		// they are read by reflection.
		assertEquals(day.optInt("MAXT_F"), (int) ReflectionHelpers.getField(dayTemp, "tempMax"));
		assertEquals(day.optInt("MINT_F"), (int) ReflectionHelpers.getField(dayTemp, "tempMin"));
		assertEquals(day.optInt("POP") + "%", pageText(lw, 3, R.id.text_value_rain));
		phone.shot("14-day-3");

		// A non-null data field means the noon report matched this day's daytime slot; tapping it
		// opens that report.
		assertNotNull(ReflectionHelpers.getField(daytime(lw, 3), "data"));
		phone.tap(daytime(lw, 3));
		ReportViewActivity report = phone.reach(ReportViewActivity.class);
		assertEquals(noonReport, ((RepoData) report.getIntent().getSerializableExtra("repodata")).getRepoid());
	}

	@Test
	public void aReportDeletedFromItsPageLeavesTheDaysSkyPhotosOnReturn() {
		Phone phone = new Phone();
		// asOwner logs in as Sky, the owner of the reports, so the report can be deleted from its
		// page.
		LocalWeatherActivity lw = toLocalWeather(phone, true, true);
		phone.tap(phone.find(1000 + 2));
		phone.tap(daytime(lw, 2));
		phone.reach(ReportViewActivity.class);
		phone.tap(phone.find(R.id.button_edit));
		phone.tap(phone.sheetButton(ActionType.DELETE));
		phone.until("the report's deletion", () -> StubServer.get().report(noonReport).deleted);
		// After the deletion, the same LocalWeatherActivity instance is back on top.
		assertTrue(lw == phone.reach(LocalWeatherActivity.class));
		phone.settle(3000);
		phone.tap(phone.find(1000 + 2));
		// Both the screen and the server's mrf entry for day 2 have lost the daytime photo.
		assertNull(ReflectionHelpers.getField(daytime(lw, 2), "data"));
		assertTrue(skymatch().optJSONArray("mrf").optJSONObject(2).isNull("skymatch_daytime"));
	}

	@Test
	public void anUpwardFlickOpensTheGraphWhoseCircleShowsTheHoursAhead() {
		Phone phone = new Phone();
		LocalWeatherActivity lw = toLocalWeather(phone, true);
		LineWeatherView line = phone.find(R.id.line_weather);
		assertEquals(View.GONE, line.getVisibility());
		int nowTemp = pageTemp(lw, 0);

		// An upward flick of 150 px on the pager opens the graph, and closeTutorial dismisses any
		// overlay that then shows.
		flick(phone, phone.find(R.id.viewpager), -150);
		assertEquals(View.VISIBLE, line.getVisibility());
		closeTutorial(phone);
		phone.shot("14-graph");

		long t = SystemClock.uptimeMillis();
		line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
		line.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 240, 300, 0)); // 2.5 hours on
		phone.settle(500);
		// The test expects the moved circle to show the srf entry three hours after the last
		// observation's tm, both in temperature and in weather text.
		JSONObject ahead = byTm(skymatch().optJSONArray("srf"),
				String.valueOf(Long.parseLong(LocalWeatherDataLoader.getInstance().getObsLastObj().getTm()) + 3 * 3600));
		assertEquals(ahead.optInt("AIRTMP_F"), pageTemp(lw, 0));
		assertEquals(ahead.optString("WX.en_US"), pageText(lw, 0, R.id.text_weather));
		line.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 240, 300, 0));
		phone.settle();

		// The downward flick hides the graph, and page 0 returns to the current temperature.
		flick(phone, phone.find(R.id.viewpager), 150);
		assertEquals(View.GONE, line.getVisibility());
		assertEquals(nowTemp, pageTemp(lw, 0));
	}

	@Test
	public void sharingAFeelingSendsItUpdatesTheSharesAndOffersTheCamera() {
		Phone phone = new Phone();
		LocalWeatherActivity lw = toLocalWeather(phone, true);
		// The seeded feelings are calm twice and gloomy once, so calm is 2 of 3. It shows as 66%,
		// so the fraction is cut, not rounded.
		assertEquals("66%", share(lw, "calm"));
		assertEquals("33%", share(lw, "gloomy"));

		phone.tap(word(lw, "calm"));
		AdjectiveView adjectives = phone.find(R.id.adjective_view);
		assertTrue(adjectives.isOpen());
		MoodIconSelectorView moods = phone.find(R.id.mood_icon_selector);
		// Mood child 3 is sent as level 4, as the assertion on mine.level() shows.
		phone.tap(moods.getChildAt(3));
		phone.tap(phone.find(R.id.button_share));
		phone.shot("14-shared");

		List<StubState.Feeling> feelings = StubServer.get().feelings();
		assertEquals(4, feelings.size());
		// Index 3 is the fourth feeling, after the three seeded in toLocalWeather.
		StubState.Feeling mine = feelings.get(3);
		assertEquals("me@example.com", mine.user.login);
		assertEquals("calm", mine.adjective());
		assertEquals(4, mine.level());
		assertEquals(String.valueOf(Phone.LAT), mine.fields.get("lat"));
		assertFalse(adjectives.isOpen());
		// With this user's calm added, calm is 3 of 4 and gloomy is 1 of 4.
		assertEquals("75%", share(lw, "calm"));
		assertEquals("25%", share(lw, "gloomy"));

		// Sharing again replaces this user's word, on the screen and in the server's tally alike.
		phone.tap(word(lw, "gloomy"));
		phone.tap(moods.getChildAt(1));
		phone.tap(phone.find(R.id.button_share));
		assertEquals(5, StubServer.get().feelings().size());
		// The server now holds five feelings, yet the shares count this user once: calm 2 and
		// gloomy 2, so 50% each.
		assertEquals("50%", share(lw, "calm"));
		assertEquals("50%", share(lw, "gloomy"));
		JSONArray tally = skymatch().optJSONArray("obs_adj");
		for (int i = 0; i < tally.length(); i++) {
			// Every adjective in the server's obs_adj tally must show its ratio plus "%" on its
			// hex.
			assertEquals(share(lw, tally.optJSONObject(i).optString("adjective")), tally.optJSONObject(i).optInt("ratio") + "%");
		}

		HexPieChartView camera = null;
		for (HexPieChartView h : Phone.all(lw.findViewById(R.id.adjective_view), HexPieChartView.class)) {
			// The camera hex is the HexPieChartView whose private isCameraButton is true.
			if ((boolean) ReflectionHelpers.getField(h, "isCameraButton")) {
				camera = h;
			}
		}
		phone.tap(camera);
		CameraActivity cam = phone.reach(CameraActivity.class);
		// The camera receives the last shared word and level, gloomy from mood child 1.
		assertEquals("gloomy", cam.getIntent().getStringExtra("adjective"));
		assertEquals("2", cam.getIntent().getStringExtra("feeling"));
	}

	@Test
	public void shareNeedsAWordAMoodIconAndTheServer() {
		Phone phone = new Phone();
		LocalWeatherActivity lw = toLocalWeather(phone, true);
		phone.tap(word(lw, "calm"));
		phone.tap(phone.find(R.id.button_share));
		// A word with no mood icon is refused with a toast, and nothing is sent.
		assertEquals(lw.getString(R.string.select_feeling_icon), ShadowToast.getTextOfLatestToast());

		MoodIconSelectorView moods = phone.find(R.id.mood_icon_selector);
		phone.tap(moods.getChildAt(1));
		// The empty-string hex is Enter your own. Choosing it without typing a word gives the
		// input_your_feeling toast.
		phone.tap(word(lw, ""));
		phone.tap(phone.find(R.id.button_share));
		assertEquals(lw.getString(R.string.input_your_feeling), ShadowToast.getTextOfLatestToast());

		// Neither attempt reached the server, and the adjective view stays open.
		assertEquals(3, StubServer.get().feelings().size());
		assertTrue(((AdjectiveView) phone.find(R.id.adjective_view)).isOpen());

		// A share that the server does not get says so and leaves the shares as they were.
		phone.tap(word(lw, "calm"));
		// With the server stopped, the share fails. The test waits up to 120000 ms for the toast
		// and restarts the server in finally.
		StubServer.stop();
		try {
			phone.tap(phone.find(R.id.button_share));
			phone.until("the failure toast", () -> lw.getString(R.string.failed_to_send_data).equals(ShadowToast.getTextOfLatestToast()), 120000);
		} finally {
			StubServer.start();
		}
		assertEquals("66%", share(lw, "calm"));
		assertEquals(3, StubServer.get().feelings().size());
	}

	@Test
	public void withoutAnAccountAWordAsksToLogIn() {
		Phone phone = new Phone();
		// Without a login, the intro status is set through UtilProf instead.
		LocalWeatherActivity lw = toLocalWeather(phone, false);
		phone.tap(word(lw, "calm"));
		// The word opens one visible login popup instead of the adjective view.
		assertFalse(((AdjectiveView) phone.find(R.id.adjective_view)).isOpen());
		List<LoginPopupView2> popups = Phone.all(lw.getWindow().getDecorView(), LoginPopupView2.class);
		assertEquals(1, popups.size());
		assertTrue(popups.get(0).isShown());
	}

	@Test
	public void aSearchedPlacesWordsAreShownInTheAppsFontButNotOfferedForSharing() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("me@example.com", "secret1", "Me"));
		feel("calm", 3);
		phone.launch();
		HexActivity hex = HoneycombTest.toHoneycomb(phone);
		phone.tap(phone.find(R.id.sidemenu_search));
		((TextView) phone.find(R.id.edit_search)).setText("Tokyo");
		phone.settle();
		SearchListView list = phone.find(R.id.list_search);
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle(3000);
		// Tapping the first search result reloads the honeycomb for Tokyo. The test waits until
		// the name shows and hex views exist before tapping the centre.
		phone.until("Tokyo's honeycomb", () -> HoneycombTest.shows(hex, "Tokyo") && !Phone.all(hex.findViewById(R.id.hex_image_layer),
				com.renvanix.sunnycomb.hex.HexView.class).isEmpty());
		phone.settle(3000);
		HoneycombTest.tapHex(phone, hex, 0);
		LocalWeatherActivity lw = phone.reach(LocalWeatherActivity.class);
		phone.settle(1000);
		closeTutorial(phone);
		// The activity receives search_type SEARCH_LOCATION in its intent.
		assertEquals("SEARCH_LOCATION", lw.getIntent().getStringExtra("search_type"));

		TextView header = phone.find(R.id.text_how_is_the_weather);
		assertEquals(SCFontStyle.getInstance().getRegular(), header.getTypeface());
		for (HexPieChartView h : Phone.all(lw.findViewById(R.id.adjective_view), HexPieChartView.class)) {
			// No hex offers Enter your own here, and clicking a word leaves the adjective view
			// closed.
			assertFalse(h.isEnterYourOwn());
		}
		word(lw, "calm").performClick();
		phone.settle();
		assertFalse(((AdjectiveView) phone.find(R.id.adjective_view)).isOpen());
	}

	@Test
	public void aReadingWithoutFahrenheitKeepsItsCelsius() {
		LocalWeatherDataLoader loader = LocalWeatherDataLoader.getInstance();
		// The srf entry has AIRTMP but no AIRTMP_F. The Celsius value 21 comes back, and the
		// Fahrenheit read gives -999.
		loader.parse("{\"astro\":{\"sunrise\":\"6:00\",\"sunset\":\"18:00\",\"tzoff\":9},"
				+ "\"srf\":[{\"tm\":1700000000,\"AIRTMP\":21}],\"mrf\":[],\"obs_trend\":[]}");
		assertEquals(21, loader.getLatestTemp(false));
		assertEquals(-999, loader.getLatestTemp(true));
		// With AIRTMP_F set to -200, the results are the same as when it is absent.
		loader.parse("{\"astro\":{\"sunrise\":\"6:00\",\"sunset\":\"18:00\",\"tzoff\":9},"
				+ "\"srf\":[{\"tm\":1700000000,\"AIRTMP\":21,\"AIRTMP_F\":-200}],\"mrf\":[],\"obs_trend\":[]}");
		assertEquals(21, loader.getLatestTemp(false));
		assertEquals(-999, loader.getLatestTemp(true));
		// The loader is a singleton, so its data is cleared to keep it out of later tests.
		loader.clearData();
	}

	// ---- helpers ----

	/**
	 * Two reports at the phone's place (one sent at yesterday's local noon, which the forecast days'
	 * daytime sky matches; one at 3 a.m., which matches no day's slot), three feelings of others there,
	 * then the main screen and its centre hex.
	 */
	LocalWeatherActivity toLocalWeather(Phone phone, boolean loggedIn) {
		return toLocalWeather(phone, loggedIn, false);
	}

	/** As above; asOwner logs in as the reports' owner rather than as another user. */
	LocalWeatherActivity toLocalWeather(Phone phone, boolean loggedIn, boolean asOwner) {
		sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		long now = System.currentTimeMillis() / 1000;
		// Shifting by TZOFF hours and dividing by 86400 gives the local day number. Going back one
		// day, adding 43200 s and removing the shift gives yesterday's local noon. For example,
		// now = 1700000000 gives day 19676, so the result is 19675 * 86400 + 43200 - 32400 =
		// 1699930800.
		long yesterdayNoon = (Math.floorDiv(now + TZOFF * 3600L, 86400L) - 1) * 86400L + 43200L - TZOFF * 3600L;
		noonReport = HoneycombTest.upload(sky, Color.RED, "Shibuya", "bright", Phone.LAT, Phone.LON, yesterdayNoon);
		// Nine hours before noon is 3 a.m. local.
		HoneycombTest.upload(sky, Color.BLUE, "Minato", "calm", Phone.LAT, Phone.LON, yesterdayNoon - 9 * 3600);
		// These three feelings give calm 2 and gloomy 1, the shares that the tests start from.
		feel("calm", 3);
		feel("calm", 4);
		feel("gloomy", 2);
		if (loggedIn) {
			phone.loggedInAs(asOwner ? sky : StubServer.get().createUser("me@example.com", "secret1", "Me"));
		} else {
			new com.renvanix.sunnycomb.util.UtilProf(phone.app).setIntroStatus(true);
		}
		phone.launch();
		HexActivity hex = HoneycombTest.toHoneycomb(phone);
		HoneycombTest.tapHex(phone, hex, 0);
		LocalWeatherActivity lw = phone.reach(LocalWeatherActivity.class);
		phone.settle(1000);
		closeTutorial(phone);
		return lw;
	}

	/** Closes the tutorial overlay on top, if one shows. */
	static void closeTutorial(Phone phone) {
		// The close target is the parent of the tap_to_close view. The assertion checks that the
		// overlay went away.
		View close = phone.top().findViewById(R.id.tap_to_close);
		if (close != null) {
			phone.tap((View) close.getParent());
			assertNull(phone.top().findViewById(R.id.tap_to_close));
		}
	}

	/** A feeling sent by someone else at the phone's place, as the app sends one. */
	static void feel(String adjective, int level) {
		try {
			// The form is posted straight to the stub server. Reading the response completes the
			// request, and any failure is rethrown unchecked to fail the test.
			HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/feeling/api_feeling_submit.cgi").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("lat=" + Phone.LAT + "&lon=" + Phone.LON + "&adjective=" + adjective + "&feeling=" + level)
						.getBytes(StandardCharsets.UTF_8));
			}
			c.getInputStream().readAllBytes();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** An upward (dy < 0) or downward flick on a view, as quick as a finger's. */
	static void flick(Phone phone, View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 300, MOVE halfway at 50 ms, UP at 300 + dy at 100 ms, so the whole distance is
		// covered in 100 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 300 + dy, 0));
		phone.settle(2000);
	}

	/** A day page's daytime sky photo hex. */
	static SkyMatchingView daytime(Activity lw, int day) {
		for (SkyMatchingView v : Phone.all(page(lw, day), SkyMatchingView.class)) {
			// The daytime slot is the SkyMatchingView whose private index is 1.
			if ((int) ReflectionHelpers.getField(v, "index") == 1) {
				return v;
			}
		}
		throw new AssertionError("no daytime sky photo on day " + day);
	}

	/** The adjective hex showing this word ("" for Enter your own). */
	static HexPieChartView word(Activity lw, String adjective) {
		for (HexPieChartView h : Phone.all(lw.findViewById(R.id.adjective_view), HexPieChartView.class)) {
			// The camera button is skipped, so only word hexes match.
			if (adjective.equals(h.getAdjective()) && !(boolean) ReflectionHelpers.getField(h, "isCameraButton")) {
				return h;
			}
		}
		throw new AssertionError("no word " + adjective);
	}

	/** The share a word's hex shows. */
	static String share(Activity lw, String adjective) {
		// The percentage TextView is the hex's private textPercentage field.
		return ((TextView) ReflectionHelpers.getField(word(lw, adjective), "textPercentage")).getText().toString();
	}

	static JSONObject byTm(JSONArray entries, String tm) {
		for (int i = 0; i < entries.length(); i++) {
			// tm is read with optLong and compared as decimal text against the tm the loader
			// holds.
			if (String.valueOf(entries.optJSONObject(i).optLong("tm")).equals(tm)) {
				return entries.optJSONObject(i);
			}
		}
		throw new AssertionError("no entry at " + tm + " in " + entries);
	}

	static JSONObject skymatch() {
		// Fetched directly with expand=1, so the expected values come from the stub server's own
		// answer for the phone's place.
		return Phone.get(String.format("https://api.skyapp.example/grpt/app/api_skymatch.fcgi?lat=%s&lon=%s&expand=1", Phone.LAT, Phone.LON));
	}

	static LocalWeatherPage page(Activity lw, int position) {
		for (LocalWeatherPage p : Phone.all(lw.findViewById(R.id.viewpager), LocalWeatherPage.class)) {
			// Pages are matched by getPosition, not by their order among the pager's children.
			if (p.getPosition() == position) {
				return p;
			}
		}
		throw new AssertionError("no page " + position);
	}

	static int pageTemp(Activity lw, int position) {
		TempTextView temp = page(lw, position).findViewById(R.id.text_temp);
		// The shown temperature is TempTextView's private temp field.
		return (int) ReflectionHelpers.getField(temp, "temp");
	}

	static String pageText(Activity lw, int position, int id) {
		return ((TextView) page(lw, position).findViewById(id)).getText().toString();
	}
}
