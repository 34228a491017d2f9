/*
 * Fetches the user's notification list as JSON and keeps one NotificationData per entry of its
 * "list" array. getJsonUrl picks the test or the production endpoint by the debug flag, parse
 * replaces the list, and getBadgeNum counts how many entries are unread.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.loader.data.NotificationData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NotificationListDataLoader extends DataLoaderBase
{
    private static final String URL_BASE_PRODUCTION = "https://api.skyapp.example/app/api_notification_list.fcgi?";
    private static final String URL_BASE_TEST = "https://api.skyapp.example/app/api_notification_list_g.fcgi?";
    /**
     * Shared by all instances and reassigned on each getJsonUrl call from that instance's isDebug.
     */
    private static String URL_BASE;

    private ArrayList<NotificationData> notificationDataList = new ArrayList<NotificationData>();
    private String akey;

    public List<NotificationData> getNotificationDataList()
    {
        return notificationDataList;
    }

    /**
     * Counts the entries whose getUnread is true; for example, three entries with two unread give
     * 2, and an empty list gives 0.
     */
    public int getBadgeNum()
    {
        int badge_num = 0;

        for (int i = 0; i < notificationDataList.size(); i++) {
            if(notificationDataList.get(i).getUnread()) {
                badge_num++;
            }
        }

        return badge_num;

    }

    /**
     * Read once when the loader is created; a later change of debug mode does not affect an
     * existing instance.
     */
    protected boolean isDebug = DebugMode2.isDebug();

    @Override
    public void clearData()
    {
        if (null == notificationDataList || 0 >= notificationDataList.size()) {
            return;
        }

        for (int i = 0; i < notificationDataList.size(); i++) {
            notificationDataList.remove(i);
        }

        notificationDataList.clear();
    }

    @Override
    public void parse(String jsonString)
    {
        // Null input keeps the current list.
        if (null == jsonString) {
            return;
        }

        clearData();

        try {
            ModJSONObject root = new ModJSONObject(jsonString);
            ModJSONArray ary = root.getModJSONArray("list");
            for (int i = 0; i < ary.length(); i++) {
                ModJSONObject obj = ary.getModJSONObject(i);
                notificationDataList.add(new NotificationData(obj));
            }
        } catch (JSONException jse) {
            // A failure partway through discards any entries already added, leaving an empty list.
            clearData();
        }
    }

    @Override
    public String getJsonUrl()
    {
        if (isDebug) {
            URL_BASE = URL_BASE_TEST;
        } else {
            URL_BASE = URL_BASE_PRODUCTION;
        }
        UtilUrl utilUrl = new UtilUrl(URL_BASE);

        // Only the key from setParam and addTimestamp are sent; before setParam is called, the key
        // is null.
        utilUrl.addParam("akey", akey);
        utilUrl.addTimestamp();

        return utilUrl.getUrl();
    }

    public void setParam(String akey)
    {
        this.akey = akey;

    }

}
