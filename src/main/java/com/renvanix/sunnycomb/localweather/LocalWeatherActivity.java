/*
 * Shows the local weather home screen, built from data that the LocalWeatherDataLoader singleton
 * already holds. When the loader reports no data, only a message is shown. Otherwise onCreate
 * fills a two-page pager, a day selector, a page indicator and a line graph, and
 * onWindowFocusChangedOnce finishes the setup once the window first gains focus. A vertical flick
 * on page 0 swaps the icon view for the graph, and each page scroll moves every dependent view by
 * the same fractional position. Tapping a post thumbnail zooms a copy of it and then opens a
 * viewer; the _intent field blocks a second launch while one is pending. A deletion reported back
 * by the viewer, or a reload status from the profile on resume, refetches the data and fades the
 * views out and back in.
 */
package com.renvanix.sunnycomb.localweather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag.CountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.flick.FlickableViewPager;
import com.renvanix.sunnycomb.flick.OnFlickListener;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataMrf;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataObs;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.loader.data.SkymatchData;
import com.renvanix.sunnycomb.localweather.adjective.AdjectiveView;
import com.renvanix.sunnycomb.localweather.adjective.AdjectiveView.OnAdjectiveClickListener;
import com.renvanix.sunnycomb.localweather.lineweather.LineWeatherView;
import com.renvanix.sunnycomb.localweather.lineweather.LineWeatherView.OnLineWeatherListener;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingBaseView;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingView;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.report.SkyMatchViewActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.ArrowView;
import com.renvanix.sunnycomb.view.NavigationBarView.IconType;
import com.renvanix.sunnycomb.view.PageIndicator;
import com.renvanix.sunnycomb.view.TempTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 近隣の天気（天気ホーム）のActivity
 */
public class LocalWeatherActivity extends SunnycombActivityBase {
	/** 近隣の天気（天気ホーム）のActivity内から投稿画面から遷移した際のrequestCode */
	private static final int REQUEST_CODE_REPORT = 1000;
	/** 近隣の天気（天気ホーム）のActivity内からカメラ画面から遷移した際のrequestCode */
	private static final int REQUEST_CODE_CAMERA = 1001;

	/** データがない場合に表示するTextView*/
	private TextView nodata;

	/** メインのViewPager */
	private FlickableViewPager viewpager;
	/** 現在のタイトル */
	private String title;

	/** Adjectiveが開いているかどうか*/
	private boolean isOpenAdjective = false;
	/** Adjectiveの入力ボックスを表示するかどうか*/
	private boolean shouldDisplayEnterYourOwn = false;

	/** 週間表示の初回ログ送信用フラグ */
	private boolean onceWeek = true;

	/** Temp を表示する TextView */
	private TempTextView text_temp;

	/** 前回の気温 */
	private int prevTemp;
	/** 前回の天候 */
	private String prevWxStr;
	/** 天気ホームでの検索種類 */
	private String searchTypeString;

	/** 画面の幅のサイズ */
	private int dispWidth;
	/** 画面の高さサイズ */
	private int dispHeight;
	/** 華氏、摂氏の情報  */
	private boolean isFahrenheit;
	/** MainContentに紐づくRelativeLayout */
	private RelativeLayout main_content;
	/** Adjective画面 */
	private AdjectiveView adjective_view;
	/** 折れ線グラフの初回表示の計測用変数 */
	private boolean onceGraph = true;

	/** 折れ線グラフのView */
	private LineWeatherView line_weather;
	/** 天気アイコンのView */
	private LocalWeatherIconView icon_view;

	/** 投稿Viewのアイコンをタップしたときに表示されるアイコン（拡大処理用）*/
	private ImageView img_zoom;
	/** チュートリアルに表示するテキストサイズ */
	private int defaultDp;

	/** DaySelector */
	private LocalWeatherDaySelector day_selector;

	/** 投稿レイヤー */
	private SkyMatchingBaseView skymatching_base_view;
	/** フォント関連 */
	private SCFontStyle fontStyle;

	/** ページインジケータ */
	private PageIndicator page_indicator;

	/** フェードアウトの状態 */
	private boolean isFadeOut = false;

	/** 現在位置 */
	private int position;
	
	/**
	 * Length in ms of the thumbnail zoom in zoomAndStartActivity; the fade and slide methods use
	 * their own local 400 ms instead.
	 */
	private int duration = 500;
	
	/**
	 * Stores whether each tutorial has been shown, so each one appears only once.
	 */
	private UtilProf utilProf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// setContentView; the overlay mode lets the layout draw under the action bar.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_weather_activity);
		
		utilProf = new UtilProf(this);
		// Besides returning the title, this sets searchTypeString and shouldDisplayEnterYourOwn;
		// it returns null when the intent extras are not valid.
		title = getIntentParams();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		CommonParams commonParams = CommonParams.getInstance();
		dispWidth = commonParams.getDispWidth();
		dispHeight = commonParams.getDispHeight();
		isFahrenheit = ProfileManager.getInstance().isFahrenheit();

		// Every later step reads the view fields, so they must be looked up first.
		find();

