/*
 * Drives sign-up through the app's screens on a simulated phone and checks the result on a stub
 * server. The main test goes from the intro through registration, the profile editor, the units
 * and the weather profile to the main screen, then compares the akey and reporter id stored on the
 * phone and the profile API's answer with the new account. It then logs out and signs up a second
 * account to check that the My profile link follows the new account. Other tests cover a short
 * password, an address already taken and a read-only view of another user's weather profile.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HoneycombTest;
import com.renvanix.sunnycomb.login.EditProfileActivity;
import com.renvanix.sunnycomb.login.IntroActivity;
import com.renvanix.sunnycomb.login.RegisterNewAccountActivity;
import com.renvanix.sunnycomb.login.SettingUnitsActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;
import com.renvanix.sunnycomb.wxprof.WxProfActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubState;

/** Sign up from the intro: account, new account's profile, units, weather profile, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void newUserSignsUpThroughProfileUnitsAndWeatherProfileToHoneycomb() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		phone.reach(IntroActivity.class);
		phone.tap(phone.find(R.string.signup));
		phone.reach(RegisterNewAccountActivity.class);
		signUp(phone, "new.user@example.com", "secret1", "Newbie");

		phone.reach(EditProfileActivity.class);
		((EditText) phone.find(R.id.edit_bio_tv)).setText("Clouds fan");
		phone.tap(phone.find(R.id.flat_ok_btn_view));

		phone.reach(SettingUnitsActivity.class);
		// Choosing tempC makes the server store the units as "C".
		phone.tap(phone.find(R.id.tempC));
		phone.tap(phone.find(R.id.units_setting_ok));

		phone.reach(WxProfActivity.class);
		// Four taps on hot, two on rain and one on wind give profile_hot 4, profile_rain 2 and
		// profile_wind 1; untouched values stay 0.
		for (int i = 0; i < 4; i++) {
			phone.tap(phone.find(R.id.wxprof_plus_hot));
		}
		phone.tap(phone.find(R.id.wxprof_plus_rain));
		phone.tap(phone.find(R.id.wxprof_plus_rain));
		phone.tap(phone.find(R.id.wxprof_plus_wind));
		phone.shot("signup-wxprof");
		phone.tap(phone.find(R.id.wxprof_done));

		phone.reach(HexActivity.class);
		StubState.User user = StubServer.get().userByLogin("new.user@example.com");
		assertNotNull(user);
		// The akey stored on the phone must map to the new user, and the stored reporter id must
		// be that user's rid.
		String akey = new UtilProf(phone.app).getAkey();
		assertEquals(user, StubServer.get().userByAkey(akey));
		assertEquals(user.rid, new UtilProf(phone.app).getReporterId());
		JSONObject profile = Phone.get("http://g.app.example/app/api_my_profile.cgi?akey=" + akey).getJSONObject("profile");
		assertEquals("Newbie", profile.getString("name"));
		// The bio is read from the stub's user record rather than from the profile JSON.
		assertEquals("Clouds fan", user.bio);
		assertEquals("C", profile.getString("units"));
		assertEquals(4, profile.getInt("profile_hot"));
		assertEquals(0, profile.getInt("profile_cold"));
		assertEquals(1, profile.getInt("profile_wind"));
		assertEquals(0, profile.getInt("profile_sunlight"));
		assertEquals(0, profile.getInt("profile_humid"));
		assertEquals(2, profile.getInt("profile_rain"));

		// Log out and sign up a second account from the log-in popup: the app's own link to My profile
		// opens the second account's profile and asks for its reports, not the first one's.
		Phone.postReport(akey, Color.RED, "skytag", "first account's sky");
		phone.tap(phone.find(R.id.sidemenu_logout));
		phone.tap(phone.sheetButton(ActionType.LOGOUT));
		phone.reach(HexActivity.class);
		phone.tap(phone.find(R.id.sidemenu_prof));
		// While logged out, the side menu's profile entry brings up a popup whose signup button
		// opens registration.
		phone.tap(phone.popupButton(R.string.signup));
		signUp(phone, "second@example.com", "secret2", "Second");
		phone.reach(EditProfileActivity.class);
		acceptTheNewAccountsScreens(phone);
		phone.start(LinksPushAndServicesTest.link("profile/my"));
		ProfileActivity mine = phone.reach(ProfileActivity.class);
		assertEquals(StubServer.get().userByLogin("second@example.com").rid, mine.getIntent().getStringExtra("rid"));
		// Waits until the profile shows both the second account's name and the self_no_report
		// text.
		phone.until("the second account's profile", () -> HoneycombTest.shows(mine, "Second")
				&& HoneycombTest.shows(mine, mine.getString(R.string.self_no_report)));
	}

	@Test
	public void fiveLetterPasswordShowsItsMessageAndSendsNothing() {
		Phone phone = new Phone();
		// Starts registration directly, with the "from" extra set to "intro".
		phone.start(new Intent(phone.app, RegisterNewAccountActivity.class).putExtra("from", "intro"));
		signUp(phone, "new.user@example.com", "abcde", "Newbie");
		phone.top(RegisterNewAccountActivity.class);
		assertEquals(phone.app.getString(R.string.set_password___at_least_6_characters_in_length), ShadowToast.getTextOfLatestToast());
		// No request sent to the stub contains api_signup; on failure the message lists the
		// requests.
		assertFalse(StubServer.get().requests().toString(), StubServer.get().requests().toString().contains("api_signup"));
	}

	@Test
	public void registeredAddressShowsTheServersRefusal() {
		Phone phone = new Phone();
		StubServer.get().createUser("taken@example.com", "secret1", "Taken");
		phone.start(new Intent(phone.app, RegisterNewAccountActivity.class).putExtra("from", "intro"));
		signUp(phone, "taken@example.com", "secret2", "Newbie");
		phone.top(RegisterNewAccountActivity.class);
		// The server's refusal shows the string for code 910, and the stub still holds only the
		// one user.
		assertEquals(phone.app.getString(R.string.signup_errorcode_910), ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServer.get().users().size());
	}

	@Test
	public void anotherUsersWeatherProfileShowsTheirValuesReadOnly() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("me@example.com", "secret1", "Me"));
		StubState.User other = StubServer.get().createUser("other@example.com", "secret1", "Other");
		// Per the checks below, wxProfile index 0 is shown as hot and index 5 as rain; the other
		// values stay 0.
		other.wxProfile[0] = 3;
		other.wxProfile[5] = 5;
		phone.start(new Intent(phone.app, ProfileActivity.class).putExtra("rid", other.rid));
		phone.reach(ProfileActivity.class);
		phone.settle();
		phone.tap(phone.find(R.id.text_weatherprofile));
		phone.reach(WxProfActivity.class);
		assertEquals("3", ((TextView) phone.find(R.id.wxprof_value_hot)).getText().toString());
		assertEquals("5", ((TextView) phone.find(R.id.wxprof_value_rain)).getText().toString());
		assertEquals("0", ((TextView) phone.find(R.id.wxprof_value_cold)).getText().toString());
		// For another user's profile the plus buttons and Done are hidden, so the values cannot be
		// changed.
		assertEquals(View.GONE, phone.find(R.id.wxprof_plus_hot).getVisibility());
		assertEquals(View.GONE, phone.find(R.id.wxprof_done).getVisibility());
	}

	/** From a new account's profile editor: its OK, the units' OK and the weather profile's Done, to the main screen. */
	static void acceptTheNewAccountsScreens(Phone phone) {
		phone.tap(phone.find(R.id.flat_ok_btn_view));
		phone.reach(SettingUnitsActivity.class);
		phone.tap(phone.find(R.id.units_setting_ok));
		phone.reach(WxProfActivity.class);
		phone.tap(phone.find(R.id.wxprof_done));
		phone.reach(HexActivity.class);
	}

	private static void signUp(Phone phone, String email, String password, String nickname) {
		((EditText) phone.find(R.id.register_email_input)).setText(email);
		((EditText) phone.find(R.id.register_password_input)).setText(password);
		((EditText) phone.find(R.id.register_nickname_input)).setText(nickname);
		// Only fills the fields and taps OK; the caller checks which screen or toast follows.
		phone.tap(phone.find(R.id.signup_ok));
	}
}
