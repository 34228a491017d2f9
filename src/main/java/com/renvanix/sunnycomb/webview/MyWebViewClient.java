/*
 * Drives a loading indicator from page events and routes special links out of the WebView.
 * onPageStarted shows the indicator, and onPageFinished or onReceivedError hides it. The indicator
 * is the Activity's HexLoadingView when the layout has one, otherwise a ProgressDialog held in pd.
 * shouldOverrideUrlLoading sends mailto links to a mail app and links with the custom open prefix
 * to an outside viewer. Links in the app scheme go to an Activity found through CommonParams,
 * which gotoContent starts with extras. Any other link returns false and loads in the WebView.
 */
package com.renvanix.sunnycomb.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;

public class MyWebViewClient extends WebViewClient {
	private final String TAG = "MyWebViewClient";
	private Context context;
	private Boolean isDebug = DebugMode2.mode;
	private DialogInterface.OnCancelListener cancelListener = null;
	private ProgressDialog pd = null;
	private HexLoadingView loading_view;

	public MyWebViewClient(Context con) {
		this.context = con;
		// con must be an Activity or the cast throws; if its layout has no R.id.loading_view, the
		// dialog path is used for this client's whole life.
		loading_view = (HexLoadingView) ((Activity) con).findViewById(R.id.loading_view);
	}

	/**
	 * With the loading view it only stops the animation; otherwise it dismisses and nulls pd, so a
	 * second call does nothing.
	 */
	public void disimissDialog() {
		if (loading_view != null ) {
			loading_view.stopLoading();
		} else if (pd != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
			pd = null;
		}
	}

	private void showDialog() {
		if (loading_view != null) {
			loading_view.startLoading(HexLoadingView.HexIconColor.BLUE);
		} else {
			// Closes a dialog left from an earlier page start so dialogs never stack.
			if (pd != null) {
				disimissDialog();
			}
			pd = new ProgressDialog(context);
			pd.setMessage("Now Loading");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if (cancelListener != null) {
				pd.setCancelable(true);
				pd.setOnCancelListener(cancelListener);
			}
			try {
				pd.show();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		if (isDebug) {
			Log.e(TAG, "onPageStarted url = " + url);
		}

		// ページの読み込みが開始されたらダイアログを開く
		showDialog();

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (isDebug) {
			Log.e(TAG, "onPageFinished url = " + url);
		}
		// ページの読み込みが完了ダイアログを閉じる
		disimissDialog();
	}

	/**
	 * ページが見れなかったらダイアログを消す
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		disimissDialog();
	}
	
	/**
	 * Keeps the part of the class name after the last dot, e.g. a.b.MainActivity gives
	 * MainActivity, then formats "MainActivity >>> tag" with url on the next line.
	 */
	private String createStatusBarLogMsg(Context con, String tag, String url) {

		String className = "Unknown";
		String classPath = con.getClass().getName();
		if (classPath != null) {
			String[] classPathSplit = classPath.split("\\.");
			if (classPathSplit.length != 0) {
				className = classPathSplit[ classPathSplit.length - 1 ];
			}
	
			className = String.format(
					"%s >>> %s\n%s",
					className,
					tag,
					url);
		}
		
		return className;
	}
	

	/**
	 * URLをオーバーライドする
	 * ここでURLが飛ばされるのでそれに追加して書き換える
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		//ログの設定
		if (isDebug) {
			Log.e("MyWebView", "shouldOverrideUrlLoading url = " + url);
		}

		if (context.equals(null)) {
			return false;
		}
		boolean ret = false;
		// mailto:で始まっていたらmailを打つアプリを出す
		if (checkMail(url)) {
			return true;
		}
		// opensafariで始まっていたらブラウザやメディアプレイヤーを使う
		else if (url.startsWith("opensafari")) {
			String openUrl = url.replaceAll("opensafari", "http");
			Intent it;
			if (url.endsWith(".mp3")) {
				it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse(openUrl),"audio/*");
				// Activityの起動
				context.startActivity(it);
				return true;
			} else if (url.endsWith(".mp4") || url.endsWith(".m4v") || url.endsWith(".3gp")) {
				it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse(openUrl),"video/*");
				// Activityの起動
				context.startActivity(it);
				return true;
			} else {
				// intentを用意する
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
				// intentを起動
				context.startActivity(i);
				return true;
			}
		}

		// カスタムスキーマだった場合はアプリ内で遷移させる
		Class<?> claz = getClassName(url);
		if (claz != null) {
			gotoContent(url, claz);
			return true;
		}

		return ret;
	}

	/**
	 * メールアドレスのチェック
	 * 存在を確認し、IntentでMailを開く
	 * 
	 * @return boolean
	 */
	private boolean checkMail(String url) {
		boolean ret = false;
		try {
			// mailto:から始まるかどうかの確認
			if (url.startsWith("mailto:")) {
				Uri uri = Uri.parse(url);
				// 送信先のURIをセットしてIntent立ち上げ
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// intentをスタート
				context.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * カスタムスキーマのURLから遷移先のクラスを取得する
	 *
	 * @param url
	 *            対象のURL
	 * @return 遷移先のクラス（該当なしの場合null）
	 */
	public Class<?> getClassName(String url) {
		Class<?> claz = null;

		if (url.startsWith("sunnycomb://")) {

			CommonParams cp = CommonParams.getInstance();

			// Strips the scheme and host and uses the first path segment as the menu key, e.g.
			// report/45 after the host gives report; a null class lets the WebView load the link.
			claz = cp.getMenuClass(url.replaceAll("sunnycomb://app.example/", "").split("/")[0]);
		}
		return claz;
	}
	
	
	public void gotoContent(String url, Class<?> claz) {

		Intent intent = new Intent(context, claz);
		// REORDER_TO_FRONT brings an existing instance of the target Activity forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		String key = "";

		if (url.startsWith("sunnycomb://")) {
			key = url.replaceAll("sunnycomb://app.example/", "");
		}

		// The segment prefix is removed to form the extra: profile/my sends the user's own
		// reporter id, profile/123 sends 123, and report/45 sends repoid 45.
		if (claz == ProfileActivity.class) {
			String val =  key.replace("profile/", "");
			if (val.equals("my")) {
				intent.putExtra("rid", new UtilProf(context).getReporterId());
			} else {
				intent.putExtra("rid", val);
			}
		} else if (claz == ReportViewActivity.class) {
			String val =  key.replace("report/", "");
			intent.putExtra("repoid", val);
		} else if (claz == WebViewActivity.class) {
			String val =  key.replace("web/", "");
			intent.putExtra("url", val);
		}

		context.startActivity(intent);
	}

	public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;

	}

}
