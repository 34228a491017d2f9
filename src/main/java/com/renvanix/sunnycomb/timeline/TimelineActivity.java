/*
 * Shows the followed-users timeline as a list of hexagon rows, filled page by page by a
 * TimelineDataLoader that keeps the RepoData items. The list view asks for items by index through
 * the getRepoData callback set up in initListView. A load starts from onResume while the loader is
 * empty, from the list's bottom callback, or from the error dialog's Reload button, and its result
 * comes back through onFinishLoad. After more than eight minutes paused, the data is dropped and
 * reloaded on resume.
 */
package com.renvanix.sunnycomb.timeline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.TimelineDataLoader;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.util.UtilProf;

import java.util.Date;

import org.json.JSONException;

public class TimelineActivity extends SunnycombActivityBase implements TimelineDataLoader.OnTimelineDataLoaderListener
{
	/**
	 * Milliseconds in the background before the data is dropped: 480000 ms is 8 minutes, checked
	 * in isTimeover.
	 */
	private static final int RELOAD_TIME = 480000;
	private static final int ERR_CODE_NO_FORROWING = 14;		// フォローが１件もない場合のエラーコード
	private static final int REQUEST_CODE_REPORT = 1000;

	private String akey = null;

	/**
	 * @see #onPause()
	 * @see #onResume()
	 * @see #isTimeover()
	 */
	private long onPauseTime = 0;


	private TimelineListView timeline_listview;
	private TimelineDataLoader mTimelineDataLoader;

