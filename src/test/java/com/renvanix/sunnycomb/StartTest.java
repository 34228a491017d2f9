/*
 * Drives the app from its launcher on a fresh Robolectric phone against the stub server, and
 * checks where a new user and a logged-in user end up without being steered. The second test
 * compares the centre hex's temperature with the stub server's latest observation. That
 * observation is read over the same API the app uses, once before launch and once after.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertTrue;

import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HexView;
import com.renvanix.sunnycomb.login.IntroActivity;
import com.renvanix.sunnycomb.view.TempTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The start: the launcher activity on a fresh phone, followed as the app goes by itself (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newUserGoesFromSplashToIntro() {
		Phone phone = new Phone();
		phone.launch();
		phone.shot("01-splash");
		phone.reach(IntroActivity.class);
		phone.shot("02-intro");
	}

	@Test
	public void loggedInUserReachesHoneycombWithServersTemperature() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		JSONObject before = serversLatestObservation();
		phone.launch();
		HexActivity hex = phone.reach(HexActivity.class);
		// centreTemp is null until the honeycomb has built its centre hex, so both conditions are
		// needed before the temp field can be read; polling ends once that field is off -999.
		phone.until("the centre hex's temperature", () -> centreTemp(hex) != null && (int) ReflectionHelpers.getField(centreTemp(hex), "temp") != -999);
		TempTextView temp = centreTemp(hex);
		// The observation carries both keys, and the view's own isFahrenheit flag picks the one in
		// the unit actually shown.
		String key = (boolean) ReflectionHelpers.getField(temp, "isFahrenheit") ? "AIRTMP_F" : "AIRTMP";
		int shown = ReflectionHelpers.getField(temp, "temp");
		// The server's weather follows the hour: the load may have come just before or after it turned.
		assertTrue(shown + " shown", shown == before.optInt(key) || shown == serversLatestObservation().optInt(key));
		phone.settle(5000);
		phone.shot("03-hex");
	}

	static JSONObject serversLatestObservation() {
		JSONArray trend = Phone.get(String.format("http://g.app.example/grpt/app/api_primary_screen.fcgi?lat=%s&lon=%s&global=1", Phone.LAT, Phone.LON))
				.optJSONArray("obs_trend");
		// The last entry of obs_trend is taken as the newest observation.
		return trend.optJSONObject(trend.length() - 1);
	}

	static TempTextView centreTemp(HexActivity hex) {
		for (HexView v : Phone.all(hex.getWindow().getDecorView(), HexView.class)) {
			if (v.getHexIndex() == 0) {
				// The first TempTextView inside the index-0 hex; null while it is not built yet,
				// which lets until() keep polling.
				return Phone.all(v, TempTextView.class).stream().findFirst().orElse(null);
			}
		}
		return null;
	}
}
