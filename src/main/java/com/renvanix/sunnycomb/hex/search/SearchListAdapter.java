/*
 * Binds SearchListInfo items to SearchListLine rows inflated from the layout resource given to the
 * constructor. A newly inflated row is initialised and given the remove listener once. After that,
 * every bind resets its key, remove button, icon, typeface and text, so a recycled row keeps
 * nothing from its previous item. Both typefaces are fetched once in the constructor.
 */
package com.renvanix.sunnycomb.hex.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.sunnycomb.common.SCFontStyle;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<SearchListInfo> {
	
	private int resId = 0;
	private LayoutInflater inflater = null;
	private Typeface tfLite = null;
	private Typeface tfMedium = null;
	
	// 履歴削除リスナー
	private SearchListLine.OnRemoveButtonClickListener onRemoveButtonClickListener = null;
	
	public SearchListAdapter(Context context, int textViewResourceId, List<SearchListInfo> objects, SearchListLine.OnRemoveButtonClickListener remlist) {
		super(context, textViewResourceId, objects);
		resId = textViewResourceId;
		onRemoveButtonClickListener = remlist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tfLite = SCFontStyle.getInstance().getLight();
		tfMedium = SCFontStyle.getInstance().getMedium();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SearchListLine view = (SearchListLine) convertView;
		
		if (view == null) {
			// The layout's root must be a SearchListLine, and init() must run before the setters
			// below, because each setter does nothing while its child view is still null.
			view = (SearchListLine) inflater.inflate(resId , null);
			view.init();
			view.setOnRemoveButtonClickListener(onRemoveButtonClickListener);
		}
		
		SearchListInfo item = this.getItem(position);
		if (item != null) {
			view.setKey(item.getKey());
			// Only rows that came from history show the remove button.
			view.setCloseButtonEnabled(item.isHistory());
			
			// 検索項目のアイコンとフォントを変更する
			SearchType seachtype = item.getSearchType();
			view.setIcon(seachtype);
			// Location-search rows use the light font; current-location and world rows use the
			// medium one.
			view.setTypeface(seachtype.isSearchLocation() ? tfLite : tfMedium);
			
			// [国名, 州(州名略称)]が存在する場合は表示する
			if(item.getAbbreviation() != null) {
			    view.setLocale(item.getLocalizedName(), item.getAbbreviation());
			} else {
			    view.setLocale(item.getLocalizedName(), item.getCountryName());
			}
		}
		
		return view;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
