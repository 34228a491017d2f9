/*
 * Checks Facebook sign-up and login by driving the app under Robolectric through Phone and reading
 * the results from StubServer's records and UtilProf's stored profile. The facebook.token system
 * property is set before launching and cleared after every test, so one test's token never reaches
 * the next. The first test walks a whole cycle of sign-up, logout and login, and checks that the
 * second login finds the same server user instead of making a new one. The second checks that
 * leaving the Facebook screen with back ends its active session.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.facebook.Session;

import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.login.EditProfileActivity;
import com.renvanix.sunnycomb.login.IntroActivity;
import com.renvanix.sunnycomb.login.LoginWithFacebookActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.StubState;

/** Signing up and logging in with Facebook, through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	@After
	public void clearToken() {
		System.clearProperty("facebook.token");
	}

	@Test
	public void newFacebookUserSignsUpThenLogsOutAndLogsInAgain() {
		System.setProperty("facebook.token", "fb-1234567890");
		Phone phone = new Phone();
		phone.launch();
		phone.reach(IntroActivity.class);
		phone.tap(phone.find(R.string.use_facebook_account));
		phone.reach(LoginWithFacebookActivity.class);
		phone.tap(phone.find(R.id.fb_login_btn));

		phone.reach(EditProfileActivity.class);
		// The Facebook tap made the only user the server holds, as the size check at the end
		// confirms.
		StubState.User user = StubServer.get().users().get(0);
		assertEquals("1234567890", user.fbId);
		UtilProf prof = new UtilProf(phone.app);
		// The avatar arrives asynchronously, so the wait needs both the server user's avatar and
		// the local avatar file.
		phone.until("the Facebook photo as the avatar", () -> user.avatar != null && new File(prof.getMyAvatorFilePath()).exists());
		SignUpTest.acceptTheNewAccountsScreens(phone);
		assertEquals(user, StubServer.get().userByAkey(prof.getAkey()));
		assertEquals("facebook", prof.getAccountType());

		phone.tap(phone.find(R.id.sidemenu_logout));
		phone.tap(phone.sheetButton(ActionType.LOGOUT));
		phone.reach(HexActivity.class);
		assertNull(prof.getAkey());

		phone.tap(phone.find(R.id.sidemenu_prof));
		phone.tap(phone.popupButton(R.string.use_facebook));
		phone.reach(LoginWithFacebookActivity.class);
		phone.tap(phone.find(R.id.fb_login_btn));
		phone.reach(HexActivity.class);
		assertEquals(user, StubServer.get().userByAkey(prof.getAkey()));
		// Still one user, so logging in again with the same token matched the existing account.
		assertEquals(1, StubServer.get().users().size());
	}

	@Test
	public void backClosesTheFacebookSessionAndReturnsToTheIntro() {
		Phone phone = new Phone();
		phone.start(new Intent(phone.app, LoginWithFacebookActivity.class).putExtra("from", "intro"));
		assertNotNull(Session.getActiveSession());
		phone.back();
		phone.reach(IntroActivity.class);
		assertNull(Session.getActiveSession());
	}
}
