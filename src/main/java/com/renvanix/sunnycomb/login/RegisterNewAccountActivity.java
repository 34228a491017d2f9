/*
 * Runs the sign-up screen. It collects an email, a password and a nickname, checks them locally,
 * then posts them through HttpPostTask to the sign-up endpoint along with locale, time zone and
 * device details. A successful reply carries an akey, which is used to log in through
 * ProfileManager, store the nickname and load the user's profile with ProfileDataLoader. Once that
 * load succeeds, the screen opens EditProfileActivity and finishes. Validation errors, server
 * errors and transport errors all go through showErrorMessage, which turns a code into a long
 * Toast. The "from" extra given at launch decides where back navigation leads and which exit
 * animation plays.
 */
package com.renvanix.sunnycomb.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.ProfileDataLoader;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.webview.WebViewActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNewAccountActivity extends SunnycombActivityBase {

	/**
	 * ------------------------------------------------------------<br>
	 * メンバ変数<br>
	 * ------------------------------------------------------------<br>
	 */
	private EditText etEmail;
	private EditText etPassword;
	private SCFontStyle fontStyle;
	/**
	 * Lets anonymous listeners and spans refer to the activity without writing
	 * RegisterNewAccountActivity.this.
	 */
	private RegisterNewAccountActivity ref = this;
	/**
	 * Holds the "from" extra; "popup" is the one value the code checks for. It is never null after
	 * onCreate, so the equals calls in finishActivity are safe to run.
	 */
	private String fromPage;
	
	private EditText etNickName;

	private HttpPostTask httpPostTask;
	private HexLoadingView loading_view;
	private ProfileDataLoader profileDataLoader;
	
	
	// Util
	private UtilProf utilProf;
	private UtilDevice utilDevice;
	private UtilTime utilTime;
	
	private Button okButton;

	/**
	 * ------------------------------------------------------------<br>
	 * プロセスイベント<br>
	 * ------------------------------------------------------------<br>
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_newaccount_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Utilオブジェクト生成
		utilProf = new UtilProf(this);
		utilDevice = new UtilDevice(this);
		utilTime = new UtilTime(this);
		// フォント
		fontStyle = SCFontStyle.getInstance();

		// With no extras, getExtras returns null and the dereference throws. The empty catch
		// absorbs that, and the next line turns the missing value into "".
		try {
			Intent intent = getIntent();
			Bundle extra = intent.getExtras();
			fromPage = extra.getString("from");
		} catch (Exception e) {
		}
		if (!UtilText.isString(fromPage)) fromPage = "";

		initWidgets();
		
		// Opens the soft keyboard together with the form, so the user can start typing at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void initWidgets(){
		// 始めて利用する方はこちらから
		TextView register_nickname_title = (TextView) findViewById(R.id.register_nickname_title);
		register_nickname_title.setTypeface(fontStyle.getLight());
		TextView register_password_title = (TextView) findViewById(R.id.register_password_title);
		register_password_title.setTypeface(fontStyle.getLight());
		
		TextView register_email_title = (TextView) findViewById(R.id.register_email_title);
		register_email_title.setTypeface(fontStyle.getLight());
		// okボタン
		okButton = (Button) findViewById(R.id.signup_ok);

		// メールアドレス
		etEmail = (EditText) findViewById(R.id.register_email_input);
		etEmail.setTypeface(fontStyle.getLight());
		// パスワード
		etPassword = (EditText) findViewById(R.id.register_password_input);
		etPassword.setTypeface(fontStyle.getLight());
		// ニックネーム
		etNickName = (EditText) findViewById(R.id.register_nickname_input);
		etNickName.setTypeface(fontStyle.getLight());
		
		// フッター
		TextView signupFooterText = (TextView) findViewById(R.id.signupfooter_text);
		
		// ローディング
		loading_view = (HexLoadingView) findViewById(R.id.loading_view);
		

		// キーボードのタイプを変更
		etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Email and password advance focus with Next, while the nickname field ends the form with
		// Send.
		etNickName.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// ニックネーム入力後のリターン処理
		etNickName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN keeps a single Enter press from starting two
				// sign-up requests, one for the down event and one for the up event.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// ソフトキーボードを隠す
					InputMethodManager imputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Key events already arrive on the UI thread, so runOnUiThread calls
					// registerAccount immediately rather than queuing it.
					ref.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							registerAccount();
						}
					});
				}
				// The key is not consumed, so the EditText still gets its default Enter handling.
				return false;
			}
		});

		// フッター
		SpannableStringBuilder sb = new SpannableStringBuilder();
		makeSpannableString(sb);
		signupFooterText.setText(sb);
		signupFooterText.setTypeface(fontStyle.getLight());
		signupFooterText.setMovementMethod(LinkMovementMethod.getInstance());

		// OKボタン
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ソフトキーボードを隠す
				InputMethodManager imputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				ref.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registerAccount();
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

		// Unless the screen was opened from a popup, IntroActivity is started so that leaving
		// returns the user there.
		if (!fromPage.equals("popup")) {
			Intent intent = new Intent(ref, IntroActivity.class);
			startActivity(intent);
		}
		finish();

		// A popup exit fades out. Every other exit slides out.
		if (fromPage.equals("popup"))
			setActivityAnimAlphaFinish();
		else
			setActivityAnimSlideFinish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			// Drops the always-visible keyboard request when the window loses focus, so the
			// keyboard does not follow the user to the next screen.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/***
	 * ------------------------------------------------------------<br>
	 * SpannableString生成（TextViewに着色可能装飾インタフェースを適用するため）<br>
	 * ------------------------------------------------------------<br>
	 */
	private SpannableStringBuilder makeSpannableString(SpannableStringBuilder sb) {
		final String riyoukiyaku = getString(R.string.about_title4);// 利用規約
		final String kojinjyoho = getString(R.string.about_title5);// 個人情報の取り扱いについて

		String footerText = getString(R.string.signupfooter_text);
		sb.append(footerText);

		// The whole footer is tinted first, and then the two terms inside it are made clickable on
		// top of that colour.
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.argb(255, 23, 156, 191));
		sb.setSpan(fcs, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int spanStart = footerText.indexOf(riyoukiyaku);
		// A link is added only when the term is found after the first character. indexOf returns
		// -1 for a missing term, and a term at index 0 is also left without a link.
		if (0 < spanStart) {
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					String url = getString(R.string.about_linkurl4);
					Intent intent = new Intent(ref, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", riyoukiyaku);
					startActivity(intent);
					setActivityAnimSlideStart();
				}
			}, spanStart, (spanStart + riyoukiyaku.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		spanStart = footerText.indexOf(kojinjyoho);
		if (0 < spanStart) {
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					String url = getString(R.string.about_linkurl5);
					Intent intent = new Intent(ref, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", kojinjyoho);
					startActivity(intent);
					setActivityAnimSlideStart();
				}
			}, spanStart, (spanStart + kojinjyoho.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	/**
	 * ------------------------------------------------------------<br>
	 * アカウント登録 api_signup.cgiを呼び出す<br>
	 * ------------------------------------------------------------<br>
	 */
	private void registerAccount() {
		final String id = etEmail.getText().toString();
		final String pw = etPassword.getText().toString();
		final String nickname = etNickName.getText().toString();

		// ローカルバリデーション
		if (0 >= id.indexOf("@")){
			showErrorMessage("998");
			return;
		}

		
		
		// A five-character password such as "abc12" is rejected here, before any request is sent.
		if (pw.length() < 6){
			showErrorMessage("6letter");
			return;
		}
		
		// An empty nickname is reported with the same code, 930, that the server side uses.
		if(!UtilText.isString(nickname)) {
			showErrorMessage("930");
			return;
		}
		
		httpPostTask = new HttpPostTask(ref, new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
				// The spinner starts when the request begins. It is stopped in onFinish before any
				// reply is examined.
				loading_view.startLoading(HexLoadingView.HexIconColor.YELLOW);
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String result) {

				loading_view.stopLoading();
				
				// A reply counts only when the HTTP result is OK and the body is non-empty.
				// Anything else shows the generic 999 message.
				if (resultCode == HttpListener.HttpResult.RES_OK && UtilText.isString(result)) {
				
					try {
						// The outcome sits in a nested "status" object. When its "auth" is not
						// "OK", its "reason" code is shown to the user.
						JSONObject json = UtilJson.getJSONObject(new JSONObject(result), "status");
						if (!json.getString("auth").equals("OK")) { // エラー表示
							String reason = json.getString("reason");
							showErrorMessage(reason);

						} else { // api_signup.cgi成功→プロフィール編集画面へ
							
							// アカウント登録成功したので、プロフィールログイン処理実行
							String akey = json.getString("akey");
							ProfileManager profMngr = ProfileManager.getInstance();
							// The account is logged in with the same id and password just
							// submitted, using the akey from the reply, so the profile fetch below
							// runs as the new user.
							profMngr.login(akey, id, pw, "wni");
							
							// ニックネームセット
							utilProf.setNickname(nickname);
							
							// 自分情報取得
							getMyProfile(akey);
							
						}
					} catch (JSONException e) {
						// A malformed reply is only logged. The spinner is already stopped, so the
						// form simply stays on screen.
						e.printStackTrace();
					}

				} else { // API自体のエラー
					showErrorMessage("999");
				}
			}

		});

		// POST
		httpPostTask.setPostValue("type", "wni");
		httpPostTask.setPostValue("name", nickname);
		httpPostTask.setPostValue("login", id);
		httpPostTask.setPostValue("password", pw);
		httpPostTask.setPostValue("locale", Locale.getDefault().toString());
		httpPostTask.setPostValue("tz", utilTime.getTimezoneID());
		httpPostTask.setPostValue("network", utilDevice.getSimOperator());
		httpPostTask.setPostValue("device", utilDevice.getModel());
		httpPostTask.setPostValue("gmail", utilProf.getAccount(ref));

		httpPostTask.setPostValue("carrier", utilDevice.getCarrier());
		httpPostTask.setPostValue("os_ver", utilDevice.getOsVer());
		httpPostTask.setPostValue("app_ver", utilProf.getVersionNumber(""));

		// The request runs asynchronously. Every result comes back through the listener above.
		httpPostTask.execute(new String[] { "https://api.example/app/api_signup.cgi" });
	}

	private void showErrorMessage(String reason) {
		// Maps a reason code to its string. Any code not listed here, including a server reason
		// this screen does not know, falls through to the 999 text.
		if (reason.equals("900")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_900),
					Toast.LENGTH_LONG).show();
		} else if (reason.equals("910")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_910),
					Toast.LENGTH_LONG).show();
		} else if (reason.equals("930")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_930),
					Toast.LENGTH_LONG).show();
		} else if (reason.equals("997")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_997),
					Toast.LENGTH_LONG).show();
		} else if (reason.equals("998")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_998),
					Toast.LENGTH_LONG).show();
		} else if (reason.equals("999")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_999),
					Toast.LENGTH_LONG).show();
		} else if (reason.equals("6letter")) {
			Toast.makeText(ref,
					getString(R.string.set_password___at_least_6_characters_in_length),
					Toast.LENGTH_LONG).show();
		} else { // どれでもないエラーは999が返ってきたものとみなす
			Toast.makeText(ref, getString(R.string.signup_errorcode_999),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * ------------------------------------------------------------<br>
	 * 自分のプロフィール情報を取得<br>
	 * ------------------------------------------------------------<br>
	 */
	private void getMyProfile(String akey) {
		profileDataLoader = new ProfileDataLoader();
		profileDataLoader.setParam(null, akey);
		profileDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(boolean result) {
				// The spinner is stopped again here. If the profile load fails, the user stays on
				// this screen and no message is shown.
				loading_view.stopLoading();
				
				if (result) {
					// レポーターID保持
					utilProf.setReporterId(profileDataLoader.getProfileData().getRid());
					
					// 取得に成功したので編集画面へ移動
					startEditProfile();
				}
			}
		});
	}
	
	/**
	 * ------------------------------------------------------------<br>
	 * プロフィール編集画面呼び出し<br>
	 * ------------------------------------------------------------<br>
	 */
	private void startEditProfile() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		// "page" tells the editor it was reached from new-account registration, and "from" passes
		// the original caller along so the editor can choose its own exit.
		intent.putExtra("page", "newaccount");
		intent.putExtra("from", fromPage);
		startActivityForResult(intent, 3002);
		setActivityAnimSlideStart();
		// Finishing straight away takes the sign-up form off the back stack, so Back from the
		// editor does not return to it.
		finish();
	}
	
	
	/**
	 * ------------------------------------------------------------<br>
	 * バーの透過度合い<br>
	 * ------------------------------------------------------------<br>
	 */
	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		// The navigation bar on this screen is drawn fully opaque.
		return NaviBarAlpha.ALPHA_100;
	}
	
	/**
	 * ------------------------------------------------------------<br>
	 * 初期化処理<br>
	 * ------------------------------------------------------------<br>
	 */
	@Override
	protected void onWindowFocusChangedOnce() {
		// Called once, and the bar title is set here rather than in onCreate.
		setNavigationBarTitle(getString(R.string.signup));
	}

	@Override
	protected int getLeftLogoResID() {
		// The left logo shows a back arrow, which matches the up navigation enabled in onCreate.
		return R.drawable.navi_back;
	}
}
