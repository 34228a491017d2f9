package com.renvanix.libwniutil;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * URL 取得クラス
 * @constructor	UtilUrl();
 * 				UtilUrl(String url);
 * @method		setBaseUrl(url);
 * 				getUrl();
 * 				getUri();
 * @method 		add(String key, boolean value);
 * 				add(String key, double value);
 * 				add(String key, int value);
 * 				add(String key, String value);
 * 				addTime();
 */
public class UtilUrl {

	/**
	 * on off
	 */
	private static final String ON						= "1";
	private static final String OFF						= "0";

	/**
	 * global変数
	 */
	private String baseUrl								= null;
	private boolean questionHasAdded					= false;

	public UtilUrl() {
		// With an empty base, every add is a no-op until setBaseUrl gives a non-empty one.
		setBaseUrl("");
	}
	public UtilUrl(String baseUrl) {
		setBaseUrl(baseUrl);
	}

	/**
	 * ベースURLの設定
	 * @param baseUrl
	 */
	public UtilUrl setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		questionHasAdded = false;
		return this;
	}
	public String getUrl() {
		return baseUrl;
	}
	public String get() {
		return baseUrl;
	}
	/**
	 * URI型の取得.
	 * @return
	 */
	public Uri getUri() {
		return Uri.parse(baseUrl);
	}

	/**
	 * add パラメーター
	 * @param key - キー
	 * @param value - 文字列
	 * @return
	 */
	public UtilUrl add(String key, String value) {
		return addParam(key, value);
	}
	public UtilUrl addParam(String key, String value) {
		// A null or empty base, key or value adds nothing. Keys go in unencoded.
		if (!isEmpty(baseUrl) && !isEmpty(key) && !isEmpty(value)) {
			String encodeValue				= urlEncode(value);
			if (encodeValue != null) {
				baseUrl							= baseUrl + String.format("%s%s=%s", getSeparator(), key, encodeValue);
			}
		}
		return this;
	}

	/**
	 * add 少数
	 * @param key - キー
	 * @param value - 数値
	 * @return
	 */
	public UtilUrl add(String key, double value) {
		return addParam(key, value);
	}
	public UtilUrl addParam(String key, double value) {
		addParam(key, String.valueOf(value));
		return this;
	}

	/**
	 * add 整数
	 * @param key
	 * @param value
	 * @return
	 */
	public UtilUrl add(String key, int value) {
		return addParam(key, value);
	}
	public UtilUrl addParam(String key, int value) {
		addParam(key, String.valueOf(value));
		return this;
	}

	/**
	 * add 真偽
	 * @param key - キー
	 * @param value - 真偽
	 * @return
	 */
	public UtilUrl add(String key, boolean value) {
		return addParam(key, value);
	}
	public UtilUrl addParam(String key, boolean value) {
		if (!isEmpty(baseUrl) && !isEmpty(key)) {
			// Booleans become "1" or "0".
			baseUrl							= baseUrl + String.format("%s%s=%s", getSeparator(), key, (value) ? ON : OFF);
		}
		return this;
	}

	/**
	 * add 時刻
	 * @return
	 */
	public UtilUrl addTime() {
		return addTimestamp();
	}
	public UtilUrl addTimestamp() {
		if (!isEmpty(baseUrl)) {
			// Prefixed by the same separator as parameters. The 14-digit
			// timestamp is appended with no key.
			baseUrl							= baseUrl + String.format("%s%s", getSeparator(), getTimestamp());
		}
		return this;
	}
	private String getTimestamp() {
		String time							= null;
		try {
			// Formatted in the device default time zone. The locale only fixes the digits.
			final SimpleDateFormat fmt		= new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
			time							= fmt.format(new Date());
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * UrlEncodeをかけて少し安全にする
	 */
	private String urlEncode(String str) {
		String ret							= null;
		try {
			// URLEncoder turns spaces into "+" and escapes reserved characters such as "&" and
			// "=".
			ret									= URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ret									= null;
		}
		return ret;
	}
	/**
	 * パラメーターの区切り文字を取得
	 */
	private String getSeparator() {
		// The first separator is "?" only if baseUrl has none yet, empty if it already ends in
		// "?" or "&", and "&" otherwise. Every
		// later one is "&". The flag is set on first use, and setBaseUrl clears it.
		String ret							= "";
		if (baseUrl == null) {
			ret									= "";
		} else if (questionHasAdded) {
			ret									= "&";
		} else {
			questionHasAdded					= true;
			ret									= baseUrl.indexOf("?") == -1 ? "?" : ((baseUrl.endsWith("?") || baseUrl.endsWith("&")) ? "" : "&");
		}
		return ret;
	}
	/**
	 * 空かどうかを調べる
	 */
	private boolean isEmpty(String value) {
		return (value == null || value.equals(""));
	}
}