	/**
	 * @see #showErrDialog()
	 */
	private AlertDialog.Builder builder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_activity);
		setIsSideMenu(true);
		setNavigationBarTitle(getString(R.string.followers_sky));

		// Views are found before initListView uses timeline_listview; the loader is created
		// afterwards, which the listener callbacks allow for by checking it for null.
		getParams_2();
        findViews();
        initListView();
        initDataLoader();

        countLog(LogCountTag.CountTag.TIMELINE);

        backToTop = true;
	}

	private void getParams_2()
	{
		IntentExtra iExtra = new IntentExtra(getIntent());
		if (iExtra.isValid())
		{
			// from_sidemenu defaults to false when the extra is absent.
			isFromSideMenu = iExtra.getBoolean("from_sidemenu", false);
			if (isFromSideMenu)
				backToTop = true;
		}
	}

	private void findViews()
	{
        timeline_listview = (TimelineListView)findViewById(R.id.timeline_listview);
	}

	private void initListView()
	{
		timeline_listview.addHeaderFooter();

		timeline_listview.init(new TimelineAdapter.OnTimelineListener()
		{
			@Override
			public void onBottom()
			{
				// Reaching the bottom of the list asks for the next page; startLoad ignores the
				// request while the loader cannot load.
				startLoad();
			}

			@Override
			public RepoData getRepoData(int index)
			{
				return (mTimelineDataLoader == null) ? null : mTimelineDataLoader.getRepoData(index);
			}

			@Override
			public void onClickHex(int index, String url)
			{
				gotoReport(index, url);
			}
		});
	}

	private void gotoReport(int index, String url)
	{
		// Returns quietly when the index has no item.
		RepoData repodata = mTimelineDataLoader.getRepoData(index);
		if (repodata == null) 	return;

		Intent intent = new Intent(TimelineActivity.this, ReportViewActivity.class);
		// The masked hex thumbnail from the adapter cache is stored in the RepoData as bytes, so
		// the report screen receives it with the item.
		Bitmap bmp = timeline_listview.getBitmapFromCache(url);
		repodata.setThumbBytes(bmp2bytes(bmp));
		intent.putExtra("repodata", repodata);
		intent.putExtra("from", "profile");
		intent.putExtra("tag_from", LogCountTag.CountTag.TIMELINE);
		startActivityForResult(intent, REQUEST_CODE_REPORT);

		setActivityAnimAlphaStart();
	}

	private void startLoad()
	{
		if (mTimelineDataLoader == null || !mTimelineDataLoader.canLoad())	return;

		// Removes the empty-state placeholder before the list fills again.
		if (timeline_listview.isNoReport())
			timeline_listview.clear(false);

		mTimelineDataLoader.start(this, new OnDataLoaderListener()
			{
				@Override
				public void onStart()
				{
					timeline_listview.loadingProgress(true);
				}

				@Override
				public void onFinish(boolean success)
				{
					// Progress is hidden for both outcomes, and a failed load also opens the
					// single error dialog.
					timeline_listview.loadingProgress(false);
					if (!success)
						showErrDialog();
				}
			});
	}

	private void initDataLoader()
	{
		akey = new UtilProf(this).getAkey();
		mTimelineDataLoader = new TimelineDataLoader();
		mTimelineDataLoader.setParam(akey);
		mTimelineDataLoader.setOnTimelineDataLoader(this);
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha()	{	return NaviBarAlpha.ALPHA_96;	}

	@Override
	protected void onWindowFocusChangedOnce()	{}

	@Override
	protected int getLeftLogoResID()		{	return MenuType.FOLLOWING.getIconResId();	}

	@Override
	protected void finishActivity()			{	finish();	}

	@Override
	public void onFinishLoad(String json)
	{
		if (json == null || mTimelineDataLoader == null)
		{
			showErrDialog();
			return;
		}

		// 新しく、かつ既に取得したデータがあった場合
		// 表示も読み込みもStartIndex=0から開始
		boolean IS_EXIST_DATE_IN_LIST = false;

		try
		{
			ModJSONObject jobjRoot = new ModJSONObject(json);
			ModJSONObject jobjStatus = jobjRoot.getModJSONObject("status");
			String authResult = jobjStatus.getString("auth");
			int reason = jobjStatus.getInt("reason", -1);

			// An NG auth with reason 14 shows the empty placeholder instead of an error, and any
			// other reason opens the dialog.
			if (isNG(authResult))
			{
				if (reason == ERR_CODE_NO_FORROWING)
					timeline_listview.setNoReportHex();
				else
					showErrDialog();
				return;
			}

			ModJSONArray jarray = jobjRoot.getModJSONArray("list");
			// A missing or empty list also ends in the placeholder.
			if (jarray == null || jarray.length() == 0)
			{
				timeline_listview.setNoReportHex();
				return;
			}

			for (int i = 0; i < jarray.length(); i++)
			{
				ModJSONObject objData = jarray.getModJSONObject(i);
				RepoData repBufData = new RepoData().parseTimelineData(objData);

				// An item the loader already holds means the feed has moved on. The return still
				// runs the finally block, which resets the start index, clears everything
				// (including items this loop already added) and loads again from the start.
				boolean isExist = mTimelineDataLoader.isExist(repBufData);
				if (isExist)
				{
					IS_EXIST_DATE_IN_LIST = true;
					return;
				}
				else
				{
					// The size before adding is the new item's index. With an empty loader and
					// three items, item 0 goes to the header and items 1 and 2 get list slots
					// through setHopscotchIndex.
					int listIndex = mTimelineDataLoader.getListSize();
					mTimelineDataLoader.addRepoData(repBufData);
					if (listIndex == 0)
						timeline_listview.setHeaderValue(listIndex, repBufData);
					else
						timeline_listview.setHopscotchIndex(listIndex);
				}
			}

			// Reached only when no duplicate was met.
			timeline_listview.invalidateViews();

		}
		catch (JSONException e)
		{
			showErrDialog();
		}
		finally
		{
			if (IS_EXIST_DATE_IN_LIST)
			{
				if (mTimelineDataLoader != null)
					mTimelineDataLoader.resetStartIndex();
				clearData();
				startLoad();
			}
		}
	}

	private void showErrDialog()
	{
		// A non-null builder means a dialog is already showing, so repeated errors open no second
		// one. Both buttons set it back to null, and because the dialog is not cancelable, only
		// they can.
		if (builder != null)
			return;

		timeline_listview.setNoReportHex();

		// The reset happens before the dialog shows, so Reload's startLoad runs after it.
		if (mTimelineDataLoader != null)
			mTimelineDataLoader.resetStartIndex();

		builder = new AlertDialog.Builder(TimelineActivity.this);
		builder.setMessage(R.string.failed_to_get_data);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.reload, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startLoad();
				builder = null;
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				builder = null;
			}
		});
		builder.create().show();
	}

	/**
	 * バックグラウンドで8分以上経過しているかどうか
	 * @return	<b>true</b>	- 経過してる<br>
	 *		    <b>false</b>	- 大丈夫
	 */
	private boolean isTimeover()
	{
		boolean is_timeover = false;

		// Zero means no pause has been recorded yet, so the first resume never times out.
		if (onPauseTime != 0)
		{
		    long now = new Date().getTime();
		    long dif = now - onPauseTime;
		    // For example, a pause 500000 ms ago gives 500000 > 480000, so the result is true.
		    // Zeroing the pause time means only one check sees the timeout.
		    if (dif > RELOAD_TIME)
		    {
		    	// 初期化
		        is_timeover = true;
		        onPauseTime = 0;
		    }
		}

		return is_timeover;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		onPauseTime = new Date().getTime();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// After a timeout the cleared loader has size 0, so the next check reloads. On the first
		// resume after onCreate the loader is empty too, which starts the initial load.
		if (isTimeover())		clearData();

		if (mTimelineDataLoader != null && mTimelineDataLoader.getListSize() == 0)
			startLoad();
	}

	private void clearData()
	{
		// Clears the list view and the loader together so their indexes stay in step; the loader
		// must already exist.
		timeline_listview.clear(false);
		mTimelineDataLoader.clearData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (timeline_listview != null)
			timeline_listview.clear(true);
	}

}