		LocalWeatherDataLoader localWeatherDataLoader = LocalWeatherDataLoader.getInstance();
		fontStyle = SCFontStyle.getInstance();
		// In the no-data case the pager, selector, indicator and graph listeners are not set up,
		// so the pager has no adapter.
		if(localWeatherDataLoader.getNoData()){
			main_content.setVisibility(View.GONE);
			adjective_view.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			nodata.setTypeface(fontStyle.getLight());
		}else{
			main_content.setVisibility(View.VISIBLE);
			adjective_view.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			// 温度関連の設定
			text_temp.setTempMinMax(true);
			// The temperature text starts hidden; moveSlash shows it once the scroll position
			// reaches 1.0.
			text_temp.setDisableTemp(true);
			text_temp.setVisibility(View.GONE);

			// ColorManagerからのデータを取得, Viewに適用
			ColorManager colorManager = ColorManager.getInstance();
			// The resource tints the root background, and the same colour at full alpha is handed
			// to the day selector.
			int colorRes = colorManager.getCurrentColorRes();
			int color = colorManager.getCurrentColor(1.0f);
			findViewById(R.id.root).setBackgroundResource(colorRes);

			// 各Viewの初期化処理
			initDaySelector(color);
			initViewPager();
			initPageIndicator();

			// 時系列グラフ
			if(line_weather!=null){
				// The graph gets the same thumbnail listener as the pager pages, so taps on its
				// thumbnails take the same zoom-and-open path.
				line_weather.init(onSkyMatchClickListener);
				line_weather.setOnLineWeatherListener(new OnLineWeatherListener() {

					@Override
					public void onChanged(int temp_f, int temp_c, String wxStr) {
						// The graph reports both scales, and the unit is picked from the
						// Fahrenheit flag read in onCreate.
						changeTempAndWx(isFahrenheit ? temp_f : temp_c, wxStr);
					}

					@Override
					public void onInterceptTouchEvent(MotionEvent event) {
						// Shifts the event down by the graph's top offset in its parent before
						// passing it to the pager, so a drag that starts on the graph can still
						// move or flick the pager.
						event.setLocation(event.getX(), event.getY() + line_weather.getTop());
						viewpager.setInterceptTouchEvent();
						viewpager.onTouchEvent(event);
					}
				});
			}

			// チュートリアル用のデフォルトDP
			defaultDp = getResources().getDimensionPixelSize(R.dimen.tutorial_text_size);
		}

		// ログ
		countLog(CountTag.WEATHER);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		// The action bar Up button finishes the activity with the alpha transition.
		case android.R.id.home:
			finish();
			setActivityAnimAlphaFinish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * APIに対する再読み込みの処理
	 */
	private void reload() {
		// 再読込
		LocalWeatherDataLoader localWeatherDataLoader = LocalWeatherDataLoader.getInstance();
		// The load runs asynchronously. The callback acts only on success and only if
		// initViewPager has set an adapter. isFadeOut picks a fade-out-and-redraw path or a direct
		// redraw, and it is cleared afterwards.
		localWeatherDataLoader.start(LocalWeatherActivity.this, new OnDataLoaderListener() {
			@Override
			public void onStart() {}

			@Override
			public void onFinish(boolean result) {
				if (result && viewpager.getAdapter() != null) {
					if(isFadeOut){
						hideObjects();
					}else{
						redraw();
					}
					isFadeOut = false;
				}
			}
		});
	}

	/**
	 * アダプタのデータを再設定し、先頭ページに戻す
	 */
	private void reloadWeakly(){
		// Reuses the existing adapter instead of building a new one. It feeds it the loader's
		// latest observation and forecast list, then smooth-scrolls back to page 0.
		LocalWeatherPagerAdapter adapter = (LocalWeatherPagerAdapter)viewpager.getAdapter();
		LocalWeatherDataLoader lwDataLoader = LocalWeatherDataLoader.getInstance();
		LocalWeatherDataObs obsData = lwDataLoader.getObsLastObj();
		List<LocalWeatherDataMrf> mrfList = lwDataLoader.getMrf();
		adapter.setData(obsData, mrfList, isFahrenheit);
		adapter.notifyDataSetChanged();
		viewpager.setCurrentItem(0, true);
	}

	/**
	 * PageIndicatorを初期化
	 */
	private void initPageIndicator(){
		page_indicator = (PageIndicator)findViewById(R.id.page_indicator);
		page_indicator.setOrientation(false);
		page_indicator.setColorResource(R.color.indicator_localweather_current, R.color.indicator_localweather_normal);
		page_indicator.setSizeResource(R.dimen.dp15, R.dimen.dp4);
		// The indicator tracks the graph state and not the pager: gotoLineWeather sets 0 when the
		// graph is hidden and 1 when it is shown.
		page_indicator.setNumberOfPages(2);
		page_indicator.setCurrentPage(0);
	}

	/**
	 * インテントパラメータをもらい、タイトル文字列を返す
	 * @return
	 */
	private String getIntentParams() {
		IntentExtra intentExtra = new IntentExtra(getIntent());
		if (!intentExtra.isValid()) {
			return null;
		}

		searchTypeString = intentExtra.getString("search_type");
		// Only these two search types turn on the enter-your-own adjective input; any other type
		// turns it off.
		if (searchTypeString.equals("AROUND_THE_WORLD") ||
				searchTypeString.equals("CURRENT_LOCATION")) {
			shouldDisplayEnterYourOwn = true;
		} else {
			shouldDisplayEnterYourOwn = false;
		}
		return intentExtra.getString("title");
	}

