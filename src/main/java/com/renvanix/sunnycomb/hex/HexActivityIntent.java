/*
 * Builds explicit intents that open the sky-match, report and local-weather screens, each carrying
 * LogCountTag.CountTag.HEX under "tag_from". The class extends Intent, but its methods only use
 * the context given to the constructor.
 */
package com.renvanix.sunnycomb.hex;

import android.content.Context;
import android.content.Intent;

import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.loader.data.SkymatchData;
import com.renvanix.sunnycomb.localweather.LocalWeatherActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.report.SkyMatchViewActivity;

public class HexActivityIntent extends Intent {
	private Context context = null;

	public HexActivityIntent(Context c) {
		context = c;
	}

	public Intent createIntentSkyMatchView(RepoData target) {
		Intent newIntent = new Intent(context, SkyMatchViewActivity.class);
		SkymatchData data = new SkymatchData(target);
		// The report is wrapped in a SkymatchData before it is attached, so the receiver reads
		// "skymatchdata" rather than the raw RepoData.
		newIntent.putExtra("skymatchdata", data);
		newIntent.putExtra("from", "hex");
		newIntent.putExtra("tag_from", LogCountTag.CountTag.HEX);
		return newIntent;
	}

	public Intent createIntentRepoView(int repoindex, RepoData repodata) {
		Intent newIntent = new Intent(context, ReportViewActivity.class);
		// The index is shifted down by one before sending: a caller's 1 arrives as 0.
		newIntent.putExtra("repoindex", repoindex - 1);
		newIntent.putExtra("repodata", repodata);
		newIntent.putExtra("from", "hex");
		newIntent.putExtra("tag_from", LogCountTag.CountTag.HEX);
		return newIntent;
	}

	public Intent createIntentLocalWeather(String locationName, String searchType) {
		Intent newIntent = new Intent(context, LocalWeatherActivity.class);
		newIntent.putExtra("title", locationName);
		newIntent.putExtra("search_type", searchType);
		// Unlike the other two builders, this one sets no "from" extra.
		newIntent.putExtra("tag_from", LogCountTag.CountTag.HEX);
		return newIntent;
	}

}
