package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.login.IntroActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.service.PressureSensorService;
import com.renvanix.sunnycomb.webview.WebViewActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.StubState;

/** Links, the launch message, push, the pressure service and the low-memory restart. */
@RunWith(RobolectricTestRunner.class)
public class LinksPushAndServicesTest {

	@Test
	public void linksOpenTheScreenOfTheIdTheyCarry() throws Exception {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		StubState.User rain = StubServer.get().createUser("rain@example.com", "secret1", "Rain");
		String repoid = postReport(rain, "Clouds over the bay");
		phone.loggedInAs(sky);

		// profile/<rid> opens ProfileActivity for that user; the name arrives from the server
		// later, hence the wait.
		phone.start(link("profile/" + rain.rid));
		ProfileActivity profile = phone.reach(ProfileActivity.class);
		phone.until("Rain's profile", () -> texts(profile).contains("Rain"));

		phone.start(link("report/" + repoid));
		ReportViewActivity report = phone.reach(ReportViewActivity.class);
		phone.until("the report's caption", () -> texts(report).contains("Clouds over the bay"));

		// Everything after web/ is the page to load; the WebView gets it with a query string
		// added, hence the startsWith check that includes the '?'.
		phone.start(link("web/http://app.example/news.html"));
		WebViewActivity web = phone.reach(WebViewActivity.class);
		WebView view = Phone.all(web.getWindow().getDecorView(), WebView.class).get(0);
		assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith("http://app.example/news.html?"));
	}

	@Test
	public void launchMessageOkOpensTheScreenItNamesAndIsCounted() throws Exception {
		Phone phone = new Phone();
		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		String repoid = postReport(StubServer.get().createUser("rain@example.com", "secret1", "Rain"), "Clouds over the bay");
		phone.loggedInAs(sky);
		// The last two arguments pick what OK opens: REP with a report id opens that report.
		StubServer.get().setLaunchMessage("Look up", "A fine sky in Minato", "REP", repoid);

		phone.launch();
		AlertDialog message = launchMessage(phone);
		assertEquals("Look up", shadowOf(message).getTitle().toString());
		assertEquals("A fine sky in Minato", shadowOf(message).getMessage().toString());
		phone.tap(message.getButton(AlertDialog.BUTTON_POSITIVE));
		ReportViewActivity report = phone.reach(ReportViewActivity.class);
		phone.until("the report's caption", () -> texts(report).contains("Clouds over the bay"));
		// Pressing OK logs popup_open to the server's count log.
		assertTrue(counted("popup_open"));
	}

	@Test
	public void launchMessageCloseGoesToMainScreenAndShowsOnlyOnce() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		StubServer.get().setLaunchMessage("Look up", "A fine sky in Minato", "MDF", "");

		phone.launch();
		phone.tap(launchMessage(phone).getButton(AlertDialog.BUTTON_NEGATIVE));
		phone.reach(HexActivity.class);
		// The close count arrives asynchronously, so the test waits for it.
		phone.until("the close count", () -> counted("popup_close"));

		// Clearing the dialog record first means any dialog found afterwards comes from the second
		// launch; finding none shows the same message is not repeated.
		ShadowDialog.reset();
		phone.launch();
		phone.reach(HexActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLaunchMessageThatCannotBeLoadedStillOpensTheMainScreen() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		// With the server down the message cannot load, yet the main screen still opens; the
		// finally brings the server back for the other tests even if the wait fails.
		StubServer.stop();
		try {
			phone.launch();
			phone.reach(HexActivity.class);
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void registrationIdIsSentAtStartWithAndWithoutAccount() {
		Phone phone = new Phone();
		phone.launch();
		phone.reach(IntroActivity.class);
		// The registration id exists by the time the intro shows.
		String regid = GCMRegistrar.getRegistrationId(phone.app);
		assertTrue(regid.length() > 0);
		// With no account the id goes to api_fregid along with the phone's Google account; with an
		// account it goes to api_regid along with the user's rid.
		phone.until("the free user's registration", () -> sent(regid, "/svc/api_fregid.fcgi") != null);
		assertEquals("phone.owner@gmail.com", sent(regid, "/svc/api_fregid.fcgi").get("gmail"));

		StubState.User sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		phone.loggedInAs(sky);
		phone.launch();
		phone.reach(HexActivity.class);
		phone.until("the user's registration", () -> sent(regid, "/svc/api_regid.fcgi") != null);
		assertEquals(sky.rid, sent(regid, "/svc/api_regid.fcgi").get("rid"));
	}

	@Test
	public void pushMessagePostsNotificationWhoseTapOpensItsScreen() throws Exception {
		Phone phone = new Phone();
		StubState.User rain = StubServer.get().createUser("rain@example.com", "secret1", "Rain");
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));

		// PRF with Rain's rid as args makes the notification open Rain's profile.
		Notification n = push(phone, "PRF", "New follower", "Rain follows you", rain.rid);
		assertEquals("New follower", shadowOf(n).getContentTitle().toString());
		assertEquals("Rain follows you", shadowOf(n).getContentText().toString());

		// Sending the content intent does what tapping the notification does.
		n.contentIntent.send();
		ProfileActivity profile = phone.reach(ProfileActivity.class);
		phone.until("Rain's profile", () -> texts(profile).contains("Rain"));
	}

	@Test
	public void pressureSampleReachesServerWithPositionAndServersIntervalIsTaken() throws Exception {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		// The interval is given in seconds; the check at the end expects 600 × 1000 = 600000 ms.
		StubServer.get().setObsInterval(600);
		SensorManager sm = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		// The barometer is added to the shadow sensor manager and settle lets the app pick it up.
		Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sm).addSensor(barometer);
		phone.settle();

		// The service's timers are java.util.Timer, which run on the real clock that Robolectric does not move:
		// its first send term (two minutes) is shortened to two seconds, and the bind that starts its timers is
		// made again so they start with it.
		PressureSensorService service = ((Sunnycomb) phone.app).getPressureSensorService();
		ReflectionHelpers.setField(service, "SEND_TIMER_TERM", 2000);
		service.onBind(new Intent(phone.app, PressureSensorService.class));
		// Up to 100 seconds on the real clock for the service to register its listener.
		phone.until("the sample's listener", () -> !shadowOf(sm).getListeners().isEmpty(), 100000);
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[] { 1008.5f }).setTimestamp(1).build());

		// The first send waits on the real-clock timer, so the limit is ten minutes.
		phone.until("the observation", () -> !StubServer.get().observations().isEmpty(), 600000);
		Map<String, String> obs = StubServer.get().observations().get(0);
		assertEquals(1008.5, Double.parseDouble(obs.get("pres")), 0.01);
		assertEquals(Phone.LAT, Double.parseDouble(obs.get("lat")), 1e-4);
		assertEquals(Phone.LON, Double.parseDouble(obs.get("lon")), 1e-4);
		// The server's 600 seconds must end up in SEND_TIMER_TERM as 600000 ms.
		phone.until("the server's interval", () -> (int) ReflectionHelpers.getField(service, "SEND_TIMER_TERM") == 600000, 100000);
	}

	@Test
	public void lowMemoryFlagOpensMainScreenOnTheNextStartOnce() {
		Phone phone = new Phone();
		Sunnycomb app = (Sunnycomb) phone.app;
		// TRIM_MEMORY_COMPLETE sets the flag that the next onCreate reads.
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

		app.onCreate(); // the next start of the process
		phone.reach(HexActivity.class);
		// Only HexActivity was visited, so this restart skipped the splash and intro.
		assertEquals(List.of("HexActivity"), phone.visited);

		app.onCreate();
		phone.settle();
		// A second onCreate opens nothing new, because the flag is used only once.
		assertEquals(List.of("HexActivity"), phone.visited);
	}

	static Intent link(String path) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("sunnycomb://app.example/" + path));
	}

	/** A push message as GCM hands it to the app; gives the notification the app posts for it. */
	static Notification push(Phone phone, String menu, String title, String message, String args) {
		// Starts GCMIntentService with the GCM receive action, and the message, menu, title and
		// args as extras.
		phone.app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(phone.app, GCMIntentService.class.getName())
				.putExtra("message", message).putExtra("menu", menu).putExtra("title", title).putExtra("args", args));
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.until("the push's notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	static AlertDialog launchMessage(Phone phone) {
		phone.until("the launch message", () -> ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static boolean counted(String tag) {
		// True if any count log entry carries the tag.
		return StubServer.get().countLogs().stream().anyMatch(c -> tag.equals(c.get("tag")));
	}

	static Map<String, String> sent(String regid, String path) {
		// The first registration record matching both the id and the API path, or null; the tests
		// use null as "not sent yet".
		return StubServer.get().regids().stream().filter(m -> regid.equals(m.get("regid")) && path.equals(m.get("path")))
				.findFirst().orElse(null);
	}

	/** Every text the screen shows, one a line. */
	static String texts(Activity a) {
		return Phone.all(a.getWindow().getDecorView(), TextView.class).stream().map(t -> t.getText().toString())
				.collect(Collectors.joining("\n"));
	}

	/** A report as another phone sends it with the report form (multipart, with a photo). */
	static String postReport(StubState.User owner, String caption) {
		// Passes a fresh akey for the owner and a fixed int, then alternating field names and
		// values; returns the new report's id, which the tests put into report links and launch
		// messages.
		return Phone.postReport(StubServer.get().newAkey(owner.rid), 0xFF808080, "lat", "" + Phone.LAT, "lon", "" + Phone.LON,
				"skytag", caption, "adjective", "Breezy", "feeling", "3", "location", "Minato");
	}
}
