/*
 * Draws a scrollable line graph of temperature (the Fahrenheit value of each row) and lets the
 * user drag a circle along it to read the temperature, weather and sky-match photo at any point.
 * drawGraph turns the rows into points spaced by elapsed hours and hands them to
 * LineWeatherSplineCalc. Its callback builds the interpolated pointList and then every child view.
 * onTouchEvent and the timer-driven autoScroll then move the circle and shift the start/end
 * indices of the visible window. getYforGraph maps a graph x to the circle's top margin, and as a
 * side effect it updates the sky-match view and notifies the listener. setSunriseSunset and
 * setDisplayMaxMinTemp must be called before drawGraph, because its callback reads what they
 * store.
 */
package com.renvanix.sunnycomb.localweather.lineweather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataObs;
import com.renvanix.sunnycomb.loader.data.SkymatchData;
import com.renvanix.sunnycomb.localweather.skymatching.SkyMatchingView;
import com.renvanix.sunnycomb.report.ReportViewUtil;
import com.renvanix.sunnycomb.util.UtilBitmapStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ライン・ウェザー(気温を線図グラフにした)Viewを表示するクラス.
 */
@SuppressLint("UseSparseArrays")
public class LineWeatherView extends ModRelativeLayout {

	/**
	 * At 45 ms, each auto-scroll tick moves the window by one interpolated point, roughly 22 steps
	 * per second.
	 */
	private static long TIMER_INTERVAL = 45; // オート・スクロールでグラフを移動させる際の時間間隔.

	private LineWeatherDraw lineWxDraw; // ライン・ウェザービットマップを画面に配置するView. 

	private ImageView circleView; // グラフ上に配置する丸のView. 

	/**
	 * Clear & Present report fetched on the first startSkyMatchingView call when no saved report
	 * image exists.
	 */
	private SkymatchData clearAndPresentReport = null;

	private SkyMatchingView skyMatchingView; // 丸の位置に合わせて配置するSkyMatchingView. 

	private List<LocalWeatherDataObs> lineWxList; // ライン・ウェザー表示・計算に使うListデータ. 

	private int dispWidth = 0; // 表示する幅. 
	private int dispHeight = 0; // 表示する高さ. 

	private int num; // ライン・ウェザー用のデータ数. 

	private int interpolate = 10; // 補間数.

	private float graphMax; // ライン・ウェザーの最大値.
	private float graphMin; // ライン・ウェザーの最小値.
	private float maxLine_y; // ライン・ウェザーの最大値を示す線のy座標. 
	private float minLine_y; // ライン・ウェザーの最小値を示す線のy座標. 

	private PointF[] pointList; // 補完データのList. 

	private float dx; // 気温データを表示する頂点の水平方向の距離. 

	private LineWeatherParts lineWeatherParts = null; // ライン・ウェザー画面を作るクラス. 

	private int lwHeight; // ライン・ウェザーの表示領域の高さ. 

	private int startPos; // 表示領域を補完データのListで表した時の開始位置. 
	private int endPos; // 表示領域を補完データのListで表した時の終了位置. 

	private Context con; // 画面作成に必要. 

	private FrameLayout graphArea; // 画面作成用plts. 
	private ImageView graphView; // 画面作成用plts. 

	private FrameLayout maxLine; // 画面作成用plts. 
	private FrameLayout minLine; // 画面作成用plts. 

	private String obsSunrise; // ライン・ウェザーに日の出日の入り時刻を描く. 
	private String obsSunset; // ライン・ウェザーに日の出日の入り時刻を描く. 
	private String mrfSunrise; // ライン・ウェザーに日の出日の入り時刻を描く. 
	private String mrfSunset; // ライン・ウェザーに日の出日の入り時刻を描く. 

	private int srf_start; // 予測天気情報と実況天気情報を分けるポイント. 
	private int obs_size; // 実況天気データのサイズ. 

	private TextView tempMaxDisp; // ライン・ウェザー画面に表示する最高気温のView. 
	private TextView tempMinDisp; // ライン・ウェザー画面に表示する最低気温のView. 

	private int tempMax_disp; // ライン・ウェザー画面に表示する最高気温. 
	private int tempMin_disp; // ライン・ウェザー画面に表示する最低気温. 

	private float graph_width; // グラフの横幅.

	private int circleSize; // 円の直径（画面座標系）. 

	/**
	 * Weather code for each interpolated point, taken from the nearest data row.
	 */
	private int[] wxlist;
	/**
	 * Hour labels keyed by graph x, filled by makeTimeHashMap and handed to LineWeatherDraw.
	 */
	private HashMap<Integer, String> timeHash;

	/**
	 * Raw x at ACTION_DOWN; each ACTION_MOVE measures the drag distance from it.
	 */
	private float downX;
	private int downLeftMargin;

	private Timer timer; // 画面をスクロールする際に使うタイマー.
	private int x_correction; // 左端、右端でタッチの位置に丸の位置を合わせるための座標補正. 
	private boolean isPikupiku = false; // pikupiku アニメーション中かどうか. 
	private boolean autoScrollLeft = false; // 左オート・スクロール開始. 
	private boolean autoScrollRight = false; // 右オート・スクロール開始. 
	private boolean autoScrollAreaLeft = false; // 左オート・スクロール範囲内. 
	private boolean autoScrollAreaRight = false; // 右オート・スクロール範囲内. 
	private int autoScrollThreshold; // オート・スクロールの範囲. 
	private Handler handler = new Handler();

	private int curGraphX = 0; // オート・スクロール時に丸のX座標を保持. 
	private int centerGraphX = -1; // 画面の中央のグラフ座標. 

	private boolean introAnim = true; // 初回表示時のみtrue. 
	/**
	 * Report shown when the circle sits at the graph centre, reused by updateData; null when the
	 * row's own sky-match is used instead.
	 */
	private SkymatchData myRepoSkymatchData = null;
	private Bitmap myRepoBmp = null;

	private SkyMatchingView.OnSkyMatchClickListener onSkyMatchClickListener = null;

	private LocalWeatherDataLoader localWxDataLoader = LocalWeatherDataLoader.getInstance();

