/*
 * Runs the app under Robolectric the way a device would: the constructor resets the server and the
 * app's static singletons and gives the device telephony names, a Google account and a location.
 * start and launch push activities onto its own stack of Screen records, and settle, until and
 * reach step the main looper and virtual clock. On every step transitions pulls the activities and
 * services the app asked for from ShadowApplication, opens them, hands results back to callers and
 * closes finished screens, so nothing the app starts appears until a step runs (tap and back
 * settle by themselves). external collects intents no activity of the package answers, and visited
 * feeds failure messages.
 */
package com.renvanix.sunnycomb;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import com.renvanix.sunnycomb.blur.BlurManager;
import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.common.BitmapCache;
import com.renvanix.sunnycomb.common.ClickLimiter;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.MoodDataLoader;
import com.renvanix.sunnycomb.loader.PrimaryScreenDataLoader;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.actionsheet.ActionSheetButton;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;

import stubserver.StubServer;
import stubserver.StubState;

/**
 * The host's part under Robolectric, and no more: starts the stand-in server, gives the phone what a phone
 * has (a location, SIM and network operator names, an account), starts each activity from the intent the app
 * sends (handing results back), gives it window focus, idles the loopers while the clock moves on, and saves
 * screenshots. PressureSensorService is bound for real through -Drobolectric.bindRealServices (pom.xml).
 */
public class Phone {
	/**
	 * Reported by both providers through moveTo in the constructor.
	 */
	public static final double LAT = 35.6581;
	public static final double LON = 139.7414;

	/** One activity the phone runs, with who started it for a result. */
	static class Screen {
		/**
		 * caller is null unless the screen was started for a result, requestCode is -1 in that
		 * case, and intent is the starting intent, used again when the result is delivered.
		 */
		ActivityController<? extends Activity> controller;
		Activity activity;
		Screen caller;
		int requestCode;
		Intent intent;
	}

	public final Application app;
	/**
	 * The last entry is the top screen; open pushes, reorderToFront moves an entry to the end, and
	 * close removes at any index.
	 */
	public final List<Screen> stack = new ArrayList<>();
	/** Intents for other apps (share, mail, browser, gallery...): kept, not run. */
	public final List<Intent> external = new ArrayList<>();
	/**
	 * Simple names of every screen that came on top, in order and never cleared; used only in
	 * failure messages.
	 */
	public final List<String> visited = new ArrayList<>();

	public Phone() {
		// start comes before reset so every test begins with empty server state.
		StubServer.start();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		// Clears any session left active by an earlier test in the same JVM.
		com.facebook.Session.setActiveSession(null);
		// Must run before any activity starts, since singletons otherwise keep state from the
		// previous test in this JVM.
		freshProcess();
		// The phone draws its windows, so a view animation runs only on a view that is drawn, as on a device
		// (Robolectric's default runs every view animation at once, drawn or not).
		ShadowView.setUseRealDrawTraversals(true);
		TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setNetworkOperatorName("NTT DOCOMO");
		shadowOf(tel).setSimOperatorName("NTT DOCOMO");
		// This account's name is what the feedback page receives as its gmail parameter.
		shadowOf(AccountManager.get(app)).addAccount(new Account("phone.owner@gmail.com", "com.google"));
		moveTo(LAT, LON);
	}

	/** The app's process is new on a fresh phone: its singletons and static state start again. */
	private static void freshProcess() {
		// The old GpsLocation is stopped and unhooked before its instance field is replaced, so it
		// no longer calls a listener belonging to an earlier test.
		GpsLocation.getInstance().stop();
		GpsLocation.getInstance().setGpsLocationListener(null);
		for (Class<?> type : new Class<?>[] { GpsLocation.class, BlurManager.class, ColorManager.class, CommonParams.class,
				ProfileManager.class, BitmapCache.class, PrimaryScreenDataLoader.class, LocalWeatherDataLoader.class,
				MoodDataLoader.class, SCFontStyle.class }) {
			// Each listed class must have a static field named instance; a new object from its
			// no-argument constructor replaces it, and setStaticField throws if the field is
			// missing.
			ReflectionHelpers.setStaticField(type, "instance", ReflectionHelpers.callConstructor(type));
		}
		// Zeroing these stored click times stops a time left by an earlier test from affecting the
		// first click of this one.
		ReflectionHelpers.setStaticField(ClickLimiter.class, "prevTime", 0L);
		ReflectionHelpers.setStaticField(CameraActivity.class, "mOldClickTime", 0L);
	}

