/*
 * Checks the first start through the intro and the units setting, running the app under
 * Robolectric through Phone. Each test either launches from scratch or starts one screen with an
 * intent, then taps and waits for screens with phone.reach. Temperature checks go through
 * assertShows, which compares the centre hex's value with the last two entries of the server's
 * obs_trend for a key, so a test passes whichever hour the screen loaded in. Units changes are
 * also checked on the server's user record, because saving the setting submits the profile.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.login.IntroActivity;
import com.renvanix.sunnycomb.login.LoginActivity;
import com.renvanix.sunnycomb.login.LoginWithFacebookActivity;
import com.renvanix.sunnycomb.login.RegisterNewAccountActivity;
import com.renvanix.sunnycomb.login.SettingUnitsActivity;
import com.renvanix.sunnycomb.util.UtilProf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.StubState;

/** The first start through the intro, and the units setting from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class IntroAndUnitsTest {

	@Test
	public void introSkipWithCelsiusShowsMainScreenInCelsiusAndIsNotShownAgain() {
		Phone phone = new Phone();
		phone.launch();
		IntroActivity intro = phone.reach(IntroActivity.class);
		ViewPager pager = phone.find(R.id.pager);
		// Moving the pager to index 2, the third page, must move the page indicator too; its
		// currentPage field is read by reflection.
		pager.setCurrentItem(2);
		phone.settle();
		assertEquals(2, (int) ReflectionHelpers.getField(phone.find(R.id.pageindicator), "currentPage"));

		phone.tap(phone.find(R.id.skip_view));
		// The skip tap finishes the intro itself rather than leaving it under the next screen.
		assertTrue(intro.isFinishing());
		phone.reach(SettingUnitsActivity.class);
		phone.tap(phone.find(R.id.tempC));
		phone.tap(phone.find(R.id.units_setting_ok));
		HexActivity hex = phone.reach(HexActivity.class);
		assertShows(phone, hex, "AIRTMP");

		// On the second launch SplashActivity leads straight to the main screen, and IntroActivity
		// appears once across both launches, so the skip was remembered.
		phone.launch();
		phone.reach(HexActivity.class);
		assertEquals("SplashActivity", phone.visited.get(phone.visited.size() - 2));
		assertEquals(1, phone.visited.stream().filter(s -> s.equals("IntroActivity")).count());
	}

	@Test
	public void introButtonsOpenTheirScreensFromTheIntroAndCloseIt() {
		Phone phone = new Phone();
		// buttons[i] must open screens[i], so the two arrays have to keep the same length and
		// order.
		int[] buttons = { R.string.login, R.string.signup, R.string.use_facebook_account };
		Class<?>[] screens = { LoginActivity.class, RegisterNewAccountActivity.class, LoginWithFacebookActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			IntroActivity intro = (IntroActivity) phone.start(new Intent(phone.app, IntroActivity.class).putExtra("from", "startup"));
			phone.tap(phone.find(buttons[i]));
			assertTrue(intro.isFinishing());
			Class<?> screen = screens[i];
			// The whole stack is searched, not just its top; the match's intent must carry
			// from=intro, which records where it was opened from.
			Phone.Screen opened = phone.stack.stream().filter(s -> s.activity.getClass() == screen).findFirst().orElse(null);
			assertNotNull(screens[i].getSimpleName(), opened);
			assertEquals("intro", opened.intent.getStringExtra("from"));
		}
	}

	@Test
	public void unitsFromSideMenuChangeMainScreenAndProfile() {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		phone.loggedInAs(sky);
		phone.launch();
		HexActivity hex = phone.reach(HexActivity.class);
		// This freshly created user sees Fahrenheit, shown under AIRTMP_F.
		assertShows(phone, hex, "AIRTMP_F");

		phone.tap(phone.find(R.id.sidemenu_setting));
		phone.reach(SettingUnitsActivity.class);
		phone.tap(phone.find(R.id.tempC));
		phone.tap(phone.find(R.id.windKiro));
		phone.tap(phone.find(R.id.units_setting_ok));
		hex = phone.reach(HexActivity.class);
		assertShows(phone, hex, "AIRTMP");
		// The profile submit is asynchronous; once units reads C, the wind unit checked next was
		// written too, and the unchanged name shows the submit kept it.
		phone.until("the profile submit", () -> "C".equals(StubServer.get().user(sky.rid).units));
		assertEquals("KPH", StubServer.get().user(sky.rid).unitsWind);
		assertEquals("Sky", StubServer.get().user(sky.rid).name);
	}

	@Test
	public void backFromSideMenuAsksAndNoKeepsTheUnits() {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		phone.loggedInAs(sky);
		phone.launch();
		phone.reach(HexActivity.class);
		phone.tap(phone.find(R.id.sidemenu_setting));
		SettingUnitsActivity units = phone.reach(SettingUnitsActivity.class);
		phone.tap(phone.find(R.id.tempC));
		// Back goes to the activity as a down and up pair, so its key handling sees a full press;
		// settle then lets the dialog appear.
		units.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		units.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		phone.settle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(phone.app.getString(R.string.save_your_setting), shadowOf(ask).getMessage().toString());
		// The negative answer drops the pending Celsius choice, so both the local profile and the
		// server stay at F.
		phone.tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		HexActivity hex = phone.reach(HexActivity.class);
		assertShows(phone, hex, "AIRTMP_F");
		assertEquals("F", new UtilProf(phone.app).getUnits());
		assertEquals("F", StubServer.get().user(sky.rid).units);
	}

	/**
	 * The centre hex shows the server's temperature at the phone's place under that key (AIRTMP Celsius,
	 * AIRTMP_F Fahrenheit): this hour's, or the hour before's when the screen loaded before the hour turned.
	 */
	static void assertShows(Phone phone, HexActivity hex, String key) {
		// Waits past both a missing view and a temp field that still reads -999.
		phone.until("the centre hex's temperature", () -> StartTest.centreTemp(hex) != null
				&& (int) ReflectionHelpers.getField(StartTest.centreTemp(hex), "temp") != -999);
		int shown = (int) ReflectionHelpers.getField(StartTest.centreTemp(hex), "temp");
		// The test fetches the same place's primary screen data from the server itself, so the
		// values it compares come from the same source as the app's.
		JSONArray trend = Phone.get(String.format("http://g.app.example/grpt/app/api_primary_screen.fcgi?lat=%s&lon=%s&global=1",
				Phone.LAT, Phone.LON)).optJSONArray("obs_trend");
		// For example, if obs_trend ends {AIRTMP:21},{AIRTMP:22}, a shown 21 or 22 passes and 20
		// fails.
		int now = trend.optJSONObject(trend.length() - 1).optInt(key);
		int before = trend.optJSONObject(trend.length() - 2).optInt(key);
		assertTrue(key + " " + now + " but shown " + shown, shown == now || shown == before);
	}
}
