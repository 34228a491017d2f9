/*
 * Loads one page of a user's reports: getJsonUrl identifies the user by rid, or by akey when rid
 * is absent, and sends the start offset. parse reads the profile photo, report count and range
 * once and passes them into every RepoData it builds from the "list" array.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.loader.data.RepoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReportListDataLoader extends DataLoaderBase {

	private static final String URL_BASE = "http://g.app.example/app/api_repo_byid.cgi";

	private ArrayList<RepoData> reportListDataList = new ArrayList<RepoData>();

	private String rid;
	private String akey;
	/**
	 * Paging offset, sent on every request, including 0.
	 */
	private int start;

	public List<RepoData> getReportListData() {
		return reportListDataList;
	}

	@Override
	public void clearData() {
		// Empties the shared list in place, so a list returned by getReportListData is emptied
		// too.
		if(reportListDataList != null && reportListDataList.size() > 0)
		{
			for(int i=0; i<reportListDataList.size(); i++)
			{
				reportListDataList.remove(i);
			}
			reportListDataList.clear();
		}
	}

	@Override
	public void parse(String json) {
		if(json != null)
		{
			clearData();
			try {
				ModJSONObject root = new ModJSONObject(json);

				String prof_photo = root.getString("prof_photo");
				// repo_cnt and range fall back to -1 when the reply lacks them.
				int repo_cnt = root.getInt("repo_cnt", -1);

				int range = root.getInt("range", -1);

				ModJSONArray ary = root.getModJSONArray("list");
				for(int i=0; i<ary.length(); i++)
				{
					ModJSONObject obj = ary.getModJSONObject(i);
					reportListDataList.add(new RepoData(obj, repo_cnt, range, prof_photo));
				}
			} catch (JSONException e) {
				// A failure partway through drops the entries already added, so a page is never
				// left half-filled.
				clearData();
			}
		}
	}

	@Override
	public String getJsonUrl() {
		UtilUrl utilUrl = new UtilUrl(URL_BASE);
		// If UtilText.isString accepts rid, only rid is sent; otherwise only akey is.
		if(UtilText.isString(rid))
		{
			utilUrl.addParam("rid", rid);
		}
		else
		{
			utilUrl.addParam("akey", akey);
		}
		utilUrl.addParam("start", start);
		return utilUrl.getUrl();
	}

	public void setParam(String rid, String akey, int start) {
		this.akey = akey;
		this.rid = rid;
		this.start = start;
	}
}
