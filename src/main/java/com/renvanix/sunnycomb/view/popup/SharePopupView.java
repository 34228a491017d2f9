/*
 * Share popup without a title, listing four share targets and cancel; targets whose intent no
 * installed app can handle are hidden right after construction. A tap builds the intent for the
 * chosen target, counts the share under a tag naming it, starts the activity and then always hides
 * the popup, cancel included. Every share carries the same two-line message from createMessage.
 */
package com.renvanix.sunnycomb.view.popup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.plus.PlusShare;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.LogCountTag;

import java.util.List;

/**
 * 
 * シェアポップアップView
 */
public class SharePopupView extends PopupViewBase {

	private LogCountTag logCountTag;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public SharePopupView(Context context) {
		// The buttons already exist at this point because the base constructor built them, so
		// checkExists can hide them.
		super(context);

		// 対応アプリの有無でボタンを非表示にする
		checkExists();
		// コール数カウントクラスを生成
		logCountTag = new LogCountTag(context, null);
	}

	@Override
	protected String getTitle() {
		// Null means the base class adds no title row.
		return null;
	}

	@Override
	protected int[] getLabelList() {
		return new int[] { R.string.share_facebook, R.string.share_twitter, R.string.share_google, R.string.share_mail,
				R.string.cancel };
	}

	/**
	 * 対応アプリがないシェアボタンを非表示にする
	 */
	private void checkExists() {
		// Only the three app targets are checked; the mail button is always shown.
		if (!isExist(createIntentFacebook())) {
			setDisable(R.string.share_facebook);
		}

		if (!isExist(createIntentTwitter())) {
			setDisable(R.string.share_twitter);
		}

		if (!isExist(createIntentGoogle())) {
			setDisable(R.string.share_google);
		}
	}

	@Override
	protected void clickAction(int resId) {
		Intent intent = null;

		switch (resId) {
		// Facebook
		case R.string.share_facebook:
			intent = createIntentFacebook();
			// コール数カウント
			logCountTag.countLogWithArgs(null, LogCountTag.CountTag.SHARE, "facebook");
			break;

		// Twitter
		case R.string.share_twitter:
			intent = createIntentTwitter();
			// コール数カウント
			logCountTag.countLogWithArgs(null, LogCountTag.CountTag.SHARE, "twitter");
			break;

		// Google
		case R.string.share_google:
			intent = createIntentGoogle();
			// コール数カウント
			logCountTag.countLogWithArgs(null, LogCountTag.CountTag.SHARE, "google");
			break;

		// メール
		case R.string.share_mail:
			intent = createIntentMail();
			// コール数カウント
			logCountTag.countLogWithArgs(null, LogCountTag.CountTag.SHARE, "mail");
			break;
		}

		// Cancel leaves intent null, so only hide runs for it.
		if (context != null && intent != null) {
			context.startActivity(intent);
		}
		
		hide(true);
	}

	/**
	 * Facebook用のIntentを作成して返します
	 * 
	 * @return
	 */
	private Intent createIntentFacebook() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, createMessage());
		intent.setPackage("com.facebook.katana");
		return intent;
	}

	/**
	 * Twitter用のIntentを作成して返します
	 * 
	 * @return
	 */
	private Intent createIntentTwitter() {
		UtilUrl utilUrl = new UtilUrl("twitter://post");
		utilUrl.add("message", createMessage());
		return new Intent(Intent.ACTION_VIEW, utilUrl.getUri());
	}

	/**
	 * Google+用のIntentを作成して返します
	 * 
	 * @return
	 */
	private Intent createIntentGoogle() {
		PlusShare.Builder builder = new PlusShare.Builder(context);
		builder.setType("text/plain");
		builder.setText(createMessage());
		builder.setContentUrl(Uri.parse("https://developers.google.com/+/"));
		// Built through the PlusShare builder; isExist then checks whether any activity resolves
		// the result.
		return builder.getIntent();
	}

	/**
	 * Mail用のIntentを作成して返します
	 * 
	 * @return
	 */
	private Intent createIntentMail() {
		// The bare mailto: URI names no recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, createMessage());
		return intent;
	}

	/**
	 * 送信するメッセージを作成
	 * 
	 * @return
	 */
	private String createMessage() {
		// The URL string goes on the first line and the share text on the second.
		return String.format("%s\n%s", getString(R.string.sharethisapp_url), getString(R.string.sharethisapp_text));
	}

	/**
	 * Intentに対応するアプリがあるかを判定します
	 * 
	 * @param intent
	 * @return
	 */
	private boolean isExist(Intent intent) {
		boolean result = false;
		if (context == null) {
			return result;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return result;
		}

		// Any matching activity counts as present; a null context or package manager yields false,
		// so the button is hidden.
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		if (apps != null && apps.size() > 0) {
			result = true;
		}

		return result;
	}
}
