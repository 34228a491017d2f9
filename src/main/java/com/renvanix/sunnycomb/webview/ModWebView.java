/*
 * Configures a WebView for in-app pages so that its back history starts at the most recently
 * loaded page. clear(), which init and startLoad both call, stops loading, wipes the cache and
 * history, and raises the rootPage flag. The client installed by init clears the history again
 * when the next page finishes, then drops the flag. While the flag is up, canGoBack answers false.
 * init must run before any load so that this client is in place.
 */
package com.renvanix.sunnycomb.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * アプリ内Webとの実装をしばる為の拡張クラス
 *
 */
public class ModWebView extends WebView {
	/**
	 * True from clear() until the next page finishes loading.
	 */
	private boolean rootPage = false;

	/**
	 * インスタンスの生成を行う
	 * 
	 * @param context
	 */

	public ModWebView(Context context) {
		super(context);
	}

	/**
	 * インスタンスの生成を行う
	 * 
	 * @param context
	 * @param attrs
	 */
	public ModWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
		// Webを止めて履歴を消す
		stopLoading();
		rootPage = true;
		clearCache(true);
		clearView();
		clearHistory();
	}

	/**
	 * アプリ内Webの初期化を行う.
	 * 
	 * @param context
	 *            WebViewClient用のContext
	 * @param scrollBar
	 *            スクロールバーを表示するかしないか 表示する:true 表示しない:false
	 * @param fadingEdge
	 *            端をアルファで消すかどうか 消さない : false 消す : true
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void init(Context context, Boolean scrollBar, Boolean fadingEdge) {
		// その他の初期化
		clear();
		// 周りの画枠を書かない
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// スクロールバーの表示を設定する
		setVerticalScrollBarEnabled(scrollBar);
		setHorizontalScrollBarEnabled(scrollBar);
		// Webの端をアルファで消すかどうかを設定する
		setVerticalFadingEdgeEnabled(fadingEdge);
		setHorizontalFadingEdgeEnabled(fadingEdge);
		// JavaScriptを使用可能にする
		getSettings().setJavaScriptEnabled(true);
		//背景を透明にする
		setBackgroundColor(Color.TRANSPARENT);
		//ローカルのストレージを使用できるようにする
		getSettings().setDomStorageEnabled(true);
		setWebChromeClient(new WebChromeClient());
		// webViewClientをセット
		setWebViewClient(new MyWebViewClient(context) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The first page finished after clear() becomes the bottom of the history, so back
				// cannot reach pages shown before it.
				if (rootPage) {
					// 最上位のページだったら履歴をクリアする
					clearHistory();
					rootPage = false;
				}
			}
			/**
			 * ページが見れなかったら画面を消す
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On error the whole view is hidden, after super has closed the loading indicator.
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 戻っていいかどうかの判定を上書き
	 * 
	 * @return boolean 戻っていい場合true
	 */
	@Override
	public boolean canGoBack() {
		// 最上位ページでなければ判定に任せる
		return rootPage == true ? false : super.canGoBack();
	}

	/**
	 * 表示中の内容をクリアしてからページを読み込む
	 * 
	 * @param str
	 *            読み込みたいページが入っている文字列
	 */
	public void startLoad(String str) {
		clear();
		// 読み込み書けた文字列をセットする
		loadUrl(str);
	}
}
