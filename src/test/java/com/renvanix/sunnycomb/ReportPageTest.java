/*
 * Runs the report page on a simulated phone against a stub server and checks both the screen and
 * the server's state. Each test uploads reports as stub users and opens the page by report id
 * alone. It then taps views and waits with phone.until for the server or the page to change, and
 * settles before reading views. The helpers share one Phone and the StubState from
 * StubServer.get(). upload must run before open, and signIn waits until the app has stored the
 * user's reporter id before the page is used.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HoneycombTest;
import com.renvanix.sunnycomb.loader.PrimaryScreenDataLoader;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportCommentView;
import com.renvanix.sunnycomb.report.ReportMapViewActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.report.SkyMatchViewActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;
import com.renvanix.sunnycomb.view.popup.PopupViewBase;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.StubState;

/** A report's page: thanks, comments, translation, the owner's edit and delete, its map page and the sky-match page. */
@RunWith(RobolectricTestRunner.class)
public class ReportPageTest {

	/** ReportViewActivity's ids for the thanks counter and the adjective (ID_HEART_NUM, ID_TEXT_ADJECTIVE). */
	private static final int THANKS = 1000;
	private static final int ADJECTIVE = 7000;
	/**
	 * View id of the edit sheet shown after the EDIT action: on a report, edittext1 changes the
	 * adjective and edittext2 the skytag; on a comment, edittext2 changes the comment text.
	 */
	private static final int EDIT_SHEET = 6000;

	/**
	 * JUnit makes a new instance for each test method, so each test starts with its own Phone.
	 */
	private final Phone phone = new Phone();
	/**
	 * server.report(repoid) reads what the stub holds, and the tests compare that with what the
	 * page shows.
	 */
	private final StubState server = StubServer.get();

	@Test
	public void anotherUserThanksCommentsAndTranslatesOnAReportOpenedByItsId() {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		StubState.User ben = server.createUser("ben@example.com", "secret2", "Ben");
		// The report is uploaded before sign-in, so it exists when the page asks for it by id.
		String repoid = upload(ann, "Crisp", "Blue all day", Phone.LAT, Phone.LON);
		signIn(ben);

		ReportViewActivity page = open(repoid);
		// Fetches the same report from the by-id API to learn the temperature and humidity the
		// stub gave it, since the upload does not set them; the page must show them with ° and %
		// appended.
		JSONObject b = Phone.get("https://api.example/app/api_repo_byid.cgi?repoid=" + repoid).optJSONArray("list").optJSONObject(0);
		assertEquals("Blue all day", text(R.id.comment_text));
		assertEquals("Crisp", text(ADJECTIVE));
		assertEquals(b.optInt("AIRTMP_F") + "°", text(R.id.temp_text));
		assertEquals(b.optInt("RHUM") + "%", text(R.id.hum_text));
		// The action bar title is the location string sent with the upload.
		assertEquals("Minato", text(R.id.actionbar_title_up));

		phone.tap(phone.find(THANKS));
		// The thanks request is asynchronous: the test waits for the stub to record the thanker's
		// rid, then settle lets the counter redraw.
		phone.until("the thanks", () -> server.report(repoid).thanks.contains(ben.rid));
		phone.settle();
		// The thanks view is a container, and its first TextView holds the count.
		assertEquals("1", Phone.all(phone.find(THANKS), TextView.class).get(0).getText().toString());

		EditText box = phone.find(R.id.comment_input);
		// A comment of blanks only is refused with a toast and nothing is sent, so the real
		// comment that follows must be the only one.
		box.setText("   ");
		phone.tap(phone.find(R.id.send_comment_btn));
		assertEquals(page.getString(R.string.write_a_comment), ShadowToast.getTextOfLatestToast());
		box.setText("Lovely sky");
		phone.tap(phone.find(R.id.send_comment_btn));
		phone.until("the comment", () -> comments(page).size() == 1);
		StubState.Comment sent = server.report(repoid).comments.get(0);
		assertEquals(ben, sent.user);
		assertEquals("Lovely sky", sent.text);
		assertEquals("Lovely sky", ((TextView) comments(page).get(0).findViewById(R.id.text_comment)).getText().toString());

		// The stub's translation returns the text prefixed with a bracketed locale, so the dialog
		// shows that prefix plus the report's caption.
		phone.tap(phone.find(R.id.button_trans));
		assertEquals("[en_US] Blue all day", dialogMessage());
		// Clears the latest dialog so that dialogMessage reads the comment's translation, not the
		// report's.
		ShadowAlertDialog.reset();
		phone.tap(comments(page).get(0).findViewById(R.id.image_trans));
		assertEquals("[en_US] Lovely sky", dialogMessage());

		// The commenter's own comment offers an action sheet whose EDIT opens the edit sheet,
		// where only edittext2 applies.
		phone.tap(comments(page).get(0).findViewById(R.id.button_edit));
		phone.tap(phone.sheetButton(ActionType.EDIT));
		View sheet = phone.find(EDIT_SHEET);
		((EditText) sheet.findViewById(R.id.edittext2)).setText("Lovely evening sky");
		phone.tap(sheet.findViewById(R.id.button_save));
		phone.until("the comment's edit", () -> server.report(repoid).comments.get(0).text.equals("Lovely evening sky"));
		phone.settle();
		assertEquals("Lovely evening sky", ((TextView) comments(page).get(0).findViewById(R.id.text_comment)).getText().toString());

		// Opened again, the page knows Ben has thanked already: a tap takes the thanks back.
		phone.back();
		// The new page loads the thanks state from the server, so this tap removes the thanks
		// instead of adding a second one.
		open(repoid);
		phone.tap(phone.find(THANKS));
		phone.until("the thanks taken back", () -> server.report(repoid).thanks.isEmpty());
		phone.settle();
		assertEquals("0", Phone.all(phone.find(THANKS), TextView.class).get(0).getText().toString());

		// The reporter row opens ProfileActivity with the owner's rid as its "rid" extra.
		phone.tap(phone.find(R.id.reporter_layout));
		assertEquals(ann.rid, phone.reach(ProfileActivity.class).getIntent().getStringExtra("rid"));
	}

