/*
 * Robolectric tests that drive the app through a Phone: each builds a fresh Phone, reaches a
 * screen, taps views, then checks the URL a WebViewActivity loaded, the intents kept for other
 * apps, or the server's count logs. onHex gives a logged-in phone settled on HexActivity,
 * loadedUrl reads the last URL the shadow WebView was asked to load, and row finds a share popup
 * row by its label id. Tests share no state, because each new Phone resets the server and the
 * app's static singletons.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.profile.AboutActivity;
import com.renvanix.sunnycomb.profile.SettingActivity;
import com.renvanix.sunnycomb.profile.SettingMenuLine;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;
import com.renvanix.sunnycomb.view.popup.LoginPopupView2;
import com.renvanix.sunnycomb.view.popup.SharePopupView;
import com.renvanix.sunnycomb.webview.WebViewActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.StubState;

/** Side menu, share, web pages, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class MenuShareWebTest {

	/**
	 * Both the terms action sheet's licence button and the About page's licence link must load
	 * this exact asset URL, with no query added.
	 */
	private static final String LICENCE_PAGE = "file:///android_asset/licenses_android.html";

	/** A logged-in phone on the main screen. */
	private static Phone onHex() {
		// The account is created on the server and stored in the app before launch, so the app
		// starts already logged in; reach then waits for HexActivity and settles 1500 more virtual
		// ms.
		Phone phone = new Phone();
		StubState.User user = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		phone.loggedInAs(user);
		phone.launch();
		phone.reach(HexActivity.class);
		return phone;
	}

	private static String loadedUrl(Phone phone) {
		// top(WebViewActivity.class) throws an AssertionError listing the visited screens when
		// another activity is on top, so calling this before the page opens fails loudly.
		WebView web = phone.top(WebViewActivity.class).findViewById(R.id.webview);
		// Null when the WebView was never asked to load anything; the bad-URL test relies on that.
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The popup's row for a label (the line above each row has the same id). */
	private static FlatButtonView row(SharePopupView popup, int label) {
		// Only FlatButtonView instances are compared, so a same-id view of another class never
		// matches; the first match in depth-first drawing order is returned.
		for (FlatButtonView row : Phone.all(popup, FlatButtonView.class)) {
			if (row.getId() == label) {
				return row;
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void sideMenuFeedbackRowOpensTheFeedbackPageWithTheCommonParameters() {
		Phone phone = onHex();
		// The version text and a visible logout row are what a logged-in account sees; the next
		// test checks that logout is gone without one.
		assertEquals("ver.1.0", ((TextView) phone.find(R.id.sidemenu_vernum)).getText().toString());
		assertEquals(View.VISIBLE, phone.find(R.id.sidemenu_logout).getVisibility());

		// tap settles 3000 virtual ms, then reach waits up to 20000 more for the web screen.
		phone.tap(phone.find(R.id.sidemenu_feedback));
		phone.reach(WebViewActivity.class);
		Uri url = Uri.parse(loadedUrl(phone));
		assertEquals("app.example", url.getHost());
		assertEquals("/feedback/", url.getPath());
		// akey must equal what UtilProf stored at login, and the gmail parameter must be the
		// Google account the Phone constructor added to AccountManager.
		assertEquals(new UtilProf(phone.app).getAkey(), url.getQueryParameter("akey"));
		assertEquals("phone.owner@gmail.com", url.getQueryParameter("gmail"));
		// The title is read from the action bar's custom view, not from the activity's own title.
		TextView title = phone.top().getActionBar().getCustomView().findViewById(R.id.actionbar_title);
		assertEquals("Feedback", title.getText().toString());
	}

	@Test
	public void withoutAnAccountProfileRowAsksToLogInAndLogoutIsHidden() {
		Phone phone = new Phone();
		// Only the intro flag is set and no account is stored, yet launch is still expected to end
		// on HexActivity.
		new UtilProf(phone.app).setIntroStatus(true);
		phone.launch();
		HexActivity hex = phone.reach(HexActivity.class);
		assertEquals(View.GONE, phone.find(R.id.sidemenu_logout).getVisibility());

		phone.tap(phone.find(R.id.sidemenu_prof));
		// The profile row must not open a new activity here; the login popup is shown inside
		// HexActivity's own window.
		assertTrue(phone.top() == hex);
		// get(0) throws if the window holds no LoginPopupView2 at all.
		List<LoginPopupView2> popups = Phone.all(hex.getWindow().getDecorView(), LoginPopupView2.class);
		assertEquals(View.VISIBLE, popups.get(0).getVisibility());
	}

	@Test
	public void shareMailSendsTheShareTextToAMailAppAndIsCounted() {
		Phone phone = onHex();
		phone.tap(phone.find(R.id.sidemenu_share));
		HexActivity hex = phone.top(HexActivity.class);
		// The share popup is a view inside HexActivity's window, so the top activity does not
		// change.
		SharePopupView popup = Phone.all(hex.getWindow().getDecorView(), SharePopupView.class).get(0);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The phone has no Facebook or Twitter app: their rows are hidden.
		assertEquals(View.GONE, row(popup, R.string.share_facebook).getVisibility());
		assertEquals(View.GONE, row(popup, R.string.share_twitter).getVisibility());

		phone.tap(row(popup, R.string.share_mail));
		// No activity in the app's package answers ACTION_SENDTO, so Phone.open keeps the intent
		// in external instead of starting it; the last entry is the newest.
		Intent mail = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		// The body is the URL string, a newline, then the text string: for URL "U" and text "T" it
		// is "U\nT".
		assertEquals(hex.getString(R.string.sharethisapp_url) + "\n" + hex.getString(R.string.sharethisapp_text),
				mail.getStringExtra(Intent.EXTRA_TEXT));
		// The count reaches the server asynchronously, so until steps the phone for up to 20000
		// virtual ms until a log tagged share with args mail shows up.
		phone.until("the share count", () -> {
			for (Map<String, String> log : StubServer.get().countLogs()) {
				if ("share".equals(log.get("tag")) && "mail".equals(log.get("args"))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void termsRowLicenceOpensTheLicencePageFromTheAssets() throws Exception {
		Phone phone = onHex();
		phone.tap(phone.find(R.id.sidemenu_terms));
		// sheetButton throws if the open action sheet has no LICENSE button.
		phone.tap(phone.sheetButton(ActionType.LICENSE));
		phone.reach(WebViewActivity.class);
		// An asset page is loaded as it is, without the parameters added to http pages.
		assertEquals(LICENCE_PAGE, loadedUrl(phone));
		// Opening the asset proves the file is packaged; open throws if it is missing, and the
		// declared Exception fails the test.
		phone.app.getAssets().open("licenses_android.html").close();
	}

	@Test
	public void aUrlThatIsNeitherWebNorAssetShowsTheErrorAndClosesThePage() {
		Phone phone = new Phone();
		// An ftp URL is neither an http page nor an asset page, the case the web screen rejects.
		Intent intent = new Intent(phone.app, WebViewActivity.class).putExtra("url", "ftp://app.example/terms/")
				.putExtra("title", "Terms");
		// start settles, so the error dialog is already showing when it returns.
		WebViewActivity web = (WebViewActivity) phone.start(intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(web.getString(R.string.web_error_msg), shadowOf(dialog).getMessage().toString());
		// Null proves the WebView was never handed the rejected URL.
		assertNull(loadedUrl(phone));

		// The negative button must finish the web screen; isFinishing holds as soon as finish is
		// called, before Phone closes it on a later step.
		phone.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(web.isFinishing());
	}

	@Test
	public void linksInsideAPageOpenTheirTargets() {
		Phone phone = new Phone();
		WebViewActivity first = (WebViewActivity) phone
				.start(new Intent(phone.app, WebViewActivity.class).putExtra("url", "http://app.example/terms/"));
		WebView web = first.findViewById(R.id.webview);
		// The page's links reach the WebView's client, as a tap on them would.
		WebViewClient client = shadowOf(web).getWebViewClient();

		// True means the client handled the link itself instead of letting the WebView navigate to
		// it.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@app.example"));
		// settle runs Phone.transitions, which moves the app's ACTION_SENDTO intent into external.
		phone.settle();
		Intent mail = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@app.example", mail.getDataString());

		// The link's intent brings the running web screen to the front (REORDER_TO_FRONT) with the new page.
		assertTrue(client.shouldOverrideUrlLoading(web, "sunnycomb://app.example/web/http://app.example/privacy/"));
		phone.settle();
		// Identity, not just class: Phone.reorderToFront moves the existing instance to the top
		// instead of creating a second one, and delivers the new page through onNewIntent.
		assertTrue(phone.top() == first);
		assertEquals("/privacy/", Uri.parse(loadedUrl(phone)).getPath());
	}

	@Test
	public void aPageAskingForThePlaceGetsTheDefaultPlaceWhenThePhoneHasNoFix() {
		Phone phone = new Phone();
		// The Phone constructor enabled GPS and network and gave both a location; switching every
		// provider off undoes that, leaving no fix.
		LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
		// The phone has no fix: every location provider is off.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}

		// gps=on makes the page URL get location parameters, and the existing lang parameter must
		// survive.
		Intent intent = new Intent(phone.app, WebViewActivity.class).putExtra("url", "http://app.example/terms/?lang=ja")
				.putExtra("gps", "on");
		phone.start(intent);
		// The page loads only after the location attempt, so the test steps until any URL has been
		// loaded.
		phone.until("the page", () -> loadedUrl(phone) != null);
		Uri url = Uri.parse(loadedUrl(phone));
		assertEquals("ja", url.getQueryParameter("lang"));
		// With no fix the values are the def_lat and def_lon resources, not Phone.LAT and
		// Phone.LON.
		assertEquals(phone.app.getString(R.string.def_lat), url.getQueryParameter("lat"));
		assertEquals(phone.app.getString(R.string.def_lon), url.getQueryParameter("lon"));
	}

	@Test
	public void settingsAboutRowShowsTheVersionAndTheLicenceLink() {
		Phone phone = new Phone();
		// Settings is started directly, without an account.
		phone.start(new Intent(phone.app, SettingActivity.class));
		List<SettingMenuLine> rows = Phone.all(phone.top().getWindow().getDecorView(), SettingMenuLine.class);
		// Seven rows with About fourth: adding or moving a settings row changes index 3 below.
		assertEquals(7, rows.size());
		SettingMenuLine about = rows.get(3);
		assertEquals("About", ((TextView) about.findViewById(R.id.menu_text)).getText().toString());

		phone.tap(about);
		AboutActivity page = phone.reach(AboutActivity.class);
		// The About page shows "Ver.1.0" with a capital V, while the side menu shows "ver.1.0";
		// both texts are checked exactly.
		assertEquals("Ver.1.0", ((TextView) page.findViewById(R.id.app_version)).getText().toString());

		// The About licence link must open the same asset page as the terms sheet's licence
		// button.
		phone.tap(page.findViewById(R.id.license));
		phone.reach(WebViewActivity.class);
		assertEquals(LICENCE_PAGE, loadedUrl(phone));
	}
}