	/**
	 * Data rows keyed by the integer x of their unpadded graph point, so a lookup only hits at a
	 * row's exact x.
	 */
	private HashMap<Integer, LocalWeatherDataObs> graphMap = new HashMap<Integer, LocalWeatherDataObs>();
	/**
	 * Sunrise/sunset icon resource ids keyed by graph x.
	 */
	private HashMap<Integer, Integer> sunHash = new HashMap<Integer, Integer>();

	private boolean goLeft = false; // 左へ向かっていく. 
	private boolean goRight = false; // 右へ向かっていく. 

	private int pikupikuDist; // 画面端に到達した時のpikupikuの移動距離. 

	private LineWeatherSplineCalc lineWeatherSplineCalc;

	private int limitStart = 0; // スクロールできる最小位置. 
	/**
	 * True when there are observations but no forecast rows, so the graph ends at the newest
	 * observation.
	 */
	private boolean no_srf = false;
	/**
	 * True when there are no observations; pointList is then padded on the left with dummy points.
	 */
	private boolean no_obs = false;
	/**
	 * Last values passed to notifyOnChange, replayed by later startSkyMatchingView calls.
	 */
	private int last_temp_f;
	private int last_temp_c;
	private String last_wxStr;

	/**
	 * ライン・ウェザーで表示中の気温・天気とタッチイベントを渡す.
	 */
	public interface OnLineWeatherListener {
		/**
		 * Gets the Fahrenheit and Celsius temperature and the weather string of the row under the
		 * circle.
		 */
		public void onChanged(int temp_f, int temp_c, String wx);

		/**
		 * Gets touch down, up and cancel events with their x set to 0.
		 */
		public void onInterceptTouchEvent(MotionEvent event);
	}

	private OnLineWeatherListener onLineWeatherListener = null;

	/**
	 * getDisplaySize must run before getParam, because dx and lwHeight are derived from dispWidth
	 * and dispHeight.
	 */
	public LineWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;

