/*
 * Holds one posted weather report, built from JSON shapes that use different key names for the
 * same data, or copied from a SkymatchData. The first constructor reads keys such as "repoid",
 * "tm" and "city". The four-argument constructor and parseTimelineData read the timeline shape,
 * with "id", "time", "place", "skytag" and uppercase sensor keys. Absent numbers are marked by
 * sentinels where they are read: -999 for temperatures and humidity, -1 for tp, order and
 * comment_num. update() and a few setters refresh the editable parts in place.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

import java.io.Serializable;

import org.apache.http.util.TextUtils;

public class RepoData implements Serializable
{
	private static final long serialVersionUID = 1L;


	private int order;

	private String smgr;
	private String repoid;
	private String tm;
	private String loc;
	private String city;
	private String rid;
	private String name;
	private String caption;
	private String adjective;
	private String skyfeel;
	private String lat;
	private String lon;
	private int tp;
	private int temp_c;
	private int temp_f;
	private int rhum;
	private String photo;
	private String thumb;
	private String prof_photo;
	private String prof_normal_photo;
	private String tz;
	private int comment_num;
	private String gender;
	private int repo_cnt;

	private String link;

	/**
	 * Thumbnail image bytes carried across conversions to and from SkymatchData; only the array
	 * reference is passed along, so both objects share one array.
	 */
	private byte[] thumbBytes;

	private boolean isDeleted; // true:削除されたwx

	public RepoData()
	{
	}
	public RepoData(ModJSONObject jobj)
	{
		order = jobj.getInt("order", -1);
		smgr = jobj.getString("smgr", null);
		repoid = jobj.getString("repoid", null);
		// The time is read as a double and cast to long, which truncates it: 1400000000.7 becomes
		// "1400000000". A missing key yields -1, which leaves tm null.
		long l_tm = (long) jobj.getDouble("tm", -1);
		if (l_tm == -1)
		{
			tm = null;
		}
		else
		{
			tm = String.valueOf(l_tm);
		}

		loc = jobj.getString("loc", null);
		city = jobj.getString("city", null);
		rid = jobj.getString("rid", null);
		name = jobj.getString("name", null);
		caption = jobj.getString("caption", null);
		adjective = jobj.getString("adjective", null);
		skyfeel = jobj.getString("skyfeel", null);
		lat = jobj.getString("lat", null);
		lon = jobj.getString("lon", null);
		tp = jobj.getInt("tp", -1);
		temp_c = jobj.getInt("temp_c", -999);
		temp_f = jobj.getInt("temp_f", -999);
		rhum = jobj.getInt("rhum", -999);
		photo = jobj.getString("photo", null);
		thumb = jobj.getString("thumb", null);
		prof_photo = jobj.getString("prof_photo", null);
		tz = jobj.getString("tz", null);
		link = jobj.getString("link", null);
		isDeleted = false;
	}

	/**
	 * Reads the timeline key names. repo_cnt and prof_photo come from the arguments rather than
	 * from the JSON.
	 */
	public RepoData(ModJSONObject jobj, int repo_cnt, int order, String prof_photo)
	{
		repoid = jobj.getString("id", null);
		rid = jobj.getString("rid", null);
		long l_tm = (long) jobj.getDouble("time", -1);
		if (l_tm == -1)
		{
			tm = null;
		}
		else
		{
			tm = String.valueOf(l_tm);
		}

		name = jobj.getString("reporter", null);
		gender = jobj.getString("gender", null);
		caption = jobj.getString("skytag", null);
		skyfeel = jobj.getString("skyfeel", null);
		city = jobj.getString("place", null);
		thumb = jobj.getString("thumbnail", null);
		photo = jobj.getString("photo", null);
		adjective = jobj.getString("adjective", null);
		tp = jobj.getInt("tp", -1);
		comment_num = jobj.getInt("comment_num", -1);
		tz = jobj.getString("tz", null);

		this.repo_cnt = repo_cnt;
		temp_c = jobj.getInt("AIRTMP", -999);
		// Fahrenheit is read from the key "AIPTMP_F" exactly as spelled, the same key
		// parseTimelineData uses.
		temp_f = jobj.getInt("AIPTMP_F", -999);
		rhum = jobj.getInt("RHUM", -999);
		this.prof_photo = prof_photo;
		lat = jobj.getString("lat", null);
		lon = jobj.getString("lon", null);
	}

	/**
	 * Copies a sky-match entry, whose smid becomes repoid. order, loc, tz, link, tp and
	 * comment_num are not copied and keep their defaults of 0 or null.
	 */
	public RepoData(SkymatchData data)
	{
		repoid = data.getSMID();
		smgr = data.getSMGR();
		tm = data.getTm();
		city = data.getCity();
		rid = data.getRid();
		name = data.getName();
		caption = data.getCaption();
		adjective = data.getAdjectvie();
		skyfeel = data.getSkyfeel();
		lat = data.getLat();
		lon = data.getLon();
		temp_c = data.getTemp_c();
		temp_f = data.getTemp_f();
		rhum = data.getRhum();
		photo = data.getPhoto();
		thumb = data.getThumb();
		thumbBytes = data.getThumbBytes();
	}


	/**
	 * タイムラインレスポンスjsonからオブジェクト生成
	 */
	public RepoData parseTimelineData(ModJSONObject jobj)
	{
		// Overwrites fields on this instance and returns it, so it can be chained as new
		// RepoData().parseTimelineData(json). Fields this shape lacks, such as smgr, loc, link,
		// order and repo_cnt, keep whatever they held before.
		repoid = jobj.getString("id", null);
		rid = jobj.getString("rid", null);
		long l_tm = (long) jobj.getDouble("time", -1);
		if (l_tm == -1)
		{
			tm = null;
		}
		else
		{
			tm = String.valueOf(l_tm);
		}
		lat = jobj.getString("lat", null);
		lon = jobj.getString("lon", null);
		name = jobj.getString("reporter", null);
		gender = jobj.getString("gender", null);
		caption = jobj.getString("skytag", null);
		adjective = jobj.getString("adjective", null);
		skyfeel = jobj.getString("skyfeel", null);
		city = jobj.getString("place", null);
		prof_photo = jobj.getString("prof_photo", null);
		prof_normal_photo = jobj.getString("prof_normal_photo", null);
		thumb = jobj.getString("thumbnail", null);
		photo = jobj.getString("photo", null);
		temp_c = jobj.getInt("AIRTMP", -999);
		temp_f = jobj.getInt("AIPTMP_F", -999);
		rhum = jobj.getInt("RHUM", -999);
		tp = jobj.getInt("tp", -1);
		comment_num = jobj.getInt("comment_num", -1);
		tz = jobj.getString("tz", null);

		return this;
	}

	public boolean isInstagram()
	{
		// True only for the exact code "i"; a null smgr gives false.
		return smgr != null && smgr.equals("i");
	}

	public int getOrder()
	{
		return order;
	}

	public String getSmgr()
	{
		return smgr;
	}

	public String getRepoid()
	{
		return repoid;
	}

	public String getTm()
	{
		return tm;
	}

	public String getLoc()
	{
		return loc;
	}

	public String getCity()
	{
		return city;
	}

	public String getRid()
	{
		return rid;
	}

	public String getName()
	{
		return name;
	}

	public String getCaption()
	{
		return caption;
	}

	public String getAdjective()
	{
		return adjective;
	}

	public String getSkyfeel()
	{
		return skyfeel;
	}

	public String getLat()
	{
		return lat;
	}

	public String getLon()
	{
		return lon;
	}

	public double getLatDouble()
	{
		// A null or empty lat gives the -999 sentinel. Otherwise the text must parse as a number,
		// e.g. "35.68" gives 35.68, and non-numeric text throws NumberFormatException.
		return TextUtils.isEmpty(lat) ? -999 : Double.valueOf(lat).doubleValue();
	}

	public double getLonDouble()
	{
		return TextUtils.isEmpty(lon) ? -999 : Double.valueOf(lon).doubleValue();
	}

	public int getTp()
	{
		return tp;
	}

	public int getTemp_c()
	{
		return temp_c;
	}

	public int getTemp_f()
	{
		return temp_f;
	}

	public int getRhum()
	{
		return rhum;
	}

	public String getPhoto()
	{
		return photo;
	}

	public String getThumb()
	{
		return thumb;
	}

	public String getProf_photo()
	{
		return prof_photo;
	}

	public String getTz()
	{
		return tz;
	}

	public int getCommentNum()
	{
		return comment_num;
	}

	public String getGender()
	{
		return gender;
	}

	public int getRepoCnt()
	{
		return repo_cnt;
	}

	public byte[] getThumbBytes()
	{
		return thumbBytes;
	}

	public void setThumbBytes(byte[] thumbBytes)
	{
		this.thumbBytes = thumbBytes;
	}

	public String getLink()
	{
		return link;
	}

	public String getProf_normal_photo()
	{
		return prof_normal_photo;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void setAdjective(String adjective)
	{
		this.adjective = adjective;
	}

	public void setTp(int tp)
	{
		this.tp = tp;
	}

	public void setCommentNum(int comment_num)
	{
		this.comment_num = comment_num;
	}

	public boolean diff(RepoData rdata)
	{
		// True only when rdata is present, this id is non-null and the two ids differ. For
		// example, "a" against "b" is true and a null own id is false, while a null id on rdata
		// counts as different.
		return (repoid != null && rdata != null && !repoid.equals(rdata.getRepoid()));
	}

	public boolean isDeleted()
	{
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}
	public void update(RepoData repoData)
	{
		// Refreshes only the adjective, the caption and the comment count from another RepoData;
		// repoData must not be null.
		adjective = repoData.getAdjective();
		caption = repoData.getCaption();
		adjective = repoData.getAdjective();
		comment_num = repoData.getCommentNum();
	}

	public void decrementRepoCnt()
	{
		// There is no lower bound, so calling this at 0 gives -1.
		repo_cnt--;
	}
}