	/** Puts the phone at a place: every location provider reports it. */
	public void moveTo(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS and network are enabled and located; any other provider keeps its earlier
		// state.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location loc = new Location(provider);
			loc.setLatitude(lat);
			loc.setLongitude(lon);
			loc.setAltitude(40);
			loc.setAccuracy(10);
			// Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix
			// counts as current.
			loc.setTime(System.currentTimeMillis());
			loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(loc);
		}
	}

	/** Starts the manifest's MAIN/LAUNCHER activity, as the phone's home screen does. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// setPackage limits resolution to this app; with no MAIN/LAUNCHER activity info is null
		// and the next line throws.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, info.activityInfo.name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(intent);
	}

	/** Starts an activity from an intent, as the app or another app would, and lets it settle. */
	public Activity start(Intent intent) {
		// No caller and -1: nothing is delivered back when this screen finishes.
		open(intent, null, -1);
		settle();
		return top();
	}

	public Activity top() {
		// Null on an empty stack, for example after the last screen finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The top screen's action-sheet button of that type. */
	public ActionSheetButton sheetButton(ActionType type) {
		for (ActionSheetButton b : all(top().getWindow().getDecorView(), ActionSheetButton.class)) {
			if (b.getActionType() == type) {
				return b;
			}
		}
		throw new AssertionError("no " + type + " in the action sheet");
	}

	/** The top screen's popup button for a label (its id is the label's string id, as is the line above it). */
	public FlatButtonView popupButton(int label) {
		for (FlatButtonView b : all(top().getWindow().getDecorView(), FlatButtonView.class)) {
			if (b.getId() == label) {
				return b;
			}
		}
		throw new AssertionError("no popup button " + app.getString(label));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity a = top();
		if (!type.isInstance(a)) {
			throw new AssertionError("expected " + type.getSimpleName() + " on top but was "
					+ (a == null ? "nothing" : a.getClass().getSimpleName()) + "; visited " + visited);
		}
		// The unchecked cast is guarded by the isInstance check above.
		return (T) a;
	}

	/** Runs the phone for a while: loopers, clock, background work, and the screens the app opens or closes. */
	public void settle() {
		settle(3000);
	}

	public void settle(long virtualMillis) {
		// Always runs at least one step, then keeps stepping until virtualMillis of looper time
		// has passed and the AsyncTask pool is idle, giving up quietly after 30 real seconds. Each
		// step advances 50 virtual ms, so settle() takes about 60 steps.
		long end = SystemClock.uptimeMillis() + virtualMillis;
		long realEnd = System.currentTimeMillis() + 30000;
		do {
			step();
		} while ((SystemClock.uptimeMillis() < end || busy()) && System.currentTimeMillis() < realEnd);
	}

	/** Runs the phone until the condition holds; fails after the time given (virtual ms). */
	public void until(String what, BooleanSupplier condition, long virtualMillis) {
		// The condition is checked before each step, so one that already holds returns without
		// stepping; 20000 virtual ms is about 400 steps, and 60 real seconds also fails.
		long end = SystemClock.uptimeMillis() + virtualMillis;
		long realEnd = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (SystemClock.uptimeMillis() > end || System.currentTimeMillis() > realEnd) {
				throw new AssertionError("timed out waiting for " + what + "; on top: "
						+ (top() == null ? null : top().getClass().getSimpleName()) + "; visited " + visited);
			}
			step();
		}
	}

	public void until(String what, BooleanSupplier condition) {
		until(what, condition, 20000);
	}

	/** Waits for the activity of that class to come on top. */
	public <T extends Activity> T reach(Class<T> type) {
		until(type.getSimpleName(), () -> type.isInstance(top()));
		// The extra 1500 virtual ms lets the screen that just came on top finish loading before it
		// is returned.
		settle(1500);
		return top(type);
	}

	private static boolean busy() {
		// Only AsyncTask's shared pool counts as busy; work on other threads is not waited for.
		for (Object e : new Object[] { AsyncTask.THREAD_POOL_EXECUTOR }) {
			if (e instanceof ThreadPoolExecutor) {
				ThreadPoolExecutor pool = (ThreadPoolExecutor) e;
				if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	private void step() {
		// Advances the clock 50 ms, sleeps 5 real ms so background threads can post results, then
		// runs what they posted without moving the clock, and only then looks for new or finished
		// screens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		transitions();
	}

	/** Starts what the app asked to start, and closes what it finished. */
	private void transitions() {
		ShadowApplication shadowApp = shadowOf(app);
		while (shadowApp.peekNextStartedActivity() != null) {
			// A started activity is attributed to the current top screen as its caller.
			Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (caller == null) {
				open(shadowApp.getNextStartedActivity(), null, -1);
			} else {
				// The caller's shadow gives the intent with its request code, and the application
				// queue is popped too so the peek loop moves on; a plain startActivity carries a
				// negative code, so open records no caller.
				IntentForResult next = shadowOf(caller.activity).getNextStartedActivityForResult();
				shadowApp.getNextStartedActivity();
				open(next.intent, caller, next.requestCode);
			}
		}
		Intent service;
		// Services run to completion here, inside the step that found them.
		while ((service = shadowApp.getNextStartedService()) != null) {
			runService(service);
		}
		// Walks from the top down, so removing a screen does not shift the indexes still to visit.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (s.activity.isFinishing() || s.activity.isDestroyed()) {
				close(s);
			}
		}
	}

	/** Runs a service the app started (the push service's intents), as the phone would. */
	private void runService(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Creates the service and delivers one start command with flags 0 and start id 1; the
			// service is never destroyed.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void open(Intent intent, Screen caller, int requestCode) {
		ComponentName cn = intent.getComponent();
		// An explicit intent for this package is used as is; anything else is resolved, and one
		// that resolves to no activity or to another package is only recorded in external.
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				external.add(intent);
				return;
			}
			// The resolved class is set on a copy, so the app's own intent object is left
			// unchanged.
			intent = new Intent(intent).setClassName(app, info.activityInfo.name);
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// CLEAR_TOP closes the lowest instance of the class and every screen above it, top first,
		// then a new instance is created below. For a stack Hex, Profile, Web and a CLEAR_TOP
		// Profile intent, Web then Profile close and a new Profile lands on Hex.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).activity.getClass() == type) {
					while (stack.size() > i) {
						Screen s = stack.get(stack.size() - 1);
						s.activity.finish();
						close(s);
					}
					break;
				}
			}
		}
		// REORDER_TO_FRONT is honoured only when CLEAR_TOP is not also set; the first unfinished
		// instance from the bottom is reused.
		if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) == Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) {
			for (Screen s : stack) {
				if (s.activity.getClass() == type && !s.activity.isFinishing()) {
					reorderToFront(s, intent);
					return;
				}
			}
		}
		// The order follows the device: the screen below pauses, the new one is created, started,
		// resumed and focused, and only then is the one below stopped.
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.activity.isFinishing()) {
			below.controller.pause();
		}
		Screen s = new Screen();
		s.intent = intent;
		// The caller is kept only for a non-negative request code, so only activities started for
		// a result get one back.
		s.caller = requestCode >= 0 ? caller : null;
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(type, intent);
		s.activity = s.controller.get();
		stack.add(s);
		visited.add(type.getSimpleName());
		System.out.println("screen: " + type.getSimpleName());
		s.controller.setup();
		s.controller.windowFocusChanged(true);
		if (below != null && !below.activity.isFinishing()) {
			below.controller.stop();
		}
	}

	/** REORDER_TO_FRONT: the running instance comes to the top and gets the intent through onNewIntent. */
	private void reorderToFront(Screen s, Intent intent) {
		Screen below = stack.get(stack.size() - 1);
		// Already on top: the instance only gets onNewIntent and focus, without a pause, stop,
		// restart cycle.
		if (below == s) {
			s.controller.newIntent(intent).windowFocusChanged(true);
			return;
		}
		if (!below.activity.isFinishing()) {
			below.controller.pause();
		}
		// Moving the entry to the end makes it the top screen.
		stack.remove(s);
		stack.add(s);
		visited.add(s.activity.getClass().getSimpleName());
		System.out.println("screen: " + s.activity.getClass().getSimpleName() + " (to front)");
		s.controller.newIntent(intent);
		// The reused instance is restarted and resumed after onNewIntent, so it sees the new
		// intent when it resumes.
		s.controller.restart().resume().windowFocusChanged(true);
		if (!below.activity.isFinishing()) {
			below.controller.stop();
		}
	}

	private void close(Screen s) {
		int index = stack.indexOf(s);
		// A screen already removed is ignored, so CLEAR_TOP and transitions may both close it
		// without harm.
		if (index < 0) {
			return;
		}
		boolean wasTop = index == stack.size() - 1;
		stack.remove(index);
		// An activity the app destroyed itself is not driven through the lifecycle again.
		if (!s.activity.isDestroyed()) {
			s.controller.pause().stop().destroy();
		}
		// receiveResult finds the request code from the starting intent, so the caller's
		// onActivityResult gets the code, result and data this screen set; a caller already gone
		// gets nothing.
		if (s.caller != null && stack.contains(s.caller)) {
			shadowOf(s.caller.activity).receiveResult(s.intent, shadowOf(s.activity).getResultCode(),
					shadowOf(s.activity).getResultIntent());
		}
		// Only when the top screen closed does the new top get restarted, resumed and focused.
		if (wasTop && !stack.isEmpty()) {
			Screen t = stack.get(stack.size() - 1);
			if (!t.activity.isFinishing()) {
				t.controller.restart().resume().windowFocusChanged(true);
			}
		}
	}

	/** Presses the Back key on the screen on top (down, then up, as the key sends them). */
	public void back() {
		Activity a = top();
		// Down then up reaches the activity's key handling as a real Back press does, then the
		// phone settles.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Taps a view as a finger would (its click listener). */
	public void tap(View view) {
		// performClick returns false when the view has no click listener, so tapping a view with
		// nothing attached fails the test.
		if (!view.performClick()) {
			throw new AssertionError("nothing happened on a tap of " + view);
		}
		settle();
	}

	public <V extends View> V find(int id) {
		// Needs a screen on top; the view must be in the top activity's own layout.
		V v = top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on "
					+ top().getClass().getSimpleName());
		}
		return v;
	}

	/** Saves a PNG of the screen on top to target/screens/NAME.png. */
	public File shot(String name) {
		View root = top().getWindow().getDecorView();
		// At least 1 by 1, since a bitmap of width or height 0 cannot be created before layout.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		// The directory is relative to the working directory and created if missing.
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/** Every view of that class under the root, in drawing order. */
	public static <V extends View> List<V> all(View root, Class<V> type) {
		List<V> out = new ArrayList<>();
		// Pre-order: a matching parent comes before its children, children in index order.
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(all(g.getChildAt(i), type));
			}
		}
		return out;
	}

	/** Gets a JSON answer of the stand-in server, as another phone would. */
	public static JSONObject get(String url) {
		try {
			// Any failure, including an error status (getInputStream throws on one) or a body that
			// is not JSON, is rethrown with the URL as message.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(url, e);
		}
	}

	/** Logs the phone in as this account, keeping what the app keeps after its own login. */
	public void loggedInAs(StubState.User user) {
		ProfileManager profMngr = ProfileManager.getInstance();
		profMngr.init(app);
		// A new akey is issued on the server for the user, and the login type is "facebook" for
		// type "fb", otherwise "wni".
		profMngr.login(StubServer.get().newAkey(user.rid), user.login, user.password, "fb".equals(user.type) ? "facebook" : "wni");
		// The intro flag is set as after a real login, so launch does not stop on the intro.
		new UtilProf(app).setIntroStatus(true);
	}

	/**
	 * Sends a sky photo report as the account of that akey, as the app's camera Share does (multipart with
	 * a plain JPEG of that colour), and gives the server's repoid. fields: name, value, name, value...
	 */
	public static String postReport(String akey, int color, String... fields) {
		// Fields are name, value pairs after the akey part; a trailing name without a value is
		// dropped by the loop test, so fields "a","1","b" send only a=1. The nanoTime boundary
		// differs between calls.
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		String b = "----report" + System.nanoTime();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"akey\"\r\n\r\n" + akey + "\r\n").getBytes(StandardCharsets.UTF_8));
			for (int i = 0; i + 1 < fields.length; i += 2) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"skyphoto\"; filename=\"sky.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, body);
			body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("http://g.example/app/api_repo_submit.cgi").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream out = c.getOutputStream()) {
				body.writeTo(out);
			}
			try (InputStream in = c.getInputStream()) {
				// getString throws if the server's answer has no repoid.
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("repoid");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
