/*
 * An immutable value object for one user in the follow list, holding the reporter id, display
 * name, gender, profile image URL and soratomo category as strings that are all set once in the
 * constructor.
 */
package com.renvanix.sunnycomb.followlist;

public class FollowListInfo {
	private final String rid; // レポータID
	private final String name; // 表示名
	private final String gender; // 性別
	private final String prof_url; // プロフィール画像URL
	private final String soratomo; // ソラトモ区分

	public FollowListInfo(String rid, String name, String gender,
			String prof_url, String soratomo) {
		this.rid = rid;
		this.name = name;
		this.gender = gender;
		this.prof_url = prof_url;
		this.soratomo = soratomo;
	}

	public String getRid() {
		return rid;
	}

	public String getName() {
		return name;
	}

	public String getGender() {
		return gender;
	}

	public String getProfUrl() {
		return prof_url;
	}

	public String getSoratomo() {
		return soratomo;
	}
}
