/*
 * Fetches the comments on one report: getJsonUrl sends akey and the report id, and parse fills a
 * reused list with one ReportCommentData per entry of the reply's "list" array and stores its
 * "mute" flag.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.loader.data.ReportCommentData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReportCommentDataLoader extends DataLoaderBase {

	private static final String BASE_URL = "http://g.app.example/app/api_repo_comment.cgi";

	/**
	 * The same list object is returned by the getter and refilled by every parse, so callers see
	 * it change in place.
	 */
	private ArrayList<ReportCommentData> reportCommentDataList = new ArrayList<ReportCommentData>();

	private String akey;
	private String reportid;
	/**
	 * Keeps the value from the last reply that got as far as reading it; it defaults to false when
	 * the key is absent.
	 */
	private boolean mute;

	public List<ReportCommentData> getReportCommentListData() {
		return reportCommentDataList;
	}

	public void setParam(String akey, String reportid)
	{
		this.akey = akey;
		this.reportid = reportid;
	}

	@Override
	public String getJsonUrl() {
		UtilUrl utilUrl = new UtilUrl(BASE_URL);
		utilUrl.add("akey", akey);
		// The report id is sent under the parameter name "repoid".
		utilUrl.add("repoid", reportid);
		utilUrl.addTimestamp();
		return utilUrl.getUrl();
	}

	@Override
	public void parse(String json) {
		if(json != null)
		{
			clearData();
			try {
				ModJSONObject root = new ModJSONObject(json);
				mute = root.getBoolean("mute", false);
				ModJSONArray ary = root.getModJSONArray("list");
				for(int i=0; i<ary.length(); i++)
				{
					ModJSONObject obj = ary.getModJSONObject(i);
					reportCommentDataList.add(new ReportCommentData(obj));
				}
			} catch (JSONException e) {
				// On a parse error the list ends up empty, though mute may already hold this
				// reply's value.
				clearData();
			}
		}
	}

	@Override
	public void clearData() {
		// Empties the list in place, so anyone holding the list returned by the getter sees it
		// emptied too.
		if(reportCommentDataList != null && reportCommentDataList.size() > 0)
		{
			for(int i=0; i<reportCommentDataList.size(); i++)
			{
				reportCommentDataList.remove(i);
			}
			reportCommentDataList.clear();
		}
	}

	public boolean isMute() {
		return mute;
	}

}
