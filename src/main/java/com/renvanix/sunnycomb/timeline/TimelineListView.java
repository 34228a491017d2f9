/*
 * A ListView that lays out timeline reports as rows of HopscotchDummyData, each row holding data
 * indices in left, right or center slots, with a large header hex above the rows and a loading
 * footer below. init installs an empty TimelineAdapter, and addHeaderFooter adds the header and
 * footer. getTimelineAdapter casts the list's adapter to HeaderViewListAdapter, so it expects
 * those views to be present. Callers feed data indices through setHopscotchIndex. onScroll asks
 * the listener for more data once the end of the list comes into view, unless the no-report row is
 * shown.
 */
package com.renvanix.sunnycomb.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.view.HexLoadingView;

import java.util.ArrayList;

/**
 * タイムラインスクローラListView.
 */
public class TimelineListView extends ListView implements AbsListView.OnScrollListener {

	private Context mContext;
	private TimelineHexView header_hex;
	private HexLoadingView loading_view;

	private TimelineAdapter.OnTimelineListener mOnTimelineListener = null;

	/**
	 * The last first+visible count seen, so onBottom fires once per newly reached end rather than
	 * on every scroll callback.
	 */
	private int prevCount = 0;
	/**
	 * Set when the no-report row is added; it suppresses onBottom until clear resets it.
	 */
	private boolean isNoReport = false;

