/*
 * Lets a user ask for a password reset by e-mail. onCreate prepares ProfileManager, the widgets,
 * the fonts and the listeners, and fills in the e-mail when ProfileManager reports a logged-in
 * user. Both the Enter key in the e-mail field and the OK button call sendResetRequest. That
 * method checks the address locally, then posts type, login and locale through an HttpPostTask
 * whose listener reads the JSON reply. Every failure path ends in showErrorMessage, and every path
 * starts or stops the shared HexLoadingView spinner.
 */
package com.renvanix.sunnycomb.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends SunnycombActivityBase {
	private TextView login_password_title;
	private EditText etEmail;
	private Button okButton;
	private SCFontStyle fontStyle;
	private HttpPostTask httpPostTask;
	private ProfileManager profMngr; 
	private HexLoadingView loading_view;
	/**
	 * Holds this activity so the anonymous listeners can pass it as the Context for toasts and
	 * call runOnUiThread on it.
	 */
	private ForgotPasswordActivity	ref = this;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		getActionBar().setDisplayHomeAsUpEnabled(true);	 // Show the Up button in the action bar.
		
		/*  Get font style   */
		fontStyle = SCFontStyle.getInstance();
		/*  Init ProfileManager  */
		profMngr = ProfileManager.getInstance();
		// ProfileManager must be initialised before initWidgets, because that method reads the
		// login status and login id from it.
		profMngr.init(this);
		
		/*  Find all widget  */
		initWidgets();
		/*  Set typeface of all widget   */
		setTypeface();
		/*  Set call back for all widget   */
		setCallbacks();
		
		// Keeps the soft keyboard showing whenever this window gets focus, so the user can type
		// the address at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	/*  Find all widget  */
	private void initWidgets() {
		login_password_title            = (TextView) findViewById(R.id.login_password_title);
		etEmail                               = (EditText) findViewById(R.id.forgot_password_email_input);
		// The field is filled in only for a logged-in user, and otherwise starts empty.
		if (profMngr.getLoginStatus()) {
			etEmail.setText(profMngr.getLoginId());
		}
		loading_view = (HexLoadingView) findViewById(R.id.loading_view);
		okButton                               = (Button) findViewById(R.id.forgot_password_ok);
	}
	
	
	/*  Set typeface of all widget   */
	private void setTypeface() {
		login_password_title.setTypeface(fontStyle.getLight());
		etEmail.setTypeface(fontStyle.getLight());
		
		TextView login_email_title = (TextView) findViewById(R.id.forgot_password_email_title);
		login_email_title.setTypeface(fontStyle.getLight());
	}
	
	
	/*  Set call back for all widget   */
	private void setCallbacks() {
		// Sets the keyboard action label to Send, while a hardware or soft Enter key is caught by
		// the key listener below.
		etEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
		etEmail.setOnKeyListener(new OnKeyListener() {
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // If the event is a key-down event on the "enter" button
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                	// Hides the keyboard first so the spinner and toasts are not covered, then
	                	// sends the request. Returning false leaves the key event unconsumed.
	                	InputMethodManager imputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            		imputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),  0);
	                	sendResetRequest();
	                    return false;
	                }
	                return false;
	            }
	    });
		 
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner starts here before the e-mail is checked; a local error stops it. The
				// listener's onStart starts it again once a request is really posted.
				loading_view.startLoading(HexLoadingView.HexIconColor.YELLOW);
				// onClick already runs on the UI thread, so runOnUiThread runs sendResetRequest
				// straight away instead of queuing it.
				ref.runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				    	sendResetRequest();
				    }
				});
			}
		});
	}
	
	
	/**
	 * Click Event
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar Up button closes this screen with the same slide animation that
		// finishActivity uses.
		switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
		    setActivityAnimSlideFinish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void finishActivity() {
		// The keyboard is hidden only while the e-mail field has focus, and the screen then closes
		// with the slide animation.
		InputMethodManager imputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.etEmail.hasFocus())
			imputMethodManager.hideSoftInputFromWindow(this.etEmail.getWindowToken(),  0);
		finish();
		setActivityAnimSlideFinish();
	}
	
	/*  focus callBack */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	/**
	 *  Send a password reset request for the entered e-mail and parse the server response
	 */
	private void sendResetRequest() {
		String id = etEmail.getText().toString();
		String errorCode;
		// An address passes only when an '@' appears after its first character. For example, "a@b"
		// passes because indexOf gives 1, "@b" fails with 0, and "ab" fails with -1.
		if (!id.isEmpty() && id.indexOf("@") > 0) {
			httpPostTask = new HttpPostTask(this, new OnHttpTaskListener() {
				@Override
				public void onStart() {
					loading_view.startLoading(HexLoadingView.HexIconColor.YELLOW);
				}
				
				@Override
				public void onFinish(HttpResult resultCode, String result) {
					// The reply is parsed only when the result is RES_OK and UtilText.isString
					// accepts the body. Any other outcome gets the 999 message.
					if (resultCode == HttpResult.RES_OK && UtilText.isString(result)) { // if server return 200 ok
						try {
							// The reply must hold a "status" object with "auth", plus "reason"
							// when auth is not "OK". A missing key throws JSONException, which
							// leads to the 999 message.
							JSONObject jsRes =  UtilJson.getJSONObject(new JSONObject(result), "status");
							if (jsRes.getString("auth").equals("OK")) {
								loading_view.stopLoading();
								// On success the stored login is cleared and a toast is shown, but
								// the screen stays open.
								profMngr.logout();
								Toast.makeText(ref, getString(R.string.resetpassword_success), Toast.LENGTH_LONG).show();
							} else {
								String errorCode = jsRes.getString("reason");
								loading_view.stopLoading();
								showErrorMessage(errorCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showErrorMessage("999");
							loading_view.stopLoading();
						}
					} else {  // Maybe the server does not respond
						loading_view.stopLoading();
						showErrorMessage("999");
					}
				}
			});

			// These three values form the POST body, and the locale is sent in Locale.toString
			// form, such as "en_US".
			httpPostTask.setPostValue("type", "wni"); 
			httpPostTask.setPostValue("login", id);
			httpPostTask.setPostValue("locale", Locale.getDefault().toString());
			httpPostTask.execute(new String[]{"https://app.example/api/api_reset_password.cgi"});
		} else {
			errorCode = "enter_email";
			loading_view.stopLoading();
			showErrorMessage(errorCode);
		}
	}
	
	
	/**
	 * Codes are compared with equals, so errorCode must not be null. A server reason outside the
	 * listed codes gets the same text as "999".
	 */
	private void showErrorMessage(String errorCode) {
		if (errorCode.equals("997")) {
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_997), Toast.LENGTH_LONG).show();
		} else if (errorCode.equals("998")) {
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_998), Toast.LENGTH_LONG).show();
		} else if (errorCode.equals("999")) {
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_999), Toast.LENGTH_LONG).show();
		} else if (errorCode.equals("enter_email")) {
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_enter_email), Toast.LENGTH_LONG).show();
		} else {
			// All other Error Code are treated as 999. 
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_999), Toast.LENGTH_LONG).show();
		}
	}
	
//------------------------------------------------------------------------------- override Navigation bar
	@Override
	protected NaviBarAlpha getNaviBarAlpha() { return NaviBarAlpha.ALPHA_100; }

	@Override
	protected int getLeftLogoResID() { return R.drawable.navi_back; }
	
	@Override
	protected void onWindowFocusChangedOnce() {
		// Runs on the first focus change. The back button goes through finishActivity, so the
		// keyboard is hidden before the screen closes.
		setNavigationBarTitle(getString(R.string.forgot_your_password));
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});	
	}
}
