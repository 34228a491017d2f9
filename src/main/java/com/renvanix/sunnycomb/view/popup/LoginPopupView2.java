/*
 * Login prompt popup offering sign-up, login, social login and cancel buttons, which turns a
 * tapped button into the activity class for that choice and passes it to OnLoginPopupViewListener.
 * Cancel only hides the popup with animation; the other three choices leave it shown.
 */
package com.renvanix.sunnycomb.view.popup;

import android.content.Context;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.login.LoginActivity;
import com.renvanix.sunnycomb.login.LoginWithFacebookActivity;
import com.renvanix.sunnycomb.login.RegisterNewAccountActivity;

/**
 * 
 * 登録ポップアップView
 */
public class LoginPopupView2 extends PopupViewBase {

	protected OnLoginPopupViewListener onLoginPopupViewListener = null;

	/**
	 * リスナのインターフェース
	 */
	public interface OnLoginPopupViewListener {
		/**
		 * Receives the activity class matching the tapped button; starting it is left to the
		 * implementer.
		 */
		void onClick(Class<?> classes);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public LoginPopupView2(Context context) {
		super(context);
	}

	public void setOnLoginPopupViewListener(OnLoginPopupViewListener listener) {
		onLoginPopupViewListener = listener;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.please_login);
	}

	@Override
	protected int[] getLabelList() {
		return new int[] { R.string.signup, R.string.login, R.string.use_facebook, R.string.cancel };
	}

	@Override
	protected void clickAction(int resId) {
		Class<?> classes = null;
		switch (resId) {
		case R.string.signup:
			// 登録画面へ
			classes = RegisterNewAccountActivity.class;
			break;

		case R.string.login:
			// ログイン画面へ
			classes = LoginActivity.class;
			break;

		case R.string.use_facebook:
			// Facebookログイン画面へ
			classes = LoginWithFacebookActivity.class;
			break;

		case R.string.cancel:
			// 閉じる
			hide(true);
			break;
		}

		// Cancel leaves classes null, so it never reaches the listener; with no listener set, the
		// other choices are dropped.
		if (classes != null && onLoginPopupViewListener != null) {
			onLoginPopupViewListener.onClick(classes);
		}
	}
}