	/**
	 * Viewを取得する
	 */
	private void find() {
		main_content = (RelativeLayout)findViewById(R.id.main_content);
		viewpager = (FlickableViewPager)findViewById(R.id.viewpager);
		adjective_view = (AdjectiveView)findViewById(R.id.adjective_view);
		text_temp = (TempTextView)findViewById(R.id.text_temp);
		day_selector = (LocalWeatherDaySelector)findViewById(R.id.day_selector);
		icon_view = (LocalWeatherIconView)findViewById(R.id.icon_view);
		skymatching_base_view = (SkyMatchingBaseView) findViewById(R.id.skymatching_base_view);
		line_weather = (LineWeatherView)find_GONE(R.id.line_weather);
		img_zoom = (ImageView)findViewById(R.id.img_zoom);
		nodata = (TextView)findViewById(R.id.nodata);
	}

	/**
	 * Builds the pager adapter from the loader's last observation and forecast list, passing the
	 * shared thumbnail listener. It then attaches the page listener, shortens the scroll to 100 ms
	 * and starts vertical flick detection.
	 */
	private void initViewPager() {
		LocalWeatherDataLoader lwDataLoader = LocalWeatherDataLoader.getInstance();
		LocalWeatherDataObs obsData = lwDataLoader.getObsLastObj();
		List<LocalWeatherDataMrf> mrfList = lwDataLoader.getMrf();
		LocalWeatherPagerAdapter pagerAdapter = new LocalWeatherPagerAdapter(this, onSkyMatchClickListener);
		pagerAdapter.setData(obsData, mrfList, isFahrenheit);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(onPageChangeListener);
		viewpager.setScrollDuration(100);
		viewpager.startFlickDetection(new OnFlickListener() {

			@Override
			public void onFlick(boolean isUp) {
				// Flicks are ignored while the adjective panel is open and on any page but the
				// first.
				if (!isOpenAdjective && viewpager.getCurrentItem() == 0) {
					// The flag is inverted: a flick up passes false, which shows the graph, and a
					// flick down passes true, which hides it.
					gotoLineWeather(!isUp);
				}
			}
		});
	}