	@Test
	public void visitorGetsTheLoginPopupForThanksAndComments() {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		String repoid = upload(ann, "Crisp", "Blue all day", Phone.LAT, Phone.LON);
		// With null nothing is stored, so the page is seen as a visitor's.
		logIn(null);
		ReportViewActivity page = open(repoid);

		phone.tap(phone.find(THANKS));
		// The popup is a private field read by reflection, and a visitor's tap on thanks must show
		// it.
		PopupViewBase popup = ReflectionHelpers.getField(page, "loginPopupView");
		assertTrue(popup.isVisible());
		popup.hide(false);
		// After the popup is hidden, a touch on catch_touch_event shows it again, so any touch
		// there asks for a login.
		phone.tap(phone.find(R.id.catch_touch_event));
		assertTrue(popup.isVisible());
		phone.settle();
		// Once pending work settles, no thanks has reached the server.
		assertTrue(server.report(repoid).thanks.isEmpty());
	}

	@Test
	public void aReportThatCannotBeLoadedClosesItsPageWithAMessage() {
		// The stub knows no report "nosuch", so loading fails: the page must close and toast the
		// generic unknown-error string.
		phone.start(new Intent(phone.app, ReportViewActivity.class).putExtra("repoid", "nosuch"));
		phone.until("the page closing", () -> !(phone.top() instanceof ReportViewActivity));
		assertEquals(phone.app.getString(R.string.resetpassword_error_unknwon), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReportPushOnAnOpenReportPageShowsThatReportInstead() throws Exception {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		String first = upload(ann, "Crisp", "Morning", Phone.LAT, Phone.LON);
		String second = upload(ann, "Warm", "Noon", Phone.LAT, Phone.LON);
		// The comment goes to the second report only, so one comment on the page shows that the
		// second report is loaded.
		Phone.get("http://g.app.example/app/api_comment_submit.cgi?akey=" + server.newAkey(ann.rid) + "&repoid=" + second
				+ "&comment=Lovely");
		logIn(ann);
		ReportViewActivity page = open(first);
		// Waits until the first report's photo is loaded, so the push reaches a fully loaded page.
		phone.until("the photo", () -> ReflectionHelpers.getField(page, "repoBitmap") != null);

		// A push for the second report, tapped, brings the open page to the front with that report.
		LinksPushAndServicesTest.push(phone, "REP", "Sky", "Ann's sky", second).contentIntent.send();
		phone.until("the second report's comment", () -> comments(page).size() == 1);
		// The same activity instance comes to the front; no second page is opened.
		assertTrue(phone.top() == page);
		assertEquals("Noon", text(R.id.comment_text));
		assertEquals("Warm", text(ADJECTIVE));
		// Exactly one view with the thanks id in the photo area, so loading the second report did
		// not add a second counter.
		assertEquals(1, Phone.all(page.findViewById(R.id.report_img_layout), View.class).stream().filter(v -> v.getId() == THANKS).count());
	}

	@Test
	public void ownerDeletesACommentEditsAndDeletesTheReport() {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		StubState.User ben = server.createUser("ben@example.com", "secret2", "Ben");
		String repoid = upload(ann, "Crisp", "Blue all day", Phone.LAT, Phone.LON);
		// Another user's comment, which the owner may delete through the row's action sheet.
		Phone.get("http://g.app.example/app/api_comment_submit.cgi?akey=" + server.newAkey(ben.rid) + "&repoid=" + repoid
				+ "&comment=Lovely");
		signIn(ann);

		ReportViewActivity page = open(repoid);
		phone.until("the comment", () -> comments(page).size() == 1);
		// The owner taps the whole comment row, and its sheet offers DELETE.
		phone.tap(comments(page).get(0));
		phone.tap(phone.sheetButton(ActionType.DELETE));
		phone.until("the comment's deletion", () -> server.report(repoid).comments.isEmpty());
		phone.settle();
		assertEquals(0, comments(page).size());

		phone.tap(phone.find(R.id.button_edit));
		phone.tap(phone.sheetButton(ActionType.EDIT));
		phone.settle();
		View sheet = phone.find(EDIT_SHEET);
		((EditText) sheet.findViewById(R.id.edittext1)).setText("Hazy");
		((EditText) sheet.findViewById(R.id.edittext2)).setText("Soft light");
		phone.tap(sheet.findViewById(R.id.button_save));
		// The adjective and skytag are saved together, so once the adjective arrives the skytag
		// can be checked without another wait.
		phone.until("the edit", () -> "Hazy".equals(server.report(repoid).adjective));
		phone.settle();
		assertEquals("Soft light", server.report(repoid).skytag);
		assertEquals("Hazy", text(ADJECTIVE));
		assertEquals("Soft light", text(R.id.comment_text));

		// A delete the server does not get leaves the page open with the report.
		phone.tap(phone.find(R.id.button_edit));
		// Stopping the stub makes the delete request fail; the finally block restarts it even if
		// the wait times out, so the later steps have a server.
		StubServer.stop();
		try {
			phone.tap(phone.sheetButton(ActionType.DELETE));
			phone.until("the refusal", () -> page.getString(R.string.resetpassword_error_unknwon).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
		// A failed delete neither closes the page nor marks the report deleted.
		assertFalse(page.isFinishing());
		assertFalse(server.report(repoid).deleted);

		phone.tap(phone.find(R.id.button_edit));
		phone.tap(phone.sheetButton(ActionType.DELETE));
		phone.until("the report's deletion", () -> server.report(repoid).deleted);
		phone.until("the page closing", () -> page.isFinishing());
		// A successful delete finishes with RESULT_OK and a result intent holding "delete" true
		// and the deleted report's RepoData.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		Intent result = shadowOf(page).getResultIntent();
		assertTrue(result.getBooleanExtra("delete", false));
		assertEquals(repoid, ((RepoData) result.getSerializableExtra("repodata")).getRepoid());
	}

	@Test
	public void thanksOnAReportOpenedByIdLeaveTheMainScreensOtherReportsAlone() {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		StubState.User ben = server.createUser("ben@example.com", "secret2", "Ben");
		String older = upload(ann, "Crisp", "Morning", Phone.LAT, Phone.LON);
		String newer = upload(ann, "Warm", "Noon", Phone.LAT, Phone.LON);
		signIn(ben);
		// A singleton loader holds the main screen's reports, newest first, so the newer report is
		// at index 0.
		PrimaryScreenDataLoader main = PrimaryScreenDataLoader.getInstance();
		phone.until("the main screen's reports", () -> main.getPrimaryScreenData() != null
				&& main.getPrimaryScreenData().getRepoDataSize() == 2);
		assertEquals(newer, main.getPrimaryScreenData().getRepoData(0).getRepoid());

		open(older);
		phone.tap(phone.find(THANKS));
		phone.until("the thanks", () -> server.report(older).thanks.contains(ben.rid));
		phone.settle();
		RepoData first = main.getPrimaryScreenData().getRepoData(0);
		assertEquals(newer, first.getRepoid());
		// Thanks on the older report, opened by id, leaves the getTp value of the report at index
		// 0 at 0.
		assertEquals(0, first.getTp());
	}

	@Test
	public void photoOpensFullScreenClosedByTapOrBackButNotWhileTypingAComment() {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		String repoid = upload(ann, "Crisp", "Blue all day", Phone.LAT, Phone.LON);
		logIn(ann);
		ReportViewActivity page = open(repoid);
		// repoImage is the report's photo on the page, and report_img is the full-screen view that
		// a tap on it shows.
		View photo = ReflectionHelpers.getField(page, "repoImage");
		View full = phone.find(R.id.report_img);
		// The photo gets its click listener only after it loads, so the test waits for that.
		phone.until("the photo", () -> photo.hasOnClickListeners());

		phone.tap(photo);
		assertEquals(View.VISIBLE, full.getVisibility());
		phone.tap(full);
		assertEquals(View.GONE, full.getVisibility());
		phone.tap(photo);
		// Back with the full-screen view open only hides it and leaves the page open.
		phone.back();
		assertEquals(View.GONE, full.getVisibility());
		assertFalse(page.isFinishing());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(page.isFinishing());

		// While the comment box has focus, a tap on the photo does not open the full-screen view.
		phone.tap(phone.find(R.id.comment_input));
		phone.tap(photo);
		assertEquals(View.GONE, full.getVisibility());
	}

	@Test
	public void pinOpensTheMapCentredOnTheReportWithItsCityOnlyWhenItHasAPosition() {
		StubState.User ann = server.createUser("ann@example.com", "secret1", "Ann");
		String placed = upload(ann, "Crisp", "Blue all day", 35.01, 135.76);
		// NaN coordinates make upload leave out lat and lon, so this report has no position.
		String unplaced = upload(ann, "Warm", "Somewhere", Double.NaN, Double.NaN);

		open(unplaced);
		ImageView noPin = phone.find(R.id.iv_baricon_right);
		// Without a position the pin shows navi_pin_hide, and performClick returns false because
		// no click listener was called.
		assertEquals(R.drawable.navi_pin_hide, shadowOf(noPin.getDrawable()).getCreatedFromResId());
		assertFalse(noPin.performClick());

		open(placed);
		phone.tap(phone.find(R.id.iv_baricon_right));
		ReportMapViewActivity map = phone.reach(ReportMapViewActivity.class);
		// The map's type is not named here, so its camera and markers are read by field name.
		Object googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		CameraPosition camera = ReflectionHelpers.getField(googleMap, "camera");
		assertEquals(35.01, camera.target.latitude, 1e-9);
		assertEquals(135.76, camera.target.longitude, 1e-9);
		List<MarkerOptions> markers = ReflectionHelpers.getField(googleMap, "markers");
		assertEquals(1, markers.size());
		// One marker at the report's position, titled with the upload's location.
		assertEquals("Minato", ReflectionHelpers.getField(markers.get(0), "title"));
		LatLng pin = ReflectionHelpers.getField(markers.get(0), "position");
		assertEquals(35.01, pin.latitude, 1e-9);
		assertEquals("Minato", text(R.id.actionbar_title_up));
	}

	@Test
	public void anInstagramSkyPhotoOnTheHoneycombOpensTheSkyMatchPageAndItsReporterRowOpensTheLink() {
		// A 300×300 cyan bitmap compressed to JPEG at quality 90 becomes the stub photo's bytes.
		Bitmap sky = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		sky.eraseColor(Color.CYAN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		sky.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// One hour ago, in seconds; the date check multiplies by 1000 to get milliseconds again.
		long tm = System.currentTimeMillis() / 1000 - 3600;
		server.addInstagramPhoto("Ann", "https://photos.example/p/sky1", "Minato", "Blue all day", Phone.LAT, Phone.LON, tm,
				jpeg.toByteArray());
		// Marks the intro as seen, so launch does not stop at the intro.
		new UtilProf(phone.app).setIntroStatus(true);
		phone.launch();
		HexActivity hex = HoneycombTest.toHoneycomb(phone);
		HoneycombTest.tapHex(phone, hex, 1);

		SkyMatchViewActivity page = phone.reach(SkyMatchViewActivity.class);
		assertEquals("Blue all day", text(R.id.comment_text));
		assertEquals("Minato", text(R.id.location_text));
		assertEquals(DateFormat.getMediumDateFormat(page).format(new Date(tm * 1000)), text(R.id.report_date_text));
		// The reporter row prefixes the photographer's name with "©by ".
		assertEquals("©by Ann", text(R.id.reporter_name_text));
		View photo = ReflectionHelpers.getField(page, "repoImage");
		phone.until("the photo", () -> photo.hasOnClickListeners());

		phone.tap(phone.find(R.id.instagram_reporter_layout));
		// The last intent sent outside the app must be a VIEW intent for the photo's link.
		Intent link = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://photos.example/p/sky1", link.getDataString());
	}

	// ---- helpers ----

	/** Logs the phone in as the user, as a login keeps it (null: no account). */
	private void logIn(StubState.User u) {
		if (u != null) {
			phone.loggedInAs(u);
		}
	}

	/** Logs in and starts the app, which loads the user's profile. */
	private void signIn(StubState.User u) {
		logIn(u);
		// Waits for the stored reporter id to equal u.rid; u must not be null, since the wait
		// reads u.rid.
		phone.launch();
		phone.reach(HexActivity.class);
		phone.until("the profile", () -> u.rid.equals(new UtilProf(phone.app).getReporterId()));
	}

	/** Opens a report by its id alone, as a link or a notification does. */
	private ReportViewActivity open(String repoid) {
		// Only the "repoid" extra is given, so the page must fetch the report itself.
		Intent intent = new Intent(phone.app, ReportViewActivity.class).putExtra("repoid", repoid);
		phone.start(intent);
		ReportViewActivity page = phone.top(ReportViewActivity.class);
		// repodata is set once the fetch completes, and settle then lets the views update.
		phone.until("the report", () -> ReflectionHelpers.getField(page, "repodata") != null);
		phone.settle();
		return page;
	}


	private String text(int id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	private static List<ReportCommentView> comments(Activity page) {
		return Phone.all(page.findViewById(R.id.comment_layout), ReportCommentView.class);
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails with "no dialog" when nothing was shown, instead of a null pointer.
		assertNotNull("no dialog", d);
		return shadowOf(d).getMessage().toString();
	}

	/** Sends a sky photo as that user, as the camera's Share does (multipart), and gives its repoid. */
	static String upload(StubState.User u, String adjective, String caption, double lat, double lon) {
		// A new akey is made for the user on each upload.
		String akey = StubServer.get().newAkey(u.rid);
		// Field name and value pairs for the multipart post, which carries a cyan photo.
		String[] common = { "tz", "Asia/Tokyo", "locale", "en_US", "location", "Minato", "adjective", adjective, "skytag", caption,
				"feeling", "4" };
		// Only lat is tested: a NaN latitude leaves out both position fields.
		if (Double.isNaN(lat)) {
			return Phone.postReport(akey, Color.CYAN, common);
		}
		// copyOf adds four null slots and arraycopy fills them: 12 entries become 16, the last
		// being "lat", "35.01", "lon", "135.76".
		String[] placed = Arrays.copyOf(common, common.length + 4);
		System.arraycopy(new String[] { "lat", String.valueOf(lat), "lon", String.valueOf(lon) }, 0, placed, common.length, 4);
		return Phone.postReport(akey, Color.CYAN, placed);
	}
}
