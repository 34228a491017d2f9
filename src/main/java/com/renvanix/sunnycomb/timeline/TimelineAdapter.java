/*
 * Adapts a list of HopscotchDummyData rows to TimelineHexLine views, looking up each row's
 * RepoData by index through the OnTimelineListener and formatting its time as month/day. It also
 * serves as the hex views' image cache: setCache masks a downloaded bitmap into a hexagon and
 * stores it by URL, and getCache returns it. A default hex bitmap is built once in the constructor
 * and given to every row as its hex background.
 */
package com.renvanix.sunnycomb.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.LruImageCache;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.data.RepoData;

import java.util.ArrayList;
import java.util.Locale;

public class TimelineAdapter extends ArrayAdapter<HopscotchDummyData> implements TimelineHexView.OnCacheListener
{
	private int resId;
	private LayoutInflater inflater;
	private Typeface typeface;
	private LruImageCache cache = new LruImageCache();
	private UtilBitmap utilBitmap = new UtilBitmap();
	private UtilCalendar utilCalendar;
	private OnTimelineListener onTimelineListener;
	private Bitmap bmpDefault = null;

	public TimelineAdapter(Context context, int rsrcId, ArrayList<HopscotchDummyData> dummyData, OnTimelineListener listener)
	{
		super(context, rsrcId, dummyData);
		utilCalendar = new UtilCalendar(context);
		createDefaultBmp(context);
		onTimelineListener = listener;
		resId = rsrcId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = SCFontStyle.getInstance().getLight();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TimelineHexLine v = (TimelineHexLine)convertView;
		// Only freshly inflated rows are initialised; recycled rows already hold their typeface,
		// listeners and default background.
		if (v == null)
		{
			v = (TimelineHexLine)inflater.inflate(resId, null);
			v.init(typeface, bmpDefault, this, onTimelineListener);
		}

		// A recycled row still shows its previous item, so it is cleared and hidden before being
		// filled.
		v.reset();

		HopscotchDummyData dummyData = getItem(position);
		if (dummyData == null)	return v;

		// A centre index takes precedence over sides, and a row with only a left index reaches the
		// last branch.
		if (dummyData.isCenter())
		{
			int index = dummyData.getCenter();
			RepoData rep = getRealData(index);
			v.setCenterData(index, rep, createDate(rep));
		}
		else if (dummyData.isLeftRight())
		{
			// Left is set before right because setRightData's layout call must come last to leave
			// both hexes visible.
			int index = dummyData.getLeft();
			RepoData rep = getRealData(index);
			v.setLeftData(index, rep, createDate(rep));

			index = dummyData.getRight();
			rep = getRealData(index);
			v.setRightData(index, rep, createDate(rep));
		}
		else if (dummyData.isLeft())
		{
			int index = dummyData.getLeft();
			RepoData rep = getRealData(index);
			v.setLeftData(index, rep, createDate(rep));
		}
		return v;
	}

	private void createDefaultBmp(Context context)
	{
		if (utilBitmap == null)	return;

		int hexDefaultColor = context.getResources().getColor(R.color.hex_bg);
		// Builds a hex of size 150 in the hex_bg colour.
		bmpDefault = utilBitmap.createHexBitmap(150, hexDefaultColor);
	}

	public Bitmap getBmpDefault()
	{
		return bmpDefault;
	}

	private RepoData getRealData(int index)
	{
		return onTimelineListener == null ? null : onTimelineListener.getRepoData(index);
	}

	public String createDate(RepoData rep)
	{
		String date = "";
		// A null item gives an empty string.
		if (rep == null)
			return date;

		utilCalendar.setTime(rep.getTm());
		int month = utilCalendar.getMonth();
		int day = utilCalendar.getDate();
		// Formatted as month/day with no zero padding.
		date = String.format(Locale.getDefault(), "%d/%d", month, day);

		return date;
	}

	@Override
	public Bitmap setCache(String url, Bitmap bmp, int size)
	{
		// Nothing is cached for a null URL or bitmap.
		if (url == null || bmp == null)	return null;

		// The side is the smaller of the requested size and the bitmap height, capped at 500. The
		// width is that side times √3/2, so a size of 200 gives a width of about 173.2.
		int size_new = bmp.getHeight();
		if (size_new < size)	size = size_new;
		if (size > 500)	size = 500;
		float width = (float)(size * Math.sqrt(3d) / 2d);
		Bitmap hex     = utilBitmap.resizeAndHexMask(bmp, width, size);
		cache.put(url, hex);

		// The source bitmap is recycled once it has been masked, so callers must use the returned
		// hex and not the bitmap they passed in.
		if (bmp != null && !bmp.isRecycled())		bmp.recycle();

		return hex;
	}

	@Override
	public Bitmap getCache(String url)
	{
		return (cache == null) ? null : cache.get(url);
	}

	public void clearCache()
	{
		if (cache != null) cache.clear();
	}

	/**
	 *
	 * @see TimelineActivity
	 */
	public static interface OnTimelineListener
	{
		RepoData getRepoData(int index);
		void onBottom();
		void onClickHex(int index, String url);
	}

}
