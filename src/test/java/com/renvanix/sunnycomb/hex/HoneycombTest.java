/*
 * Drives the honeycomb main screen end to end on a Robolectric phone against the stub server. Each
 * test builds a fresh Phone, seeds sky reports through the same multipart upload the app sends,
 * logs in, launches, and closes the tutorial overlay with toHoneycomb. It then checks the hexes,
 * the place search and its history, the location filters, the reload after a failed load, and the
 * place labels that a shake toggles. The helpers read the screen by walking the HexView children
 * of the image layer and matching on getHexIndex: index 0 is the centre hex, and higher indexes
 * are the photo hexes around it.
 */
package com.renvanix.sunnycomb.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanix.sunnycomb.Phone;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.hex.search.SearchListInfo;
import com.renvanix.sunnycomb.hex.search.SearchListView;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.localweather.LocalWeatherActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.tutorial.TutorialHexActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;
import stubserver.StubState;

/** The main honeycomb screen and the place search. */
@RunWith(RobolectricTestRunner.class)
public class HoneycombTest {

	/**
	 * The stub server logs each request as method plus host and path, so these strings are
	 * compared with entries of requests() to count calls.
	 */
	private static final String SEARCH_CALL = "GET g.api.example/grpt/api/api_search_loc.cgi";
	private static final String PRIMARY_CALL = "GET g.app.example/grpt/app/api_primary_screen.fcgi";

	@Test
	public void reportsAtThePhonesPlaceFillTheHoneycombAndOneOpensItsReport() {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		String shibuya = upload(sky, Color.RED, "Shibuya", "bright", Phone.LAT, Phone.LON, 0);
		upload(sky, Color.BLUE, "Minato", "calm", Phone.LAT, Phone.LON, 0);
		phone.loggedInAs(sky);
		phone.launch();
		HexActivity hex = toHoneycomb(phone);
		phone.shot("13-honeycomb");

		// photoHexes skips index 0, so the centre hex never counts; both uploads show as photos.
		assertEquals(2, photoHexes(hex));
		assertEquals(Color.BLUE, centreColour(hex, 1)); // newest first
		assertEquals(Color.RED, centreColour(hex, 2));
		assertTrue(shows(hex, hex.getString(R.string.aroundtheworld)));

		tapHex(phone, hex, 2);
		ReportViewActivity report = phone.reach(ReportViewActivity.class);
		// The report screen receives a RepoData under the "repodata" extra. Its repoid proves that
		// hex 2, the older upload, is Shibuya.
		assertEquals(shibuya, ((RepoData) report.getIntent().getSerializableExtra("repodata")).getRepoid());
		assertTrue(shows(report, "Shibuya"));
		phone.shot("13-report");
	}

	@Test
	public void searchFindsAPlaceShowsItsHoneycombAndKeepsItInTheHistory() {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		upload(sky, Color.RED, "Shibuya", "bright", Phone.LAT, Phone.LON, 0);
		phone.loggedInAs(sky);
		phone.launch();
		HexActivity hex = toHoneycomb(phone);
		assertEquals(1, photoHexes(hex));

		phone.tap(phone.find(R.id.sidemenu_search));
		EditText edit = phone.find(R.id.edit_search);
		// Three letters are enough to search while typing. Compare the next test, where two
		// letters send nothing until Enter.
		edit.setText("Syd");
		phone.settle();
		SearchListView list = phone.find(R.id.list_search);
		assertEquals(1, list.getAdapter().getCount());
		SearchListInfo sydney = (SearchListInfo) list.getAdapter().getItem(0);
		assertEquals("Sydney", sydney.getLocalizedName());
		phone.shot("13-search-results");

		// The click starts an asynchronous reload of the honeycomb, so the test waits for the
		// layer to stop loading before reading it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle(3000);
		phone.until("the searched place's honeycomb", () -> !layer(hex).isLoading());
		assertTrue(shows(hex, "Sydney"));
		assertEquals(0, photoHexes(hex)); // the report is in Tokyo, not near Sydney
		phone.shot("13-search-sydney");

		// Reopening the search with an empty field lists only the history, which holds the one
		// place picked before.
		phone.tap(phone.find(R.id.sidemenu_search));
		SearchListView again = phone.find(R.id.list_search);
		assertEquals(1, again.getAdapter().getCount());
		SearchListInfo kept = (SearchListInfo) again.getAdapter().getItem(0);
		assertEquals("Sydney", kept.getLocalizedName());
		assertTrue(kept.isHistory());
	}

	@Test
	public void searchThatFindsNothingLeavesTheListEmptyAndTwoLettersAskNothing() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		phone.launch();
		HexActivity hex = toHoneycomb(phone);

		phone.tap(phone.find(R.id.sidemenu_search));
		EditText edit = phone.find(R.id.edit_search);
		SearchListView list = phone.find(R.id.list_search);
		// With two letters, typing alone must leave SEARCH_CALL out of the request log.
		edit.setText("Zq");
		phone.settle();
		assertFalse(StubServer.get().requests().contains(SEARCH_CALL));

