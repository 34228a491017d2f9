/*
 * Stand-in for the Facebook SDK 3's UiLifecycleHelper (com.facebook), which is part of a sign-in
 * service no registry here serves. It ties an activity's status callback to the active session:
 * onCreate makes a new session active when there is none, onResume adds the callback to the
 * active session and onDestroy takes it off again. There is no login screen, so nothing comes back
 * through onActivityResult, and no session is saved in or restored from the instance state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
		}
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}
}
