/*
 * Wraps an Intent's extras Bundle with shared key constants and typed getters that fall back
 * instead of failing. Callers build one per received Intent and read values through the KEY_
 * constants. Every getter returns its default (null, 0 or the caller's value) when the Intent or
 * its extras were null. All getters except getSerializable also return the default when the Bundle
 * lookup throws.
 */
package com.renvanix.sunnycomb.common;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class IntentExtra {

	/** 画像(RAW)渡し用キー */
	public static final String IMAGE_RAW = "image_raw";
	/** 画像(HEX)渡し用キー */
	public static final String IMAGE_HEX = "image_hex";

	/** 遷移元:文字列 */
	public static final String KEY_STRING_FROM = "from";
	public static final String KEY_STRING_NAME = "name";
	/** 遷移元:ブーリアン */
	public static final String KEY_MENUTYPE = "menutype";
	/** 遷移元:インデックス位置 */
	public static final String KEY_INT_INDEX = "repoindex";
	/** 遷移元:状態情報 */
	public static final String KEY_OBJECT_REPODATA = "repodata";
	/** 遷移元:通知情報 */
	public static final String KEY_OBJECT_SKYMATCHDATA = "skymatchdata";


	/** Key:ウィンドウクラス名 */
	public static final String KEY_TAG_FROM = "tag_from";
	/** フラグのキー:mute */
	public static final String KEY_BOOL_MUTE = "mute";
	/** フラグのキー:Finish */
	public static final String KEY_BOOL_FINISH = "finish";
	/** フラグのキー:Push */
	public static final String KEY_BOOL_PUSH = "push";
	public static final String KEY_STRING_GPS = "gps";
	/** Key:Sidemenuからの画面遷移…サイドメニューが閉じられるのを確認後に 画面遷移する為にサイドメニューからの遷移かを保持 */
	public static final String KEY_BOOL_FROM_SIDEMENU = "from_sidemenu";
	/** アバター更新 */
	public static final String KEY_BOOL_UPDATE_AVATAR = "update_avatar";
	/** Key:Web画面URL */
	public static final String KEY_STRING_WEB = "url";
	/** 地球一周用キー */
	public static final String KEY_BOOL_AROUND_THE_WORLD = "around_the_world";
	/** タイトルキー */
	public static final String KEY_STRING_TITLE = "title";
	/** ユーザーID */
	public static final String KEY_STRING_RID = "rid";
	/** UserFacebookImage */
	public static final String KEY_STRING_FACEBOOK_PHOTO = "facebook_photo";
	/** 緯度キー */
	public static final String KEY_STRING_LAT = "lat";
	/** 経度キー */
	public static final String KEY_STRING_LON = "lon";
	/** 画像圧縮するかどうかのキー */
	public static final String KEY_BOOL_COMPRESS = "compress";
	/** 報告のID */
	public static final String KEY_STRING_REPOID = "repoid";
	/** 削除するかどうか */
	public static final String KEY_BOOL_DELETE = "delete";
	/** 更新するかどうか */
	public static final String KEY_BOOL_UPDATE = "update";
	/** 文字列検索Type:タイトル検索 */
	public static final String KEY_SEARCH_TYPE = "search_type";
	/** 文字列検索Key:リストタップ時の情報 */
	public static final String KEY_SEARCH_LIST_INFO = "search_list_info";
	
	private Bundle bundle = null;
	/**
	 * This is true only when both the Intent and its extras are non-null. Every getter checks it
	 * first, so bundle is never read while null.
	 */
	private boolean valid = false;

	public IntentExtra(Intent pIntent) {
		if (pIntent != null) {
			bundle = pIntent.getExtras();
			if (bundle != null) {
				valid = true;
			}
		}
	}

	/** Extrasを持つかどうか */
	public boolean isValid() {
		return valid;
	}

	public String getString(String pKey) {
		String value = null;
		if (!isValid()) {
			return value;
		}

		try {
			// A missing key yields null here as well, so null does not tell a missing value from a
			// failed read.
			value = bundle.getString(pKey);
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	public boolean getBoolean(String pKey, boolean pDefaultVal) {
		boolean flag = pDefaultVal;
		if (!isValid()) {
			return flag;
		}

		try {
			flag = bundle.getBoolean(pKey, pDefaultVal);
		} catch (Exception e) {
			flag = pDefaultVal;
		}
		return flag;
	}

	public int getInt(String pKey) {
		// The one-argument getInt also returns 0 for a missing key, so a stored 0 cannot be told
		// apart from absence. Use the overload with a default value when that matters.
		int value = 0;
		if (!isValid()) {
			return value;
		}

		try {
			value = bundle.getInt(pKey);
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	public int getInt(String pKey, int pDefaultVal) {
		int value = pDefaultVal;
		if (!isValid()) {
			return value;
		}

		try {
			value = bundle.getInt(pKey, pDefaultVal);
		} catch (Exception e) {
			value = pDefaultVal;
		}
		return value;
	}

	public Serializable getSerializable(String pKey) {
		Serializable value = null;
		if (!isValid()) {
			return value;
		}

		// This call is not wrapped in try, so any exception from the Bundle reaches the caller.
		value = bundle.getSerializable(pKey);
		return value;
	}

	public long getLong(String pKey) {
		// Returns 0 for a missing key, for an invalid wrapper, or when the lookup throws.
		long l = 0;
		if (!isValid()) {
			return l;
		}

		try {
			l = bundle.getLong(pKey);
		} catch (Exception e) {
			l = 0;
		}
		return l;
		
	}
}
