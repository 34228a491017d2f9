/*
 * Shows a web page named by Intent extras in a ModWebView, optionally with the device location.
 * getParams runs from onCreate and onNewIntent; it validates the url and stores the title, source
 * and menu flags. It then either starts GpsLocation, whose listener stores coordinates and calls
 * startLoad, or calls startLoad at once. startLoad appends location, account and device parameters
 * to http urls only. JsObj gives page JavaScript the last stored coordinates, and finishActivity
 * picks the exit animation from the stored flags.
 */
package com.renvanix.sunnycomb.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.debug.DebugLog;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.Locale;

public class WebViewActivity extends SunnycombActivityBase {
	/** GPS */
	private GpsLocation gpsLocation = GpsLocation.getInstance();
	/** WebView */
	private ModWebView webview = null;
	/** 緯度 */
	private String lastlat = "0.0";
	/** 経度 */
	private String lastlon = "0.0";
	/** ベースとなるurl */
	private String baseUrl = "";
	/** タイトル*/
	private String title = "";
	/** GPSのオンオフ on off*/
	private String gps = "";
	/** どこから飛んできたか */
	private String from = "";
	/** サイドメニューorそれ以外*/
	private boolean sidemenu = true;
	/**
	 * null unless the Intent carries a menutype extra; used for the feedback check and the logo.
	 */
	private MenuType menuType = null;


	/** GPSを通知するリスナー */
	private GpsLocation.GpsLocationListener gpsManagerListener = new GpsLocation.GpsLocationListener() {
		@Override
		public void onFinished(double lat, double lon, double altitude) {
			// 緯度と経度をセットする
			String strLat = String.valueOf(lat);
			String strLon = String.valueOf(lon);
			// GPSが見れなかった場合
			if (gpsLocation.isErr(lat) || gpsLocation.isErr(lon)) {
				// デフォルトの場所を書き込む
				strLat = getStr(R.string.def_lat);
				strLon = getStr(R.string.def_lon);
			}
			lastlat = strLat;
			lastlon = strLon;
			// urlを読み込みを開始する
			startLoad();
		}

		@Override
		public void onFinishedRevGeocoding(String lastCity) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		// レイアウトと設定
		setContentView(R.layout.webview_activity);
		// init must come before getParams, which may load a page at once.
		webview = (ModWebView) findViewById(R.id.webview);
		// WebViewの初期化を行う。画面スクロールを表示するかどうか
		webview.init(this, false, false);

		//JavaScriptのインターフェイスを作りそのクラスを登録する（ここ座標のやりとりで必要）
		webview.addJavascriptInterface(new JsObj(), "wni");

		getParams(getIntent());

        // ナビゲーションバーに戻るボタンを出す
        getActionBar().setDisplayHomeAsUpEnabled(true);

		//サイドメニュー化
		setIsSideMenu(sidemenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returning false leaves every item, home included, unhandled in side-menu mode.
		if (sidemenu) {
			return false;
		}

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			setActivityAnimSlideFinish();
	        return true;
		}

		return (super.onOptionsItemSelected(item));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);


