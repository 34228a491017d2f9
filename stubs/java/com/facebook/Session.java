/*
 * Stand-in for the Facebook SDK 3's Session (com.facebook), which is part of a sign-in service no
 * registry here serves. There is no real sign-in and no login screen: opening a session always
 * succeeds. It becomes OPENED on the main looper (as the answer of a login would arrive), with an
 * access token, and tells its status callbacks.
 *
 * The token says which Facebook user signs in: the system property "facebook.token" when it is
 * set (a test sets it to choose the user), else "fb-" and a random UUID made once for this phone
 * and kept in the app's SharedPreferences, so the same phone signs in as the same user again.
 * closeAndClearTokenInformation drops the session's token but not the phone's kept UUID.
 * The stand-in Request answers the user that the token names. Permissions are kept, not checked.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	static final String TOKEN_PROPERTY = "facebook.token";
	static final String TOKEN_PREFIX = "fb-";
	private static final String PREFS_NAME = "com.facebook.standin";
	private static final String PREF_USER_ID = "user_id";

	private static Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		StatusCallback callback;
		List<String> permissions;

		/**
		 * The activity is ignored here; the SDK's OpenRequest uses it to start the login screen.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public Session(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens the active session (a new one when there is none or it is closed) and makes it active.
	 * When it is open already, the callback is told so again. The stand-in needs no login screen,
	 * so allowLoginUI changes nothing.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			final StatusCallback callback) {
		Session session = activeSession;
		if (session == null || session.isClosed()) {
			session = new Session(activity);
		}
		setActiveSession(session);
		if (session.state == SessionState.CREATED) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		} else {
			session.addCallback(callback);
			if (session.isOpened() && callback != null) {
				final Session opened = session;
				post(new Runnable() {
					@Override
					public void run() {
						callback.call(opened, opened.state, null);
					}
				});
			}
		}
		return session;
	}

	/**
	 * Signs in: the session is OPENING now and OPENED, with its token, once the main looper runs.
	 * Throws UnsupportedOperationException when the session was opened or closed before.
	 */
	public void openForRead(OpenRequest openRequest) {
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: cannot open a session in state " + state);
		}
		if (openRequest != null) {
			addCallback(openRequest.callback);
		}
		state = SessionState.OPENING;
		post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				accessToken = makeAccessToken();
				setState(SessionState.OPENED);
			}
		});
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public SessionState getState() {
		return state;
	}

	/**
	 * The token of an opened session, null before it opens and after closeAndClearTokenInformation.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void close() {
		if (!isClosed()) {
			setState(SessionState.CLOSED);
		}
	}

	/**
	 * Closes, drops the token and stops being the active session. The phone keeps its user, so
	 * signing in again gives the same user.
	 */
	public void closeAndClearTokenInformation() {
		accessToken = null;
		close();
		if (activeSession == this) {
			activeSession = null;
		}
	}

	/**
	 * Package-private here, while the SDK's addCallback and removeCallback are public, so app code
	 * outside com.facebook cannot call them on this stub.
	 */
	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Sets the state and tells every callback (each is called on the thread that changes the
	 * state: the main thread).
	 */
	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	private String makeAccessToken() {
		String token = System.getProperty(TOKEN_PROPERTY);
		if (token != null && token.length() > 0) {
			return token;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String userId = prefs.getString(PREF_USER_ID, null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_USER_ID, userId).commit();
		}
		return TOKEN_PREFIX + userId;
	}

	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
