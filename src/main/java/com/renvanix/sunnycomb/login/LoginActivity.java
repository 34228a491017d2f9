/*
 * Signs a user in with e-mail and password. sendIdPw checks the input locally, then posts it with
 * locale and device details to the login endpoint. On an OK status the returned akey and the
 * credentials are stored in the shared ProfileManager, and the flow chains asynchronously through
 * getMyProfile, loadAvator and startDoTop. The HexLoadingView spinner starts when the post begins
 * and is stopped wherever the flow ends, by error or success. The "from" extra, normalised in
 * onCreate, decides whether exits return RESULT_OK to the caller ("popup") or open IntroActivity
 * or HexActivity.
 */
package com.renvanix.sunnycomb.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SunnycombActivityBase {

	/**
	 * Holds this activity so the anonymous listeners below can pass it as a Context without
	 * qualifying LoginActivity.this.
	 */
	private LoginActivity ref = this;
	private EditText etEmail, etPassword;
	private TextView forgotPassword;
	private Button okButton;

	/**
	 * Normalised in onCreate so that finishActivity and startDoTop can call equals on it without a
	 * NullPointerException.
	 */
	private String fromPage;
	private SCFontStyle fontStyle;
	private HttpPostTask httpPostTask;
	private HexLoadingView loading_view;
	private ProfileManager profMngr;
	private ProfileDataLoader profileDataLoader;
	private UtilProf utilProf;
	private UtilDevice utilDevice;
	private UtilTime utilTime;

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

	@Override
	protected void onWindowFocusChangedOnce() {
		// Routes the bar's back button through finishActivity, so it exits the same
		// "from"-dependent way as every other cancel path.
		setNavigationBarTitle(getString(R.string.login));
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires window features to be requested before setContentView, so this
		// call stays at the top of onCreate.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		android.app.ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// ProfileManager is a shared singleton and is initialised with this context before
		// sendIdPw or getMyProfile call into it.
		profMngr = ProfileManager.getInstance();
		profMngr.init(this);
		utilProf = new UtilProf(this);
		utilDevice = new UtilDevice(this);
		utilTime = new UtilTime(this);
		fontStyle = SCFontStyle.getInstance();

		// getExtras() returns null when the intent carries no extras; the empty catch swallows the
		// resulting exception and leaves fromPage null for the check below.
		try {
			Intent intent = getIntent();
			fromPage = intent.getExtras().getString("from");
		} catch (Exception e) { }
		
		// Unless a value that passes UtilText.isString was supplied, fromPage becomes "", which
		// selects the non-popup branches later.
		if(!UtilText.isString(fromPage)){
			fromPage = "";
		}

		// initWidgets must run first, because the next three calls use the view fields it fills.
		initWidgets();
		initTitles();
		setTypeface();
		setCallbacks();
		
		// Shows the keyboard as the screen opens; onWindowFocusChanged switches it to hidden once
		// focus is lost.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void initWidgets() {
		etEmail = findViewById(R.id.login_email_input);
		etPassword = findViewById(R.id.login_password_input);
		forgotPassword = findViewById(R.id.forgot_password);
		loading_view = findViewById(R.id.loading_view);
		okButton = findViewById(R.id.login_ok);
	}

	private void initTitles() {
		// E-mail
		TextView login_email_title = findViewById(R.id.login_email_title);
		login_email_title.setTypeface(fontStyle.getLight());

		// パスワード
		TextView login_password_title = findViewById(R.id.login_password_title);
		login_password_title.setTypeface(fontStyle.getLight());
	}

	private void setTypeface() {
		etEmail.setTypeface(fontStyle.getLight());
		etPassword.setTypeface(fontStyle.getLight());
		forgotPassword.setTypeface(fontStyle.getRegular());
		forgotPassword.setTextColor(Color.argb(255, 23, 156, 191));
	}

	private void setCallbacks() {
		// The e-mail field's Next action moves focus to the password field. Submission from the
		// password field is driven by the key listener below rather than by an editor-action
		// listener.
		etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etPassword.setImeOptions(EditorInfo.IME_ACTION_SEND);
		etPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press, which delivers a down and an up
				// event, sends once. Returning false lets the key still reach other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager imputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// onKey already runs on the UI thread, where runOnUiThread executes the
						// runnable at once.
						ref.runOnUiThread(new Runnable() {
							public void run() {
								sendIdPw();
							}
						});
					}
				}
				return false;
			}
		});

		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset screen opens on top without finishing this one, so back returns to the
				// login form.
				Intent intent = new Intent(ref, ForgotPasswordActivity.class);
				startActivity(intent);
				setActivityAnimSlideStart();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ref.runOnUiThread(new Runnable() {
					public void run() {
						sendIdPw();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void finishActivity() {
		// Outside the popup flow, IntroActivity is reopened before finishing. In the popup flow,
		// the caller receives RESULT_OK here as well as after a successful login in startDoTop.
		if(!fromPage.equals("popup")){
			Intent intent = new Intent(ref, IntroActivity.class);
			startActivity(intent);
		}else{
			setResult(RESULT_OK);
		}
		finish();
		if(fromPage.equals("popup")){
			setActivityAnimAlphaFinish();
		}else{
			setActivityAnimSlideFinish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Replaces the ALWAYS_VISIBLE mode set in onCreate whenever the window loses focus.
		if(!hasFocus){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	private void sendIdPw() {
		final String id = etEmail.getText().toString();
		final String pw = etPassword.getText().toString();

		// indexOf("@") <= 0 rejects ids with no "@" (-1) and ids starting with it (0); for example
		// "a@b" gives 1 and passes, while "@b" shows code 998. A five-character password such as
		// "abcde" shows code 930.
		if (id.indexOf("@") <= 0) {
			showErrorMessage("998");
		} else if (pw.length() < 6) {
			showErrorMessage("930");
		} else {
			httpPostTask = new HttpPostTask(ref, new HttpListener.OnHttpTaskListener() {
				@Override
				public void onStart() {
					loading_view.startLoading(HexLoadingView.HexIconColor.YELLOW);
				}

				@Override
				public void onFinish(HttpListener.HttpResult resultCode, String result) {
					// A failed transport result or an empty body only stops the spinner, with no
					// message.
					if (resultCode == HttpListener.HttpResult.RES_OK && UtilText.isString(result)) {
						try {
							final JSONObject root, status;
							root = new JSONObject(result);
							status = UtilJson.getJSONObject(root, "status");
							final String auth = status.getString("auth");
							// Any auth value other than "OK" shows the server's reason code and
							// calls ProfileManager.login with all four arguments null.
							if (!auth.equals("OK")) {
								final String reason = status.getString("reason");
								showErrorMessage(reason);
								loading_view.stopLoading();
								profMngr.login(null, null, null, null);
							} else {
								final String akey = status.getString("akey");
								// The akey, id, password and account type "wni" are stored before
								// the profile fetch, because getMyProfile reads the akey back
								// through profMngr.getAkey().
								profMngr.login(akey, id, pw, "wni");
								getMyProfile(akey);
							}
						} catch (JSONException e) {
							// org.json throws JSONException for malformed text or a missing
							// "auth", "reason" or "akey" key; that case shows the 999 message.
							e.printStackTrace();
							showErrorMessage("999");
							loading_view.stopLoading();
						}
					} else {
						loading_view.stopLoading();
					}
				}
			});

			// The "login" field carries the e-mail address. The remaining fields describe locale,
			// timezone, operator, device model, account, carrier, OS version and app version.
			httpPostTask.setPostValue("type", "wni");
			httpPostTask.setPostValue("login", id); // "email address"
			httpPostTask.setPostValue("password", pw);
			httpPostTask.setPostValue("locale", Locale.getDefault().toString());
			httpPostTask.setPostValue("tz", utilTime.getTimezoneID());
			httpPostTask.setPostValue("network", utilDevice.getSimOperator());
			httpPostTask.setPostValue("device", utilDevice.getModel());
			httpPostTask.setPostValue("gmail", utilProf.getAccount(ref));
			httpPostTask.setPostValue("carrier", utilDevice.getCarrier());
			httpPostTask.setPostValue("os_ver", utilDevice.getOsVer());
			httpPostTask.setPostValue("app_ver", utilProf.getVersionNumber(""));
			httpPostTask.execute(new String[] { "https://api.service.example/app/api_login.cgi" });
		}
	}

	/**
	 * Maps a reason code to a long toast. Codes outside the listed ones fall back to the 999
	 * message, and 930 uses a signup string resource.
	 */
	private void showErrorMessage(String reason) {
		if (reason.equals("900")) {
			Toast.makeText(ref, getString(R.string.login_errorcode_900), Toast.LENGTH_LONG).show();
		} else if (reason.equals("910")) {
			Toast.makeText(ref, getString(R.string.login_errorcode_910), Toast.LENGTH_LONG).show();
		} else if (reason.equals("930")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_930), Toast.LENGTH_LONG).show();
		} else if (reason.equals("997")) {
			Toast.makeText(ref, getString(R.string.login_errorcode_997), Toast.LENGTH_LONG).show();
		} else if (reason.equals("998")) {
			Toast.makeText(ref, getString(R.string.login_errorcode_998), Toast.LENGTH_LONG).show();
		} else if (reason.equals("999")) {
			Toast.makeText(ref, getString(R.string.login_errorcode_999), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ref, getString(R.string.login_errorcode_999), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches the profile for the akey just stored by login; on success it is saved into
	 * ProfileManager before the avatar step.
	 */
	private void getMyProfile(String akey) {
		profileDataLoader = new ProfileDataLoader();
		profileDataLoader.setParam(null, profMngr.getAkey());
		profileDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				// On failure the spinner is stopped and the 999 message is shown.
				if (result) {
					profMngr.setProfileData(profileDataLoader.getProfileData());
					loadAvator();
				} else {
					loading_view.stopLoading();
					showErrorMessage("999");
				}
			}
		});
	}

	/**
	 * Downloads the avatar from the URL UtilProf gives. The image is saved only on RES_OK, but
	 * startDoTop runs either way, so a failed download does not block login.
	 */
	private void loadAvator() {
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
	 * In the popup flow, RESULT_OK goes back to the caller. Otherwise HexActivity is brought
	 * forward with CLEAR_TOP and REORDER_TO_FRONT, tagged LOGIN, and this screen finishes.
	 */
	private void startDoTop() {
		loading_view.stopLoading();
		if(fromPage.equals("popup")){
			setResult(RESULT_OK);
			finish();
		}else{
			Intent intent = new Intent(this, HexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("tag_from", LogCountTag.CountTag.LOGIN);
			startActivity(intent);
			setActivityAnimSlideStart();
			finish();
		}
	}
}
