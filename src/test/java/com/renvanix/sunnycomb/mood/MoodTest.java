/*
 * Robolectric tests drive the mood forecast screen through the Phone helper against the stub
 * server. The first test checks the sample and its count of reports still needed, signed out and
 * then after three shared feelings. The second test shares seven feelings and checks the screen
 * against the forecast fetched straight from the server. The third test stops the server and
 * checks that the failure dialog closes the screen. shareFeeling posts feelings the way the share
 * button does, and word finds a word's hex on the local weather screen. Only the third test stops
 * the server, and serverBack starts it again after every test.
 */
package com.renvanix.sunnycomb.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanix.sunnycomb.Phone;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HoneycombTest;
import com.renvanix.sunnycomb.localweather.LocalWeatherActivity;
import com.renvanix.sunnycomb.localweather.adjective.HexPieChartView;
import com.renvanix.sunnycomb.tutorial.TutorialHexActivity;
import com.renvanix.sunnycomb.view.MoodIconSelectorView;
import com.renvanix.sunnycomb.util.UtilProf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.StubState;

/** The mood forecast: the sample with the reports still needed, the server's forecast, a failed load. */
@RunWith(RobolectricTestRunner.class)
public class MoodTest {

	@After
	public void serverBack() {
		// Runs after every test, so a test that stopped the server still leaves a running one for
		// the next test.
		StubServer.start();
	}

	@Test
	public void sampleShowsTheReportsStillNeeded() throws Exception {
		Phone phone = new Phone();
		phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sunnycomb://app.example/mood")));
		MoodActivity mood = phone.reach(MoodActivity.class);
		phone.settle(5000);
		assertEquals(View.VISIBLE, phone.find(R.id.mood_sample).getVisibility());
		// With no one signed in, no feelings count yet, so all 7 reports are still needed.
		assertEquals("7", ((TextView) phone.find(R.id.submitcount)).getText().toString());
		// Finishing and settling first makes the second start open a new MoodActivity that loads
		// again for the signed-in user.
		mood.finish();
		phone.settle();

		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		phone.loggedInAs(sky);
		String akey = new UtilProf(phone.app).getAkey();
		shareFeeling(akey, "bright", 4);
		shareFeeling(akey, "bright", 5);
		shareFeeling(akey, "hazy", 3);
		phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sunnycomb://app.example/mood")));
		phone.reach(MoodActivity.class);
		phone.settle(5000);
		phone.shot("mood-4-to-go");
		assertEquals(View.VISIBLE, phone.find(R.id.mood_sample).getVisibility());
		assertTrue(phone.find(R.id.mood_forecast).getVisibility() != View.VISIBLE);
		// Three feelings are shared above, so 7 - 3 = 4 are still needed, and the forecast at the
		// line before stays hidden while the sample shows.
		assertEquals("4", ((TextView) phone.find(R.id.submitcount)).getText().toString());
	}

