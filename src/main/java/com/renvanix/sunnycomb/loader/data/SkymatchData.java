/*
 * Holds one sky-match entry, parsed from JSON or copied from a RepoData, together with weather
 * description texts in five languages. Its fields mirror RepoData: absent numbers use NODATA and
 * absent strings are null. getDate turns the stored seconds into a date formatted for the device
 * locale, and getWxText picks the description text for a given locale string.
 */
package com.renvanix.sunnycomb.loader.data;

import android.content.Context;

import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilText;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class SkymatchData implements Serializable
{
	private static final long serialVersionUID = 1L;


	/**
	 * Sentinel for missing temperature, humidity and weather code; it equals the -999 that
	 * RepoData uses, so values keep their meaning across conversion.
	 */
	private final int NODATA = -999;

	private int order;

	private String smid;
	private String smgr;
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
	private int temp_c;
	private int temp_f;
	private int rhum;
	private String photo;
	private String thumb;
	private String linkUrl;
	private String tz;
	private byte[] thumbBytes;
	private int wx;

	private String en_wx;
	private String ja_wx;
	private String zhCN_wx;
	private String zhTW_wx;
	private String ko_wx;

	public SkymatchData(ModJSONObject jobj)
	{
		order = jobj.getInt("order", -1);
		smid = jobj.getString("smid", null);
		smgr = jobj.getString("smgr", null);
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
		temp_c = jobj.getInt("temp_c", NODATA);
		temp_f = jobj.getInt("temp_f", NODATA);
		rhum = jobj.getInt("rhum", NODATA);
		photo = jobj.getString("photo", null);
		thumb = jobj.getString("thumb", null);
		linkUrl = jobj.getString("link", null);
		tz = jobj.getString("tz", null);

		wx = jobj.getInt("wx", NODATA);
		en_wx = jobj.getString("WX.en_US", null);
		ja_wx = jobj.getString("WX.ja_JP", null);
		zhCN_wx = jobj.getString("WX.zh_CN", null);
		zhTW_wx = jobj.getString("WX.zh_TW", null);
		ko_wx = jobj.getString("WX.ko_KR", null);

		// Entries without "smid" fall back to "repoid", so the id is found in either JSON shape.
		if (smid == null)
		{
			smid = jobj.getString("repoid", null);
		}
	}

	/**
	 * A null rdata leaves every field at its default. smid, wx and the five weather texts are
	 * never copied from a RepoData, so they stay null or 0.
	 */
	public SkymatchData(RepoData rdata)
	{
		if (rdata != null)
		{
			order = rdata.getOrder();
			smgr = rdata.getSmgr();
			tm = rdata.getTm();
			loc = rdata.getLoc();
			city = rdata.getCity();
			rid = rdata.getRid();
			name = rdata.getName();
			caption = rdata.getCaption();
			adjective = rdata.getAdjective();
			skyfeel = rdata.getSkyfeel();
			lat = rdata.getLat();
			lon = rdata.getLon();
			temp_c = rdata.getTemp_c();
			temp_f = rdata.getTemp_f();
			rhum = rdata.getRhum();
			photo = rdata.getPhoto();
			thumb = rdata.getThumb();
			linkUrl = rdata.getLink();
			tz = rdata.getTz();
			thumbBytes = rdata.getThumbBytes();
		}
	}

	public SkymatchData(String smid)
	{
		this.smid = smid;
	}

	/**
	 * Uses loc as the city only when no city was given; an existing city is kept.
	 */
	public void setCity()
	{
		if (city == null)
		{
			city = loc;
		}
	}


	public int getOrder()
	{
		return order;
	}

	public String getSMID()
	{
		return smid;
	}

	public String getSMGR()
	{
		return smgr;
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

	public String getAdjectvie()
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

	public String getTz()
	{
		return tz;
	}

	public String getLinkUrl()
	{
		return linkUrl;
	}

	public int getWx()
	{
		return wx;
	}

	public byte[] getThumbBytes()
	{
		return thumbBytes;
	}

	public void setThumbBytes(byte[] thumbBytes)
	{
		this.thumbBytes = thumbBytes;
	}

	public String getDate(Context con)
	{
		DateFormat df;

		// Uses the medium date style for the given context, so the output differs by device
		// locale.
		df = android.text.format.DateFormat.getMediumDateFormat(con);
		// tm holds seconds, e.g. "1400000000" becomes 1400000000000 ms. tm must be a numeric
		// string, because Long.valueOf throws NumberFormatException on null or other text. A zero
		// or negative time gives an empty string.
		long l_tm = Long.valueOf(tm) * 1000;

		if (l_tm <= 0)
		{
			return "";
		}
		else
		{
			return df.format(new Date(l_tm));
		}
	}

	public String getWxText(String locale)
	{
		String wx_word;

		// locale must not be null. zh_TW and zh_HK read the zh_TW text. Any other locale falls
		// back to English.
		if (locale.equals("ja_JP"))
		{
			wx_word = ja_wx;
		}
		else if (locale.equals("zh_CN"))
		{
			wx_word = zhCN_wx;
		}
		else if (locale.equals("zh_TW") || locale.equals("zh_HK"))
		{
			wx_word = zhTW_wx;
		}
		else if (locale.equals("ko_KR"))
		{
			wx_word = ko_wx;
		}
		else
		{
			wx_word = en_wx;
		}

		// A text that UtilText.isString rejects is replaced with an empty string before it is
		// returned.
		if (!UtilText.isString(wx_word))
		{
			wx_word = "";
		}

		return wx_word;
	}

	public boolean isInstagram()
	{
		// Same check as RepoData.isInstagram: true only for exactly "i", and false for null.
		return smgr != null && smgr.equals("i");
	}
}
