/*
 * Lists the side menu entries, each holding an int value that getIconResId and getTitleResId use
 * as an index into two parallel resource arrays. Each constant's value equals its position in both
 * arrays, so adding or reordering a constant means updating both arrays in the same order. The is
 * methods compare against a single constant by identity.
 */
package com.renvanix.sunnycomb.sidemenu;

import com.renvanix.sunnycomb.R;

/**
 * サイドメニュー項目定義
 *
 */
public enum MenuType {
	CURRENT(0),		//　現在地
	WORLD(1),		// 世界
	SEARCH(2),		//　順次検索
	FOLLOWING(3),	//　フォロー
	MOOD(4),		//　バイブス
	PROF(5),		//　プロフィール
	PHOTO(6),		//　ソラナビ
	SETTING(7),		//　設定
	FEEDBACK(8),	//　フィードバック
	SHARE(9),		//　サンコンを共有
	RATE(10),			// 評価
	LOGOUT(11),
	TERMS(12);

	/**
	 * Ranges from 0 to 12 here; a value outside the arrays' bounds makes both resource getters
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private int value = 0;
	MenuType(int value) { setValue(value); }

	public int getValue() { return value; }
	public void setValue(int value) { this.value = value;}


	public boolean isCurrent() {
		return CURRENT == this;
	}
	public boolean isWorld() {
		return WORLD == this;
	}
	public boolean isSearch() {
		return SEARCH == this;
	}
	public boolean isFollowing() {
		return FOLLOWING == this;
	}
	
	public boolean isMood() {
		return MOOD == this;
	}
	
	public boolean isProf() {
		return PROF == this;
	}
	
	public boolean isPhoto() {
		return PHOTO ==this;
	}
	
	public boolean isSetting() {
		return SETTING == this;
	}
	public boolean isFeedback() {
		return FEEDBACK == this;
	}
	public boolean isShare() {
		return SHARE == this;
	}
	public boolean isRate() {
		return RATE == this;
	}
	public boolean isLogout() {
		return LOGOUT ==this;
	}
	
	public boolean isTerms() {
		return TERMS == this;
	}

	// アイコン
	private static final int iconResIdList[] = {
		R.drawable.sidemenu_currentlocation,
		R.drawable.sidemenu_world,
		R.drawable.sidemenu_search,
		R.drawable.sidemenu_followings,
		R.drawable.sidemenu_feeling,
		R.drawable.sidemenu_profile,
		R.drawable.sidemenu_photo,
		R.drawable.sidemenu_setting,
		R.drawable.sidemenu_feedback,
		R.drawable.sidemenu_share,
		R.drawable.sidemenu_rate,
		R.drawable.sidemenu_logout,
		R.drawable.sidemenu_terms,
	};

	/**
	 * Example: RATE holds 10, so this returns iconResIdList[10], the sidemenu_rate drawable.
	 */
	public int getIconResId() {
		return iconResIdList[value];
	}

	// タイトル
	private static final int titleResIdList[] = {
		R.string.currentlocation, 	// 現在地
		R.string.aroundtheworld,	// 世界
		R.string.search_city,		//　順次検索
		R.string.followers_sky,		//　空見る
		R.string.mood_forecast,		//　バイブス
		R.string.my_profile,		//　プロフィール
		R.string.send_sky_photo, 	//	ソラナビ
		R.string.unit_setting,		//　設定
		R.string.feedback,			// 	フィードバック
		R.string.share_this_app,	//　サンコンを共有
		R.string.rate_this_app,		//　評価
		R.string.logout,			//　ログアウト
		R.string.terms_of_use,		// 	利用規約
	};


	/**
	 * Uses the same index as getIconResId; RATE maps to titleResIdList[10], the rate_this_app
	 * string.
	 */
	public int getTitleResId() {
		return titleResIdList[value];
	}
	
}
