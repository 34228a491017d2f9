/*
 * List view for the notification screen: initNotificationListView installs a new
 * NotificationListAdapter over an empty list, and addLine then appends items to that adapter one
 * at a time.
 */
package com.renvanix.sunnycomb.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.loader.data.NotificationData;

import java.util.ArrayList;

/**
 * 通知一覧ListView
 *
 */
public class NotificationListView extends ListView {

	private Context context;

	public NotificationListView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		this.context = context;
	}


	/**
	 * initNotificationListView NotificationListViewの初期化
	 */
	public void initNotificationListView() {
		// Each call replaces the adapter, so all earlier rows are dropped.
		setScrollingCacheEnabled( false );
		ArrayList<NotificationData> items = new ArrayList<NotificationData>();
		NotificationListAdapter adapter = new NotificationListAdapter( context, R.layout.notificationlist_line, items );
		setAdapter( adapter );
	}


	/**
	 * addLine データをアダプタに追加
	 *
	 * @param notificationData
	 */
	public void addLine( NotificationData notificationData ) {
		// Null items are skipped, and nothing is added before an adapter has been installed.
		if( notificationData != null ){
			NotificationListAdapter adapter = (NotificationListAdapter) getAdapter();
			if( adapter != null ){
				adapter.add( notificationData );
			}
		}
	}

}