	public TimelineListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setOnScrollListener(this);
	}

    public void init(final TimelineAdapter.OnTimelineListener onTimelineListener) {
        mOnTimelineListener = onTimelineListener;
        setScrollingCacheEnabled(false);
        final ArrayList<HopscotchDummyData> items = new ArrayList<HopscotchDummyData>();
        // The adapter also serves as the header's cache listener in setHeaderValue, so the header
        // and the rows share one bitmap cache.
        final TimelineAdapter adapter = new TimelineAdapter(mContext, R.layout.timeline_hex_line, items, onTimelineListener);
        setAdapter(adapter);
    }

	/**
	 * add header && footer
	 */
	public void addHeaderFooter() {
		if (mContext == null) {
			return;
		}

		final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//add header
		final FrameLayout headerView = (FrameLayout) mInflater.inflate(R.layout.timeline_header_view, this, false);
		header_hex = (TimelineHexView) headerView.findViewById(R.id.header_hex);
		// Header mode is set before the view is added, and it leaves the header hidden until data
		// arrives.
		header_hex.setHeaderMode();
		super.addHeaderView(headerView);

		//add footer
		final View footerView = mInflater.inflate(R.layout.timeline_footer_view, this, false);
		loading_view = (HexLoadingView) footerView.findViewById(R.id.loading_view);
		super.addFooterView(footerView);
	}

	/**
	 * Set header HEX
	 * @param pitDataIndex
	 * @param repoData
	 */
	public void setHeaderValue(final int pitDataIndex, final RepoData repoData) {
		if (header_hex != null) {
			final TimelineAdapter adapter = getTimelineAdapter();
			if (adapter != null) {
				final Typeface tf = SCFontStyle.getInstance().getLight();
				// init runs on every call and looks the header's views up again; passing the
				// adapter here ties the header to the rows' cache.
				header_hex.init(tf, adapter, mOnTimelineListener);
				header_hex.setRepoData(pitDataIndex, repoData, adapter.createDate(repoData), true);

				// 背景をセット.
				header_hex.setHexBg(adapter.getBmpDefault());
			}
		}
	}

	/**
	 * loading hex animation.
	 * @param isActive
	 */
	public void loadingProgress(final boolean isActive) {
		if (loading_view != null) {
			if (isActive) {
				loading_view.startLoading(HexLoadingView.HexIconColor.WHITE);
			} else {
				loading_view.stopLoadingWithoutAnim();
			}
		}
	}

	/**
	 * Add a line item
	 * @param hopscotchDummyData
	 */
	private void addLine(final HopscotchDummyData hopscotchDummyData) {
		if (hopscotchDummyData != null) {
			final TimelineAdapter adapter = getTimelineAdapter();
			if (adapter != null) {
				adapter.add(hopscotchDummyData);
			}
		}
	}

	public boolean isNoReport() {
		return isNoReport;
	}

	/**
	 * HEX なし HEX をセットします
	 */
	public void setNoReportHex() {
		// ListView の子数で追加済みかを判断.
		if (getChildCount() <= 2) {
			isNoReport = true;
			final TimelineAdapter adapter = getTimelineAdapter();

			if (adapter != null) {
				header_hex.setNoReport(adapter.getBmpDefault());
			}

			//"なし"を1行追加.
			addLine(new HopscotchDummyData().setLeft(1).setRight(2));
			invalidateViews();
		}
	}

	/**
	 * Set hopscotch
	 * @param pitDataIndex
	 */
	public void setHopscotchIndex(final int pitDataIndex) {

		// Indices cycle in threes. Index 1 starts a row with left=1, 2 fills that row's right
		// slot, 3 starts a row with center=3, then 4 starts a new left/right row, and so on. This
		// alternates two-slot and one-slot rows.
		if (pitDataIndex == 0) {
			// 0 は無視.
		} else if ((pitDataIndex % 3) == 1) {
			final HopscotchDummyData dummyData = new HopscotchDummyData();
			dummyData.setLeft(pitDataIndex);
			addLine(dummyData);
		} else if (pitDataIndex % 3 == 2) {
			final HopscotchDummyData dummyData = getLatestDummyData();
			if (dummyData != null) {
				dummyData.setRight(pitDataIndex);
			}
		} else if (pitDataIndex % 3 == 0) {
			final HopscotchDummyData dummyData = new HopscotchDummyData();
			dummyData.setCenter(pitDataIndex);
			addLine(dummyData);
		}
	}

	/**
	 * Get the latest dummy data
	 * @return
	 */
	public HopscotchDummyData getLatestDummyData() {
		final TimelineAdapter adapter = getTimelineAdapter();
		if (adapter != null) {
			final int length = adapter.getCount();
			// Returns the last row, which the %3==2 case fills in place without adding a new item.
			return adapter.getItem(length - 1);
		}
		return null;
	}

	/**
	 * TimelineAdapter を取得します.
	 * @return
	 */
	private TimelineAdapter getTimelineAdapter() {
		final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) getAdapter();
		return (headerViewListAdapter == null) ? null : (TimelineAdapter) headerViewListAdapter.getWrappedAdapter();
	}

	/**
	 * NO REPORT 状態を解除し、
	 * Adapter の項目とキャッシュを削除します.
	 */
	public void clear(final boolean isNeedCachClear) {
		isNoReport = false;

		// loader のキャンセルフラグを立てます.
		BlockingImageLoader.setCancel();

		// adapter に指示.
		final TimelineAdapter adapter = getTimelineAdapter();

		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				final HopscotchDummyData data = adapter.getItem(i);
				adapter.remove(data);
			}
			adapter.clear();

			// The bitmap cache is kept unless the caller asks for it to be dropped, so refilling
			// the list can reuse images.
			if (isNeedCachClear) {
				adapter.clearCache();
			}
		}

		//HEADER HEX
		if (header_hex != null) {
			// Empties the header and hides it.
			header_hex.clear();
		}
	}

	public void print() {
		final TimelineAdapter adapter = getTimelineAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final HopscotchDummyData data = adapter.getItem(i);
			// Writes each row through its printLog method.
			data.printLog();
		}
	}

	public Bitmap getBitmapFromCache(final String url) {
		final TimelineAdapter adapter = getTimelineAdapter();
		return (adapter == null) ? null : adapter.getCache(url);
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		if (isNoReport) {
			// NO REPORT の場合は何もしない.
		} else {
			// currentCount is one past the last visible position, and totalItemCount includes the
			// header and footer. For example, first=5, visible=4, total=9 gives 9==9, so onBottom
			// fires once; a repeat callback with the same values finds prevCount already 9 and
			// does nothing.
			final int currentCount = (firstVisibleItem + visibleItemCount);
			if ((totalItemCount == (currentCount)) && prevCount != currentCount) {
				if (mOnTimelineListener != null) {
					mOnTimelineListener.onBottom();
				}
			}
			prevCount = currentCount;
		}
	}
}
