/*
 * Loads a profile: with rid null it fetches the user's own profile and records the auth status and
 * reason in the inherited fields; otherwise it fetches another user's profile by rid. getJsonUrl
 * picks the endpoint, and parse builds ProfileData with a flag that marks the own-profile case.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.loader.data.ProfileData;

public class ProfileDataLoader extends DataLoaderBase {

	/**
	 * Read once at construction, so one loader keeps the debug setting it was created with.
	 */
	protected boolean isDebug;

	private static final String URL_BASE_MY_TEST = "http://g.app.example/app/api_my_profile_g.cgi";
	private static final String URL_BASE_MY_PRODUCTION = "http://g.app.example/app/api_my_profile.cgi";
	/**
	 * Static and rewritten by every own-profile getJsonUrl call, so all instances share the last
	 * choice.
	 */
	private static String URL_BASE_MY = "";
	private static final String URL_BASE_OTHER = "http://g.app.example/app/api_soratomo_profile.cgi";

	private String rid = null;
	private String akey = null;

	private ProfileData profileData;

	public ProfileDataLoader() {
		this.isDebug = DebugMode2.isDebug();
	}

	public ProfileData getProfileData() {
		return profileData;
	}

	@Override
	public void clearData() {
		if(profileData != null)
		{
			profileData.clear();
			profileData = null;
		}
	}

	@Override
	public void parse(String json) {
		if(json != null)
		{
			clearData();
			try {
				ModJSONObject root = new ModJSONObject(json);

				if(rid == null) {	//自分のプロフィールの場合のみ
					ModJSONObject modJSONObject = root.getModJSONObject("status");
					// An "NG" auth stores the server's reason; any other value resets reason to an
					// empty string.
					stautsAuth = modJSONObject.getString("auth");
					if (stautsAuth.equals("NG")) {
						reason = modJSONObject.getString("reason");
					} else {
						reason = "";
					}
				}

				if(rid == null) {
					profileData = new ProfileData(root, true);
				}
				else {
					profileData = new ProfileData(root, false);
				}

			} catch (Exception e) {
				// Any exception, including a missing "status", leaves an empty ProfileData, so
				// getProfileData is not null after a non-null reply.
				profileData = new ProfileData();
			}
		}
	}

	@Override
	public String getJsonUrl() {

		String url;
		if(rid == null) {
			if(isDebug){	//デバッグモードのときはテスト用ページを見る
				URL_BASE_MY = URL_BASE_MY_TEST;
			}else{
				URL_BASE_MY = URL_BASE_MY_PRODUCTION;
			}
			// A null akey becomes an empty value, so with akey null the URL ends in "?akey=";
			// values are inserted as they are, without encoding.
			url = String.format("%s?akey=%s", URL_BASE_MY, akey == null ? "" : akey);
		}
		else {
			url = String.format("%s?akey=%s&rid=%s", URL_BASE_OTHER, akey == null ? "" : akey, rid);
		}

		return url;
	}

	/**
	 * Passing rid as null selects the own-profile request and the status parsing.
	 */
	public void setParam(String rid, String akey) {
		this.rid = rid;
		this.akey = akey;
	}

}