	@Test
	public void sevenFeelingsShowTheServersForecast() throws Exception {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		phone.loggedInAs(sky);
		String akey = new UtilProf(phone.app).getAkey();
		for (int i = 0; i < 6; i++) {
			// Gives three "calm" feelings of 4, then three "radiant" feelings of 5; six of the
			// seven, with the seventh shared through the UI below.
			shareFeeling(akey, i < 3 ? "calm" : "radiant", i < 3 ? 4 : 5); // the local weather lists the newest word
		}
		phone.launch();
		HexActivity hex = phone.reach(HexActivity.class);

		// the seventh through the local weather's share, from the centre hex after the main screen's tutorial
		phone.until("the main screen's tutorial", () -> !Phone.all(hex.getWindow().getDecorView(), TutorialHexActivity.class).isEmpty());
		// Tapping the tutorial overlay closes it, so the hex under it can take the tap.
		phone.tap(Phone.all(hex.getWindow().getDecorView(), TutorialHexActivity.class).get(0));
		HoneycombTest.tapHex(phone, hex, 0);
		phone.reach(LocalWeatherActivity.class);
		phone.settle(1000);
		// The local weather's own tutorial may or may not be showing; when it is, tapping its
		// parent closes it so the word hexes below can be tapped.
		View tutorial = phone.top().findViewById(R.id.tap_to_close);
		if (tutorial != null) {
			phone.tap((View) tutorial.getParent());
		}
		phone.tap(word(phone, "radiant"));
		MoodIconSelectorView icons = phone.find(R.id.mood_icon_selector);
		// The fifth icon, index 4, is the feeling sent with "radiant"; it makes the fourth 5 that
		// the average below counts.
		phone.tap(icons.getChildAt(4));
		phone.tap(phone.find(R.id.button_share));
		// The share is sent in the background, so this waits until the server actually holds all
		// seven.
		phone.until("seven feelings on the server", () -> StubServer.get().feelings().size() == 7);
		phone.back();
		phone.reach(HexActivity.class);

		phone.tap(phone.find(R.id.sidemenu_mood));
		phone.reach(MoodActivity.class);
		ViewGroup week = phone.find(R.id.mood_week_area);
		// The week area is filled only after the forecast arrives, so this waits up to 30000 ms
		// for the six rows.
		phone.until("the six days after today", () -> week.getChildCount() == 6, 30000);
		phone.settle(3000);
		phone.shot("mood-forecast");

		// The expected values come from the server itself, so the test checks that the screen
		// shows the server's answer, not fixed texts.
		JSONArray feel = Phone.get("https://api.skyapp.example/grpt/app/api_feeling_forecast.cgi?akey=" + akey + "&lat="
				+ Phone.LAT + "&lon=" + Phone.LON).getJSONArray("feel");
		// 4 x 5 and 3 x 4 round to 5; "radiant" is the most used word
		assertEquals(5, feel.getJSONObject(0).getInt("feelface"));
		// Index 0 is today: (4 x 5 + 3 x 4) / 7 = 32 / 7, about 4.57, which rounds to the asserted
		// 5.
		assertEquals("radiant", feel.getJSONObject(0).getString("moodtext"));
		assertEquals(View.VISIBLE, phone.find(R.id.mood_forecast).getVisibility());
		assertEquals(feel.getJSONObject(0).getString("feeltext"), ((TextView) phone.find(R.id.today_feel)).getText().toString());
		assertEquals("radiant", ((TextView) phone.find(R.id.today_adj)).getText().toString());
		// Days 1 to 6 of the server's list map to week rows 0 to 5, and each row must end with
		// "feeltext , moodtext".
		for (int i = 1; i < 7; i++) {
			JSONObject day = feel.getJSONObject(i);
			String row = ((TextView) week.getChildAt(i - 1).findViewById(R.id.week_feel_text)).getText().toString();
			assertTrue(row, row.endsWith(day.getString("feeltext") + " , " + day.getString("moodtext")));
		}
	}

	@Test
	public void failedLoadShowsItsDialogWhichClosesTheScreen() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		phone.launch();
		phone.reach(HexActivity.class);
		// The server stops only after the main screen has loaded, so the mood screen's own load is
		// the request that fails.
		StubServer.stop();
		phone.tap(phone.find(R.id.sidemenu_mood));
		MoodActivity mood = phone.reach(MoodActivity.class);
		phone.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(phone.app.getString(R.string.failed_to_get_data), shadowOf(dialog).getMessage().toString());
		// The dialog's negative button must finish the mood screen, not just dismiss the dialog.
		phone.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(mood.isFinishing());
	}

	/** The local weather's hex for a word. */
	private static HexPieChartView word(Phone phone, String adjective) {
		// Searches every HexPieChartView under the adjective view; when none has the word, the
		// AssertionError makes the test fail with the missing word.
		for (HexPieChartView h : Phone.all(phone.find(R.id.adjective_view), HexPieChartView.class)) {
			if (adjective.equals(h.getAdjective())) {
				return h;
			}
		}
		throw new AssertionError("no word " + adjective);
	}

	/** Sends a feeling as the local weather's share does. */
	static void shareFeeling(String akey, String adjective, int feeling) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/feeling/api_feeling_submit.cgi").openConnection();
		c.setDoOutput(true);
		// The tz value is already percent-encoded, and only the adjective goes through URLEncoder,
		// so the body is sent as a form-encoded string.
		String body = "akey=" + akey + "&tz=Etc%2FUTC&locale=en_US&lat=" + Phone.LAT + "&lon=" + Phone.LON + "&adjective="
				+ URLEncoder.encode(adjective, "UTF-8") + "&feeling=" + feeling + "&alt=40.0";
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request; any answer other than 200 fails the
		// test at once.
		assertEquals(200, c.getResponseCode());
	}
}