		// The title and back button are set again each time the window regains focus.
		if (hasFocus == true) {
			setNavigationBarTitle(title);
			setNavigationBarLeftButton(NavigationBarView.IconType.BACK, new View.OnClickListener() {

			    @Override
                public void onClick(View v) {
			        finishActivity();
			    }
			});
		}

	}

	@Override
	protected void onDestroy() {
		// Activity終了時に呼ばれる

		super.onDestroy();

		// GPSを終了する
		gpsLocation.stop();
		// Webの破棄を行う
		if (webview != null) {
			// clear() stops any load still running as the Activity goes away.
			webview.clear();
		}

	}

	@Override
	public void onNewIntent(Intent i) {
		// Re-reads the extras and loads again; getIntent still returns the first Intent.
		getParams(i);
	}

	/**
	 * JavaScriptに緯度経度を渡す
	 *
	 */
	class JsObj {
		public JsObj() {
		}

		public double lat() {
			// 緯度を返す
			return Double.valueOf(lastlat);
		}

		public double lon() {
			// 経度を返す
			return Double.valueOf(lastlon);
		}
	}

	/**
	 * Viewを読み込み開始する
	 */
	private void startLoad() {
		// With no accepted url, nothing is loaded.
		if (!isEmpty(baseUrl)) {
			DebugLog.e("WebViewActivity : makeUrl : url = " + baseUrl + " / gps = " + gps);

			String url = baseUrl;

			// assetsフォルダにあるhtmlファイルなど、http以外の場合はここでは書き換えはしない
			if (baseUrl.startsWith("http")) {
				UtilUrl utilUrl = new UtilUrl(baseUrl);

				if (isGpsEnable()) {
					utilUrl.addParam("lat", lastlat);
					utilUrl.addParam("lon", lastlon);
				}

				UtilTime utilTime = new UtilTime(this);
				UtilProf utilProf = new UtilProf(this);
				UtilDevice utilDevice= new UtilDevice(this);

				// 共通でつける情報を追加する
				utilUrl.addParam("akey", utilProf.getAkey());						// アカウントキー
				utilUrl.addParam("locale", Locale.getDefault().toString());			// ロケール
				utilUrl.addParam("tz", utilTime.getTimezoneID());					// タイムゾーンID
				utilUrl.addParam("network", utilDevice.getSimOperator());	// ネットワーク（id）
				utilUrl.addParam("device", utilDevice.getModel());		// 機種
				utilUrl.addParam("gmail", utilProf.getAccount(this));				// メアド（ない場合あり）
				utilUrl.addParam("carrier", utilDevice.getCarrier());		// キャリア
				utilUrl.addParam("os_ver", utilDevice.getOsVer());				// OSバージョン
				utilUrl.addParam("app_ver", utilProf.getVersionNumber(""));			// アプリバージョン（ビルド番号）
				utilUrl.addTimestamp();	// タイムスタンプ

				DebugLog.e("WebViewActivity : >>>>>>");
				// アカウントキー等を含むため、パラメータ付きのURLはログに出さない
				DebugLog.e("WebViewActivity : makeUrl : url = " + baseUrl);
				DebugLog.e("WebViewActivity : <<<<<<");

				// baseUrl itself is left untouched, so each load rebuilds the parameters from
				// fresh values.
				url = utilUrl.getUrl();
			}

			webview.loadUrl(url);
		}
	}

	private void getParams(Intent intent) {

		try {

			IntentExtra intentExtra = new IntentExtra(intent);
			// Invalid extras return before the load step, so nothing new is loaded.
			if (!intentExtra.isValid()) {
				return;
			}

			//url
			String url = intentExtra.getString("url");

			// A rejected url leaves baseUrl and the other fields as they were and loads nothing.
			if (!schemeCheck(url)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setMessage(R.string.web_error_msg);
				alertDialog.setNegativeButton(R.string.return_text,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishActivity();
					}
				});
				alertDialog.create();
				alertDialog.show();
				return;
			}

			baseUrl = url;

			title = intentExtra.getString("title");

			gps = intentExtra.getString("gps");
			from = intentExtra.getString("from");

			isFromPush = intentExtra.getBoolean("push", false);

			sidemenu = intentExtra.getBoolean("from_sidemenu", false);

			menuType = (MenuType) (intentExtra.getSerializable("menutype"));

			DebugLog.e("WebViewActivity : url = " + baseUrl + " / gps = " + gps);

		} catch (Exception e) {
			DebugLog.e("WebViewActivity : Exception = " + e.toString());
		}

		// Nothing in this class clears backToTop once it is raised here.
		if (sidemenu && menuType != null && menuType.isFeedback()) {
			backToTop = true;
		}

		// With GPS on, the load waits for the listener's callback.
		if (isGpsEnable()) {
			// GPSをONにする
			gpsLocation.setReload(true);
			// gpsをスタートする
			gpsLocation.start(this, gpsManagerListener);
		} else {
			// urlを読み込みを開始する
			startLoad();
		}
	}

	private boolean schemeCheck(String tgt) {

		if (tgt != null
				&& (
					tgt.startsWith("http://")
				|| 	tgt.startsWith("https://")
				||	tgt.startsWith("file:///android_asset/")
				)) {

			return true;

		}

		return false;
	}

	/**
	 * GPSflagのチェック
	 * @return
	 */
	private boolean isGpsEnable() {
		return (gps != null && gps.equals("on"));
	}

	private boolean fromTop() {
		return (from != null && from.equals("top"));
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// 戻るボタンを読み込み
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// ModWebView answers false right after clear(), until the first page finishes.
			if (webview.canGoBack()) {
				// ブラウザが戻れるなら戻る
				webview.goBack();
			} else {
				// If the base class does not handle the key, the screen is closed through
				// finishActivity; back is always reported as handled.
				if (!super.onKeyUp(keyCode, event)) {
					finishActivity();
				}
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	};

	@Override
	protected void finishActivity() {

		// Push has priority, then the top screen or side-menu origin, then the slide default.
		if (isFromPush) {
			backToHex();
		} else if (fromTop() || sidemenu) {
			finishWithAlpha();
		} else {
			finishWithSlide();
		}

	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}

	@Override
	protected void onWindowFocusChangedOnce() {

	}

	@Override
	protected int getLeftLogoResID() {
		return menuType != null ? menuType.getIconResId() : R.drawable.navi_back;
	}

}
