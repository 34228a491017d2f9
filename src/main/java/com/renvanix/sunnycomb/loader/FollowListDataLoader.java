/*
 * Fetches the follow list from a remote JSON endpoint and turns each entry of its "list" array
 * into a FollowListInfo. Callers first store the key, type and rid with setParam, build the
 * request with getJsonUrl, then pass the response text to parse, which replaces the contents of
 * the list that getFollowListData returns.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.followlist.FollowListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FollowListDataLoader extends DataLoaderBase
{
    private ImageGetTask imageGetTask = null;
    private static final String URL_BASE = "https://api.skyapp.example/app/api_soratomo_list.cgi?";

    /**
     * getFollowListData returns this list itself, so callers holding it see it emptied and
     * refilled by each parse.
     */
    private ArrayList<FollowListInfo> followListInfoList = new ArrayList<FollowListInfo>();
    private String akey;
    private String rid;
    private String type;

    public List<FollowListInfo> getFollowListData()
    {
        return followListInfoList;
    }

    /**
     * 画像取得の停止
     */
    public void stopLoadImage()
    {
        if (imageGetTask != null) {
            imageGetTask.cancel(true);
            imageGetTask = null;
        }
    }

    @Override
    public void clearData()
    {
        if(null == followListInfoList || 0 >= followListInfoList.size()) {
            return;
        }

        for(int i = 0; i < followListInfoList.size(); i++) {
            followListInfoList.remove(i);
        }

        followListInfoList.clear();
    }

    @Override
    public void parse(String jsonString)
    {
        // A null response leaves the previous list untouched; only non-null text clears it first.
        if(null == jsonString) {
            return;
        }

        clearData();

        try {
            ModJSONObject root = new ModJSONObject(jsonString);
            ModJSONArray ary = root.getModJSONArray("list");
            for (int i = 0; i < ary.length(); i++) {
                String rid = null,
                       name = null,
                       gender = null,
                       prof_url = null,
                       soratomo = null;

                ModJSONObject obj = ary.getModJSONObject(i);
                // Each field falls back to null when the entry lacks it, so an incomplete entry
                // still produces a FollowListInfo instead of aborting the loop.
                rid = obj.getString("rid", null);
                name = obj.getString("reporter", null);
                gender = obj.getString("gender", null);
                prof_url = obj.getString("prof_photo_url", null);
                soratomo = obj.getString("soratomo", null);

                followListInfoList.add(new FollowListInfo(rid, name, gender, prof_url, soratomo));
            }
        } catch (JSONException jse) {
            // A failure partway through discards the entries already added, leaving an empty list
            // instead of a partial one.
            clearData();
        }
    }

    @Override
    public String getJsonUrl()
    {
        // Builds the query from the values last passed to setParam, plus addTimestamp; if setParam
        // has not been called, all three values are still null.
        UtilUrl utilUrl = new UtilUrl(URL_BASE);

        utilUrl.addParam("akey", this.akey);
        utilUrl.addParam("type", this.type);
        utilUrl.addParam("rid", this.rid);
        utilUrl.addTimestamp();

        return utilUrl.getUrl();
    }

    public void setParam(String akey, String type, String rid)
    {
        this.akey = akey;
        this.type = type;
        this.rid = rid;
    }

}
