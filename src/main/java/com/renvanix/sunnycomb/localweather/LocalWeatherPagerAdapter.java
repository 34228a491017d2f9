/*
 * Supplies the seven pages of the local weather pager. Each page is inflated fresh in
 * instantiateItem: page 0 is filled from the observation data, and every other page from the
 * forecast list entry at the same position together with its sky-matching data. getItemPosition
 * returns POSITION_NONE, so after notifyDataSetChanged the ViewPager destroys and re-creates every
 * page, picking up whatever setData last stored.
 */
package com.renvanix.sunnycomb.localweather;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataMrf;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataObs;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingView;

import java.util.List;

public class LocalWeatherPagerAdapter extends PagerAdapter  {
	/**
	 * ページ数
	 */
	private static final int PAGE_NUM = 7;

	/**
	 * Layoutの読み込みを行うクラス
	 */
	private LayoutInflater _inflater = null;

	/**
	 * 実況データ
	 */
	private LocalWeatherDataObs dataObs = null;

	/**
	 * 予報データ
	 */
	private List<LocalWeatherDataMrf> mrfList = null;

	/**
	 * 華氏フラグ
	 */
	private boolean isFahrenheit = true;

	/**
	 * 実況ページの天気値を非表示にするフラグ
	 */
	private boolean isShowLineWeather = false;

	private SkyMatchingView.OnSkyMatchClickListener onSkyMatchClickListener = null;

	private Context context;

	/**
	 * The colour of time is read once when the adapter is created and reused for every page's
	 * sky-matching slots.
	 */
	private ColorManager.ColorOfTime colorOfTime = ColorManager.getInstance().getCurrentColorOfTime();

	/**
	 * コンストラクタ
	 */
	public LocalWeatherPagerAdapter(Context context, SkyMatchingView.OnSkyMatchClickListener l) {
		this.context = context;
		// Runs with the fields' initial values (null, null, true). This only resets the state,
		// since clearData has no list to empty yet.
		setData(dataObs, mrfList, isFahrenheit);
		onSkyMatchClickListener = l;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * setData データセット
	 * @param dataObs 実況データ
	 * @param mrfList 予報リスト
	 * @param isFahrenheit 単位フラグ(華氏:true / 摂氏:false)
	 */
	public void setData(LocalWeatherDataObs dataObs, List<LocalWeatherDataMrf> mrfList, boolean isFahrenheit) {

		// データクリア
		clearData();

		// Only the list reference is kept. The next setData call empties this same list object
		// through clearData, so callers must not rely on its contents afterwards.
		this.dataObs = dataObs;
		this.mrfList = mrfList;
		this.isFahrenheit = isFahrenheit;
	}
	/**
	 * clearData データクリア
	 */
	private void clearData() {
		// 実況データクリア処理
		dataObs = null;

		// 予報データクリア処理
		if (mrfList != null) {
			int i;
			if(mrfList.size() > 0) {
				// Removing by a rising index while the list shrinks skips entries: 7 items lose 4
				// here. clear() then removes the rest, so the list always ends empty.
				for (i=0;i < mrfList.size();i++) {
					mrfList.remove(i);
				}
				mrfList.clear();
			}
		}
	}

	/**
	 * instantiateItem 指定された位置にあるページを作成し、ページを表示するために アダプタ内に追加します。
	 * @param container ページを保持するコンテナ
	 * @param position 位置
	 * @return 位置に対応するページを表すオブジェクトを返します。
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		// 配置するLayoutを読み込む
		LocalWeatherPage page = (LocalWeatherPage)_inflater.inflate(R.layout.local_weather_page, null);
		page.init(position, isFahrenheit);

		if(page.isObsPage()) {
			// 実況ページ
			page.setDataObs(context, dataObs, onSkyMatchClickListener);
			// When the flag is true, the observation page's value panel is hidden.
			if(isShowLineWeather) {
				page.hideWeatherValue();
			}
		} else {
			// 予報ページ
			LocalWeatherDataMrf dataMrf = getMrf(position);
			if(dataMrf != null) {
				page.setDataMrf(context, dataMrf, onSkyMatchClickListener);
				page.setSkymatchData(colorOfTime, dataMrf.getSkymatch_sunrise(), dataMrf.getSkymatch_daytime(), dataMrf.getSkymatch_sunset());
			}
		}

		// ページをコンテナに追加
		container.addView(page);

		return page;
	}

	private LocalWeatherDataMrf getMrf(int position) {
		return (mrfList != null && position < mrfList.size()) ? mrfList.get(position) : null;
	}

	/**
	 * setShowLineWeather 実況ページの天気値を非表示にするか否かのフラグセット
	 * @param isShowLineWeather 実況ページの天気値を非表示にするか否かのフラグ
	 */
	public void setShowLineWeather(boolean isShowLineWeather) {
		this.isShowLineWeather = isShowLineWeather;
	}

	/**
	 * destroyItem 指定された位置にあるページをコンテナから削除します。
	 * @param container ページを保持するコンテナ
	 * @param position 位置
	 * @param object 指定された位置ページを表すオブジェクト
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		try{
			// cleanUp runs only for LocalWeatherPage objects, but the view is removed from the
			// container in every case.
			LocalWeatherPage page = (LocalWeatherPage) object;
			page.cleanUp();
		} catch(ClassCastException e) {

		}
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Adapter.getCount Viewの数を返す
	 * @return View数を返す
	 */
	public int getCount() {
		return PAGE_NUM;
	}

	/**
	 * isViewFromObject ページビューと、instantiateItemからのオブジェクトが等しいかどうかを調べます。
	 * @param view ページビュー
	 * @param object instantiateItemで取得時の戻りと同じオブジェクト
	 * @return ページビューとオブジェクトが等しければ、true
	 */
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a view matches only the object it was
		// created as.
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as changed and re-create it on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}
