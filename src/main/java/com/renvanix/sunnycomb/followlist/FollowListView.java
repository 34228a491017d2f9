/*
 * A ListView for the follow list that owns its FollowListAdapter and a blank spacer header.
 * Because the constructor adds the header before initFollowListView sets the adapter, ListView
 * wraps the adapter in a HeaderViewListAdapter. getFollowListAdapter unwraps it, and reset,
 * addLine and getItem all go through that call, so they do nothing or return null before
 * initFollowListView has run.
 */
package com.renvanix.sunnycomb.followlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renvanix.sunnycomb.R;

import java.util.ArrayList;

public class FollowListView extends ListView{
	private Context context;
	public FollowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addHeader();
	}

	public void initFollowListView(){
		setScrollingCacheEnabled(false);
		ArrayList<FollowListInfo>items = new ArrayList<FollowListInfo>();
		FollowListAdapter followlistAdapter = new FollowListAdapter(context, R.layout.followlist_line, items);
		setAdapter(followlistAdapter);
	}

	private void addHeader() {
		View header = new View(context);
		// The header is twice the navibar height; for example, a 48px navibar gives a 96px spacer
		// that pushes the first row down under the overlaid bars.
		int height = getResources().getDimensionPixelSize(R.dimen.navibar_height) * 2;
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
		addHeaderView(header);
	}

	public void reset() {
		FollowListAdapter adapter = getFollowListAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				FollowListInfo searchListInfo = adapter.getItem(i);
				adapter.remove(searchListInfo);
			}
			adapter.clear();
		}
	}

	public void addLine(FollowListInfo followListInfo) {
		if (followListInfo != null) {
			FollowListAdapter adapter = getFollowListAdapter();
			if (adapter != null) {
				adapter.add(followListInfo);
			}
		}
	}

	private FollowListAdapter getFollowListAdapter() {
		HeaderViewListAdapter header = (HeaderViewListAdapter) getAdapter();
		FollowListAdapter adapter = null;

		if (header == null) {
			return adapter;
		}
		adapter = (FollowListAdapter) header.getWrappedAdapter();

		if (adapter == null) {
			return adapter;
		}
		return adapter;
	}


	/**
	 * index is an adapter index that excludes the header, so callers holding list positions must
	 * subtract 1; any index out of range returns null.
	 */
	public FollowListInfo getItem(int index) {
		FollowListAdapter adapter = getFollowListAdapter();
		if (adapter != null) {
			if (index >= 0 && index < adapter.getCount()) {
				return adapter.getItem(index);
			}
		}
		return null;
	}

}
