/*
 * Collects the data for the primary screen from one JSON response: sprite and thumbnail strings,
 * sunrise, sunset and offset from astro, the latest temperatures from obs_trend, and a RepoData
 * list from top_meta. Each section is read in its own try block, so a missing or malformed section
 * leaves only that section at null or at the NODATA value from CommonParams. The constructor also
 * passes sunrise, sunset and offset to the ColorManager singleton. Later, deleteRepo flags
 * matching items instead of removing them, and setThanks updates one item's count by position.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.JsonPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * プライマリ画面が使用するレスポンスデータ
 */
public class PrimaryScreenData {

	private String top_sprite;
	private String sunrise;
	private String sunset;
	private int tzoff;
	private int airtmp;
	private int airtmp_f;
	private String thumb_skymatch;
	private final List<RepoData> repoDataArray = new ArrayList<RepoData>();
	private CommonParams commonPrams = CommonParams.getInstance();/*NODATA*/

	/**
	 * コンストラクタ
	 * @param obj タイムラインデータ
	 */
	public PrimaryScreenData(ModJSONObject obj) {
		if (obj != null) {
			int NO_DATA = commonPrams.getNodata();
			top_sprite = obj.getString("top_sprite", null);
			// Reads a dotted nested path in one call; a missing path gives null.
			thumb_skymatch = JsonPath.getString(obj, "clear_and_present_report.thumb", null);
			try {
				final ModJSONObject astroObj = obj.getModJSONObject("astro");
				sunrise = astroObj.getString("sunrise", null);
				sunset = astroObj.getString("sunset", null);
				tzoff = astroObj.getInt("tzoff", 0);
				// Parsing changes shared ColorManager state as a side effect, so building this
				// object affects every user of that singleton.
				ColorManager.getInstance().setSunrizeAndSunset(sunrise, sunset, tzoff);
			} catch (JSONException e) {
				// Even on failure ColorManager is still updated, with null times and the tzoff
				// value held at that moment.
				ColorManager.getInstance().setSunrizeAndSunset(null, null, tzoff);
			}
			try {
				final ModJSONArray obs_trendAry = obj.getModJSONArray("obs_trend");
				if (obs_trendAry.length() > 0) {
					// Only the last obs_trend entry is used; an empty array gives NODATA for both
					// temperatures.
					final ModJSONObject obs_trendObj = obs_trendAry.getModJSONObject(obs_trendAry.length() - 1);
					airtmp = obs_trendObj.getInt("AIRTMP", NO_DATA);
					airtmp_f = obs_trendObj.getInt("AIRTMP_F", NO_DATA);
				} else {
					airtmp = NO_DATA;
					airtmp_f = NO_DATA;
				}
			} catch (JSONException e) {
				airtmp = NO_DATA;
				airtmp_f = NO_DATA;
			}
			try {
				final ModJSONArray top_metaAry = obj.getModJSONArray("top_meta");
				for(int i=0; i < top_metaAry.length(); i++) {
					final ModJSONObject repoObj = top_metaAry.getModJSONObject(i);
					repoDataArray.add(new RepoData(repoObj));
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 対象IndexのRepoDataの取得
	 * @param index index
	 * @return RepoData
	 */
	public RepoData getRepoData(int index) {
		// Callers must pass a non-negative index; an index at or past the size gives null.
		if (repoDataArray != null && repoDataArray.size() > index) {
			return repoDataArray.get(index);
		} else {
			return null;
		}
	}

	/** リポジトリデータのサイズ */
	public int getRepoDataSize() {
		if (repoDataArray == null)
			return 0;
		else
			return repoDataArray.size();
	}

	public void clear() {
		int NO_DATA = commonPrams.getNodata();
		top_sprite = null;
		sunrise = null;
		sunset = null;
		// clear sets tzoff to NODATA, while a fresh object whose astro section failed keeps tzoff
		// at 0.
		tzoff = NO_DATA;
		airtmp = NO_DATA;
		airtmp_f = NO_DATA;
		thumb_skymatch = null;
		if (repoDataArray != null && repoDataArray.size() > 0) {
			for (int i = 0; i < repoDataArray.size(); i++) {
				repoDataArray.remove(i);
			}
			repoDataArray.clear();
		}
		return;
	}
	
	public void deleteRepo(RepoData deleteTarget) {
		if ((deleteTarget != null) && (repoDataArray != null)){
			if (repoDataArray.size() > 0) {
				for (int i = 0; i < repoDataArray.size(); i++) {
					RepoData tmp = repoDataArray.get(i);
					// diff returning false is taken as a match. Every matching item is flagged as
					// deleted and the list keeps its length, so positions used by setThanks and
					// getRepoData do not shift.
					if (!deleteTarget.diff(tmp)) {
						tmp.setDeleted(true);
					}
				}
			}
		}
	}

	public String getTop_sprite() {
		return top_sprite;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}
	
	public int getTzoff() {
		return tzoff;
	}

	public int getAirtmp() {
		return airtmp;
	}

	public int getAirtmp_f() {
		return airtmp_f;
	}

	public String getThumb_skymatch() {
		return thumb_skymatch;
	}

	public void setThanks(int position, int count) {
		// position must be a valid index: unlike getRepoData, this method has no range check, so
		// List.get throws for an index outside the list.
		RepoData tmp = repoDataArray.get(position);
		tmp.setTp(count);
	}
}
