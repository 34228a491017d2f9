/*
 * Lets the signed-in user change the password using three fields: current, new and confirmation.
 * setCallback wires the OK button and the Enter key on the confirmation field to show the loading
 * view and call sendNewPassword. sendNewPassword first rejects, locally, a mismatched
 * confirmation, a new password equal to the current one, or one shorter than six characters. It
 * then posts the akey with the current and new passwords. On an "OK" auth status it shows a toast
 * and logs out through ProfileManager; failures from either the local checks or the server go
 * through showErrorMessage. A text link opens ForgotPasswordActivity on top of this screen.
 */
package com.renvanix.sunnycomb.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends SunnycombActivityBase {

	private TextView			input_current_password_title;
	private EditText			etCurrentPassword;
	private TextView			input_new_password_title;
	private EditText			etNewPassword;
	private TextView			input_new_password_again_title;
	private EditText			etNewPasswordAgain;
	private TextView			forgot_tv;
	private Button				okButton;

	private HexLoadingView		loading_view;
	private HttpPostTask		httpPostTask;

	private SCFontStyle			fontStyle;
	/**
	 * Lets the anonymous listeners pass the activity as a Context, where a bare this would name
	 * the listener.
	 */
	private ChangePasswordActivity	ref = this;

	private ProfileManager  profMngr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Requested before any content is set, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);	//アイコンのタッチ領域を広げて、前の画面に戻る

		profMngr  = ProfileManager.getInstance();
		// Initialized here because sendNewPassword later reads the akey from it.
		profMngr.init(this);

		fontStyle = SCFontStyle.getInstance();

		// Initialize Widgets
		initWidgets();
		
		//Typeface
		setTypeface();
		
		// Called after initWidgets because it attaches listeners to the fields that method
		// assigns.
		setCallback();

		//ソフトキーボード表示
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

	private void initWidgets() {
		
		input_current_password_title	= (TextView) findViewById((R.id.input_current_password_title));
		etCurrentPassword				= (EditText) findViewById((R.id.input_current_password_input));
		input_new_password_title		= (TextView) findViewById((R.id.input_new_password_title));
		etNewPassword					= (EditText) findViewById(R.id.input_new_password_input);
		input_new_password_again_title	= (TextView) findViewById((R.id.input_new_password_again_title));
		etNewPasswordAgain				= (EditText) findViewById(R.id.input_new_password_again_input);
		loading_view					= (HexLoadingView) findViewById(R.id.loading_view);
		forgot_tv						= (TextView) findViewById(R.id.forgot_text);
		okButton						= (Button) findViewById(R.id.input_new_password_ok);

	}

	private void setTypeface() {
		
		input_current_password_title.setTypeface(fontStyle.getLight());
		etCurrentPassword.setTypeface(fontStyle.getLight());
		input_new_password_title.setTypeface(fontStyle.getLight());
		etNewPassword.setTypeface(fontStyle.getLight());
		input_new_password_again_title.setTypeface(fontStyle.getLight());
		etNewPasswordAgain.setTypeface(fontStyle.getLight());
		// The link uses the regular weight and its own colour, while the labels and fields use the
		// light face.
		forgot_tv.setTypeface(fontStyle.getRegular());
		forgot_tv.setTextColor(Color.argb(255, 23, 156, 191));

	}

	private void setCallback() {
		
		// NEXT on the first two fields moves focus forward; only the confirmation field is set to
		// send.
		etCurrentPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etNewPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etNewPasswordAgain.setImeOptions(EditorInfo.IME_ACTION_SEND);
		etNewPasswordAgain.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//エンターキー押下されたときにキーボードを閉じて送信する
				if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_ENTER){
					// Only an Enter key-down sends; the keyboard is closed using the token of the
					// field that received the key.
					InputMethodManager imputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
					imputMethodManager.hideSoftInputFromWindow( v.getWindowToken(), 0 );
			    	loading_view.startLoading(com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor.YELLOW);
			    	// The key callback is already on the UI thread, so runOnUiThread runs
			    	// sendNewPassword at once, right after the loading view starts.
			    	ref.runOnUiThread(new Runnable() {
		    	        @Override
		    	        public void run() {
		    	        	sendNewPassword();
			    	    }
		    	    });
				}
				// Returning false leaves the key unconsumed, so the field's own handling still
				// runs.
				return false;
			}
		});
		
		forgot_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This activity is not finished, so backing out of the forgot-password screen
				// returns here.
				Intent intent = new Intent(ref, ForgotPasswordActivity.class);
				startActivity(intent);
				setActivityAnimSlideStart();

			}

		});

		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Same path as Enter on the confirmation field, but the keyboard is not hidden
		    	// first.
		    	loading_view.startLoading(com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor.YELLOW);
		    	ref.runOnUiThread(new Runnable() {
	    	        @Override
	    	        public void run() {
	    	        	sendNewPassword();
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
		
		// Closes the keyboard for whichever of the three fields holds focus, then finishes with
		// the slide animation.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if ( etCurrentPassword.hasFocus() ) inputMethodManager.hideSoftInputFromWindow(etCurrentPassword.getWindowToken(), 0);
		if ( etNewPassword.hasFocus() ) inputMethodManager.hideSoftInputFromWindow(etNewPassword.getWindowToken(), 0);
		if ( etNewPasswordAgain.hasFocus() ) inputMethodManager.hideSoftInputFromWindow(etNewPasswordAgain.getWindowToken(), 0);
		finish();
		setActivityAnimSlideFinish();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {
		// The up item closes directly and returns true as handled; other items go to the base
		// class.
		case android.R.id.home:
			finish();
			setActivityAnimSlideFinish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}

	private void sendNewPassword() {

		// The checks below run in a fixed order, and the first failure stops the loading view and
		// returns before any request is made. For example, new "abcdef" with confirm "abcdeg"
		// gives noMatch. Current, new and confirm all "abc" gives Match rather than 6letter.
		// Current "abc123" with new and confirm "abc12" passes the first two checks and fails the
		// length check.
		String currentPW = etCurrentPassword.getText().toString();
		String newPW = etNewPassword.getText().toString();
		String againPW = etNewPasswordAgain.getText().toString();

		//新しいパスワードのチェック
		if (!newPW.equals(againPW)) {
			loading_view.stopLoading();
			showErrorMessage("noMatch");
			return;
		}

		if (newPW.equals(currentPW)) {
			loading_view.stopLoading();
			showErrorMessage("Match");
			return;
		}
		
		// Reached only when both strings are equal, so either length decides; the limit counts
		// Java chars.
		if (newPW.length() < 6 || againPW.length() < 6){
			loading_view.stopLoading();
			showErrorMessage("6letter");
			return;
		}

		//パスワード変更のAPIを投げる
		httpPostTask = new HttpPostTask(this, new OnHttpTaskListener() {

			@Override
			public void onStart() {}

			@Override
			public void onFinish(HttpResult resultCode, String result) {

				// Parses only a RES_OK body that UtilText.isString accepts; everything else takes
				// the generic "999" path.
				if (resultCode == HttpResult.RES_OK && UtilText.isString(result)) {

					try {

						JSONObject jTemp = new JSONObject(result);
						JSONObject jStatus = UtilJson.getJSONObject(jTemp, "status");
						// A missing "auth", or on failure a missing "reason", throws JSONException
						// and ends in the catch's "999" message.
						String strAuthResult = jStatus.getString("auth");

						// The match on "OK" is exact and case-sensitive.
						if (!strAuthResult.equals("OK")) {

							String reason = jStatus.getString("reason");

							loading_view.stopLoading();
							
							showErrorMessage(reason);

						} else {

							// On success the session is ended through ProfileManager after the
							// toast; nothing here finishes the activity.
							loading_view.stopLoading();
							Toast.makeText(ref, getString(R.string.changepassword_success),
									Toast.LENGTH_LONG).show();

							ProfileManager pm = ProfileManager.getInstance();

							// Logout
							pm.logout();

						}

					} catch (JSONException e) {

						// Malformed JSON in an otherwise successful response also lands here.
						e.printStackTrace();
						showErrorMessage("999");
						loading_view.stopLoading();

					}

				} else {

					loading_view.stopLoading();
					showErrorMessage("999");

				}
			}
		});

		// Only the current and new passwords are sent; the confirmation is checked locally and
		// never leaves the device.
		httpPostTask.setPostValue("akey", profMngr.getAkey());
		httpPostTask.setPostValue("password", currentPW);
		httpPostTask.setPostValue("pnew", newPW);

		httpPostTask.execute(new String[]{"https://api.example/service/api_pwchg.cgi"});
	}

	/**
	 * Maps server codes and the local keys "6letter", "noMatch" and "Match" (new equals current,
	 * as the server's 940) to toasts. Anything unlisted shows the generic reset-password message.
	 */
	private void showErrorMessage(String reason) {
		
		// Each branch calls equals on reason, so reason must be non-null. Callers pass either
		// literals or org.json getString results, which throw rather than return null. Note that
		// "999" shows the same text as an unknown code.
		if (reason.equals("402")) {
			Toast.makeText(ref, getString(R.string.changepassword_errorcode_402), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("403")) {
			Toast.makeText(ref, getString(R.string.changepassword_errorcode_403), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("940") || reason.equals("Match")) {
			Toast.makeText(ref, getString(R.string.changepassword_errorcode_940), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("941")) {
			Toast.makeText(ref, getString(R.string.changepassword_errorcode_941), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("105")) {
			Toast.makeText(ref, getString(R.string.changepassword_errorcode_105), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("999")) {
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_999), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("6letter")) {
			Toast.makeText(ref, getString(R.string.set_password___at_least_6_characters_in_length), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("noMatch")) {
			Toast.makeText(ref, getString(R.string.confirm_password_is_different_from_new_password), Toast.LENGTH_LONG).show();;
		} else {
			Toast.makeText(ref, getString(R.string.resetpassword_errorcode_999), Toast.LENGTH_LONG).show();;
		}
	}


	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}

	@Override
	protected void onWindowFocusChangedOnce() {

		setNavigationBarTitle(getString(R.string.profile_change_password));
		// The back button routes through finishActivity, which hides the keyboard for the focused
		// field before closing.
		setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

}
