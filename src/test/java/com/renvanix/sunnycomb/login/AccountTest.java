/*
 * Exercises login, logout, password reset and the e-mail and password changes through the app's
 * own screens against the server. Each test gets a fresh Phone and a server user, then checks
 * toasts, what UtilProf saved and the server's records. Being logged in is judged by the saved
 * akey, which the server must map back to the same user's rid. logIn reuses a login screen already
 * on top, so a failed attempt and its retry share one LoginActivity.
 */
package com.renvanix.sunnycomb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renvanix.sunnycomb.Phone;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubState;

/**
 * Log in (from the intro and from the login popup), log out, forgotten password, change of e-mail
 * and of password, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Phone phone;
	/**
	 * The account most tests log in with or change; its fields follow the server's current state.
	 */
	StubState.User sky;

	@Before
	public void setUp() {
		phone = new Phone();
		sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
	}

	@Test
	public void logsInFromTheIntro() {
		phone.launch();
		// A first launch with nobody logged in goes to the intro, not the main screen.
		phone.reach(IntroActivity.class);
		phone.tap(phone.find(R.string.login));
		phone.reach(LoginActivity.class);
		((EditText) phone.find(R.id.login_email_input)).setText("sky@example.com");
		((EditText) phone.find(R.id.login_password_input)).setText("secret1");
		phone.tap(phone.find(R.id.login_ok));
		phone.reach(HexActivity.class);
		UtilProf prof = new UtilProf(phone.app);
		// The saved akey must belong to this user on the server.
		assertEquals(sky.rid, StubServer.get().userByAkey(prof.getAkey()).rid);
		assertEquals("Sky", prof.getNickname());
		// The login also stores the avatar image as a file.
		assertTrue(new File(prof.getMyAvatorFilePath()).exists());
		assertEquals(View.VISIBLE, phone.find(R.id.sidemenu_logout).getVisibility());
	}

	@Test
	public void logsInFromThePopupAfterAWrongPasswordAndTheScreenGoesOn() {
		// Marks the intro as seen so the launch lands on the main screen, logged out.
		new UtilProf(phone.app).setIntroStatus(true);
		phone.launch();
		HexActivity hex = phone.reach(HexActivity.class);
		logIn("sky@example.com", "secret2");
		// A wrong password gives error 910 and leaves the login screen open for the retry below.
		assertEquals(phone.app.getString(R.string.login_errorcode_910), ShadowToast.getTextOfLatestToast());
		logIn("sky@example.com", "secret1");
		// The very same main screen instance is back on top, and the profile row now opens the
		// profile.
		assertSame(hex, phone.reach(HexActivity.class));
		phone.tap(phone.find(R.id.sidemenu_prof));
		phone.reach(ProfileActivity.class);
	}

	@Test
	public void logsOutFromTheSideMenu() {
		phone.loggedInAs(sky);
		UtilProf prof = new UtilProf(phone.app);
		// A saved avatar is set up first so the logout can be seen to delete it.
		prof.saveMyAvatorImage(android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888));
		assertTrue(new File(prof.getMyAvatorFilePath()).exists());
		phone.launch();
		phone.reach(HexActivity.class);
		phone.tap(phone.find(R.id.sidemenu_logout));
		phone.tap(phone.sheetButton(ActionType.LOGOUT));
		phone.reach(HexActivity.class);
		// Logging out clears the akey, removes the avatar file and hides the logout row.
		assertNull(prof.getAkey());
		assertTrue(!new File(prof.getMyAvatorFilePath()).exists());
		assertEquals(View.GONE, phone.find(R.id.sidemenu_logout).getVisibility());
	}

	@Test
	public void resetsAForgottenPassword() {
		phone.launch();
		phone.reach(IntroActivity.class);
		phone.tap(phone.find(R.string.login));
		phone.reach(LoginActivity.class);
		phone.tap(phone.find(R.id.forgot_password));
		phone.reach(ForgotPasswordActivity.class);
		((EditText) phone.find(R.id.forgot_password_email_input)).setText("sky@example.com");
		phone.tap(phone.find(R.id.forgot_password_ok));
		assertEquals(phone.app.getString(R.string.resetpassword_success), ShadowToast.getTextOfLatestToast());
		// Exactly one reset is recorded, for this address, and the user stays logged out.
		assertEquals(Arrays.asList("sky@example.com"), StubServer.get().passwordResets());
		phone.reach(HexActivity.class);
		assertNull(new UtilProf(phone.app).getAkey());
	}

	@Test
	public void changesTheEmailThenLogsInWithIt() {
		editProfile();
		phone.tap(phone.find(R.id.change_email_tv));
		phone.reach(ChangeEmailActivity.class);
		((EditText) phone.find(R.id.input_new_email_input)).setText("sun@example.com");
		phone.tap(phone.find(R.id.input_new_email_ok));
		// The server's user record itself now holds the new login.
		assertEquals("sun@example.com", sky.login);
		phone.reach(HexActivity.class);
		// Changing the e-mail logs the app out.
		assertNull(new UtilProf(phone.app).getAkey());
		logIn("sky@example.com", "secret1");
		// The old address is unknown to the server now, giving 900 rather than the wrong-password
		// 910.
		assertEquals(phone.app.getString(R.string.login_errorcode_900), ShadowToast.getTextOfLatestToast());
		logIn("sun@example.com", "secret1");
		phone.reach(HexActivity.class);
		assertEquals(sky.rid, StubServer.get().userByAkey(new UtilProf(phone.app).getAkey()).rid);
	}

	@Test
	public void changesThePasswordThenLogsInWithIt() {
		editProfile();
		phone.tap(phone.find(R.id.change_pw_tv));
		phone.reach(ChangePasswordActivity.class);
		((EditText) phone.find(R.id.input_current_password_input)).setText("secret1");
		((EditText) phone.find(R.id.input_new_password_input)).setText("secret9");
		((EditText) phone.find(R.id.input_new_password_again_input)).setText("secret9");
		phone.tap(phone.find(R.id.input_new_password_ok));
		assertEquals(phone.app.getString(R.string.changepassword_success), ShadowToast.getTextOfLatestToast());
		// From here the old password gives 910 and only the new one logs in.
		assertEquals("secret9", sky.password);
		phone.reach(HexActivity.class);
		logIn("sky@example.com", "secret1");
		assertEquals(phone.app.getString(R.string.login_errorcode_910), ShadowToast.getTextOfLatestToast());
		logIn("sky@example.com", "secret9");
		phone.reach(HexActivity.class);
		assertEquals(sky.rid, StubServer.get().userByAkey(new UtilProf(phone.app).getAkey()).rid);
	}

	@Test
	public void loginChecksAddressAndPasswordLengthBeforeSending() {
		// Opened directly with from=intro, so logIn finds LoginActivity on top and types into it.
		phone.start(new Intent(phone.app, LoginActivity.class).putExtra("from", "intro"));
		logIn("sky.example.com", "secret1");
		// An address without @ is refused with 998, a five-character password with 930.
		assertEquals(phone.app.getString(R.string.login_errorcode_998), ShadowToast.getTextOfLatestToast());
		logIn("sky@example.com", "short");
		assertEquals(phone.app.getString(R.string.signup_errorcode_930), ShadowToast.getTextOfLatestToast());
		// Neither attempt was sent, and the login screen is still on top.
		assertEquals(0, sent("api_login"));
		phone.top(LoginActivity.class);
	}

	@Test
	public void resetChecksTheAddressAndShowsTheServersRefusal() {
		phone.start(new Intent(phone.app, ForgotPasswordActivity.class));
		phone.tap(phone.find(R.id.forgot_password_ok));
		// An empty address is refused in the app, so no request is counted.
		assertEquals(phone.app.getString(R.string.resetpassword_errorcode_enter_email), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("api_reset_password"));
		phone.settle();
		// The loading spinner must be hidden again after the refusal.
		assertEquals(View.GONE, phone.find(R.id.loading_view).getVisibility()); // the spinner stopped
		((EditText) phone.find(R.id.forgot_password_email_input)).setText("rain@example.com");
		phone.tap(phone.find(R.id.forgot_password_ok));
		// An address the server doesn't know gets 997, and no reset is recorded.
		assertEquals(phone.app.getString(R.string.resetpassword_errorcode_997), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.get().passwordResets().isEmpty());
	}

	@Test
	public void changeEmailShowsTheServersRefusals() {
		// A second account whose address is then already taken.
		StubServer.get().createUser("rain@example.com", "secret2", "Rain");
		editProfile();
		phone.tap(phone.find(R.id.change_email_tv));
		phone.reach(ChangeEmailActivity.class);
		((EditText) phone.find(R.id.input_new_email_input)).setText("rain@example.com");
		phone.tap(phone.find(R.id.input_new_email_ok));
		// A taken address gets 996, a malformed one 998, and the user's login stays as it was.
		assertEquals(phone.app.getString(R.string.changeemail_errorcode_996), ShadowToast.getTextOfLatestToast());
		((EditText) phone.find(R.id.input_new_email_input)).setText("rain");
		phone.tap(phone.find(R.id.input_new_email_ok));
		assertEquals(phone.app.getString(R.string.changeemail_errorcode_998), ShadowToast.getTextOfLatestToast());
		assertEquals("sky@example.com", sky.login);
		phone.top(ChangeEmailActivity.class);
	}

	@Test
	public void changePasswordChecksTheNewOneAndShowsTheServersRefusal() {
		editProfile();
		phone.tap(phone.find(R.id.change_pw_tv));
		phone.reach(ChangePasswordActivity.class);
		changePassword("secret1", "secret9", "secret8");
		assertEquals(phone.app.getString(R.string.confirm_password_is_different_from_new_password), ShadowToast.getTextOfLatestToast());
		changePassword("secret1", "secret1", "secret1");
		// A new password equal to the current one is refused with 940.
		assertEquals(phone.app.getString(R.string.changepassword_errorcode_940), ShadowToast.getTextOfLatestToast());
		changePassword("secret1", "short", "short");
		assertEquals(phone.app.getString(R.string.set_password___at_least_6_characters_in_length), ShadowToast.getTextOfLatestToast());
		// All three refusals above happened in the app, since no password change request was sent.
		assertEquals(0, sent("api_pwchg"));
		changePassword("secret2", "secret9", "secret9");
		// Only a wrong current password reaches the server, which refuses it with 402 and keeps
		// the stored password.
		assertEquals(phone.app.getString(R.string.changepassword_errorcode_402), ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", sky.password);
		phone.top(ChangePasswordActivity.class);
	}

	void changePassword(String current, String pnew, String again) {
		((EditText) phone.find(R.id.input_current_password_input)).setText(current);
		((EditText) phone.find(R.id.input_new_password_input)).setText(pnew);
		((EditText) phone.find(R.id.input_new_password_again_input)).setText(again);
		phone.tap(phone.find(R.id.input_new_password_ok));
	}

	/** How many requests to that call the server had. */
	static long sent(String call) {
		// Counts every logged request whose text contains the call name, so the name must not also
		// match other calls.
		return StubServer.get().requests().stream().filter(r -> r.contains(call)).count();
	}

	/** Logged in as the app keeps it after a login, on the own profile's edit screen. */
	void editProfile() {
		phone.loggedInAs(sky);
		phone.start(new Intent(phone.app, ProfileActivity.class));
		phone.settle();
		// The right bar icon on the own profile opens the edit screen.
		phone.tap(phone.find(R.id.iv_baricon_right));
		phone.reach(EditProfileActivity.class);
	}

	/** From the logged-out main screen: the side menu's Profile row, the popup's Log in. */
	void logIn(String login, String password) {
		// After a failed attempt the login screen stays on top, so a retry types into it again
		// instead of reopening it.
		if (!(phone.top() instanceof LoginActivity)) {
			phone.tap(phone.find(R.id.sidemenu_prof));
			phone.tap(phone.popupButton(R.string.login));
			phone.reach(LoginActivity.class);
		}
		((EditText) phone.find(R.id.login_email_input)).setText(login);
		((EditText) phone.find(R.id.login_password_input)).setText(password);
		phone.tap(phone.find(R.id.login_ok));
	}
}
