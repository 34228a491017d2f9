/*
 * Exercises the timeline of followed users' reports against the stub server. Reports are posted as
 * other accounts, the logged-in user follows some of them through the same follow API the app
 * calls, and the screen is then checked for order, paging, the empty case and a failed load.
 * Helpers read the adjectives off the visible TimelineHexViews and count the timeline requests the
 * stub server logged.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.timeline.TimelineActivity;
import com.renvanix.sunnycomb.timeline.TimelineHexView;
import com.renvanix.sunnycomb.timeline.TimelineListView;
import com.renvanix.sunnycomb.util.UtilProf;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.StubState;

/** The timeline of followed users' reports (TimelineActivity). */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@Test
	public void followedReportsShowNewestFirstAndTheNextPageLoadsAtTheBottom() throws Exception {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User me = s.createUser("me@example.com", "secret1", "Me");
		StubState.User a = s.createUser("a@example.com", "secret1", "Alice");
		StubState.User b = s.createUser("b@example.com", "secret1", "Bob");
		StubState.User other = s.createUser("c@example.com", "secret1", "Carol");
		String akeyA = s.newAkey(a.rid), akeyB = s.newAkey(b.rid);
		// 54 reports of the two followed users (more than one page of 50), one of a user not followed.
		for (int i = 0; i < 27; i++) {
			report(akeyA, "A" + i);
			report(akeyB, "B" + i);
		}
		report(s.newAkey(other.rid), "Unfollowed");
		phone.loggedInAs(me);
		String akey = new UtilProf(phone.app).getAkey();
		// Follows are made with the logged-in user's own akey, read back from the app's saved
		// profile, so the timeline request made with that key sees them.
		Phone.get("https://api.example/app/api_soratomo_add.cgi?akey=" + akey + "&rid=" + a.rid);
		Phone.get("https://api.example/app/api_soratomo_add.cgi?akey=" + akey + "&rid=" + b.rid);

		phone.start(new Intent(phone.app, TimelineActivity.class).putExtra("from_sidemenu", true));
		phone.settle(3000);
		phone.shot("timeline-first-page");
		TimelineHexView header = phone.find(R.id.header_hex);
		assertEquals("B26", text(header, R.id.text_skytag));
		assertEquals("Tokyo", text(header, R.id.text_locale));
		assertEquals("[B26, A26, B25]", shown(phone).subList(0, 3).toString());

		TimelineListView list = phone.find(R.id.timeline_listview);
		// The first jump to the end brings in the next page; the second jumps to the new end so
		// its last row is on screen.
		list.setSelection(list.getCount() - 1);
		phone.settle(3000);
		list.setSelection(list.getCount() - 1);
		phone.settle(3000);
		phone.shot("timeline-bottom");
		List<String> bottom = shown(phone);
		// The oldest report is the 54th: it can only come with the second page (start=51).
		assertEquals("A0", bottom.get(bottom.size() - 1));
		assertTrue(!bottom.contains("Unfollowed"));

		// Back at the top so the header hex is laid out again before it is tapped.
		list.setSelection(0);
		phone.settle();
		phone.tap(phone.find(R.id.header_hex));
		ReportViewActivity report = phone.reach(ReportViewActivity.class);
		// The tap hands the report to ReportViewActivity as a serialized RepoData extra, here the
		// newest one.
		assertEquals("B26", ((RepoData) report.getIntent().getSerializableExtra("repodata")).getAdjective());
	}

	@Test
	public void aUserWhoFollowsNobodyGetsTheNoReportHex() {
		Phone phone = new Phone();
		StubState s = StubServer.get();
		StubState.User a = s.createUser("a@example.com", "secret1", "Alice");
		// Alice has a report, but Me follows nobody, so it must not reach the timeline.
		report(s.newAkey(a.rid), "Golden");
		phone.loggedInAs(s.createUser("me@example.com", "secret1", "Me"));

		phone.start(new Intent(phone.app, TimelineActivity.class).putExtra("from_sidemenu", true));
		phone.settle();
		phone.shot("timeline-no-report");
		TimelineHexView header = phone.find(R.id.header_hex);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(phone.app.getString(R.string.timeline_no_report), text(header, R.id.text_skytag));
		// No alert dialog: an empty timeline is shown in the header hex, not treated as a failed
		// load.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFailedLoadShowsTheReloadDialogWhoseReloadAsksAgain() {
		Phone phone = new Phone();
		// A key the server does not know: the load is refused (997).
		new UtilProf(phone.app).setAkey("unknown");
		new UtilProf(phone.app).setIntroStatus(true);

		phone.start(new Intent(phone.app, TimelineActivity.class).putExtra("from_sidemenu", true));
		phone.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(phone.app.getString(R.string.failed_to_get_data), shadowOf(dialog).getMessage().toString());
		// Exactly one timeline request so far; the reload must add exactly one more.
		assertEquals(1, timelineRequests());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals(2, timelineRequests());
		// The reload fails again with the same key, so a fresh dialog, not the old one, must be
		// showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	static long timelineRequests() {
		// Counted by substring, since each logged request names the path it called.
		return StubServer.get().requests().stream().filter(r -> r.contains("api_soratomo_repo_tl")).count();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The adjectives of the report hexes on screen, header first, in reading order. */
	static List<String> shown(Phone phone) {
		List<String> out = new ArrayList<>();
		for (TimelineHexView v : Phone.all(phone.top().getWindow().getDecorView(), TimelineHexView.class)) {
			if (v.isShown()) {
				// Only views actually on screen count, so hexes that exist in the tree but are
				// hidden are left out.
				out.add(text(v, R.id.text_skytag));
			}
		}
		return out;
	}

	/** Sends a report as the account of that akey, as the app's upload does (multipart with a photo). */
	static String report(String akey, String adjective) {
		// Every report is placed in Tokyo at the phone's own coordinates, so only who posted it
		// decides whether the timeline shows it.
		return Phone.postReport(akey, 0xFF6FA8DC, "adjective", adjective, "location", "Tokyo", "lat", String.valueOf(Phone.LAT),
				"lon", String.valueOf(Phone.LON));
	}
}