		// A full Enter press, down then up, forces the search even for two letters. The stub
		// server finds nothing, so the list stays empty.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		phone.settle();
		assertTrue(StubServer.get().requests().contains(SEARCH_CALL));
		assertEquals(0, list.getAdapter().getCount());

		edit.setText("Zqxw");
		phone.settle();
		// Four letters search on their own, so the log now holds exactly two search calls.
		assertEquals(2, StubServer.get().requests().stream().filter(SEARCH_CALL::equals).count());
		assertEquals(0, list.getAdapter().getCount());

		// Cancelling goes back to the world honeycomb without a second primary-screen call.
		phone.tap(phone.find(R.id.text_cancel));
		assertTrue(shows(hex, hex.getString(R.string.aroundtheworld)));
		assertEquals(1, StubServer.get().requests().stream().filter(PRIMARY_CALL::equals).count()); // no reload
	}

	@Test
	public void currentLocationShowsOnlyNearbyReportsAndAroundTheWorldShowsAll() {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		upload(sky, Color.RED, "Shibuya", "bright", Phone.LAT, Phone.LON, 0);
		// The Sydney report is far from Phone.LAT and Phone.LON, so only the world view shows it.
		upload(sky, Color.BLUE, "Sydney", "windy", -33.8688, 151.2093, 0);
		phone.loggedInAs(sky);
		phone.launch();
		HexActivity hex = toHoneycomb(phone);
		assertEquals(2, photoHexes(hex));

		// Current location keeps only the nearby Shibuya report, which moves to index 1.
		phone.tap(phone.find(R.id.sidemenu_curloc));
		phone.settle(3000);
		phone.until("the current location's honeycomb", () -> !layer(hex).isLoading());
		assertEquals(1, photoHexes(hex));
		assertEquals(Color.RED, centreColour(hex, 1));
		assertTrue(shows(hex, hex.getString(R.string.currentlocation)));

		phone.tap(phone.find(R.id.sidemenu_world));
		phone.settle(3000);
		phone.until("the world's honeycomb", () -> !layer(hex).isLoading());
		assertEquals(2, photoHexes(hex));
		assertTrue(shows(hex, hex.getString(R.string.aroundtheworld)));
	}

	@Test
	public void aFailedLoadOffersReloadWhichLoadsTheHoneycomb() {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		upload(sky, Color.RED, "Shibuya", "bright", Phone.LAT, Phone.LON, 0);
		phone.loggedInAs(sky);
		// The server is stopped before the activity starts, so its first load fails. The activity
		// is started directly with an intent rather than through launch and toHoneycomb, and the
		// test waits up to 120000 ms for the dialog.
		StubServer.stop();
		HexActivity hex;
		AlertDialog dialog;
		try {
			hex = (HexActivity) phone.start(new Intent(phone.app, HexActivity.class));
			phone.until("the reload dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 120000);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(hex.getString(R.string.failed_to_get_data),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			assertEquals(0, photoHexes(hex));
		} finally {
			// Restarting in finally keeps a failed assertion from leaving the server stopped for
			// later tests.
			StubServer.start();
		}
		// The positive button reloads the honeycomb. With the server back, the one seeded report
		// appears.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(3000);
		phone.until("the reloaded honeycomb", () -> photoHexes(hex) == 1 && !layer(hex).isLoading());
	}

	@Test
	public void shakingTogglesThePlaceLabelsAlsoAfterTheAppComesBackHoursLater() throws Exception {
		Phone phone = new Phone();
		SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		// A shadow accelerometer is added to the SensorManager before launch, so it is there when
		// the app looks for one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		upload(sky, Color.RED, "Shibuya", "bright", Phone.LAT, Phone.LON, 0);
		phone.loggedInAs(sky);
		phone.launch();
		HexActivity hex = toHoneycomb(phone);
		// Waiting lets the honeycomb finish drawing, so the labels start hidden.
		phone.settle(5000);
		assertEquals(0, placeLabels(hex));
		shake(phone, sensors, accelerometer);
		assertTrue(placeLabels(hex) > 0);

		// The local weather is open when the app goes to the background; four hours on, coming back closes
		// it and the honeycomb reloads its changes. A full reload after that, and shaking works again.
		tapHex(phone, hex, 0);
		Activity weather = phone.reach(LocalWeatherActivity.class);
		weather.onWindowFocusChanged(false);
		// The backgrounding time is written under GOTO_BACKGROUND_DATE in the preferences file
		// named after the package plus "PROF_PREFERENCE". commit writes it before focus returns.
		phone.app.getSharedPreferences(phone.app.getPackageName() + "PROF_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putLong("GOTO_BACKGROUND_DATE", System.currentTimeMillis() - 4 * 3600 * 1000L).commit();
		weather.onWindowFocusChanged(true);
		phone.until("the honeycomb on top", () -> phone.top() == hex);
		phone.settle();
		Thread.sleep(1000); // the bar's buttons take one tap a second
		// The right icon of the action bar's custom view starts the full reload.
		phone.tap(hex.getActionBar().getCustomView().findViewById(R.id.iv_baricon_right));
		phone.until("the reloaded honeycomb", () -> !layer(hex).isLoading());
		phone.settle(5000);
		assertEquals(0, placeLabels(hex));
		shake(phone, sensors, accelerometer);
		assertTrue(placeLabels(hex) > 0);
	}

	// ---- helpers ----

	/** Shakes the phone from side to side: swings of the accelerometer's x a little over 0.1 s apart. */
	static void shake(Phone phone, SensorManager sensors, Sensor accelerometer) throws InterruptedException {
		// Six readings, with x alternating between +10 and -10 while z holds 9.8. The real 120 ms
		// sleeps space them in wall-clock time, while the event timestamps run from 1 to 6.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(120);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { i % 2 == 0 ? 10f : -10f, 0f, 9.8f }).setTimestamp(i + 1).build());
		}
		phone.settle();
	}

	/** How many hexes around the centre show their place label. */
	static int placeLabels(HexActivity hex) {
		int n = 0;
		for (HexView v : Phone.all(layer(hex), HexView.class)) {
			// A hex counts when it is off-centre and its text_locale view is VISIBLE.
			if (v.getHexIndex() > 0 && v.findViewById(R.id.text_locale).getVisibility() == View.VISIBLE) {
				n++;
			}
		}
		return n;
	}

	/** Waits for the first honeycomb, whose tutorial overlay shows once, and closes the overlay with a tap. */
	public static HexActivity toHoneycomb(Phone phone) {
		HexActivity hex = phone.reach(HexActivity.class);
		// The overlay is found in the decor view as a TutorialHexActivity instance. The assertion
		// after the tap checks that the tap removed it.
		phone.until("the honeycomb's tutorial", () -> !Phone.all(hex.getWindow().getDecorView(), TutorialHexActivity.class).isEmpty());
		phone.tap(Phone.all(hex.getWindow().getDecorView(), TutorialHexActivity.class).get(0));
		assertTrue(Phone.all(hex.getWindow().getDecorView(), TutorialHexActivity.class).isEmpty());
		return hex;
	}

	static HexImageLayer layer(HexActivity hex) {
		return (HexImageLayer) hex.findViewById(R.id.hex_image_layer);
	}

	/** How many hexes around the centre show a photo. */
	static int photoHexes(HexActivity hex) {
		int n = 0;
		for (HexView v : Phone.all(layer(hex), HexView.class)) {
			if (v.getHexIndex() > 0 && v.getThumbBmp() != null) {
				n++;
			}
		}
		return n;
	}

	/** The colour at the middle of a hex's photo. */
	static int centreColour(HexActivity hex, int index) {
		for (HexView v : Phone.all(layer(hex), HexView.class)) {
			if (v.getHexIndex() == index) {
				Bitmap b = v.getThumbBmp();
				// For example, a decoded pixel of (250, 3, 5) snaps to Color.RED. A channel must
				// be above 128 to become 255.
				int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// JPEG: snap to the pure colour it was made from
				return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
			}
		}
		// Fails the test when no hex has that index, for instance when fewer reports loaded than
		// expected.
		throw new AssertionError("no hex " + index);
	}

	/** Taps a hex as a finger does: down and up at its centre, through the window. */
	public static void tapHex(Phone phone, HexActivity hex, int index) {
		for (HexView v : Phone.all(layer(hex), HexView.class)) {
			if (v.getHexIndex() == index) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				// The centre is taken in window coordinates, because the events go through the
				// activity's dispatchTouchEvent and the whole view tree routes them.
				float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
				long t = SystemClock.uptimeMillis();
				hex.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				// UP comes 80 ms after DOWN at the same point, so the view receives a short tap.
				hex.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
				phone.settle();
				return;
			}
		}
		throw new AssertionError("no hex " + index);
	}

	/** Whether a shown text on the screen reads exactly this. */
	public static boolean shows(Activity activity, String text) {
		for (TextView t : Phone.all(activity.getWindow().getDecorView(), TextView.class)) {
			// isShown requires the view and all its ancestors to be visible. contentEquals
			// compares the whole CharSequence, so partial matches fail.
			if (t.isShown() && text.contentEquals(t.getText())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A sky photo report, sent as a user sends it: the multipart upload the app's camera uses, with a
	 * plain-coloured photo. postTm (epoch seconds) 0 for now. Returns the server's repoid.
	 */
	public static String upload(StubState.User user, int color, String location, String adjective, double lat, double lon,
			long postTm) {
		// Each upload gets a new akey for the user's rid. feeling 4, tz, locale and the skytag
		// "sky over <location>" are fixed. lat and lon are sent as String.valueOf text.
		return Phone.postReport(StubServer.get().newAkey(user.rid), color, "lat", String.valueOf(lat), "lon", String.valueOf(lon),
				"location", location, "adjective", adjective, "feeling", "4", "skytag", "sky over " + location, "tz", "Asia/Tokyo",
				"locale", "en_US", "post_tm", String.valueOf(postTm));
	}
}
