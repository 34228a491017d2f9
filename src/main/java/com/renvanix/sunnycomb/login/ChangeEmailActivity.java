/*
 * Lets the signed-in user replace the login e-mail address. onCreate fills a read-only field with
 * the stored login ID. The OK button and the Enter key on the new-address field both start the
 * loading animation and call sendNewEmail, which posts the akey, the current address and the new
 * address to the server. The response handler stops the animation on each of its branches. An auth
 * status of "OK" logs out through both ProfileManager and UtilProf, and any other status becomes a
 * toast chosen by showErrorMessage.
 */
package com.renvanix.sunnycomb.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.NavigationBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends SunnycombActivityBase {

	private TextView			input_current_email_title;
	private TextView			input_new_email_title;
	private EditText			etNewEmail;
	private TextView			etCurrentEmail;
	private Button				okButton;
	private HexLoadingView		loading_view;
	
	private SCFontStyle			fontStyle;

	/**
	 * Held so the anonymous listeners and Runnables below can pass the activity as a Context;
	 * inside them a bare this names the listener instead.
	 */
	private ChangeEmailActivity	ref = this;

	private HttpPostTask		httpPostTask;

	private ProfileManager		profMngr;
	private UtilProf			utilProf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_email_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);	//アイコンのタッチ領域を広げて、前の画面に戻る

		utilProf = new UtilProf(this);
		fontStyle = SCFontStyle.getInstance();
		
		profMngr  = ProfileManager.getInstance();
		// init must run before sendNewEmail, which reads the akey from this manager.
		profMngr.init(this);
		
		// Initialize Widgets
		initWidgets();
		
		//Typeface
		setTypeface();
		
		// sendNewEmail reads this text back as the "login" value, so the posted current address is
		// whatever UtilProf returned here.
		etCurrentEmail.setText(utilProf.getLoginId());
		
		etNewEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// Acts only on the Enter key-down; key-up and all other keys fall through unchanged.
		etNewEmail.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//エンターキー押下されたときにキーボードを閉じて送信する
				if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_ENTER){
					InputMethodManager imputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
					imputMethodManager.hideSoftInputFromWindow( v.getWindowToken(), 0 );
			    	loading_view.startLoading(com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor.YELLOW);
			    	// The key callback already runs on the UI thread, where runOnUiThread executes
			    	// the Runnable at once, so sendNewEmail starts right after the loading view is
			    	// shown.
			    	ref.runOnUiThread(new Runnable() {
		    	        @Override
		    	        public void run() {
			    	        sendNewEmail();
			    	    }
		    	    });
				}
				// Returning false leaves the event unconsumed, so the view's default key handling
				// still runs after the send.
				return false;
			}
		});
		
		//ソフトキーボード表示
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}

	/**
	 * Must run before setTypeface and the listener setup in onCreate, which dereference the fields
	 * assigned here.
	 */
	private void initWidgets() {
		
		input_current_email_title	= (TextView) findViewById((R.id.input_current_email_title));
		input_new_email_title		= (TextView) findViewById((R.id.input_new_email_title));
		etCurrentEmail				= (TextView) findViewById((R.id.input_current_email_input));

		etNewEmail					= (EditText) findViewById(R.id.input_new_email_input);
		loading_view				= (HexLoadingView) findViewById(R.id.loading_view);
		okButton					= (Button) findViewById(R.id.input_new_email_ok);
		// Same path as the Enter key, but the keyboard is not hidden first.
		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	loading_view.startLoading(com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor.YELLOW);
		    	ref.runOnUiThread(new Runnable() {
	    	        @Override
	    	        public void run() {
		    	        sendNewEmail();
		    	    }
	    	    });
			}
		});
		
		
	}

	private void setTypeface() {
		
		input_current_email_title.setTypeface(fontStyle.getLight());
		input_new_email_title.setTypeface(fontStyle.getLight());
		etCurrentEmail.setTypeface(fontStyle.getLight());
		etNewEmail.setTypeface(fontStyle.getLight());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void finishActivity() {
		
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Hides the keyboard only when the new-address field holds focus, then closes with the
		// slide animation.
		if ( etNewEmail.hasFocus() ) inputMethodManager.hideSoftInputFromWindow(etNewEmail.getWindowToken(), 0);
		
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
			// The action bar up item closes the screen directly and returns true to mark the item
			// handled; other items go to the base class.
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

	/**
	 * Posts the fields as entered with no local check, so an empty new address is sent as an empty
	 * "newlogin" value and any rejection comes back as a server reason.
	 */
	private void sendNewEmail() {

		String currentAddr = etCurrentEmail.getText().toString();
		String newAddr = etNewEmail.getText().toString();

		httpPostTask = new HttpPostTask(this, new OnHttpTaskListener() {

			@Override
			public void onStart() {}

			@Override
			public void onFinish(HttpResult resultCode, String result) {

				// Only a RES_OK result whose body UtilText.isString accepts is parsed; every other
				// outcome shows the "999" message.
				if (resultCode == HttpResult.RES_OK && UtilText.isString(result)) {

					try {

						JSONObject jTemp = new JSONObject(result);
						JSONObject jStatus = UtilJson.getJSONObject(jTemp, "status");
						// getString throws JSONException when "auth" is missing, and on failure so
						// does a missing "reason"; both land in the catch below and show the "999"
						// message.
						String strAuthResult = jStatus.getString("auth");

						// The comparison is exact and case-sensitive, so "ok" counts as a failure
						// and its reason is looked up.
						if (!strAuthResult.equals("OK")) {

							String reason = jStatus.getString("reason");

							loading_view.stopLoading();
							showErrorMessage(reason);

						} else {

							//ログアウト
							profMngr.logout();

							// The stored session is cleared before the toast, and utilProf.logout
							// runs last with this activity as its argument.
							loading_view.stopLoading();
							Toast.makeText(ref, getString(R.string.resetpassword_success),
									Toast.LENGTH_LONG).show();

							//ログアウト後の処理
							utilProf.logout(ref);

						}

					} catch (JSONException e) {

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

		// Three form fields: the akey from ProfileManager, the displayed current address and the
		// typed new one.
		httpPostTask.setPostValue("akey", profMngr.getAkey());
		httpPostTask.setPostValue("login", currentAddr);
		httpPostTask.setPostValue("newlogin", newAddr);

		httpPostTask.execute(new String[]{"https://api.example/service/api_chg_loginid.cgi"});

	}

	private void showErrorMessage(String reason) {
		
		// Compares reason with equals, so it must be non-null. The codes 995, 996, 998 and 999 get
		// change-email texts, and any other code, for example "997", falls to the reset-password
		// 999 text.
		if (reason.equals("995")) {
			Toast.makeText(ref, getString(R.string.changeemail_errorcode_995), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("996")) {
			Toast.makeText(ref, getString(R.string.changeemail_errorcode_996), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("998")) {
			Toast.makeText(ref, getString(R.string.changeemail_errorcode_998), Toast.LENGTH_LONG).show();;
		} else if (reason.equals("999")) {
			Toast.makeText(ref, getString(R.string.changeemail_errorcode_999), Toast.LENGTH_LONG).show();;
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

		// The back button goes through finishActivity, so this path hides the keyboard before
		// closing, unlike the action bar home item.
		setNavigationBarTitle(getString(R.string.profile_change_email));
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
