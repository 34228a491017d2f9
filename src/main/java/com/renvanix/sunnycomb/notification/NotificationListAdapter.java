/*
 * Binds NotificationData items to NotificationListLine rows for the notification list and reuses
 * the rows the list recycles.
 */
package com.renvanix.sunnycomb.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.loader.data.NotificationData;

import java.util.ArrayList;

public class NotificationListAdapter extends ArrayAdapter<NotificationData> {

	private LayoutInflater inflater;
	private int resId;

	public NotificationListAdapter( Context context, int textViewResourceId, ArrayList<NotificationData> items ) {
		super( context, textViewResourceId, items );
		resId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}


	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// A recycled row is already set up; only a newly inflated row needs init to find its child
		// views and set its fonts.
		NotificationListLine v = (NotificationListLine) convertView;

		if( v == null ){
			v = (NotificationListLine) inflater.inflate( resId, null );
			v.init();
		}
		NotificationData p = getItem( position );
		// Every field is rebound on each call, because a recycled row still shows its previous
		// item; a null item returns the row unchanged.
		if( p != null ){
			v.setNavibarSpace( position );
			v.setComment( p.getComment() );
			String url = p.getProfUrl();
			// A non-empty profile URL loads a thumbnail, otherwise the gray default is shown; both
			// paths cancel any download the row still has running.
			if( UtilText.isString( url ) ){
				v.setThumb( url, p.getWni() );
			} else {
				v.setResource();
			}
			v.setTextColor( p.getUnread(), p.getWni() );
			v.setTime( p.getTm() );
		}
		return v;
	}

}
