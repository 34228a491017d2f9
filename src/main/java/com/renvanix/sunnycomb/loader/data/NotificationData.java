/*
 * Holds one notification read from JSON. Missing strings become null, a missing tm becomes -1, and
 * missing unread and wni flags default to true. After construction, only the unread flag can
 * change, through setUnread.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

public class NotificationData {
	private String nid; 
	private int tm; 
	private String rid; 
	private String comment;
	private String prof_photo_url;
	private boolean unread;
	private String menu;
	private String repoid;
	private String url;
	private boolean wni;

	/**
	 * コンストラクタ
	 * @param obj
	 */
	public NotificationData(ModJSONObject obj) {
		nid = obj.getString("nid", null);
		tm = obj.getInt("tm", -1);
		rid = obj.getString("rid", null);
		prof_photo_url = obj.getString("prof_photo_url", null);
		comment = obj.getString("comment", null);
		// Because the default is true, an entry without the flag counts as unread.
		unread = obj.getBoolean("unread", true);
		menu = obj.getString("menu", null);
		repoid = obj.getString("repoid", null);
		url = obj.getString("url", null);
		wni = obj.getBoolean("wni", true);
	}

	public String getNid() {
		return nid;
	}

	public int getTm() {
		return tm;
	}

	public String getRid() {
		return rid;
	}
	
	/**
	 * ユーザーアイコンURL の取得
	 * 
	 * @return URL
	 */
	public String getProfUrl() {
		return prof_photo_url;
	}

	public String getComment() {
		return comment;
	}

	public boolean getUnread() {
		return unread;
	}

	public String getMenu() {
		return menu;
	}

	public String getRepoId() {
		return repoid;
	}

	public String getUrl() {
		return url;
	}

	public boolean getWni() {
		return wni;
	}

	/**
	 * UnRead/ReadのFlag設定
	 * @param tgtFlg
	 */
	public void setUnread(boolean tgtFlg) {
		this.unread = tgtFlg;
	}
}
