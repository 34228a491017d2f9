/*
 * Builds paged request URLs for a favorites timeline and keeps the RepoData items collected so far
 * in one list. getJsonUrl records the current list size as startIndex and asks for the next
 * RANGE_NUM items, starting one past that size. parse does not read the response: it hands the raw
 * JSON string to the registered listener, so items enter the list only through addRepoData.
 * canLoad compares startIndex with the list size, and resetStartIndex and clearData return
 * startIndex to its initial -1.
 */
package com.renvanix.sunnycomb.loader;

import android.text.TextUtils;

import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.loader.data.RepoData;

import java.util.ArrayList;
import java.util.List;

public class TimelineDataLoader extends DataLoaderBase {
	private static final String URL_BASE = "http://g.example/api/api_soratomo_repo_tl.cgi";
	private ArrayList<RepoData> timalineDataList = new ArrayList<RepoData>();
	/**
	 * -1 means no URL has been built yet; because getListSize is never negative, canLoad returns
	 * true until getJsonUrl runs.
	 */
	private int startIndex = -1;
	private String akey;

    private static final int RANGE_NUM = 50; // 取得件数
    
	// イベントリスナ
	private OnTimelineDataLoaderListener onTimelineDataLoaderListener = null;

	public interface OnTimelineDataLoaderListener {
		void onFinishLoad(String repository);
	}

	// リスナをセットするメソッド
	public void setOnTimelineDataLoader(
			OnTimelineDataLoaderListener onTimelineDataLoaderListener) {
		this.onTimelineDataLoaderListener = onTimelineDataLoaderListener;
	}

	public void resetStartIndex() {
		this.startIndex = -1;
	}

	/**
	 * Example: with 50 items, getJsonUrl sets startIndex to 50. If 50 more are then added, the
	 * size of 100 differs and loading goes on. If none are added, 50 equals 50 and this returns
	 * false.
	 */
	public boolean canLoad() {
		if (startIndex == this.getListSize())
			return false;
		return true;
	}

	public void addRepoData(RepoData repoData) {
		timalineDataList.add(repoData);
	}

	/**
	 * Matches on repo id only and scans from the end of the list; a null target or an empty id
	 * gives false.
	 */
	public boolean isExist(RepoData tgtRepoData) {
		boolean result = false;
		if (timalineDataList != null && tgtRepoData != null) {
			RepoData repoData = null;
			String srcId = tgtRepoData.getRepoid();
			if (!TextUtils.isEmpty(srcId)) {
				for (int i = timalineDataList.size() - 1; i >= 0; i--) {
					repoData = timalineDataList.get(i);
					if (repoData != null && srcId.equals(repoData.getRepoid())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public RepoData getRepoData(int position) {
		if (timalineDataList != null && position >= 0
				&& timalineDataList.size() > position) {
			return timalineDataList.get(position);
		} else {
			return null;
		}
	}

	public List<RepoData> getRepoDataList1() {
		return this.timalineDataList;
	}

	public int getListSize() {
		if (timalineDataList == null)
			return 0;
		else
			return timalineDataList.size();
	}

	public void setParam(String akey) {
		this.akey = akey;
	}

	@Override
	public void clearData() {
		if (timalineDataList != null && timalineDataList.size() > 0) {
			for (int i = 0; i < timalineDataList.size(); i++) {
				timalineDataList.remove(i);
			}
			timalineDataList.clear();
		}
		startIndex= -1;
		return;
	}

	@Override
	public void parse(String json) {
		if (onTimelineDataLoaderListener != null) {
			onTimelineDataLoaderListener.onFinishLoad(json);
		}
	}

	@Override
	public String getJsonUrl() {
		// リポジトリリストを取得するためのURLを生成して、ベースクラスにURLを返す
		startIndex = this.getListSize();
		String url = null;
		UtilUrl sbUrl = new UtilUrl(URL_BASE);
		sbUrl.addParam("akey", akey);
		sbUrl.addParam("type", "favorite");
		// start is one-based: an empty list asks from 1 and a list of 50 asks from 51.
		sbUrl.addParam("start", startIndex+1);
		sbUrl.addParam("range", RANGE_NUM);
		url = sbUrl.getUrl();
		return url;
	}
}
