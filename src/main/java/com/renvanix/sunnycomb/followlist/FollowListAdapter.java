/*
 * Binds FollowListInfo entries into FollowListLine rows. A recycled row is reused as it is, while
 * a new row is inflated from the given layout and gets init() once so that its child views are
 * found. Each bind sets the name, the soratomo mark and the thumbnail URL, then either queues that
 * URL with BlockingImageLoader, whose listener draws into the row, or shows the default avatar.
 */
package com.renvanix.sunnycomb.followlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.sunnycomb.loader.BlockingImageLoader;

import java.util.ArrayList;

public class FollowListAdapter extends ArrayAdapter<FollowListInfo> {
	private int resId;
	private LayoutInflater inflater;

	public FollowListAdapter(Context context, int textViewResourceId,
			ArrayList<FollowListInfo> items) {
		super(context, textViewResourceId, items);
		resId = textViewResourceId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowListLine line = (FollowListLine) convertView;
		if (line == null) {
			line = (FollowListLine) inflater.inflate(resId, null);
			line.init();
		}

		FollowListInfo data = getItem(position);
		if (data != null) {
			line.setName(data.getName());
			line.setSoratomoCheck(data.getSoratomo());
			String thumbUrl = data.getProfUrl();
			// Set before queuing, so the row's listener can reject a bitmap for a URL this
			// recycled row no longer shows.
			line.setThumbUrl(thumbUrl);

			if (!TextUtils.isEmpty(thumbUrl)) {
				BlockingImageLoader.add(data.getProfUrl(), true,
						line.getBlockingImageLoaderListener());
			} else {
				line.setProfImg();
			}
		}
		return line;
	}
}