		getDisplaySize();
		getParam();
	}

	public void showSkyMatchingView() {
		if (skyMatchingView != null) {
			skyMatchingView.showViews();
		}
	}

	/**
	 * Bounces the graph at a scroll limit, pushing it out by pikupikuDist and back. isPikupiku
	 * blocks repeats until ACTION_UP or ACTION_CANCEL clears it, so a held finger bounces only
	 * once.
	 */
	private void pikupiku(boolean isLeft) {
		if (isPikupiku == false) {

			isPikupiku = true;
			lineWxDraw.clearAnimation();

			final int toX = isLeft ? pikupikuDist : -pikupikuDist;
			// Vertical offset between the line at the current circle x and the line pikupikuDist
			// away, so the circle and the sky-match view follow the line while the graph shifts
			// sideways.
			final int toY = (int) getYforGraph(curGraphX) - (int) getYforGraph(curGraphX + toX);
			// When the outward move ends, the listener starts the return moves of the graph, the
			// circle and the sky-match view.
			lineWxDraw.startAnimation(new ModTranslateAnim(0, toX, 0, 0, 0, 300, new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					lineWxDraw.startAnimation(new ModTranslateAnim(toX, 0, 0, 0, 0, 300));
					circleView.startAnimation(new ModTranslateAnim(0, 0, toY, 0, 0, 300));
					skyMatchingView.startAnimation(new ModTranslateAnim(0, 0, toY, 0, 0, 300));
				}
			}));
			circleView.startAnimation(new ModTranslateAnim(0, 0, 0, toY, 0, 300));
			skyMatchingView.startAnimation(new ModTranslateAnim(0, 0, 0, toY, 0, 300));

		}
	}

	/**
	 * スカイ・マッチのクリックリスナーを設定する.
	 * 
	 * @param onSkyMatchClickListener
	 */
	public void init(SkyMatchingView.OnSkyMatchClickListener onSkyMatchClickListener) {
		this.onSkyMatchClickListener = onSkyMatchClickListener;
	}

	/**
	 * Creates a new SkyMatchingView each time drawGraph's callback runs, after removeView has
	 * detached the previous one.
	 */
	private void initSkyMatchingView() {
		skyMatchingView = new SkyMatchingView(con);
		skyMatchingView.init(con, -1, onSkyMatchClickListener);
		this.addView(skyMatchingView);
	}

	/**
	 * 表示中の天気を取得する.
	 */
	private LocalWeatherDataObs getLocalWeatherDataObsFromHash(float x) {
		// Returns null unless x equals the integer x of an unpadded data point exactly.
		return graphMap == null ? null : graphMap.get((int) x);
	}

	/**
	 * スカイ・マッチを表示する. 初回のみレポートを取得して設定する.
	 */
	public void startSkyMatchingView() {

		// A stored image path means the user's own report is shown first, ahead of the Clear &
		// Present report and the row's own sky-match.
		ProfileManager pm = ProfileManager.getInstance();
		String latest_repo_img_path = pm.getRepoBmpFilePath();

		// introAnim is reset to true by drawGraph, so this branch runs once for each new graph.
		if (introAnim == true) {
			SkymatchData skymatchData = null;

			Bitmap bmp = null;
			if (latest_repo_img_path != null) {
				bmp = UtilBitmapStorage.getBitmapAndResize(latest_repo_img_path);
			} else {

				clearAndPresentReport = localWxDataLoader.getClearAndPresentReport();

				// Clear & Presentのサムネイル画像を取得.
				bmp = localWxDataLoader.getClearAndPresentReportThumb();
			}
			try {
				if (skyMatchingView == null) {
					return;
				}
				// The lookup uses the forecast start point. Without observations, pointList was
				// shifted by the padding and no longer matches graphMap keys, so the first row is
				// used instead.
				if (graphMap != null && pointList != null && pointList.length >= srf_start) {

					float key = pointList[srf_start].x;
					LocalWeatherDataObs data = no_obs ? lineWxList.get(0) : getLocalWeatherDataObsFromHash(key);

					if (data != null) {
						notifyOnChange(data.getAirtmp_f(), data.getAirtmp(), data.getWxStr());
						// The chosen report is stored in myRepoSkymatchData and myRepoBmp, so
						// updateData can show it again whenever the circle returns to the graph
						// centre.
						if (latest_repo_img_path != null) {
							String repoid = pm.getRepoId();
							skymatchData = new SkymatchData(repoid);
							skymatchData.setThumbBytes(ReportViewUtil.bmp2bytes(bmp));
							myRepoSkymatchData = skymatchData;
							myRepoBmp = bmp;
						} else if (clearAndPresentReport != null) {
							skymatchData = clearAndPresentReport;
							myRepoSkymatchData = skymatchData;
							myRepoBmp = bmp;
						} else {
							skymatchData = data.getSkymatch();
							myRepoSkymatchData = null;
							myRepoBmp = null;
						}
					}
				}
			} catch (Exception e) {
			} finally {
				// 設定するデータがなければ何もしない.
				if (skymatchData == null) {
					// A return inside finally ends the method before introAnim is cleared. With no
					// sky-match view or no data, the next call therefore tries again. Exceptions
					// from the try block are dropped here as well.
					return;
				}
				String thumbUrl;
				// A bitmap already loaded from storage or from the Clear & Present thumbnail is
				// used as is. Otherwise the thumbnail is fetched by the sky-match's own URL.
				if (bmp != null) {
					thumbUrl = "";
				} else {
					thumbUrl = skymatchData.getThumb();
					bmp = localWxDataLoader.getSkyMatchThumb(thumbUrl);
				}
				skyMatchingView.setSkyMatchFromLineWeather(skymatchData, bmp, thumbUrl);
				skyMatchingView.startLoading(0);
			}
			introAnim = false;
		} else {
			// Later calls only replay the last reported temperature and weather to the listener.
			notifyOnChange(last_temp_f, last_temp_c, last_wxStr);
			introAnim = false;
		}
	}

	/*
	 * ライン・ウェザーの表示エリアのサイズを端末に応じて設定.
	 * 
	 */
	private void getDisplaySize() {

		// The display size is read only once. Later calls keep it, e.g. a width of 1080 gives
		// pikupikuDist 72 and autoScrollThreshold 270.
		if (dispWidth == 0) {
			CommonParams c = CommonParams.getInstance();
			dispWidth = c.getDispWidth();
			dispHeight = c.getDispHeight();

			pikupikuDist = dispWidth / 15;
			autoScrollThreshold = dispWidth / 4;
		}

		lineWeatherParts = new LineWeatherParts(con, dispWidth, dispHeight); // 他のParts関数よりも先に呼ばれるようにする. 

	}


	/**
	 * パラメーター取得.
	 *
     */
	private void getParam() {
		// Horizontal pixels per hour of data. Integer division, e.g. a width of 1080 gives 108.
		dx = dispWidth / 10;
		// Half the display height; getYforGraph and the graph bitmap use the band (lwHeight/2 −
		// lwHeight/10) for the line.
		lwHeight = dispHeight / 2;
		lineWxDraw = new LineWeatherDraw(con);
		circleSize = getDimen(R.dimen.dp20);

	}


	/**
	 * Listener設定.
	 * @param onLineWeatherListener
     */
	public void setOnLineWeatherListener(OnLineWeatherListener onLineWeatherListener) {
		this.onLineWeatherListener = onLineWeatherListener;
	}

	/**
	 * 現在表示している天気の気温を通知する.
	 * @param temp_f
	 * @param temp_c
	 * @param wx
     */
	private void notifyOnChange(int temp_f, int temp_c, String wx) {
		// The values are cached even without a listener, so startSkyMatchingView can replay them
		// later.
		if (onLineWeatherListener != null) {
			onLineWeatherListener.onChanged(temp_f, temp_c, wx);
		}
		last_temp_f = temp_f;
		last_temp_c = temp_c;
		last_wxStr = wx;
	}

	private void notifyOnInterceptTouchEvent(MotionEvent event) {
		if (onLineWeatherListener != null && event != null) {
			// The event object itself is changed before the listener sees it.
			event.setLocation(0, event.getY());
			onLineWeatherListener.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The circle's margins double as its position: leftMargin is its x on screen and topMargin
		// the line height at that x.
		ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) circleView.getLayoutParams();
		switch (event.getAction()) {

			// タッチ開始したとき
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				// Syncs topMargin with the circle's laid-out top before the drag begins.
				param2.topMargin = circleView.getTop();
				downLeftMargin = param2.leftMargin;
				notifyOnInterceptTouchEvent(event);
				break;

			// 指を上げた時
			case MotionEvent.ACTION_UP:
			// Releasing the finger stops auto-scroll and re-arms the edge bounce.
			case MotionEvent.ACTION_CANCEL:
				stopTimer();
				isPikupiku = false;
				notifyOnInterceptTouchEvent(event);
				break;

			case MotionEvent.ACTION_MOVE: // タッチ中
				// This local dx is the drag distance in pixels and hides the pixels-per-hour
				// field.
				int dx = (int) (event.getRawX() - downX);
				// diffX is the change since the previous move event, so its sign gives the current
				// direction (negative means left).
				int diffX = (downLeftMargin + dx) - param2.leftMargin;
				param2.leftMargin = downLeftMargin + dx;

				// When a drag already in the left edge zone continues left, the timer is restarted
				// in left mode; the next block does the same for the right.
				if (autoScrollAreaLeft && diffX < 0) {
					autoScrollLeft = false;
					autoScrollRight = false;
					if (autoScrollLeft == false) {
						stopTimer();
						startTimer();
						autoScrollLeft = true;
					}
				}

				if (autoScrollAreaRight && diffX > 0) {
					autoScrollLeft = false;
					autoScrollRight = false;
					if (autoScrollRight == false) {
						stopTimer();
						startTimer();
						autoScrollRight = true;
					}
				}

				// Middle zone: between autoScrollThreshold − half the circle and dispWidth −
				// autoScrollThreshold (about 270 to 810 on a 1080-wide screen), the circle follows
				// the finger and auto-scroll stops.
				if (param2.leftMargin > autoScrollThreshold - circleView.getHeight() / 2
						&& param2.leftMargin < dispWidth - autoScrollThreshold) {
					autoScrollLeft = false;
					autoScrollRight = false;

					if (diffX < 0) {
						goLeft = true;
						goRight = false;
					} else {
						goRight = true;
						goLeft = false;
					}

					stopTimer();

					// Adding x_correction turns a screen position into a graph x. x_correction is
					// the forecast start's x minus half the screen width, so the screen centre
					// lands on the forecast start.
					int x = param2.leftMargin + x_correction + circleView.getHeight() / 2; // tap位置と丸がずれないように補正. 

					// Without observations, scrolling may not go left of the forecast start, into
					// the dummy padding.
					if (no_obs) {
						limitStart = srf_start;
					}

					// curGraphX stays 0 until the first auto-scroll tick sets it; before that, the
					// circle's graph x is worked out from x_correction.
					if (curGraphX == 0) {
						param2.setMargins(param2.leftMargin, (int) getYforGraph(x), 0, 0);

						// When the visible window still starts in the padding, dragging left snaps
						// the drawing to begin at the forecast start.
						if (startPos < limitStart) {
							if (no_obs) {
								if (diffX < 0) { // 左にいく
									lineWxDraw.setPos(srf_start, pointList.length);
									lineWxDraw.invalidate();
									curGraphX = (int) pointList[startPos].x + param2.leftMargin;
									param2.setMargins(0, (int) getYforGraph(curGraphX), 0, 0);
									startPos = srf_start;
								}
							}
						}

					} else {

						if (no_obs) {
							if (startPos < limitStart) {
								if (diffX < 0) {
									if (curGraphX < pointList[limitStart].x) {
										lineWxDraw.setPos(srf_start, pointList.length);
										lineWxDraw.invalidate();
										curGraphX = (int) pointList[startPos].x + param2.leftMargin;
										param2.setMargins(0, (int) getYforGraph(curGraphX), 0, 0);
										startPos = srf_start;
									}
								}
							}
						}

						// Once scrolling has happened, the graph x under the circle is the
						// window's first point plus the circle's left margin.
						curGraphX = (int) pointList[startPos].x + param2.leftMargin;

						param2.setMargins(param2.leftMargin, (int) getYforGraph(curGraphX), 0, 0);

					}

					// The sky-match view is moved before the new params are applied, so it uses
					// the same margins as the circle.
					moveSkyMatchingView(param2.leftMargin, param2.topMargin);
					circleView.setLayoutParams(param2);

				} else {

					// Edge zones: the circle is pinned at the zone boundary, and the timer shifts
					// the graph underneath it instead.
					if (param2.leftMargin < autoScrollThreshold - circleView.getHeight() / 2
							+ circleView.getWidth() / 2) {

						autoScrollAreaLeft = true;
						autoScrollAreaRight = false;
						if (autoScrollLeft == false) {
							stopTimer();
							startTimer();
							autoScrollLeft = true;
						}

						int x = param2.leftMargin + x_correction + circleView.getHeight() / 2; // tap位置と丸がずれないように.
						if (curGraphX != 0) {
							x = curGraphX;
						}
						// The height uses curGraphX when set, so a pinned circle stays on the line
						// at its real graph position.
						param2.setMargins(autoScrollThreshold - circleView.getHeight() / 2, (int) getYforGraph(x), 0, 0);
						moveSkyMatchingView(param2.leftMargin, param2.topMargin);
						circleView.setLayoutParams(param2);
					} else {
						autoScrollAreaLeft = false;
						autoScrollAreaRight = true;
						if (autoScrollRight == false) {
							stopTimer();
							startTimer();
							autoScrollRight = true;
						}
						// With no forecast, the right-side margin is capped at three quarters of
						// the width before the graph x is worked out.
						if (no_srf) {
							if (param2.leftMargin > dispWidth * 3 / 4) {
								param2.leftMargin = dispWidth * 3 / 4;
							}
						}
						int x = param2.leftMargin + x_correction + circleView.getHeight() / 2; // tap位置と丸がずれないように.
						if (curGraphX != 0) {
							x = curGraphX;
						}
						param2.setMargins(dispWidth - autoScrollThreshold, (int) getYforGraph(x), 0, 0);
						moveSkyMatchingView(param2.leftMargin, param2.topMargin);
						circleView.setLayoutParams(param2);
					}
				}

				break;
		}
		// Every event is consumed, so the parent never gets this view's touches directly, only
		// through the listener.
		return true;
	}


	/**
	 * pointListのインデックスに対応するデータで、スカイ・マッチと気温表示を更新する.
	 * @param index
	 * @param isCenter
     * @return 更新したかどうか.
     */
	private boolean updateData(int index, boolean isCenter) {
		// −1 comes from searchTargetIndex finding no point within 15 px; the display then keeps
		// its current values.
		if (index == -1) {
			return false;
		}
		// Without observations, the padding length is subtracted so the index counts from the
		// first real point.
		if (no_obs) {
			index = index - srf_start;
		}
		int listIndex;
		// Rounds to the nearest data row: with interpolate 10, index 26 gives row 3 (remainder 6 >
		// 5), while index 25 gives row 2.
		if (index % interpolate > interpolate / 2) {
			listIndex = index / interpolate + 1;
		} else {
			listIndex = index / interpolate;
		}

		LocalWeatherDataObs data = lineWxList.get(listIndex);

		// At the graph centre, the user's report or the Clear & Present report takes the place of
		// the row's own sky-match.
		if (isCenter && myRepoSkymatchData != null) {
			myRepoSkymatchData.setThumbBytes(ReportViewUtil.bmp2bytes(myRepoBmp));
			skyMatchingView.setSkyMatchFromLineWeather(myRepoSkymatchData, myRepoBmp, null);
		} else {
			if (data.getSkymatch() != null) {
				String thumbUrl = data.getSkymatch().getThumb();
				Bitmap bmp = localWxDataLoader.getSkyMatchThumb(thumbUrl);
				skyMatchingView.setSkyMatchFromLineWeather(data.getSkymatch(), bmp, thumbUrl);
			} else {
				skyMatchingView.setSkyMatchFromLineWeather(null, null, null);
			}
		}
		notifyOnChange(data.getAirtmp_f(), data.getAirtmp(), data.getWxStr());
		return true;
	}

	private boolean isGraphCenter(int x) {
		// True when x is within 9 px either side of the forecast start's x.
		return (-10 < x - centerGraphX && x - centerGraphX < 10);
	}

	private float getYforGraph(int x) {
		if (pointList != null) {

			// Finding the height also refreshes the sky-match view and the listener for the point
			// under x, so every caller updates the display too.
			boolean isCenter = isGraphCenter(x);

			int listIndex = (int) searchTargetIndex(x);
			updateData(listIndex, isCenter);

			float y = 0;

			// Linear interpolation between the first point to the right of x and the point before
			// it. When no point lies to the right, y stays 0.
			for (int i = 0; i < pointList.length; i++) {

				float diffTgtX = pointList[i].x;
				float diffTgtY = pointList[i].y;

				if (i > 0 && diffTgtX > x) {

					float diffNowX = pointList[i - 1].x;
					float diffNowY = pointList[i - 1].y;

					float distance = diffTgtX - diffNowX;
					float diff = x - diffNowX;
					float d = diff / distance;

					y = diffNowY;
					if (d != 0) {
						float yyy = d * (diffTgtY - diffNowY);
						y = diffNowY + yyy;
					}

					break;
				}
			}

			// Maps temperature to pixels. E.g. lwHeight 960 gives a band of 384; with graphMax 80
			// and graphMin 60, ratio is 19.2, so 70 lands at 192 (mid-band) and 80 at 0 (top).
			float ratio = (lwHeight / 2 - lwHeight / 10) / (graphMax - graphMin);

			float y_now = ((graphMax + graphMin) / 2) - y;
			float line_y = ratio * y_now + ((lwHeight / 2 - lwHeight / 10) / 2);

			// 丸のTop座標を返すので、丸の半分の高さを引き、グラフ領域の上端分を加える.
			return line_y - circleView.getHeight() / 2 + lwHeight / 2 - lwHeight / 10;
		}

		// Before the spline callback has set pointList, every x maps to 0.
		return 0;
	}

	/**
	 * タップした座標と近いpointListを二分探索する.
	 * 
	 * @param x タッチした座標. 
	 * @return 線の座標を求めるのに一番近いポイントのListのインデックス. 見つからなければ-1. 
	 */
	private float searchTargetIndex(int x) {
		int max;
		int min;
		int number;
		float center;

		// Binary search, which relies on pointList x values rising. Any point within 15 px of x is
		// a hit, not necessarily the closest one.
		number = pointList.length;
		min = 0;
		max = number - 1;

		while (min <= max) {
			center = (min + max) / 2;
			// With interpolate 10 and dx 108, points are 10.8 px apart, so a 15 px window can hold
			// more than one point.
			float th = 15;
			if (x - pointList[(int) center].x < th && x - pointList[(int) center].x > -th) {
				return center;
			} else if (pointList[(int) center].x < x) {
				min = (int) (center + 1);
			} else if (pointList[(int) center].x > x) {
				max = (int) (center - 1);
			}
		}
		return -1;
	}

	/**
	 * 表示したい最高/最低気温を受け取る.
	 * @param tempMax
	 * @param tempMin
	 */
	public void setDisplayMaxMinTemp(int tempMax, int tempMin) {
		this.tempMax_disp = tempMax;
		this.tempMin_disp = tempMin;
	}

	/**
	 * 日の出、日の入り時刻を保持しておく.
	 * @param obsSunrise
	 * @param obsSunset
	 * @param mrfSunrise
	 * @param mrfSunset
	 */
	public void setSunriseSunset(String obsSunrise, String obsSunset, String mrfSunrise, String mrfSunset) {
		this.obsSunrise = obsSunrise;
		this.obsSunset = obsSunset;
		this.mrfSunrise = mrfSunrise;
		this.mrfSunset = mrfSunset;
	}

	/**
	 * ライン・ウェザーを計算して描く.
	 * @param list
	 * @param obs_size
     */
	public void drawGraph(List<LocalWeatherDataObs> list, int obs_size) {

		// A new graph means startSkyMatchingView will redo its first-time setup.
		introAnim = true; // ライン・ウェザーの画像が変わった時にIntro Animationを設定.

		// 予測データと実況データの境目のポイント確認
		lineWxList = list;
		num = lineWxList.size();

		PointF[] spline_pt = new PointF[num]; // ライン・ウェザーのPointF list用変数
		this.obs_size = obs_size;

		no_srf = false;
		no_obs = false;
		limitStart = 0;
		// srf_start marks the "now" row: the last observation when both kinds exist (e.g. 5
		// observations give 4), 0 without observations, and the second-to-last observation without
		// a forecast.
		int srf_size = list.size() - obs_size;
		if (obs_size > 0 && srf_size > 0) { // 実況データと予測データあり
			srf_start = this.obs_size - 1;
		} else if (obs_size <= 0 && srf_size > 0) { // 実況データなし
			srf_start = 0;
		} else if (obs_size > 0 && srf_size <= 0) { // 予測データなし
			srf_start = this.obs_size - 2;
			no_srf = true;
		}

		// PointFリストを用意。X座標は0から始め、前のデータとの時刻差1時間あたりdx進める。
		float spline_x;
		float spline_y;
		int sTime;
		int eTime;
		for (int i = 0; i < num; i++) {
			if (i != 0) {
				sTime = Integer.valueOf(lineWxList.get(i - 1).getLineTm());
				eTime = Integer.valueOf(lineWxList.get(i).getLineTm());
				// Points are spaced by elapsed hours: rows 3600 s apart sit dx apart (108 px at dx
				// 108), and 1800 s gives half that.
				spline_x = ((eTime - sTime) / (3600.0f)) * dx + spline_pt[i - 1].x;
			} else {
				spline_x = 0f;
			}
			// The Fahrenheit temperature is plotted, so the graph's max and min lines are in
			// Fahrenheit.
			spline_y = lineWxList.get(i).getAirtmp_f();
			spline_pt[i] = new PointF(spline_x, spline_y);

			// Keys are truncated x values; two rows less than one pixel apart would share a key,
			// and the later row wins.
			graphMap.put((int) spline_x, lineWxList.get(i));

		}

		// Everything that depends on the interpolated points happens in the callback; pointList
		// stays null until it runs.
		lineWeatherSplineCalc = new LineWeatherSplineCalc();
		lineWeatherSplineCalc.setSplineCalcListener(new LineWeatherSplineCalc.SplineCalcListener() {
			@Override
			public void onSplineCalcFinishes(PointF[] out) {

				// スプライン曲線のポイントのリストを用意し、その点における天気コードのリストを用意
				pointList = out;
				// Each interpolated point takes the weather of its nearest row, rounding the same
				// way as updateData.
				wxlist = new int[out.length];
				for (int i = 0; i < out.length; i++) {
					int idx;
					if (i % interpolate > interpolate / 2) {
						idx = (i / 10 + 1);
					} else {
						idx = (i / 10);
					}
					wxlist[i] = lineWxList.get(idx).getWx();
				}
				// Converts the row index to an index into the interpolated points.
				srf_start = interpolate * srf_start;

				// Without observations, 240 dummy points at y −999 are put in front, so the
				// forecast start can sit at the screen centre with empty graph to its left.
				if (srf_start == 0) {
					int tmpGraphOffSet = 240;
					PointF[] drawlist = new PointF[out.length + tmpGraphOffSet];
					no_obs = true;
					for (int i = 0; i < out.length + tmpGraphOffSet; i++) {
						if (i < tmpGraphOffSet) {
							drawlist[i] = new PointF(i * dx / interpolate, -999); // -999はダミーの点を表す.
						} else {
							// Real points are shifted so they continue the dummy spacing: with dx
							// 108, dummy 230 sits at 2484, so the first real point lands at 2592,
							// 10.8 px after dummy 239.
							drawlist[i] = new PointF(out[i - tmpGraphOffSet].x
									+ drawlist[tmpGraphOffSet - 10].x + dx, out[i - tmpGraphOffSet].y);
						}
					}
					pointList = drawlist;
					srf_start = tmpGraphOffSet;
				}

				// centerGraphX stays at its previous value (−1 at first) unless srf_start is a
				// valid, non-zero index.
				if (pointList != null && pointList.length > srf_start && srf_start > 0) {
					centerGraphX = (int) pointList[srf_start].x;
				}

				// With no forecast, the last point is aligned to the right edge of the screen;
				// otherwise the forecast start is centred.
				if (no_srf) {
					x_correction = (int) pointList[pointList.length - 1].x - dispWidth;
				} else {
					x_correction = (int) pointList[srf_start].x - (dispWidth / 2);
				}

				setLayoutMark();

				makeTimeHashMap();

				// The range comes from the real points only, so the −999 padding never stretches
				// the scale. One degree of headroom is added on each side.
				graphMax = out[0].y;
				graphMin = out[0].y;

				for (int i = 0; i < out.length; i++) {
					if (out[i].y > graphMax) {
						graphMax = out[i].y;
					} else if (out[i].y < graphMin) {
						graphMin = out[i].y;
					}
				}
				graphMax = graphMax + 1;
				graphMin = graphMin - 1;
				graph_width = out[out.length - 1].x;

				// グラフの表示領域作成
				graphView = lineWeatherParts.createGraphView((int) graph_width, -((int) pointList[srf_start].x - dispWidth / 2));

				createGraphBitmap(pointList, wxlist); // ビットマップ作成
				graphArea = lineWeatherParts.createGraphArea();
				graphArea.addView(graphView);
				addView(graphArea);

				calcMaxMinLine(); // 予測区間の最大・最小値を計算.

				// Same mapping as getYforGraph, used to place the circle initially at the forecast
				// start's height.
				float circle_ratio = (lwHeight / 2 - lwHeight / 10) / (graphMax - graphMin);
				float y_center = ((graphMax + graphMin) / 2) - pointList[srf_start].y;
				float line_center_y = circle_ratio * y_center + ((lwHeight / 2 - lwHeight / 10) / 2);

				// With no forecast, the circle starts a quarter screen left of the graph's end, at
				// the first point past that x.
				if (no_srf) {
					float x_idx = pointList[pointList.length - 1].x - dispWidth / 4;
					int idx = 0;
					for (int i = 0; i < pointList.length; i++) {
						if (x_idx < pointList[i].x) {
							idx = i;
							break;
						}
					}
					y_center = ((graphMax + graphMin) / 2) - pointList[idx].y;
					line_center_y = circle_ratio * y_center + ((lwHeight / 2 - lwHeight / 10) / 2);
				}

				// The max/min lines and labels are drawn only when there is a forecast part.
				if (!no_srf) {
					float line_max_y = circle_ratio * (((graphMax + graphMin) / 2) - maxLine_y) + ((lwHeight / 2 - lwHeight / 10) / 2);
					float line_min_y = circle_ratio * (((graphMax + graphMin) / 2) - minLine_y) + ((lwHeight / 2 - lwHeight / 10) / 2);
					setMaxMinLine((int) (line_max_y), (int) (line_min_y));
					setMaxMinTemp(); // Max,Min文字レイヤー.
				}

				// The circle is created after the graph, so it is added later and drawn on top.
				initSkyMatchingView();
				circleView = lineWeatherParts.createCircleView((int) line_center_y, no_srf);
				circleView.setImageBitmap(lineWeatherParts.createCircle());
				addView(circleView);

				// Places the sky-match view next to the circle's initial position.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) circleView.getLayoutParams();
				moveSkyMatchingView(param.leftMargin, param.topMargin);

			}
		});
		lineWeatherSplineCalc.splineCalc(spline_pt, interpolate);
	}

	private void setLayoutMark() {
		addView(lineWeatherParts.createMark1());
		addView(lineWeatherParts.createMark2());
		addView(lineWeatherParts.createLwText());
	}

	private void setMaxMinLine(int y_max, int y_min) {
		maxLine = lineWeatherParts.createMaxLine(y_max);
		minLine = lineWeatherParts.createMinLine(y_min);
		addView(maxLine);
		addView(minLine);
	}

	private void setMaxMinTemp() {
		tempMaxDisp = lineWeatherParts.createMaxTemp(tempMax_disp);
		tempMinDisp = lineWeatherParts.createMinTemp(tempMin_disp);
		addView(tempMaxDisp);
		addView(tempMinDisp);
	}

	/* ライン・ウェザーの表示位置を、幅に対する割合desXだけ左にずらす */
	public void move(float desX) {
		// Reads the display size if move is called before the constructor's getDisplaySize has set
		// it.
		if (dispWidth == 0) {
			CommonParams c = CommonParams.getInstance();
			dispWidth = c.getDispWidth();
			dispHeight = c.getDispHeight();
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(dispWidth, dispHeight);
		// desX is a fraction of the width, e.g. 0.25 on a 1080-wide view gives leftMargin −270;
		// values of 1 or more shift by the full width.
		if (desX < 1) {
			param.leftMargin = -(int) (getWidth() * desX);
		} else {
			param.leftMargin = -getWidth();
		}
		setLayoutParams(param);
	}

	private void createGraphBitmap(PointF[] list, int[] wxlist) {

		// The same vertical band getYforGraph uses.
		float graph_height = lwHeight / 2 - lwHeight / 10;
		graph_width = list[list.length - 1].x;
		// Indices of the last points left of the screen's left and right edges when the forecast
		// start is centred.
		startPos = getListIndex((int) (list[srf_start].x - dispWidth / 2), list);
		endPos = getListIndex((int) (list[srf_start].x + dispWidth / 2), list);

		// 頂点の開始位置から、画面の幅以上の線は必要ない.
		// 開始位置が画面の 半分以内なら、もっと手前をスタートにする
		float diff_startPos = pointList[srf_start].x - pointList[startPos].x;
		float diff_endPos = pointList[endPos].x - pointList[srf_start].x;
		// These loops widen the drawn range around those indices and stop at the ends of the list.
		while (diff_startPos < dispWidth / 2) {
			startPos--;
			if (startPos < 0) {
				startPos = 0;
				break;
			}
			diff_startPos = pointList[startPos].x - pointList[srf_start].x;
		}
		while (diff_endPos < dispWidth / 2 + 20) {
			endPos++;
			if (endPos > pointList.length - 1) {
				endPos = pointList.length + 1;
			}
			if (endPos > pointList.length - 1) {
				break;
			}
			diff_endPos = pointList[endPos].x - pointList[srf_start].x;
		}

		// LineWeatherDraw receives every point but draws only the range given by setPos, which the
		// scrolling code shifts.
		lineWxDraw.init(dispWidth, graph_height, list, wxlist, srf_start, timeHash, sunHash, no_obs, no_srf);
		lineWxDraw.setPos(startPos, endPos);

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.BELOW, 1);
		lineWxDraw.setLayoutParams(param2);

		// Old child views are removed before the new drawing is added, so redrawing never stacks
		// copies.
		removeView();

		// Resets scroll tracking, so onTouchEvent goes back to its pre-scroll path.
		curGraphX = 0;
		addView(lineWxDraw);
	}

	private void removeView() {
		removeView(lineWxDraw);
		removeView(circleView);
		removeView(skyMatchingView);
		removeView(maxLine);
		removeView(minLine);
		removeView(tempMaxDisp);
		removeView(tempMinDisp);
	}

	private void calcMaxMinLine() {

		// The max and min lines cover only the forecast part, from srf_start to the end.
		maxLine_y = pointList[srf_start].y;
		minLine_y = pointList[srf_start].y;
		for (int i = srf_start; i < pointList.length; i++) {
			if (maxLine_y < pointList[i].y) {
				maxLine_y = pointList[i].y;
			}
			if (minLine_y > pointList[i].y) {
				minLine_y = pointList[i].y;
			}
		}
	}

	/**
	 * Every startTimer call site runs stopTimer first, so at most one timer drives autoScroll.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private void startTimer() {
		// A daemon timer thread only posts to the view's Handler, so autoScroll and its view
		// changes run on the Handler's looper thread.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						autoScroll();
					}
				});
			}
		}, 0, TIMER_INTERVAL);
	}

	/**
	 * 	オート・スクロールによるグラフの移動.
	 */
	private void autoScroll() {

		// Without observations, auto-scroll stops at the forecast start instead of entering the
		// dummy padding.
		if (no_obs) {
			limitStart = srf_start;
		}

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) circleView.getLayoutParams();

		if (autoScrollLeft) {

			// Each left tick moves startPos back one interpolated point and extends endPos until
			// the window spans a full screen width. At the limit, the graph bounces and the timer
			// stops.
			if (startPos > limitStart) {
				if (endPos > pointList.length - 1) {
					endPos = pointList.length - 1;
				}
				float diff = pointList[endPos].x - pointList[startPos].x;
				startPos--;
				while (diff < dispWidth) {
					endPos++;
					if (endPos > pointList.length - 1) {
						endPos = pointList.length - 1;
						break;
					}
					diff = pointList[endPos].x - pointList[startPos].x;
				}
				if (endPos >= pointList.length) {
					endPos = pointList.length - 1;
				}
			} else {

				// 左端に到達したのでpikupikuする.
				pikupiku(true);
				stopTimer();
				return;
			}

			// 丸と掛け離れないようにstartPosと同期をとる.
			int x = param.leftMargin + (int) pointList[startPos].x;
			// curGraphX is the graph x under the pinned circle, i.e. its margin plus the window
			// start.
			curGraphX = x;
			lineWxDraw.setPos(startPos, endPos);
			lineWxDraw.invalidate();
			float h = getYforGraph(x);

			param.setMargins(autoScrollThreshold - circleView.getHeight() / 2, (int) h, 0, 0);
			moveSkyMatchingView(param.leftMargin, param.topMargin);
			circleView.setLayoutParams(param);

		} else if (autoScrollRight) {
			// Right scrolling stops once the window's start is within one screen width of the last
			// point, so the graph's end never moves past the right edge.
			if (endPos >= pointList.length
					|| pointList[startPos].x >= pointList[pointList.length - 1].x - dispWidth) {
				pikupiku(false);
				stopTimer();
				return;
			}

			// Each right tick moves startPos forward one point and extends endPos until the span
			// passes the width plus 30 px.
			float diff = pointList[endPos].x - pointList[startPos].x;
			startPos++;
			while (diff < dispWidth + 30) { // start,endの差がグラフ幅よりも大きくなるまで実行. +30は少し余裕分.
				endPos++;
				if (endPos > pointList.length - 1) {
					endPos = pointList.length - 1; // これでwhile文からも抜け出す.
					break;
				}
				diff = pointList[endPos].x - pointList[startPos].x;
			}

			// 丸と掛け離れないようにstartPosと同期をとる.
			int x = param.leftMargin + (int) pointList[startPos].x;
			curGraphX = x;
			lineWxDraw.setPos(startPos, endPos);
			lineWxDraw.invalidate();
			float h = getYforGraph(x);

			param.setMargins(dispWidth - autoScrollThreshold, (int) h, 0, 0);
			moveSkyMatchingView(param.leftMargin, param.topMargin);
			circleView.setLayoutParams(param);

		}
	}

	private void moveSkyMatchingView(int cur_margin_left, int cur_margin_top) {
		if (skyMatchingView != null) {

			int linewx_height;
			// Before layout, the height reads 0, so the height of the parts minus one circle is
			// used instead.
			linewx_height = graphArea.getHeight();
			if (linewx_height == 0) {
				// レイアウト前で高さが取れないので、パーツの高さを使う.

				linewx_height = lineWeatherParts.getGraphAreaHeight();

				// 丸のサイズの分が余分にいるので補正.
				linewx_height = linewx_height - circleSize;
			}

			// The sky-match view positions itself from the circle's margins, the graph area height
			// and the circle size.
			skyMatchingView.move(cur_margin_left, cur_margin_top, linewx_height, circleSize);

		}
	}

	private int getListIndex(int x, PointF[] list) {
		int idx = 0;

		// Scans the whole list and keeps the last index whose x is below the target; 0 when none
		// is.
		for (int i = 0; i < list.length; i++) {
			if (list[i].x < x) {
				idx = i;
			}
		}
		return idx;
	}

	@SuppressLint("UseSparseArrays")
	private void makeTimeHashMap() {

		// Builds the hour labels and sun icons in graph coordinates, taking "now" from the
		// srf_start row.
		UtilCalendar c = new UtilCalendar(con);
		String srf_start_str;

		// Without observations the srf_start row is the first data row; otherwise the x at
		// srf_start must be a key of graphMap.
		int x_now = (int) pointList[srf_start].x;
		srf_start_str = (no_obs ? lineWxList.get(0) : graphMap.get(x_now)).getLineTm();
		c.setTime(srf_start_str);

		int hh_srf_start = c.getHour();
		int mm_srf_start = c.getMinute();

		// Timestamp of "now" rounded down to the hour; the label loop skips the hour starting
		// there.
		int srf_start_unix = Integer.valueOf(srf_start_str) - mm_srf_start * 60;

		int x = 0;
		float dx_tmp = 0;

		timeHash = new HashMap<Integer, String>();
		sunHash.clear();

		// Labels start from the first row's time, rounded down to the hour, with x moved left by
		// dx_tmp to match.
		String firstTimeStamp = lineWxList.get(0).getLineTm();

		c.setTime(firstTimeStamp);
		c.getHour();
		int mm = c.getMinute();

		if (mm != 0) {
			// 時刻が一時間ごとじゃないならば、時刻も丸める.
			dx_tmp = mm * dx / 3600f;
			firstTimeStamp = String.valueOf(Integer.valueOf(firstTimeStamp) - mm * 60);
		}

		// x is recomputed at the top of each pass, so the loop runs until an hour's x reaches or
		// passes the last point.
		for (int i = 0; x < pointList[pointList.length - 1].x; i++) {

			x = (int) (dx * i - dx_tmp);
			int firstTimeStamp_unix = Integer.valueOf(firstTimeStamp);
			int tm = firstTimeStamp_unix + i * 3600;

			c.setTime(String.valueOf(tm));

			// //////////////// sunset ////////////////
			String[] str_sunset = obsSunset.split(":");
			// Sun times must be "HH:MM" strings, set earlier by setSunriseSunset; a sun icon goes
			// at the x of the hour that matches HH.
			int hh_str_tmp = Integer.valueOf(str_sunset[0]);
			int mm_str_tmp = Integer.valueOf(str_sunset[1]);
			if (hh_str_tmp == c.getHour()) {
				int x_str_tmp = (int) (x + mm_str_tmp / 60.0f);
				// Icons right of the "now" point get the future drawable, the rest the past one.
				if (x > x_now) {
					sunHash.put(x_str_tmp, R.drawable.line_sunset_future);
				} else {
					sunHash.put(x_str_tmp, R.drawable.line_sunset_past);
				}
			}

			// //////////////////// sunrise ////////////////////
			String[] str_sunrise = obsSunrise.split(":");
			hh_str_tmp = Integer.valueOf(str_sunrise[0]);
			mm_str_tmp = Integer.valueOf(str_sunrise[1]);
			if (hh_str_tmp == c.getHour()) {
				int x_str_tmp = (int) (x + mm_str_tmp / 60.0f);
				if (x > x_now) {
					sunHash.put(x_str_tmp, R.drawable.line_sunrise_future);
				} else {
					sunHash.put(x_str_tmp, R.drawable.line_sunrise_past);
				}
			}

			boolean isCenter = false;
			// Marks the hour at "now" and the next, within which no label is placed when a
			// forecast exists.
			if (tm >= srf_start_unix && tm <= srf_start_unix + 3600) {
				isCenter = true;
			}
			// Labels go on every second hour, in step with the parity of the current hour. Without
			// a forecast, the "now" hours are labelled too.
			if (!no_srf && c.getHour() % 2 == hh_srf_start % 2 && !isCenter) {
				timeHash.put(x, String.valueOf(tm));
			} else {
				if (no_srf && c.getHour() % 2 == hh_srf_start % 2) {
					timeHash.put(x, String.valueOf(tm));
				}
			}
		}

	}

}
