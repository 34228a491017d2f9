/*
 * Holds one user's profile as read from a JSON response, either the signed-in user's own profile
 * or another user's. The two-argument constructor picks the profile object and reads the shared
 * fields from it. When the flag is set, it first unwraps a status/profile wrapper to get the
 * access key and the account settings. Getters and setters expose each field one by one, and
 * clear() resets most fields in place for reuse.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

import java.io.Serializable;
import java.net.URLDecoder;

public class ProfileData implements Serializable
{
	/**
	 * Fixed serialization id that stays 1 when fields are added, so older serialized copies still
	 * load, with the new fields left at Java defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String	akey;
	private String	rid;
	private String	name;
	private String	account;
	private String	tempunits;
	private String	windunits;
	private String	precunits;
	private String	gender;
	private boolean	gender_visi;				// 性別公開 FALSE : 非公開
	private String	birthday;
	private boolean	birthday_visi;				// 生年月日公開 FALSE : 非公開
	private String	last_repoid;
	private String	last_img;
	private String	prof_photo_url;
	private String	prof_normal_photo_url;		// ノーマルサイズ
	/**
	 * These 0 starting values only survive the no-argument constructor or an own-profile parse
	 * that returns early; the JSON constructor overwrites every count with -1 when its key is
	 * absent.
	 */
	private int		following		= 0;		// 気になる登録数
	private int		followed		= 0;		// 気になる登録されている数
	private int		wxprof_hot		= 0;		// 天気プロフィール(暑い)
	private int		wxprof_cold		= 0;		// 天気プロフィール(寒い)
	private int		wxprof_wind		= 0;		// 天気プロフィール(風が強い)
	private int		wxprof_sunlight	= 0;		// 天気プロフィール(日差しが強い)
	private int		wxprof_humid	= 0;		// 天気プロフィール(蒸し暑い)
	private int		wxprof_rain		= 0;		// 天気プロフィール(雨)
	private String	bio;						// 自己紹介文
	private boolean notification;				// 通知 true:する false しない
	private boolean personal_fcst;				// 天気通知 true:する false しない
	private String	personal_fcst_time;			// 天気通知時間
	private String	since;						// 開始日時
	private String	till;						// 終了日時
	private boolean	action_available;			// アカウントアクション可否
	private String	soratomo;
	private int		badge_cnt;
	private boolean	mute;
	private boolean mymute;

	public ProfileData()
	{
	}

	/**
	 * With my true, jobj must be a wrapper holding a "status" object whose "auth" is "OK" and a
	 * "profile" object; otherwise jobj itself is the profile. The shared fields from rid onward
	 * are then read from the chosen object: null for missing strings, false for missing flags and
	 * -1 for missing counts, except badge_cnt, which defaults to 0.
	 */
	public ProfileData(ModJSONObject jobj, boolean my)
	{
		ModJSONObject prof = null;
		if (my)
		{
			try
			{
				ModJSONObject status = jobj.getModJSONObject("status");
				// Any auth value other than OK ends parsing here, so akey, rid and every other
				// field keep their defaults and getRid() returns null.
				if (!status.getString("auth").equals("OK"))
				{
					return;
				}
				akey = status.getString("akey");

				prof = jobj.getModJSONObject("profile");
				account = prof.getString("account", null);
				notification = prof.getBoolean("notification", false);
				personal_fcst = prof.getBoolean("personal_forecast", false);
				personal_fcst_time = prof.getString("personal_forecast_time", null);
				since = prof.getString("since", null);
				till = prof.getString("till", null);
				// Unlike the other flags, a missing action_available counts as allowed (true).
				action_available = prof.getBoolean("action_available", true);
			}
			catch (Exception e)
			{
				// If the failure came before the profile object was found, there is nothing to
				// read and construction ends with defaults. A failure after that point falls
				// through and still reads the shared fields from prof.
				if (prof == null)
				{
					return;
				}
			}
		}
		else
		{
			prof = jobj;

			// soratomo is read only for another user's profile, while account, notification and
			// the since/till period are read only for the own profile.
			soratomo = prof.getString("soratomo", null);
		}

		rid = prof.getString("rid", null);
		name = prof.getString("name", null);
		// The temperature unit comes from the plain "units" key, while wind and precipitation use
		// suffixed keys.
		tempunits = prof.getString("units", null);
		windunits = prof.getString("units_wind", null);
		precunits = prof.getString("units_prec", null);
		gender = prof.getString("gender", null);
		gender_visi = prof.getBoolean("gender_visible", false);
		birthday = prof.getString("birthday", null);
		birthday_visi = prof.getBoolean("birthday_visible", false);
		prof_photo_url = prof.getString("prof_photo_url", null);
		prof_normal_photo_url = prof.getString("prof_normal_photo_url", null);
		// following is read from "favorite_count" and followed from "followed_count", so the JSON
		// keys differ from the field names.
		following = prof.getInt("favorite_count", -1);
		followed = prof.getInt("followed_count", -1);
		wxprof_hot = prof.getInt("profile_hot", -1);
		wxprof_cold = prof.getInt("profile_cold", -1);
		wxprof_wind = prof.getInt("profile_wind", -1);
		wxprof_sunlight = prof.getInt("profile_sunlight", -1);
		wxprof_humid = prof.getInt("profile_humid", -1);
		wxprof_rain = prof.getInt("profile_rain", -1);
		bio = prof.getString("bio", null);
		// bio is URL-decoded as UTF-8, so "Hi%21+there" becomes "Hi! there". A null or malformed
		// value throws inside decode; the exception is swallowed and bio keeps the raw value it
		// was read with.
		try
		{
			bio = URLDecoder.decode(bio, "UTF-8");
		}
		catch (Exception e){}

		badge_cnt = prof.getInt("badge_cnt", 0);
		mute = prof.getBoolean("mute", false);
		mymute = prof.getBoolean("mymute", false);
	}

	public String getAkey()
	{
		return akey;
	}

	public String getRid()
	{
		return rid;
	}

	public String getName()
	{
		return name;
	}

	public String getAccount()
	{
		return account;
	}

	public String getTempUnits()
	{
		return tempunits;
	}

	public String getWindUnits()
	{
		return windunits;
	}

	public String getPrecUnits()
	{
		return precunits;
	}

	public String getGender()
	{
		return gender;
	}

	/**
	 * Autoboxes the primitive field, so the result is never null.
	 */
	public Boolean getGenderVisi()
	{
		return gender_visi;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public Boolean getBirthdayVisi()
	{
		return birthday_visi;
	}

	public String getLastRepoid()
	{
		return last_repoid;
	}

	public String getLastImg()
	{
		return last_img;
	}

	public String getProfPhoto()
	{
		return prof_photo_url;
	}

	/**
	 * Returns the normal-size photo URL, the same field that setFullSizePic writes.
	 */
	public String getFullSizePicUrl()
	{
		return prof_normal_photo_url;
	}

	public int getFollowing()
	{
		return following;
	}

	public int getFollowed()
	{
		return followed;
	}

	public int getWxProfHot()
	{
		return wxprof_hot;
	}

	public int getWxProfCold()
	{
		return wxprof_cold;
	}

	public int getWxProfWind()
	{
		return wxprof_wind;
	}

	public int getWxProfSunlight()
	{
		return wxprof_sunlight;
	}

	public int getWxProfHumid()
	{
		return wxprof_humid;
	}

	public int getWxProfRain()
	{
		return wxprof_rain;
	}

	public String getBio()
	{
		return bio;
	}

	public Boolean getNotification()
	{
		return notification;
	}

	public Boolean getPerosnalFcst()
	{
		return personal_fcst;
	}

	public String getPersonalFcstTime()
	{
		return personal_fcst_time;
	}

	public String getSince()
	{
		return since;
	}

	public String getTill()
	{
		return till;
	}

	public Boolean getActionAvailable()
	{
		return action_available;
	}

	public String getSoratomo()
	{
		return soratomo;
	}

	public int getBadgeCnt()
	{
		return badge_cnt;
	}

	public boolean isMute()
	{
		return mute;
	}

	public boolean isMymute()
	{
		return mymute;
	}

	public void setAkey(String akey)
	{
		this.akey = akey;
	}

	public void setRid(String rid)
	{
		this.rid = rid;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public void setTempUnits(String units)
	{
		this.tempunits = units;
	}

	public void setWindUnits(String units)
	{
		this.windunits = units;
	}

	public void setPrecUnits(String units)
	{
		this.precunits = units;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public void setGenderVisi(boolean visi)
	{
		this.gender_visi = visi;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public void setBirthdayVisi(boolean visi)
	{
		this.birthday_visi = visi;
	}

	public void setLastRepoid(String repoid)
	{
		this.last_repoid = repoid;
	}

	public void setLastImg(String img)
	{
		this.last_img = img;
	}

	public void setProfPhoto(String photo)
	{
		this.prof_photo_url = photo;
	}

	public void setFullSizePic(String pic)
	{
		this.prof_normal_photo_url = pic;
	}

	public void setFollowing(int following)
	{
		this.following = following;
	}

	public void setFollowed(int followed)
	{
		this.followed = followed;
	}

	public void setWxProfHot(int cnt)
	{
		this.wxprof_hot = cnt;
	}

	public void setWxProfCold(int cnt)
	{
		this.wxprof_cold = cnt;
	}

	public void setWxProfWind(int cnt)
	{
		this.wxprof_wind = cnt;
	}

	public void setWxProfSunlight(int cnt)
	{
		this.wxprof_sunlight = cnt;
	}

	public void setWxProfHumid(int cnt)
	{
		this.wxprof_humid = cnt;
	}

	public void setWxProfRain(int cnt)
	{
		this.wxprof_rain = cnt;
	}

	public void setBio(String bio)
	{
		this.bio = bio;
	}

	public void setNotification(boolean notify)
	{
		this.notification = notify;
	}

	public void setPerosnalFcst(boolean fcst)
	{
		this.personal_fcst = fcst;
	}

	public void setPersonalFcstTime(String fcst_time)
	{
		this.personal_fcst_time = fcst_time;
	}

	public void setSince(String since)
	{
		this.since = since;
	}

	public void setTill(String till)
	{
		this.till = till;
	}

	public void setActionAvailable(boolean action)
	{
		this.action_available = action;
	}

	public void setSoratomo(String word)
	{
		this.soratomo = word;
	}

	public void setBadgeCnt(int cnt)
	{
		badge_cnt = cnt;
	}

	public void setMymute(boolean mymute)
	{
		this.mymute = mymute;
	}

	/**
	 * Resets the profile for reuse. The two visibility flags become true rather than false, and
	 * the counts return to 0, not the -1 the JSON constructor uses for missing values. akey,
	 * soratomo, mute and mymute are left untouched.
	 */
	public void clear()
	{
		rid = null;
		name = null;
		account = null;
		tempunits = null;
		windunits = null;
		precunits = null;
		gender = null;
		gender_visi = true;
		birthday = null;
		birthday_visi = true;
		last_repoid = null;
		last_img = null;
		prof_photo_url = null;
		prof_normal_photo_url = null;
		following = 0;
		followed = 0;
		wxprof_hot = 0;
		wxprof_cold = 0;
		wxprof_wind = 0;
		wxprof_sunlight = 0;
		wxprof_humid = 0;
		wxprof_rain = 0;
		bio = null;
		notification = false;
		personal_fcst = false;
		personal_fcst_time = null;
		since = null;
		till = null;
		action_available = false;
		badge_cnt = 0;
	}
}
