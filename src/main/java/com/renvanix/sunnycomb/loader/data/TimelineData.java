/*
 * Holds one timeline post read from a JSON object. Every field is kept as a String, or null when
 * the key is absent, and is exposed through plain getters. Implementing Serializable lets whole
 * instances be written out and read back as serialized data.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

import java.io.Serializable;

public class TimelineData implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 投稿ID
	 */
	private String id;

	/**
	 * リクエストID
	 */
	private String rid;

	/**
	 * 投稿日時
	 */
	private String time;

	/**
	 * 緯度
	 */
	private String lat;

	/**
	 * 経度
	 */
	private String lon;

	/**
	 * 投稿者
	 */
	private String reporter;

	/**
	 * 性別
	 */
	private String gender;

	/**
	 * タグ
	 */
	private String skytag;

	/**
	 * 形容詞
	 */
	private String adjective;

	/**
	 * センコメ
	 */
	private String skyfeel;

	/**
	 * 場所
	 */
	private String place;

	/**
	 * プロフィール画像URL
	 */
	private String prof_photo;

	/**
	 * プロフィール画像URL（拡大）
	 */
	private String prof_normal_photo;

	/**
	 * サムネイル画像URL
	 */
	private String thumbnail;

	/**
	 * 画像URL
	 */
	private String photo;

	/**
	 * Reads each field from obj by key, with null as the default, so a missing key leaves that
	 * field null rather than throwing.
	 */
	public TimelineData(ModJSONObject obj) {
		id = obj.getString("id", null);
		rid = obj.getString("rid", null);
		// The time is read as a number and cut to a long before being turned into text:
		// 1500000000.7 becomes "1500000000". The -1 default marks a missing key, so a stored time
		// of exactly -1 is also treated as missing and ends up null.
		long lTm = (long) obj.getDouble("time", -1);
		if(lTm == -1) {
			time = null;
		} else {
			time = String.valueOf(lTm);
		}
		lat = obj.getString("lat", null);
		lon = obj.getString("lon", null);
		reporter = obj.getString("reporter", null);
		gender = obj.getString("gender", null);
		skytag = obj.getString("skytag", null);
		adjective = obj.getString("adjective", null);
		skyfeel = obj.getString("skyfeel", null);
		place = obj.getString("place", null);
		prof_photo = obj.getString("prof_photo", null);
		prof_normal_photo = obj.getString("prof_normal_photo", null);
		thumbnail = obj.getString("thumbnail", null);
		photo = obj.getString("photo", null);
	}

	public String getId() {
		return id;
	}

	public String getRid() {
		return rid;
	}

	public String getTime() {
		return time;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getReporter() {
		return reporter;
	}

	public String getGender() {
		return gender;
	}

	public String getSkytag() {
		return skytag;
	}

	public String getAdjective() {
		return adjective;
	}

	public String getSkyfeel() {
		return skyfeel;
	}

	public String getPlace() {
		return place;
	}

	public String getProf_photo() {
		return prof_photo;
	}

	public String getProf_normal_photo() {
		return prof_normal_photo;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPhoto() {
		return photo;
	}

}
