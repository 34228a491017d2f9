/*
 * Holds one comment on a report, built either from a JSON object or from values the caller
 * supplies. It keeps the raw epoch seconds and a Date derived from them when it is constructed.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

import java.util.Date;

public class ReportCommentData
{
	private String commentID;
	private String rid;
	private int epoctime;
	private Date time;
	private String name;
	private String comment;
	private String thumbnail;

	@SuppressWarnings("deprecation")
	public ReportCommentData(ModJSONObject jobj)
	{
		commentID = jobj.getString("id", null);
		rid = jobj.getString("rid", null);
		// A missing time gives 0, which becomes the epoch start in the derived Date.
		epoctime = jobj.getInt("time", 0);
		name = jobj.getString("name", null);
		comment = jobj.getString("comment", null);
		thumbnail = jobj.getString("thumbnail", null);

		makeDate();
	}

	@SuppressWarnings("deprecation")
	public ReportCommentData(String rid, int epoc_time, String name, String comment, String comment_id)
	{
		this.rid = rid;
		this.epoctime = epoc_time;
		this.commentID = comment_id;
		this.name = name;
		this.comment = comment;

		makeDate();
	}

	@SuppressWarnings("deprecation")
	private void makeDate()
	{
		// 秒をミリ秒へ (int の桁あふれを避けるため long で計算)
		final long msec = (long) epoctime * 1000;

		// For example, 1400000000 seconds becomes 1400000000000 ms.
		time = new Date(msec);
	}

	public String getCommentID()
	{
		return commentID;
	}

	public String getRID()
	{
		return rid;
	}

	public int getTM()
	{
		return epoctime;
	}

	public Date getDate()
	{
		return time;
	}

	public String getReporterName()
	{
		return name;
	}

	public String getComment()
	{
		return comment;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public void setRID(String rid)
	{
		this.rid = rid;
	}

	/**
	 * Only epoctime changes; getDate keeps returning the Date built at construction.
	 */
	public void setTM(int time)
	{
		epoctime = time;
	}

	public void setReporterName(String name)
	{
		this.name = name;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setThumbnail(String thumb)
	{
		thumbnail = thumb;
	}
}