	/**
	 * 各Viewのフェードアウトアニメーションを行う
	 */
	private void hideObjects() {
		// Every view fades out over 400 ms together, but only the pager's animation has a
		// listener. When it ends, the icon is hidden, the data is redrawn and everything fades
		// back in. The icon and temperature are animated only if they are visible.
		int offset = 0;
		int duration = 400;

		viewpager.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration, new ModAnimListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if (icon_view.getVisibility() == View.VISIBLE) {
					// INVISIBLE instead of GONE marks that this fade hid the icon, so showObjects
					// knows to bring it back.
					icon_view.setVisibility(View.INVISIBLE);
				}
				redraw();
				showObjects();
			}
		}));

		day_selector.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration));
		adjective_view.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration));
		page_indicator.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration));
		skymatching_base_view.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration));

		if (icon_view.getVisibility() == View.VISIBLE) {
			icon_view.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration));
		}
		if (text_temp.getVisibility() == View.VISIBLE) {
			text_temp.startAnimation(new ModAlphaAnim(1f, 0f, offset, duration));
		}
	}

	private void redraw() {
		// The adapter data is refreshed before the graph is rebuilt, and the graph's thumbnail
		// layer restarts after that.
		reloadWeakly();
		initLineWeather();
		line_weather.startSkyMatchingView();
	}

	/**
	 * Objectの表示を行う
	 */
	private void showObjects() {
		// The temperature text is left out here because moveSlash controls its visibility.
		viewpager.setVisibility(View.VISIBLE);
		day_selector.setVisibility(View.VISIBLE);
		adjective_view.setVisibility(View.VISIBLE);
		page_indicator.setVisibility(View.VISIBLE);
		skymatching_base_view.setVisibility(View.VISIBLE);

		int duration = 400;
		viewpager.startAnimation(new ModAlphaAnim(0f, 1f, 0, duration));
		day_selector.startAnimation(new ModAlphaAnim(0f, 1f, 0, duration));
		adjective_view.startAnimation(new ModAlphaAnim(0f, 1f, 0, duration));
		page_indicator.startAnimation(new ModAlphaAnim(0f, 1f, 0, duration));
		skymatching_base_view.startAnimation(new ModAlphaAnim(0f, 1f, 0, duration));

		// Only an icon that hideObjects made INVISIBLE is restored; a GONE icon, hidden while the
		// graph is shown, stays hidden.
		if (icon_view.getVisibility() == View.INVISIBLE) {
			icon_view.setVisibility(View.VISIBLE);
			icon_view.startAnimation(new ModAlphaAnim(0f, 1f, 0, duration));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ProfileManager prfMngr = ProfileManager.getInstance();
		// A RELOAD status from the profile refreshes the data through the fade-out path.
		if (prfMngr.elapsedTimeStatus() == prfMngr.RELOAD) {
			isFadeOut = true;
			reload();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Runs on every focus gain, including a return from a viewer or the camera, and keeps
			// the soft keyboard hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			if (img_zoom != null) {
				// Clears the bitmap left in the zoom overlay by the last thumbnail tap.
				img_zoom.setImageBitmap(null);
			}
			for (int i = 0; i < viewpager.getChildCount(); i++) {
				// Every pager child is cast to LocalWeatherPage.
				LocalWeatherPage page = (LocalWeatherPage)viewpager.getChildAt(i);
				if (page != null) {
					page.showViews();
				}
			}

			if (line_weather != null) {
				line_weather.showSkyMatchingView();
			}

			// Shows the adjective tutorial on the first focus gain only; after that the utilProf
			// flag makes it do nothing.
			showLocalWeatherAdjectiveTutorial();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (img_zoom != null) {
			// The zoom overlay's bitmap is released whenever the activity stops.
			img_zoom.setImageBitmap(null);
		}
	}

	/**
	 * 投稿Viewをタップされたときに、投稿のアイコンにアニメーションをする
	 * @param bmp
	 * @param hexW
	 * @param hexH
	 * @param leftMargin
	 * @param bottomMargin
	 */
	private LayoutParams setPositionAndBmp(Bitmap bmp, int hexW, int hexH, int leftMargin, int bottomMargin) {
		// Places the zoom overlay at the thumbnail's size, anchored to the parent's bottom with
		// the given left and bottom margins, and shows the bitmap. The params are returned so the
		// caller can reuse the margins.
		LayoutParams rllp = new LayoutParams(hexW, hexH);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.leftMargin = leftMargin;
		rllp.bottomMargin = bottomMargin;
		img_zoom.setLayoutParams(rllp);
		img_zoom.setImageBitmap(bmp);
		img_zoom.setVisibility(View.VISIBLE);
		return rllp;
	}

	/**
	 * カメラの投稿Viewをタップした場合
	 * @param hexW
	 * @param hexH
	 * @param leftMargin
	 * @param bottomMargin
	 * @param bmp
	 * @param data
	 */
	private void zoomAndStartActivity(final int hexW, final int hexH, final int leftMargin, final int bottomMargin, final Bitmap bmp, final SkymatchData data) {
		// The overlay is scaled so its width becomes 80% of the screen and moved so its centre
		// lines up with the screen centre. Example: dispWidth 1080 and hexW 216 give ratio 4.0. A
		// leftMargin of 324 gives x = 540 - 324 - 108 = 108.
		int centerX = dispWidth / 2;
		int topDimen = (int)getDimen(R.dimen.signup_top_separator);

		final float ratio = (float)(dispWidth * 0.8f / (float)hexW);
		final int x = centerX - leftMargin - (hexW / 2);
		// y is the distance from the overlay's top down to the signup separator inset, so
		// translating by -y lifts its top to that line.
		final int y = getRootHeight() - topDimen - hexH - bottomMargin;

		// The thumbnail bytes travel inside data, so the viewer receives the image along with the
		// post.
		data.setThumbBytes(bmp2bytes(bmp));
		ModAnimSet set = new ModAnimSet(true, 0, duration, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Items flagged as Instagram open SkyMatchViewActivity with the raw data; all
				// others are wrapped in RepoData and open ReportViewActivity.
				if (data.isInstagram()) {
					_intent = new Intent(LocalWeatherActivity.this, SkyMatchViewActivity.class);
					_intent.putExtra("skymatchdata", data);
					_intent.putExtra("from", "local");
				} else {
					_intent = new Intent(LocalWeatherActivity.this, ReportViewActivity.class);
					_intent.putExtra("repodata", new RepoData(data));
					_intent.putExtra("from", "local");
				}
				_intent.putExtra("tag_from", CountTag.WEATHER);
				// Both viewers use REQUEST_CODE_REPORT, so a deletion comes back through
				// onActivityResult. Setting _intent makes the thumbnail click handlers ignore
				// further taps.
				startActivityForResult(_intent, REQUEST_CODE_REPORT);
				setActivityAnimAlphaStart();
			}
		});

		// Keeps the overlay at its zoomed end state until the next activity covers it.
		set.setFillAfter(true);
		ModScaleAnim scale = new ModScaleAnim(1.0f, ratio, 0.5f, 0.0f);
		ModTranslateAnim trans = new ModTranslateAnim(0f, x, 0f, -y);
		scale.setDuration(duration);
		trans.setDuration(duration);

		set.addAnimation(scale);
		set.addAnimation(trans);

		img_zoom.startAnimation(set);
	}

	/**
	 * 折れ線グラフの初期化
	 */
	private void initLineWeather() {
		// Builds the graph's point list. It takes observations thinned to at least 10800 seconds
		// (3 hours) apart, then forecast entries 3 hours apart after the last observation,
		// stopping 111600 seconds (31 hours) after the first forecast. It also picks the high and
		// low forecast points.
		LocalWeatherDataLoader lwDataLoader = LocalWeatherDataLoader.getInstance();
		List<LocalWeatherDataObs> srfList = lwDataLoader.getSrf();
		List<LocalWeatherDataObs> obsList = lwDataLoader.getObs();
		List<LocalWeatherDataMrf> mrfList = lwDataLoader.getMrf();
		List<LocalWeatherDataObs> lineWxList = new ArrayList<LocalWeatherDataObs>();

		int maxid = 0;
		int minid = 0;
		int obsListSize = 0;
		String obsSunrise = null;
		String obsSunset = null;
		String mrfSunrise = null;
		String mrfSunset = null;

		// getObsListSize returns -1 for a null or empty list, so this also guards against null.
		// The sunrise and sunset come from the last observation and from the second forecast
		// entry.
		if (getObsListSize(obsList) > 0) {
			obsSunrise = obsList.get(obsList.size() - 1).getSunrise();
			obsSunset = obsList.get(obsList.size() - 1).getSunset();
		}
		if (mrfList.size() > 1) {
			mrfSunrise = mrfList.get(1).getSunrise();
			mrfSunset = mrfList.get(1).getSunset();
		}

		line_weather.setSunriseSunset(obsSunrise, obsSunset, mrfSunrise, mrfSunset);

		if (getObsListSize(obsList) > 0) {
			// The first observation is always added. If there are two or more, the last one is
			// always added as well. A middle entry is kept only if it is at least 3 h after the
			// last kept one and more than 3 h before the final one. Example: times 0, 3600, 10800,
			// 14400 and 21600 keep only 0 and 21600. The entry at 10800 is dropped because 21600 -
			// 10800 is not more than 10800.
			int lastTm = Integer.valueOf(obsList.get(0).getLineTm());
			lineWxList.add(0, obsList.get(0));
			if (obsList.size() > 1) {
				// 3時間以上間隔のあるデータのみ抽出
				for (int i = 0; i < obsList.size(); i++) {
					int diff = Integer.valueOf(obsList.get(i).getLineTm()) - lastTm;
					if (i == obsList.size() - 1) {
						lineWxList.add(lineWxList.size(), obsList.get(i));
					} else if (obsList.get(i) != null && diff >= 10800) {
						int diff2 = Integer.valueOf(obsList.get(obsList.size() - 1).getLineTm()) - Integer.valueOf(obsList.get(i).getLineTm());
						if (diff2 > 10800) {
							lineWxList.add(lineWxList.size(), obsList.get(i));
							lastTm = Integer.valueOf(obsList.get(i).getLineTm());
						}
					}
				}
			}
			obsListSize = lineWxList.size();
		}

		if (srfList.size() > 0) {
			int lastTm;
			// obsListの件数に応じて基準時刻を決める
			if (getObsListSize(obsList) > 1) {
				lastTm = Integer.valueOf(obsList.get(obsList.size() - 1).getLineTm());
			} else if (getObsListSize(obsList) == 1) {
				lastTm = Integer.valueOf(obsList.get(0).getLineTm());
			} else {
				lastTm = Integer.valueOf(srfList.get(0).getLineTm());
				lineWxList.add(0, srfList.get(0));
			}

			if (getObsListSize(srfList) > 0) {
				for (int i = 0; i < srfList.size(); i++) {
					int diff = Integer.valueOf(srfList.get(i).getLineTm()) - lastTm;
					if (srfList.get(i) != null) {
						int diffTm = Integer.valueOf(srfList.get(i).getLineTm()) - Integer.valueOf(srfList.get(0).getLineTm());
						// Stops at the first forecast entry that is 31 hours or more after the
						// first one.
						if (diffTm >= 111600) break;
						// isNormalVal drops placeholder temperatures below -130 °F or -90 °C.
						if (diff >= 10800 && isNormalVal(srfList.get(i))) {
							lineWxList.add(lineWxList.size(), srfList.get(i));
							lastTm = Integer.valueOf(srfList.get(i).getLineTm());

							// The first accepted index seeds both max and min. High and low are
							// always compared in Fahrenheit, even for a Celsius display, and the
							// else-if stops one entry from updating both. Example: accepted
							// indices 2 (50), 3 (60) and 4 (45) give maxid 3 and minid 4.
							if (maxid == 0) {
								maxid = i;
							}
							if (minid == 0) {
								minid = i;
							}
							if (srfList.get(i).getAirtmp_f() > srfList.get(maxid).getAirtmp_f()) {
								maxid = i;
							} else if (srfList.get(i).getAirtmp_f() < srfList.get(minid).getAirtmp_f()) {
								minid = i;
							}
						}
					}
				}

				boolean isFahrenheit =  ProfileManager.getInstance().isFahrenheit();
				int tempMax;
				int tempMin;
				if (isFahrenheit == true) {
					tempMax = srfList.get(maxid).getAirtmp_f();
					tempMin = srfList.get(minid).getAirtmp_f();
				} else {
					tempMax = srfList.get(maxid).getAirtmp();
					tempMin = srfList.get(minid).getAirtmp();
				}
				// If no entry is accepted, both indices stay 0, the two values match, and no
				// high/low label is set.
				if ((tempMax != tempMin)) {
					line_weather.setDisplayMaxMinTemp(tempMax, tempMin);
				}
			}
			// obsListSize tells the graph how many leading points are observations. The graph is
			// drawn only when forecast data exists.
			line_weather.drawGraph(lineWxList, obsListSize);
		}
	}

	/**
	 * 折れ線グラフが表示されているかどうかの判定
	 * @return
	 */
	private boolean isShowLineWeather() {
		return line_weather.getVisibility() == View.VISIBLE;
	}

	/**
	 * 折れ線グラフの表示アニメーションを行う
	 * @param isUp
	 */
	private void gotoLineWeather(boolean isUp) {
		// The graph tally is logged only on the first show. A call is ignored when the graph is
		// already in the requested state: shown for false, hidden for true.
		if (onceGraph && !isUp) {
			countLog(CountTag.WEATHER, CountTag.GRAPH);
			onceGraph = false;
		}
		if (!isUp && isShowLineWeather()) {
			return;
		}else if (isUp && !isShowLineWeather()) {
			return;
		}

		LocalWeatherPage page = null;
		// Uses the observation page. When the graph is being hidden, its temperature and weather
		// are reset, since scrubbing the graph may have changed them.
		for (int i = 0; i < viewpager.getChildCount(); i++) {
			page = (LocalWeatherPage)viewpager.getChildAt(i);
			if (page.isObsPage()) {
				if (isUp) {
					page.resetObsData();
				}
				break;
			}
		}

		// Half the display height is the slide distance, for example 960 px on a 1920 px screen.
		// The icon slides up and out while the graph slides up from below, or the reverse.
		int h = dispHeight / 2;
		int duration = 400;
		slideView(isUp, -h, duration, icon_view);
		slideView(!isUp, h, duration, line_weather);
		if(!isUp){
			line_weather.startSkyMatchingView();
		}
		if (page != null) {
			page.slide(isUp, -h, duration);

			LocalWeatherPagerAdapter adapter = (LocalWeatherPagerAdapter)viewpager.getAdapter();
			// The adapter records whether the graph is shown.
			adapter.setShowLineWeather(!isUp);
		}
		if (adjective_view != null) {
			adjective_view.slide(isUp, -h, duration);
		}
		if (page_indicator != null) {
			page_indicator.setCurrentPage(isUp ? 0 : 1);
		}

		// チュートリアル
		showLocalWeatherGraphTutorial();
	}

	/**
	 * Viewのスライドアニメーションを行う
	 * @param isShow
	 * @param h
	 * @param duration
	 * @param v
	 */
	private void slideView(final boolean isShow, final int h, final int duration, final View v) {
		// The view is made visible first so that a hide animation can be seen. It becomes GONE
		// when the animation ends, and only when hiding. The vertical offset moves from h to 0
		// when showing and from 0 to h when hiding.
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			v.startAnimation(new ModTranslateAnim(0, 0, isShow ? h : 0, isShow ? 0 : h, 0, duration, new ModAnimListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					if(!isShow){
						v.setVisibility(View.GONE);
					}
				}
			}));
		}
	}

	/**
	 * DaySelectorの初期化
	 * @param colorOfTime
	 */
	private void initDaySelector(final int colorOfTime) {
		LocalWeatherDataLoader weatherData = LocalWeatherDataLoader.getInstance();
		final List<LocalWeatherDataMrf> mrf = weatherData.getMrf();
		day_selector.init(this, colorOfTime, mrf);
		// Picking a day smooth-scrolls the pager to that index; in the other direction,
		// onPageScrolled moves the selector as the pager scrolls.
		day_selector.setOnDaySelectorListener(new LocalWeatherDaySelector.OnDaySelectorListener() {

			@Override
			public void onSelected(int index) {
				viewpager.setCurrentItem(index, true);
			}
		});
	}

	/**
	 * 投稿のサムネイルがタップされたときのリスナ
	 */
	SkyMatchingView.OnSkyMatchClickListener onSkyMatchClickListener = new SkyMatchingView.OnSkyMatchClickListener() {
		@Override
		public void onClickFromWeekly(Bitmap bmp, int index, int hexW, int hexH, SkymatchData data) {
			// A pending _intent means a viewer is already being opened, and null data has nothing
			// to show.
			if(_intent!=null || data==null) return;
			// 位置は各thumbnailにより異なる
			int offset = (dispWidth - (hexW * 3)) / 2;
			int leftMargin = offset + (hexW * index);
			int bottomMargin = (int)getDimen(R.dimen.adjective_text_padding_bottom);
			LayoutParams rllp = setPositionAndBmp(bmp, hexW, hexH, leftMargin, bottomMargin);
			zoomAndStartActivity(hexW, hexH, rllp.leftMargin, rllp.bottomMargin, bmp, data);
		}

		@Override
		public void onClickFromObs(Bitmap bmp, int hexW, int hexH, int leftMargin, int topMargin, SkymatchData data) {
			if(_intent!=null || data==null) return;
			// Converts the thumbnail's top margin inside the graph into a bottom margin in the
			// root. Example: root 1800, graph 900, top 100 and hexH 200 give 600.
			int bottomMargin = getRootHeight() - line_weather.getHeight() - topMargin - hexH;
			LayoutParams rllp = setPositionAndBmp(bmp, hexW, hexH, leftMargin, bottomMargin);
			zoomAndStartActivity(hexW, hexH, rllp.leftMargin, rllp.bottomMargin, bmp, data);
		}
	};

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The week tally is logged once, the first time a page other than 0 is selected.
			if (onceWeek && position != 0) {
				countLog(CountTag.WEATHER, CountTag.WEEK);
				onceWeek = false;
			}

			// Views are snapped to the whole page index only when the page actually changes from
			// the stored position.
			if (Math.abs(getPosition() - position) >= 1) {
				// ページが変わった時だけViewを移動する
				moveViews(position);

				if (isShowLineWeather()) {
					// While the graph is shown, the icon is hidden on page 0 and shown on later
					// pages.
					icon_view.setVisibility(position < 1 ? View.GONE : View.VISIBLE);
				}
			}

			setPosition(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The whole page plus its fraction gives a continuous position, for example page 0 at
			// offset 0.25 gives 0.25. Views move only up to 2, while the day selector always
			// follows.
			float pos = position + positionOffset;
			if(pos<=2) moveViews(pos);
			
			day_selector.move(pos);

			if (isShowLineWeather()) {
				icon_view.setVisibility(position < 1 ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	private void setPosition(int position){
		this.position = position;
	}
	private int getPosition(){
		return position;
	}

	private void moveViews(float pos) {
		// Each of these views follows the same fractional pager position.
		moveSlash(pos);
		icon_view.move(pos);
		adjective_view.move(pos);
		skymatching_base_view.move(pos);
		line_weather.move(pos);
		page_indicator.move(pos);
	}

	private void moveSlash(float pos) {
		// At 1.0 and beyond, the temperature text is shown, and the page whose own position is 1
		// hides its slash; below 1.0 it is the reverse. Only the first such page is changed.
		text_temp.setVisibility(pos < 1.0f ? View.GONE : View.VISIBLE);
		for (int i = 0; i < viewpager.getChildCount(); i++) {
			LocalWeatherPage page = (LocalWeatherPage)viewpager.getChildAt(i);
			if (page.getPosition() != 1) {
				continue;
			}
			if (pos < 1.0f) {
				page.showSlash();
			} else {
				page.hideSlash();
			}
			break;
		}
	}

	/**
	 * ナビゲーションバーの初期化
	 */
	private void initNavigationBar() {
		// Back first closes the adjective panel if close() returns true. Otherwise it finishes the
		// activity with the alpha transition.
		setNavigationBarLeftButton(IconType.BACK, new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				if (adjective_view.close()) {
					adjective_view.checkSelectedHexHasSent();
				} else {
					finishActivity();
				}
			}
		});
	}
	/**
	 * メインコンテンツのフェードアウトが終了したら、Adjectiveを開く
	 */
	private void startAnimMainContent() {
		// Fades the main content out over 300 ms. The open flag is set at the start so flicks stop
		// at once. At the end the content is hidden and the adjective panel opens if it is not
		// open already.
		main_content.startAnimation(new ModAlphaAnim(1f, 0f, 0, 300, new ModAnimListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isOpenAdjective = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				main_content.setVisibility(View.GONE);

				if(!adjective_view.isOpen()){
					adjective_view.open(new ModAnimListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				}
			};
		}));
	}
	/**
	 * Adjective（心象風景）のリスナを初期化
	 */
	private void initAdjectiveView() {
		adjective_view.init(this, shouldDisplayEnterYourOwn, new OnAdjectiveClickListener() {

			@Override
			public void onClickAdjective(String adjective) {
				// Adjective taps do anything only in the two search modes that show the input box;
				// the NO_AKEY value shows the login popup instead.
				if (shouldDisplayEnterYourOwn) {
					if(adjective.equals("NO_AKEY")){
						showLoginPopupView();
					}else{
						adjective_view.setEnterYourOwnCurrentlySelected(false);
						startAnimMainContent();
					}
				}
			}

			@Override
			public void onEnterYourOwnFocusCleared() {
				adjective_view.requestFocus();
			}

			@Override
			public void onClickEnterYourOwn() {
				adjective_view.setEnterYourOwnCurrentlySelected(true);
				startAnimMainContent();
			}

			@Override
			public void onClosed() {
				// The open flag is cleared only when the fade-in ends, so flicks stay blocked
				// until the content is fully back.
				main_content.setVisibility(View.VISIBLE);
				main_content.startAnimation(new ModAlphaAnim(0f, 1f, 0, 300, new ModAnimListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						isOpenAdjective = false;
					}
				}));
			}

			@Override
			public void onClickCameraButton(String adjective, String feelingIconValue) {
				// The _intent guard stops a second camera launch; the outcome comes back under
				// REQUEST_CODE_CAMERA.
				if (_intent == null) {
					_intent = new Intent(LocalWeatherActivity.this, CameraActivity.class);
					_intent.putExtra("adjective", adjective);
					_intent.putExtra("feeling", feelingIconValue);
					_intent.putExtra("from", "localWx");
					_intent.putExtra("IS_FROM_LOCALWEATHER", true);
					startActivityForResult(_intent, REQUEST_CODE_CAMERA);
				}
			}

			@Override
			public void onInterceptTouchEvent(MotionEvent event) {
				// Same coordinate shift as the graph's handler, using the adjective panel's top.
				event.setLocation(event.getX(), event.getY() + adjective_view.getTop());
				viewpager.setInterceptTouchEvent();
				viewpager.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void finishActivity() {
		finishWithAlpha();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the panel was open, super.onKeyUp is skipped, and that is where Activity handles a
		// released back key, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && adjective_view.close()) {
			adjective_view.checkSelectedHexHasSent();
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_0;
	}
	@Override
	protected void onWindowFocusChangedOnce(){
		// Set-up that waits for the first window focus. The graph is built 100 ms after posting,
		// together with the adjective animation.
		initAdjectiveView();
		initNavigationBar();
		setNavigationBarTitle(title);
		icon_view.init();
		skymatching_base_view.init(this);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				adjective_view.startAdjectiveAnim();
				initLineWeather();
			}
		}, 100);
	}

	/**
	 * 温度と天気を更新する
	 * @param temp
	 * @param wxStr
	 */
	private void changeTempAndWx(int temp, String wxStr) {
		// Only the first observation page is updated, and only when the temperature or weather
		// differs from the stored previous values.
		if (prevTemp != temp || diff(prevWxStr, wxStr)) {
			for (int i = 0; i < viewpager.getChildCount(); i++) {
				LocalWeatherPage page = (LocalWeatherPage)viewpager.getChildAt(i);
				if (page.isObsPage()) {
					page.changeTempAndWx(temp, wxStr);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each page releases its resources, and pending image loads are cancelled.
		for (int i = 0; i < viewpager.getChildCount(); i++) {
			LocalWeatherPage page = (LocalWeatherPage)viewpager.getChildAt(i);
			if (page != null) {
				page.cleanUp();
			}
		}

		BlockingImageLoader.setCancel();
	}

	/**
	 * 現在位置の心象風景のチュートリアル
	 */
	private void showLocalWeatherAdjectiveTutorial() {
		// Runs only until the shown flag is stored at the end, so it appears once.
		if (!utilProf.isTutorialLocalAdjectiveShown()) {
			addTutorial(R.layout.tutorial_localweather_adjective);

			ImageView localWeatherArrow = (ImageView)tutorialLayout.findViewById(R.id.localweather_arrow);
			TextView localWeatherHint = (TextView)tutorialLayout.findViewById(R.id.localweather_hint);

			TextView adjectiveHint = (TextView)tutorialLayout.findViewById(R.id.adjective_hint);
			ArrowView adjectiveArrow = (ArrowView)tutorialLayout.findViewById(R.id.adjective_arrow);

			TextView tapToClose = (TextView)tutorialLayout.findViewById(R.id.tap_to_close);

			adjectiveArrow.rotate(180);

			localWeatherHint.setTypeface(fontStyle.getRegular());
			localWeatherHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultDp);
			localWeatherHint.setTextColor(Color.WHITE);
			localWeatherHint.setGravity(Gravity.CENTER);

			adjectiveHint.setTypeface(fontStyle.getRegular());
			adjectiveHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultDp);
			adjectiveHint.setTextColor(Color.WHITE);

			tapToClose.setTypeface(fontStyle.getMedium());
			tapToClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultDp);
			tapToClose.setTextColor(getResources().getColor(R.color.tap_to_close));

			LayoutParams swipeHintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int displayHalfHeight = CommonParams.getInstance().getDispHeight() / 2;
			int topMargin = getResources().getDimensionPixelSize(R.dimen.local_weather_temp_margin);
			// Places the swipe arrow so that its bottom meets the middle of the temperature text,
			// shifted by the temperature margin. Example: text height 200, margin 40 and arrow
			// height 60 give 80.
			int swipeHintMargin = (text_temp.getHeight() / 2) + topMargin - localWeatherArrow.getHeight();
			swipeHintParams.setMargins(0, swipeHintMargin, 0, 0);
			swipeHintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			localWeatherArrow.setLayoutParams(swipeHintParams);

			LayoutParams adjectiveHintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adjectiveHintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The adjective arrow sits at half the display height plus the two-line value height.
			// The hint text is raised by one adjective text size so it sits above the arrow.
			int adjectiveHintMargin = displayHalfHeight + getResources().getDimensionPixelSize(R.dimen.local_weather_value_height_2line);
			adjectiveHintParams.setMargins(0, adjectiveHintMargin, 0, 0);
			adjectiveArrow.setLayoutParams(adjectiveHintParams);

			LayoutParams adjectiveHintTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adjectiveHintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adjectiveHintMargin -= getResources().getDimensionPixelSize(R.dimen.adjective_text_size);
			adjectiveHintTextParams.setMargins(0, adjectiveHintMargin, 0, 0);
			adjectiveHint.setLayoutParams(adjectiveHintTextParams);

			utilProf.setTutorialLocalAdjectiveShown();
		}
	}

	/**
	 * 折れ線グラフチュートリアル
	 */
	private void showLocalWeatherGraphTutorial() {
		if (!utilProf.isTutorialLocalGraphShown()) {
			addTutorial(R.layout.tutorial_localweather_line);

			TextView lineHint = (TextView)tutorialLayout.findViewById(R.id.line_hint);

			TextView tapToClose = (TextView)tutorialLayout.findViewById(R.id.tap_to_close);

			lineHint.setTypeface(fontStyle.getRegular());
			lineHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultDp);
			lineHint.setTextColor(Color.WHITE);

			tapToClose.setTypeface(fontStyle.getMedium());
			tapToClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultDp);
			tapToClose.setTextColor(getResources().getColor(R.color.tap_to_close));

			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);

			int displayHalfHeight = CommonParams.getInstance().getDispHeight() / 2;
			// The graph hint is placed just below the display's midpoint, where the graph slides
			// in.
			int margin = displayHalfHeight + getResources().getDimensionPixelSize(R.dimen.dp15);
			param.setMargins(0, margin, 0, 0);
			lineHint.setLayoutParams(param);

			utilProf.setTutorialLocalGraphShown();
		}
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

	/**
	 * リストの数を返す、リストがない場合、-1
	 * @param obsList
	 * @return
	 */
	private int getObsListSize(List<LocalWeatherDataObs> obsList) {
		// Both null and empty give -1, so a check for > 0 covers both, and == 1 means exactly one
		// element.
		return obsList != null && obsList.size() > 0 ? obsList.size() : -1;
	};

	/**
	 * アクティビティの戻り値
	 * Requestコードごとに挙動を変えてある
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any non-cancelled result from a viewer is checked for the delete flag, which triggers a
		// reload through the fade path.
		if (requestCode == REQUEST_CODE_REPORT) {
			if (resultCode != Activity.RESULT_CANCELED) {
				boolean isDelete = new IntentExtra(data).getBoolean("delete", false);
				if (isDelete) {
					isFadeOut = true;
					reload();
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				IntentExtra ie = new IntentExtra(data);
				boolean isFinish = ie.getBoolean("FINISH", false);
				String path = ie.getString("image_hex");
				// The camera flow ends here only when it reports FINISH with a non-empty image
				// path. HexActivity is then brought to the front with that path, and this screen
				// finishes.
				if (isFinish && !isEmpty(path)) {
					Intent intent = new Intent(this, HexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("image_hex", path);
					startActivity(intent);

					finish();
				}
			}
		}
	}

	/**
	 * 正常値かどうかの判断
	 * @param data
	 * @return
	 */
	private boolean isNormalVal(LocalWeatherDataObs data) {
		// Treats temperatures below -130 °F, or below -90 °C in Celsius mode, as placeholders; the
		// unit comes from the Fahrenheit flag read in onCreate.
		return !((isFahrenheit && (data.getAirtmp_f() < -130))
				|| (isFahrenheit == false && (data.getAirtmp() < -90)));
	}

}
