/*
 * ListView that owns a SearchListAdapter backed by its own ArrayList and forwards row taps.
 * initListView must run first, because addLine and reset do nothing while the adapter is null. A
 * tap is reported with SEARCH_LOCATION and the tapped SearchListInfo.
 */
package com.renvanix.sunnycomb.hex.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvanix.sunnycomb.R;

import java.util.ArrayList;

public class SearchListView extends ListView {

    private SearchListAdapter adapter;
    
    private OnSearchItemClickListener onSearchItemClickListener = null;
    
	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) return;
	}
	
	public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
		onSearchItemClickListener = listener;
		
		// Each call replaces the listener installed by the previous call.
		OnItemClickListener l = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				notifyItemClick(position);
			}
		};
		setOnItemClickListener(l);
	}
	
	private void notifyItemClick(int position) {
		if (onSearchItemClickListener != null) {
			// Reported as SEARCH_LOCATION whatever type the tapped item holds.
			SearchType type = SearchType.SEARCH_LOCATION;
			SearchListInfo info = adapter.getItem(position);
			onSearchItemClickListener.onItemClick(type, info);
		}
	}
	
	public void initListView(final Context context, SearchListLine.OnRemoveButtonClickListener removeListener) {
		// Turns off the scrolling cache for this list.
		setScrollingCacheEnabled(false);
		ArrayList<SearchListInfo> arraylist = new ArrayList<SearchListInfo>();
		adapter = new SearchListAdapter(context, R.layout.search_list_line, arraylist, removeListener);
		setAdapter(adapter);
		reset();
	}
	
	public void addLine(String key, String locale, String country, String abbreviation, String lat, String lon, 
			boolean isHistory, SearchType type) {
		try {
			if (adapter != null) {
				// Any exception here is swallowed, and the row is not added.
				adapter.add(new SearchListInfo(key, locale, country, abbreviation, lat, lon, isHistory, type));
			}
		} catch(Exception e) {}
	}
	
	public void reset() {
		try {
			if (adapter != null) {
				// The count shrinks as i grows, so this loop can leave items behind; clear()
				// afterwards empties the list regardless.
				for (int i = 0; i < adapter.getCount(); i++) {
					SearchListInfo info = adapter.getItem(i);
					adapter.remove(info);
				}
				adapter.clear();
			}
		} catch (Exception e) {}
	}
	
	//--------------------------------------------------------------------------------
	// インタフェース
	//--------------------------------------------------------------------------------
	public interface OnSearchItemClickListener {
		public void onItemClick(SearchType type, SearchListInfo info);
	}
}
