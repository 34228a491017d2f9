/*
 * Signs a user in through a Facebook SDK session. The button opens the session with the "email"
 * read permission, and each state change reaches onSessionStateChange via mFacebookCallback, which
 * stores the access token and requests the Graph "me" user. checkFbAccount posts the token to the
 * login endpoint; an OK status leads through getMyProfile, loadAvator and startDoTop to
 * HexActivity. Any other status falls through to fbSignUp, which posts the same fields to the
 * signup endpoint, then loads the new profile and opens EditProfileActivity. UiLifecycleHelper
 * receives the activity's lifecycle calls so the SDK can track the session, and finishActivity
 * closes that session on exit.
 */
package com.renvanix.sunnycomb.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.ProfileDataLoader;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithFacebookActivity extends SunnycombActivityBase {

	/**
	 * Set by loadProfile and read later by goEditProfile. getMyProfile uses a local loader of the
	 * same name instead.
	 */
	private ProfileDataLoader profileDataLoader;
	private ProfileManager profileManager;
	private UtilProf utilProf;
	private UtilDevice utilDevice;
	private UtilTime utilTime;

	/**
	 * Must receive onCreate, onResume, onPause, onDestroy, onActivityResult and
	 * onSaveInstanceState, which are all forwarded below after the matching super call.
	 */
	private UiLifecycleHelper mUiHelper;
	private HexLoadingView loading_view;

	/**
	 * Normalised to "" in onCreate when no usable "from" extra is present, so the equals checks in
	 * finishActivity do not see null.
	 */
	private String fromPage = null;

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_96;
	}
	
	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

	@Override
	protected void onWindowFocusChangedOnce() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_with_facebook);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// mFacebookCallback is a field initialised when the instance is constructed, so it is
		// already non-null here even though it is declared further down.
		mUiHelper = new UiLifecycleHelper(this, mFacebookCallback);
		mUiHelper.onCreate(savedInstanceState);

		utilProf = new UtilProf(this);

		profileManager = ProfileManager.getInstance();
		profileManager.init(this);

		utilDevice = new UtilDevice(this);
		utilTime = new UtilTime(this);

		try {
			Intent intent = getIntent();
			fromPage = intent.getExtras().getString("from");
		} catch (Exception e) {
		}

		if (!UtilText.isString(fromPage)) {
			fromPage = "";
		}

		// Counts a LOGIN_FB event each time the activity is created, before the widgets are set
		// up.
		countLog(LogCountTag.CountTag.LOGIN_FB);

		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This override runs on every focus change, so the title and back button are set again
		// each time focus returns.
		setNavigationBarTitle(getString(R.string.use_facebook_account));
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK's login screen returns through onActivityResult, so forwarding it lets the
		// helper finish an open started by openForRead.
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void finishActivity() {
		// Closes the active session and clears its token so the next visit starts a fresh Facebook
		// login. The popup versus IntroActivity exit then matches LoginActivity.
		Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
        	session.closeAndClearTokenInformation();
        	session.close();
        	Session.setActiveSession(null);
        }

		if (!fromPage.equals("popup")) {
			Intent intent = new Intent(this, IntroActivity.class);
			startActivity(intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
		if (fromPage.equals("popup")) {
			setActivityAnimAlphaFinish();
		} else {
			setActivityAnimSlideFinish();
		}
	}

	private void initWidget() {
		final SCFontStyle fontStyle = SCFontStyle.getInstance();

		final LinearLayout ll = findViewById(R.id.fb_login_btn);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginFacebook();
			}
		});

		TextView fb_login_message = findViewById(R.id.fb_login_message);
		fb_login_message.setTypeface(fontStyle.getMedium());

		TextView fb_login_btn_txt = findViewById(R.id.fb_login_btn_txt);
		fb_login_btn_txt.setTypeface(fontStyle.getMedium());

		loading_view = findViewById(R.id.loading_view);
	}

	private void loginFacebook() {
		// The request carries the shared callback and asks only for the "email" read permission.
		Session.OpenRequest openRequest = new Session.OpenRequest(this).setCallback(mFacebookCallback);
		openRequest.setPermissions(Arrays.asList("email"));

		Session session = Session.getActiveSession();
		// A session that failed to log in is closed and cannot be reopened, so a new Session
		// replaces it as the active one.
		if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
			session = new Session(this);
		}
		Session.setActiveSession(session);

		try {
			// An unopened session is opened for read with the request; an open one goes through
			// Session.openActiveSession with the same callback. An UnsupportedOperationException
			// from either is ignored, leaving the screen unchanged.
			if (!session.isOpened()) {
				session.openForRead(openRequest);
			} else {
				Session.openActiveSession(this, true, mFacebookCallback);
			}
		} catch (UnsupportedOperationException e) {
		}
	}

	/**
	 * Shared by the lifecycle helper and every open request, so every session state change ends up
	 * in onSessionStateChange.
	 */
	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		// Only open sessions are acted on; other states are ignored. The token is stored before
		// the request because checkFbAccount reads it back through getFbToken.
		if (session.isOpened()) {
			String access_token = session.getAccessToken();
			if (access_token != null) {
				profileManager.setFbToken(access_token);
			}
			try {
				final Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// A non-null user starts the server check. The login post sends only the
						// stored token, not fields from the user object.
						if (user != null) {
							checkFbAccount(user);
						}
					}
				});
				
				Request.executeBatchAsync(request);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Shows a spinner dialog as soon as it is constructed, before any request runs, and dismisses
	 * it only when onCompleted is called.
	 */
	class FacebookGraphUserCallback implements Request.GraphUserCallback {
		private ProgressDialog mProgress = null;

		public FacebookGraphUserCallback(String message) {
			mProgress = new ProgressDialog(LoginWithFacebookActivity.this);
			mProgress.setMessage(message);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.show();
		}

		@Override
		public void onCompleted(GraphUser user, Response response) {
			mProgress.dismiss();
		}
	}

	private void checkFbAccount(final GraphUser user) {
		// The spinner starts here, before the post, rather than in the listener's onStart.
		loading_view.startLoading(HexLoadingView.HexIconColor.WHITE);

		HttpPostTask httpPostTask = new HttpPostTask(this, new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String result) {
				if (resultCode == HttpListener.HttpResult.RES_OK && UtilText.isString(result)) {
					try {
						final JSONObject root, status;
						root = new JSONObject(result);
						status = UtilJson.getJSONObject(root, "status");
						final String auth = status.getString("auth");
						// A non-OK status is treated as no account yet, and the same token is sent
						// to the signup endpoint. A JSONException is only printed.
						if (!auth.equals("OK")) {
							// fb signup
							fbSignUp();
						} else {
							final String akey = status.getString("akey");
							// Uses the two-argument login overload with account type "facebook";
							// getMyProfile then reads this akey back through getAkey.
							profileManager.login(akey, "facebook");
							getMyProfile(akey);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					loading_view.stopLoading();
				}
			}
		});
		
		httpPostTask.setPostValue("type", "fb");
		httpPostTask.setPostValue("token", profileManager.getFbToken());
		httpPostTask.setPostValue("locale", Locale.getDefault().toString());
		httpPostTask.setPostValue("tz", utilTime.getTimezoneID());
		httpPostTask.setPostValue("network", utilDevice.getSimOperator());
		httpPostTask.setPostValue("device", utilDevice.getModel());
		httpPostTask.setPostValue("gmail", this.utilProf.getAccount(this));
		httpPostTask.setPostValue("carrier", utilDevice.getCarrier());
		httpPostTask.setPostValue("os_ver", utilDevice.getOsVer());
		httpPostTask.setPostValue("app_ver", utilProf.getVersionNumber(""));

		httpPostTask.execute(new String[] { "https://api.service.example/app/api_login.cgi" });
	}

	/**
	 * On failure only the spinner stops; no message is shown.
	 */
	private void getMyProfile(String akey) {
		ProfileDataLoader profileDataLoader = new ProfileDataLoader();
		profileDataLoader.setParam(null, profileManager.getAkey());
		profileDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				if (result) {
					profileManager.setProfileData(profileDataLoader.getProfileData());
					loadAvator();
				} else {
					loading_view.stopLoading();
				}
			}
		});
	}

	private void loadAvator() {
		// The avatar is saved only on RES_OK, but startDoTop runs regardless of the download
		// result.
		ImageGetTask imageGetTask = new ImageGetTask(utilProf.getAvator(), null, new HttpListener.OnImageGetTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, Bitmap result) {
				if (resultCode == HttpListener.HttpResult.RES_OK) {
					utilProf.saveMyAvatorImage(result);
				}

				startDoTop();
			}
		});

		imageGetTask.start();
	}

	/**
	 * Unlike LoginActivity, fromPage is not consulted here: HexActivity is always opened, tagged
	 * LOGIN_FB, with CLEAR_TOP and REORDER_TO_FRONT, and this screen finishes.
	 */
	private void startDoTop() {
		Intent intent = new Intent(this, HexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("tag_from", LogCountTag.CountTag.LOGIN_FB);
		startActivity(intent);
		loading_view.stopLoading();
		setActivityAnimSlideStart();
		finish();
	}

	private void fbSignUp() {
		// An OK status hands the new akey to loadProfile; any other status, or a failed request,
		// stops the spinner.
		HttpPostTask httpPostTask = new HttpPostTask(this, new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String result) {
				if (resultCode == HttpListener.HttpResult.RES_OK && UtilText.isString(result)) {
					try {
						final JSONObject root, status;
						root = new JSONObject(result);
						status = UtilJson.getJSONObject(root, "status");
						final String auth = status.getString("auth");
						if (auth.equals("OK")) {
							final String akey = status.getString("akey");
							loadProfile(akey);
						} else {
							loading_view.stopLoading();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					loading_view.stopLoading();
				}
			}
		});

		httpPostTask.setPostValue("type", "fb");
		httpPostTask.setPostValue("token", profileManager.getFbToken());
		httpPostTask.setPostValue("locale", Locale.getDefault().toString());
		httpPostTask.setPostValue("tz", utilTime.getTimezoneID());
		httpPostTask.setPostValue("network", utilDevice.getSimOperator());
		httpPostTask.setPostValue("device", utilDevice.getModel());
		httpPostTask.setPostValue("gmail", this.utilProf.getAccount(this));
		httpPostTask.setPostValue("carrier", utilDevice.getCarrier());
		httpPostTask.setPostValue("os_ver", utilDevice.getOsVer());
		httpPostTask.setPostValue("app_ver", utilProf.getVersionNumber(""));

		httpPostTask.execute(new String[] { "https://api.service.example/app/api_signup.cgi" });
	}

	/**
	 * Logs the new account in (akey and account type "facebook") before loading its profile.
	 */
	private void loadProfile(final String akey) {
		profileManager.login(akey, "facebook");
		profileDataLoader = new ProfileDataLoader();
		profileDataLoader.setParam(null, akey);
		profileDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				// goEditProfile runs whether or not the load succeeded, so whatever getProfileData
				// returns is stored either way.
				goEditProfile();
			}
		});
	}

	/**
	 * Marks the target as a new account reached from Facebook login, and finishes so back does not
	 * return to this screen.
	 */
	private void goEditProfile() {
		profileManager.setProfileData(profileDataLoader.getProfileData());
		Intent intent = new Intent(this, EditProfileActivity.class);
		intent.putExtra("page", "newaccount");
		intent.putExtra("from", "login_fb");
		startActivity(intent);
		loading_view.stopLoading();
		finish();
	}
}
