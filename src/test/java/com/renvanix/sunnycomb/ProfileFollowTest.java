/*
 * Tests of profiles, follows, mutes, follow lists and notifications: each seeds the server's
 * StubState with users, follows and reports over HTTP, logs one user in, starts ProfileActivity
 * and then checks both screen text and the server's own sets, such as alice.follows. follow sends
 * the server's add call as another phone would, the text overloads read a TextView by id, and
 * followRows turns the follow list into names with "*" for a shown check mark.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanix.sunnycomb.followlist.FollowListActivity;
import com.renvanix.sunnycomb.login.LoginActivity;
import com.renvanix.sunnycomb.notification.NotificationListActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.actionsheet.ActionSheetButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.StubState;

/** Profiles, follows, mutes, follow lists and notifications. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest {

	@Test
	public void followFromAProfileShowsInTheCountAndTheFollowListAndMuteFromTheRightButton() {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User alice = s.createUser("alice@example.com", "secret1", "Alice");
		StubState.User bob = s.createUser("bob@example.com", "secret1", "Bob");
		StubState.User carol = s.createUser("carol@example.com", "secret1", "Carol");
		// Bob's single report is tagged Golden, which his profile must show as the latest sky tag.
		TimelineTest.report(s.newAkey(bob.rid), "Golden");
		// Carol follows Bob, and she and Alice follow each other.
		String carolKey = s.newAkey(carol.rid);
		// Before Alice acts Bob has one follower, Carol, so his count reads "1"; Alice following
		// makes it "2".
		follow(carolKey, bob);
		follow(carolKey, alice);
		follow(s.newAkey(alice.rid), carol);
		phone.loggedInAs(alice);

		// Bob's profile, as a report or comment opens it.
		phone.start(new Intent(phone.app, ProfileActivity.class).putExtra("rid", bob.rid).putExtra("name", bob.name));
		assertEquals("Bob", text(phone, R.id.name));
		assertEquals("Golden", text(phone, R.id.lastimg_skytag));
		assertEquals("1", text(phone, R.id.follower_num));
		assertEquals("Follow", text(phone, R.id.dofollow));

		phone.tap(phone.find(R.id.follow_btn));
		// The tap's settle has already let the follow reach the server.
		assertTrue(alice.follows.contains(bob.rid));
		assertEquals("2", text(phone, R.id.follower_num));
		assertEquals("Unfollow", text(phone, R.id.dofollow));

		// Bob's followers: Carol (a mutual follow of Alice, checked) and Alice; the search box filters.
		phone.tap(phone.find(R.id.follower_btn));
		phone.reach(FollowListActivity.class);
		phone.shot("profile-followers");
		// Carol carries the check because Alice follows her; Alice's own row has none.
		assertEquals("[Alice, Carol*]", followRows(phone).toString());
		((EditText) phone.find(R.id.edittext_search)).setText("car");
		phone.settle();
		assertEquals("[Carol*]", followRows(phone).toString());
		ListView list = phone.find(R.id.follow_list);
		// Position 1 is the first name row (followRows also skips child 0), here Carol, whose
		// profile opens.
		list.performItemClick(list.getChildAt(1), 1, 0);
		phone.settle();
		assertEquals("Carol", text(phone.reach(ProfileActivity.class), R.id.name));
		// Two Backs: Carol's profile closes, then the follower list, leaving Bob's profile on top.
		phone.back();
		phone.back();
		assertEquals("Bob", text(phone, R.id.name));

		// Mute from the right button's action sheet; the sheet then offers Unmute.
		phone.tap(rightButton(phone));
		phone.tap(sheetButton(phone, "Mute"));
		assertTrue(alice.mutes.contains(bob.rid));
		// Settling lets the first sheet close before the right button opens it again.
		phone.settle();
		phone.tap(rightButton(phone));
		phone.tap(sheetButton(phone, "Unmute"));
		assertFalse(alice.mutes.contains(bob.rid));

		phone.tap(phone.find(R.id.follow_btn));
		assertFalse(alice.follows.contains(bob.rid));
		// Unfollowing brings Bob's count back from "2" to "1".
		assertEquals("1", text(phone, R.id.follower_num));
		assertEquals("Follow", text(phone, R.id.dofollow));
	}

	@Test
	public void unfollowingTheOnlyFollowFromTheOwnFollowListEmptiesTheList() {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User alice = s.createUser("alice@example.com", "secret1", "Alice");
		StubState.User bob = s.createUser("bob@example.com", "secret1", "Bob");
		follow(s.newAkey(alice.rid), bob);
		phone.loggedInAs(alice);

		// from_sidemenu opens the logged-in user's own profile.
		phone.start(new Intent(phone.app, ProfileActivity.class).putExtra("from_sidemenu", true));
		phone.tap(phone.find(R.id.following_btn));
		phone.reach(FollowListActivity.class);
		assertEquals("[Bob]", followRows(phone).toString());
		ListView list = phone.find(R.id.follow_list);
		list.performItemClick(list.getChildAt(1), 1, 0);
		phone.settle();
		assertEquals("Bob", text(phone.reach(ProfileActivity.class), R.id.name));
		phone.tap(phone.find(R.id.follow_btn));
		assertFalse(alice.follows.contains(bob.rid));

		// After Back the list must reload from the server and show no rows, with the no_follow
		// text visible.
		phone.back();
		phone.reach(FollowListActivity.class);
		phone.settle();
		assertEquals("[]", followRows(phone).toString());
		assertEquals(View.VISIBLE, phone.find(R.id.no_follow).getVisibility());
	}

	@Test
	public void theFollowedUserOpensTheFollowsNotificationFromTheOwnProfile() {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User alice = s.createUser("alice@example.com", "secret1", "Alice");
		StubState.User bob = s.createUser("bob@example.com", "secret1", "Bob");
		follow(s.newAkey(alice.rid), bob);
		phone.loggedInAs(bob);

		phone.start(new Intent(phone.app, ProfileActivity.class).putExtra("from_sidemenu", true));
		phone.shot("profile-own");
		assertEquals("Bob", text(phone, R.id.name));
		// Alice's follow made one follower and one notification, and the stored badge count
		// matches it.
		assertEquals("1", text(phone, R.id.follower_num));
		assertEquals("1", text(phone, R.id.notification_num));
		assertEquals(1, new UtilProf(phone.app).getBadgeCount());

		// On the user's own profile follow_btn opens the notification list.
		phone.tap(phone.find(R.id.follow_btn));
		phone.reach(NotificationListActivity.class);
		phone.shot("notifications");
		ListView list = phone.find(R.id.notification_list);
		assertEquals(1, list.getCount());
		assertTrue(Phone.all(list.getChildAt(0), TextView.class).stream()
				.anyMatch(t -> t.getText().toString().equals("Alice started following you.")));
		// Luminance runs from 0 to 1, so a gap over 0.5 is required: black text on white gives 1.0
		// and passes, two close shades fail.
		int background = ((ColorDrawable) list.getChildAt(0).getBackground()).getColor();
		int unread = ((TextView) list.getChildAt(0).findViewById(R.id.notification_comment)).getCurrentTextColor();
		assertTrue("text readable on its row", Math.abs(Color.luminance(background) - Color.luminance(unread)) > 0.5);
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle();
		assertEquals("Alice", text(phone.reach(ProfileActivity.class), R.id.name));
		// Opening the notification must mark it read on the server and bring the badge count to 0.
		assertFalse(s.notifications().get(0).unread);
		assertEquals(0, new UtilProf(phone.app).getBadgeCount());
	}

	@Test
	public void ownProfileWithoutAnAccountShowsAfterLoggingInFromItsPopup() {
		Phone phone = new Phone();
		StubServer.get().createUser("alice@example.com", "secret1", "Alice");
		new UtilProf(phone.app).setIntroStatus(true);

		phone.start(new Intent(phone.app, ProfileActivity.class));
		// Takes the first shown FlatButtonView whose id is the login string id; get() throws if
		// none is shown.
		FlatButtonView login = Phone.all(phone.top().getWindow().getDecorView(), FlatButtonView.class).stream()
				.filter(v -> v.getId() == R.string.login && v.isShown()).findFirst().get();
		phone.tap(login);
		phone.reach(LoginActivity.class);
		((EditText) phone.find(R.id.login_email_input)).setText("alice@example.com");
		((EditText) phone.find(R.id.login_password_input)).setText("secret1");
		phone.tap(phone.find(R.id.login_ok));
		phone.reach(ProfileActivity.class);
		phone.settle();
		phone.shot("profile-after-login");
		assertEquals("Alice", text(phone, R.id.name));
		// After login no popup button may still be shown.
		assertFalse(Phone.all(phone.top().getWindow().getDecorView(), FlatButtonView.class).stream()
				.anyMatch(View::isShown));
	}

	@Test
	public void backOnTheFullSizeAvatarClosesOnlyTheAvatar() {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User alice = s.createUser("alice@example.com", "secret1", "Alice");
		StubState.User bob = s.createUser("bob@example.com", "secret1", "Bob");
		phone.loggedInAs(alice);
		Activity profile = phone.start(new Intent(phone.app, ProfileActivity.class).putExtra("rid", bob.rid));

		phone.tap(phone.find(R.id.prof_profile));
		assertEquals(View.VISIBLE, phone.find(R.id.profile_avatar).getVisibility());
		// Back must only hide the full-size avatar inside the profile, not finish the activity.
		phone.back();
		assertSame(profile, phone.top());
		assertFalse(profile.isFinishing());
		assertEquals(View.GONE, phone.find(R.id.profile_avatar).getVisibility());
	}

	@Test
	public void deletingTheOnlyReportFromTheOwnProfileLeavesTheNoReportText() {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User alice = s.createUser("alice@example.com", "secret1", "Alice");
		TimelineTest.report(s.newAkey(alice.rid), "Golden");
		phone.loggedInAs(alice);
		phone.start(new Intent(phone.app, ProfileActivity.class).putExtra("from_sidemenu", true));
		assertEquals("Golden", text(phone, R.id.lastimg_skytag));

		phone.tap(phone.find(R.id.header_repo));
		phone.reach(ReportViewActivity.class);
		phone.tap(phone.find(R.id.button_edit));
		phone.tap(sheetButton(phone, "Delete"));
		phone.reach(ProfileActivity.class);
		// The report is marked deleted on the server, and the profile shows the no-report text
		// instead of the last report's info.
		assertTrue(s.reports().get(0).deleted);
		assertEquals(View.VISIBLE, phone.find(R.id.others_no_report).getVisibility());
		assertEquals(View.GONE, phone.find(R.id.lastimg_repo_info).getVisibility());
	}

	static void follow(String akey, StubState.User whom) {
		// The server's answer is ignored; Phone.get throws if the call fails.
		Phone.get("https://api.example/app/api_soratomo_add.cgi?akey=" + akey + "&rid=" + whom.rid);
	}

	static String text(Phone phone, int id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	/**
	 * For an activity that need not be on top, such as one just returned by reach.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static View rightButton(Phone phone) {
		// The right icon lives in the action bar's custom view.
		return phone.top().getActionBar().getCustomView().findViewById(R.id.iv_baricon_right);
	}

	static ActionSheetButton sheetButton(Phone phone, String title) {
		// Matches by visible text, which tells Mute from Unmute on the same sheet.
		return Phone.all(phone.top().getWindow().getDecorView(), ActionSheetButton.class).stream()
				.filter(b -> b.getText().toString().equals(title)).findFirst()
				.orElseThrow(() -> new AssertionError("no " + title + " in the action sheet"));
	}

	/** The follow list's rows: name, with "*" when the row's check mark shows. */
	static List<String> followRows(Phone phone) {
		ListView list = phone.find(R.id.follow_list);
		List<String> out = new ArrayList<>();
		// Starts at child 1, skipping child 0, and reads only rows laid out as children, not every
		// adapter item.
		for (int i = 1; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ImageView check = row.findViewById(R.id.followlist_check);
			// "*" needs the check both visible and holding a drawable.
			out.add(text(row, R.id.followlist_name) + (check.getVisibility() == View.VISIBLE && check.getDrawable() != null ? "*" : ""));
		}
		return out;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
