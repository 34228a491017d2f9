/*
 * Shows a sideways-scrolling row of hexagon views, each holding an adjective and its percentage
 * from LocalWeatherDataLoader, and lets the user pick one or type their own, choose a mood icon,
 * and post the choice with location, time zone, locale and a pressure reading through
 * HttpPostTask. init() must run after the layout is inflated, because find() looks up child views,
 * and it must run before open(), close() or startAdjectiveAnim(). startAdjectiveAnim() first
 * builds only enough hexagons to fill the screen, and each time the scroll stops at an edge the
 * scroll listener adds one more. After a successful post the loader recalculates, the hexagons are
 * repainted, and a camera-button hexagon is inserted just left of the selected one. The fields
 * latestSelectedHexPieChartView, selectedHexPieChartViewBuf and sentHexPieChartView track the
 * selection so checkSelectedHexHasSent() can restore the outline of an unsent choice.
 */
package com.renvanix.sunnycomb.localweather.adjective;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.libwniview.view.ModHorizontalScrollView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.common.ViewPropertyAnimatorHelper;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.data.AdjectiveData;
import com.renvanix.sunnycomb.pressure.PressureSensorManager;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.MoodIconSelectorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ロカルウェザーのAdjectiveViewクラスです。<br>
 *
 */
public class AdjectiveView extends ModRelativeLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Set in init(); null before that, so every method that builds views or shows toasts depends
	 * on init() having run.
	 */
	private Context context;
	private ModHorizontalScrollView horizontal;
	/** Hexagonのレイアウト */
	private LinearLayout linearLayout;

	/**
	 * Hidden until open() makes it visible; close() lays frame_top out below it.
	 */
	private View separator;

	/** 上部エリア */
	private RelativeLayout frame_top;
	/** Adjective入力エリア */
	private RelativeLayout frame_bottom;
	/** 開いている間表示するロック用フレーム */
	private FrameLayout frame_lock;
	/** スライド表示するエリア */
	private RelativeLayout frame_flick;

	/** 現在どの状態にいるかのチェック用。開いた状態ならtrue */
	private boolean isOpen = false;
	/** Enter Your Ownを表示するかどうか */
	private boolean shouldDisplayEnterYourOwn;

	/** 画面サイズ Width */
	private int dispWidth = 0;
	/** 画面サイズ Height */
	private int dispHeight = 0;

	/**
	 * Filled from the loader by startAdjectiveAnim() when empty; entries may be null, and each
	 * builder skips a null entry while still counting it as generated.
	 */
	private List<AdjectiveData> adjectiveDataList = new ArrayList<AdjectiveData>();
	/** startAdjectiveAnim()で生成されるEnter Your OwnのHexagon */
	private HexPieChartView enterYourOwn;
	/** カメラボタンのHexagon */
	private HexPieChartView cameraButtonView;
	/** 最後に選択されたHexagon */
	private HexPieChartView latestSelectedHexPieChartView;
	/** 直前に選択されていたHexagon。送信されなかった場合にhex lineを戻すため */
	private HexPieChartView selectedHexPieChartViewBuf;
	/** Requisite for button position when camera button added. */
	private int selectedHexOrder = 0;
	/** 生成済みHexagonの数 */
	private int numberOfGeneratedHex = 0;
	/** 送られてきたデータ数*/
	private int numberOfData = 0;
	/** カメラボタンの位置 */
	private int cameraIconOrder = 0;
	/** アニメヘルパ */
	private ViewPropertyAnimatorHelper mHelper = new ViewPropertyAnimatorHelper();
	/** Set when the adjective has been sent */
	private boolean hasAdjectiveAlreadySent = false;
	/** Set when the camera icon has been generated */
	private boolean hasCameraIconAlreadyGenerated = false;
	/**
	 * The adjective last sent or set from outside; the camera-button hexagon and its click
	 * callback both carry it.
	 */
	private String latestAdjective;
	/**
	 * Set only through setEnterYourOwnCurrentlySelected(); at share time it decides whether the
	 * text comes from the edit field or from the selected hexagon.
	 */
	private boolean isEnterYourOwnCurrentlySelected = false;
	/**
	 * Guard that lets only one edge insertion run at a time; it is cleared in the slide
	 * animation's end callback or when a null entry is skipped.
	 */
	private boolean isAddingAdjectiveToLinearLayout = false;
	private MoodIconSelectorView mood_icon_selector;
	/**
	 * Mood icon index as a string, stored only once a share passes validation; onClick treats
	 * non-null as proof that a send was made.
	 */
	private String latestFeelingIconValue;
	private FlatButtonView button_share;
	private GpsLocation gpsLocation;
	private OnAdjectiveClickListener onAdjectiveClickListener = null;
	private PressureSensorManager mPressureSensorManager = null;
	/**
	 * Stays null until the first sensor reading arrives, and is posted as it stands.
	 */
	private String pressureSensorValue = null;
	/**
	 * Its getAkey() result gates open(), onClick() and sending; null means the adjective feature
	 * is not allowed.
	 */
	private UtilProf utilProf;
	/** 送信したHexagon */
	private HexPieChartView sentHexPieChartView;

	private LocalWeatherDataLoader localWeatherDataLoader = LocalWeatherDataLoader.getInstance();

	/** インスタンス */
	private AdjectiveView instance = this;

	/**
	 * コンストラクタ
	 */
	public AdjectiveView(Context context) {
		// Both constructors only build the base layout; all fields used here stay unset until
		// init() is called.
		super(context);
	}

	/**
	 * コンストラクタ
	 */
	public AdjectiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes one pressure reading. If init() of the sensor manager returns false, no listener is
	 * attached and pressureSensorValue stays null.
	 */
	private void startPressureSensor(Context context) {
		pressureSensorValue = null;
		if (context != null) {
			mPressureSensorManager = new PressureSensorManager();
			if (mPressureSensorManager.init(context)) {
				mPressureSensorManager.setOnPressureSensorListener(new PressureSensorManager.OnPressureSensorListener() {
					@Override
					public void onSensorChanged(float value) {
						// Stopping before storing keeps only the first reading.
						mPressureSensorManager.stop();
						pressureSensorValue = String.valueOf(value);
					}
				});
				mPressureSensorManager.start();
			}
		}
	}

	/**
	 * 初期化
	 */
	public void init(Context context, boolean shouldDisplayEnterYourOwn, OnAdjectiveClickListener listener) {
		// The order here matters: context and utilProf must be set before find() and the init
		// helpers, which use them and the looked-up views.
		this.context = context;
		startPressureSensor(context);
		onAdjectiveClickListener = listener;
		this.shouldDisplayEnterYourOwn = shouldDisplayEnterYourOwn;
		utilProf = new UtilProf(context);
		gpsLocation = GpsLocation.getInstance();

		// XML部品の検索
		find();
		// フォントの設定
		if (shouldDisplayEnterYourOwn) {
			setFontTypeface(R.id.text_how_is_the_weather);
		} else {
			setFontTypeface(R.id.text_how_is_the_weather);
		}
		setFontTypeface(R.id.text_and_your_mood);
		// フレームの設定
		initFrames();
		// Mood Iconの設定
		initMoodIconSelector();
		// シェアボタンの設定
		initButtonShare();

		// On finger lift the scroll view runs its scroller task with the screen width. dispWidth
		// stays 0 until move() has run. Returning false lets the scroll view still handle the
		// touch itself.
		horizontal.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_UP:
						horizontal.startScrollerTask(dispWidth);
						break;
				}
				return false;
			}
		});
		horizontal.setOnScrollStoppedListener(new ModHorizontalScrollView.OnScrollStoppedListener() {
			@Override
			public void onScrollStoppedRightEnd() {
				// Once every data entry has a hexagon (generated count equals data count), edge
				// stops add nothing.
				if (numberOfGeneratedHex == numberOfData) {
					return;
				} else {
					addHexToRightEnd();
				}
			}
			@Override
			public void onScrollStoppedLeftEnd() {
				if (numberOfGeneratedHex == numberOfData) {
					return;
				} else {
					addHexToLeftEnd();
				}
			}
		});
	}

	/**
	 * Builds the hexagon for the next unshown entry, at index numberOfGeneratedHex, and appends it
	 * at the right end of the row.
	 */
	private void addHexToRightEnd(){
		if(isAddingAdjectiveToLinearLayout != true){
			isAddingAdjectiveToLinearLayout = true;
			AdjectiveData adjectiveData = adjectiveDataList.get(numberOfGeneratedHex);
			if(adjectiveData == null){
				numberOfGeneratedHex++;
				isAddingAdjectiveToLinearLayout = false;
				return;
			}else{
				HexPieChartView hexPieChartView = new HexPieChartView(context, onAdjectiveClickListener);
				hexPieChartView.setOnClickListener(instance);
				hexPieChartView.setAdjective(adjectiveData.getAdjective(), adjectiveData.getPercentage());
				linearLayout.addView(hexPieChartView);
				numberOfGeneratedHex++;
				// Posted so the row's width already includes the new child. The code scrolls to
				// the right end, shifts the row right by one hexagon width, then animates it back
				// to 0 over 500 ms so the new hexagon slides in.
				post(new Runnable(){
					@Override
					public void run() {
						horizontal.scrollTo(linearLayout.getWidth(), 0);
						// Width across the flats of a hexagon whose height is the dimen size:
						// size/2 × √3. For example, 200 gives 100 × 1.732 = 173 after truncation.
						final int hexWidth = (int)((getDimen(R.dimen.hex_pie_chart_size)/2.0f)*(float)Math.sqrt(3));
						linearLayout.setTranslationX(hexWidth);
						mHelper.anim(linearLayout, 0, 500, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								hexPieChartView.startAnim(0);
								isAddingAdjectiveToLinearLayout = false;
							}
						}).translationX(0);
					}
				});
			}
		}
	}

	/**
	 * Same as addHexToRightEnd but inserts at index 0. The row starts one hexagon width to the
	 * left and slides back to 0, and no scroll is needed at the left end.
	 */
	private void addHexToLeftEnd(){
		if(isAddingAdjectiveToLinearLayout != true){
			isAddingAdjectiveToLinearLayout = true;
			AdjectiveData adjectiveData = adjectiveDataList.get(numberOfGeneratedHex);
			if(adjectiveData == null){
				numberOfGeneratedHex++;
				isAddingAdjectiveToLinearLayout = false;
				return;
			}else{
				HexPieChartView hexPieChartView = new HexPieChartView(context, onAdjectiveClickListener);
				hexPieChartView.setOnClickListener(instance);
				hexPieChartView.setAdjective(adjectiveData.getAdjective(), adjectiveData.getPercentage());
				linearLayout.addView(hexPieChartView, 0);
				numberOfGeneratedHex++;
				final int hexWidth = (int)((getDimen(R.dimen.hex_pie_chart_size)/2.0f)*(float)Math.sqrt(3));
				linearLayout.setTranslationX(-hexWidth);
				mHelper.anim(linearLayout, 0, 500, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						hexPieChartView.startAnim(0);
						isAddingAdjectiveToLinearLayout = false;
					}
				}).translationX(0);
			}
		}
	}

	/** XML部品の検索 */
	private void find() {

		horizontal = (ModHorizontalScrollView)findViewById(R.id.horizontal);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		frame_top = (RelativeLayout)findViewById(R.id.frame_top);
		frame_bottom = (RelativeLayout)findViewById(R.id.frame_bottom);
		frame_lock = (FrameLayout)findViewById(R.id.frame_lock);
		button_share = (FlatButtonView)findViewById(R.id.button_share);
		frame_flick = (RelativeLayout)findViewById(R.id.frame_flick);
		separator = findViewById(R.id.separator1);

		// The bottom input area is half the screen height and sits below the top frame.
		RelativeLayout.LayoutParams paramsb = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsb.height = CommonParams.getInstance().getDispHeight() / 2;
		paramsb.addRule(RelativeLayout.BELOW, R.id.frame_top);
		frame_bottom.setLayoutParams(paramsb);
	}

	/**
	 * アニメーション設定
	 * @param isShow アニメーションの方向
	 * @param length アニメーションのオフセット長さ
	 * @param duration アニメーションの表示時間
	 */
	public void slide(final boolean isShow, int length, int duration) {

		// The motion is vertical only; x stays at 0.
		final int toX = 0;
		final int fromX = 0;
		final int fromY;

		if(frame_flick != null){
			// Showing moves from length to 0, and hiding moves from 0 to length. For example,
			// length 400 on show starts 400 px down and ends in place.
			fromY = isShow ? length : 0;
			final int yDelta = isShow ? (0) : length;
			frame_flick.setVisibility(View.VISIBLE);
			frame_flick.startAnimation(new ModTranslateAnim(fromX, toX, fromY, yDelta, 0, duration, new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is hidden only after the hide animation finishes, so the slide
					// stays visible while it runs.
					if (!isShow) {
						frame_flick.setVisibility(GONE);
					}
				}
			}));
		}
	}

	/**
	 * テキストにフォントを適用させる
	 * @param strId ビューID
	 */
	private void setFontTypeface(int strId) {

		// A missing view is ignored.
		TextView textView = (TextView)findViewById(strId);
		if (textView == null) {
			return;
		}
		textView.setTypeface(SCFontStyle.getInstance().getRegular());
	}

	/** フレームの設定 */
	private void initFrames() {

		// Closed layout: only the top frame shows. frame_lock's clicks go to onClick, where the
		// view matches no branch, so while open the tap is absorbed; the missing-akey notice is
		// the one exception.
		frame_top.setVisibility(View.VISIBLE);
		frame_bottom.setVisibility(View.GONE);
		frame_lock.setVisibility(View.GONE);
		frame_lock.setOnClickListener(this);
	}

	/** Mood Iconの設定 */
	private void initMoodIconSelector() {

		mood_icon_selector = (MoodIconSelectorView)findViewById(R.id.mood_icon_selector);
		mood_icon_selector.init(context);
	}

	/** シェアボタンの設定 */
	private void initButtonShare() {

		// Blue button with white text and a separate pressed colour; clicks go to onClick's share
		// branch.
		button_share.setBtnParam(getResources().getString(R.string.share), getColor(R.color.sunnycomb_blue), Color.WHITE);
		button_share.setTouchColor(getColor(R.color.submit_button_pressed));
		button_share.setOnClickListener(this);
	}


	/** 現在の状態が開いているかどうかを取得 */
	public boolean isOpen() {
		return isOpen;
	}


	/**
	 * Adjective View Click Listener
	 * @param adjective
	 */
	private void notifyOnClickAdjective(String adjective) {
		if (onAdjectiveClickListener != null) {
			onAdjectiveClickListener.onClickAdjective(adjective);
		}
	}

	/**
	 * Enter Your Own Click Listener
	 */
	private void notifyOnClickEnterYourOwn() {
		if (onAdjectiveClickListener != null) {
			onAdjectiveClickListener.onClickEnterYourOwn();
		}
	}

	/**
	 * Closed Listener
	 */
	private void notifyOnClosed() {
		if (onAdjectiveClickListener != null) {
			onAdjectiveClickListener.onClosed();
		}
	}

	/**
	 * Passes the last sent adjective and mood index so the listener can start the camera flow with
	 * them.
	 */
	private void notifyOnClickCameraButton() {
		if (onAdjectiveClickListener != null) {
			onAdjectiveClickListener.onClickCameraButton(latestAdjective, latestFeelingIconValue);
		}
	}

	/**
	 * The listener is also handed to every HexPieChartView built here, so those views can call the
	 * methods this class does not call.
	 */
	public abstract interface OnAdjectiveClickListener {
		public abstract void onClickAdjective(String adjective);
		public abstract void onClickEnterYourOwn();
		public abstract void onClickCameraButton(String feelingWord, String feelingIconValue);
		public abstract void onInterceptTouchEvent(MotionEvent ev);
		public abstract void onEnterYourOwnFocusCleared();
		public abstract void onClosed();
	}


	/** アニメーション、スタート処理 */
	public void open(ModAnimListener listener) {
		// 当該機能の呼び出し数をカウントUp(Adjective開始時)
		LogCountTag lct = new LogCountTag(context, null);
		// The open is counted before the akey check, so it is logged even when the panel stays
		// closed.
		lct.countLog(LogCountTag.CountTag.WEATHER, LogCountTag.CountTag.ADJECTIVE);

		// Adjective が許可されていない場合何もしない
		if(utilProf.getAkey() != null){
			// The top frame takes half this view's height, and both frames slide up from that
			// offset to 0 over 300 ms. The caller's listener fires only on the top frame's
			// animation, and isOpen turns true only on this path.
			separator.setVisibility(View.VISIBLE);
			int topFrameParam = getHeight() / 2;
			RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, topFrameParam);
			frame_top.setLayoutParams(paramst);
			frame_lock.setVisibility(View.VISIBLE);
			frame_bottom.setVisibility(View.VISIBLE);
			frame_top.startAnimation(new ModTranslateAnim(0, 0, topFrameParam, 0, 0, 300, listener));
			frame_bottom.startAnimation(new ModTranslateAnim(0, 0, topFrameParam, 0, 0, 300));
			isOpen = true;
		}
	}

	/**
	 * 閉じる処理
	 * @return 閉じた場合true
	 */
	public boolean close() {

		// Returns false and does nothing when already closed, so repeated calls are harmless.
		boolean changed = false;

		if (isOpen) {
			frame_lock.setVisibility(View.GONE);
			frame_bottom.setVisibility(View.GONE);
			isOpen = false;
			// The top frame goes back to full size below the separator and animates down from
			// minus half the height.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			p.addRule(RelativeLayout.BELOW, R.id.separator1);
			frame_top.setLayoutParams(p);
			int topFrameParam = getHeight()/2;
			frame_top.startAnimation(new ModTranslateAnim(0, 0, -topFrameParam, 0, 0, 300));
			frame_bottom.startAnimation(new ModTranslateAnim(0, 0, 0, topFrameParam, 0, 300));
			// Drops the edit field's focus so the Enter Your Own hexagon leaves input mode.
			if(enterYourOwn != null) {
				enterYourOwn.setUnFocus();
			}
			notifyOnClosed();
			changed = true;
		}

		return changed;
	}

	/**
	 * Runs in one of two modes. After a send it repaints the existing hexagons and adds the camera
	 * icon. Otherwise it builds the Enter Your Own hexagon, if enabled, and the first screenful of
	 * data hexagons.
	 */
	public void startAdjectiveAnim(){
		if(hasAdjectiveAlreadySent){
			// Reloads the recalculated data and repaints each non-Enter-Your-Own child whose
			// adjective text matches an entry; no hexagons are added or removed.
			adjectiveDataList = localWeatherDataLoader.getAdj();
			for(int i = 0; i < linearLayout.getChildCount(); i++){
				for(int j = 0; j < adjectiveDataList.size(); j++){
					if(((HexPieChartView)linearLayout.getChildAt(i)).isEnterYourOwn() != true &&
							((HexPieChartView)linearLayout.getChildAt(i)).getAdjective().equals(adjectiveDataList.get(j).getAdjective())){
						((HexPieChartView)linearLayout.getChildAt(i)).repaint(adjectiveDataList.get(j).getPercentage(), adjectiveDataList.get(j).getAdjective());
					}
				}
			}
			startCameraIconAnim();
			return;
		}
		if(adjectiveDataList.size() == 0){
			adjectiveDataList = localWeatherDataLoader.getAdj();
		}
		// Enter Your Own is added before any data hexagon, so it sits at index 0. When it is
		// enabled, the no-data placeholder branch is skipped and the loop below runs zero times on
		// empty data.
		if(shouldDisplayEnterYourOwn == true && enterYourOwn == null){
			enterYourOwn = new HexPieChartView(context, onAdjectiveClickListener);
			enterYourOwn.setEnterYourOwn(instance);
			enterYourOwn.setOnClickListener(instance);
			linearLayout.addView(enterYourOwn);
		}else if(adjectiveDataList.size() == 0){
			HexPieChartView hexPieChartView = new HexPieChartView(context, onAdjectiveClickListener);
			hexPieChartView.setAdjective(getResources().getString(R.string.no_new_report), 0);
			hexPieChartView.hideTextPercentage();
			linearLayout.addView(hexPieChartView);
			hexPieChartView.startAnim(0);
			return;
		}
		int maxOffset = 0;
		int hexHeight = (int) getResources().getDimension(R.dimen.hex_pie_chart_size);
		final int hexWidth = (int)((hexHeight/2.0f) * (float)Math.sqrt(3));
		// Integer division; for example, dispWidth 1080 / hexWidth 173 = 6.
		int numberOfHexToFillDisplay = (int)Math.ceil(dispWidth/hexWidth);
		numberOfData = adjectiveDataList.size();
		// On the first build this is the smaller of the data count and the screen fill. For
		// example, 10 entries and a fill of 6 give 6, and 4 entries give 4. Later builds reuse the
		// count already generated.
		int numberOfHexToGenerate = (numberOfGeneratedHex == 0)?
										(numberOfData>numberOfHexToFillDisplay)? numberOfHexToFillDisplay : numberOfData
										:numberOfGeneratedHex;
		numberOfHexToGenerate = (numberOfGeneratedHex == 0) ? numberOfHexToGenerate : numberOfGeneratedHex;
		// Builds entries 0 to n−1 in order; a null entry is skipped but still counted in
		// numberOfGeneratedHex.
		for(int i = 0; i < numberOfHexToGenerate; i++){
			AdjectiveData adjectiveData = adjectiveDataList.get(i);
			if(adjectiveData == null){
				continue;
			}else{
				final HexPieChartView hexPieChartView = new HexPieChartView(context, onAdjectiveClickListener);
				if(shouldDisplayEnterYourOwn == true){
					// The click listener is set only when Enter Your Own is shown; otherwise
					// onClick returns at once anyway.
					hexPieChartView.setOnClickListener(this);
				}
				hexPieChartView.setAdjective(adjectiveData.getAdjective(), adjectiveData.getPercentage());
				// An entry already marked selected in the data gets its outline drawn straight
				// away.
				if(adjectiveData.isSelected() == true){
					hexPieChartView.setHexLine();
				}
				linearLayout.addView(hexPieChartView);
				// The largest value returned by startAnim is kept and passed as the second
				// argument to mHelper.anim for the row slide.
				int offset = hexPieChartView.startAnim(i);
				if(maxOffset < offset){
					maxOffset = offset;
				}
			}
		}
		numberOfGeneratedHex = numberOfHexToGenerate;
		// With Enter Your Own, the whole row starts one hexagon width to the left and slides to 0.
		// At the end the Enter Your Own hexagon animates, and the camera icon follows if a send
		// has happened.
		if(shouldDisplayEnterYourOwn){
			linearLayout.setTranslationX(-hexWidth);
			mHelper.anim(linearLayout, maxOffset, 500, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					enterYourOwn.startAnim(0);
					if(hasAdjectiveAlreadySent){
						startCameraIconAnim();
					}
				}
			}).translationX(0);
		}
	}

	/**
	 * Finds the index of the last selected child, shifts the children from that point right by one
	 * hexagon width over 500 ms, and then inserts the camera hexagon so it lands just left of the
	 * selected one.
	 */
	public void startCameraIconAnim(){
		for(int i = 0; i < linearLayout.getChildCount(); i++){
			if(((HexPieChartView)linearLayout.getChildAt(i)).isSelected() == true){
				selectedHexOrder = i;
			}
		}
		final int hexWidth = (int)((getDimen(R.dimen.hex_pie_chart_size)/2.0f)*(float)Math.sqrt(3));
		// An existing camera hexagon is removed first, which changes the indexes of the children
		// after it.
		if(hasCameraIconAlreadyGenerated){
			linearLayout.removeView(cameraButtonView);
			boolean isListenerGenerated = false;
			// If the old camera sat before the selected hexagon, removing it moves the selected
			// hexagon left by one. For example, with the camera at 1 and the selection at 3, the
			// selection moves to 2; children from index 2 shift, and the new camera goes in at 2.
			if(cameraIconOrder < selectedHexOrder){
				for(int i = 0; i < linearLayout.getChildCount(); i++){
					if(i > (selectedHexOrder-2)){
						TranslateAnimation anim = new TranslateAnimation(0, hexWidth, 0, 0);
						anim.setDuration(500);
						// Only the first shifted child's animation gets the listener, so exactly
						// one camera hexagon is added when it ends.
						if(isListenerGenerated != true){
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation arg0) {
									cameraButtonView = new HexPieChartView(context, onAdjectiveClickListener);
									cameraButtonView.setCameraButton(latestAdjective, latestFeelingIconValue);
									cameraButtonView.setOnClickListener(instance);
									linearLayout.addView(cameraButtonView, (selectedHexOrder-1));
									cameraIconOrder = selectedHexOrder-1;
									cameraButtonView.startAnim(0);
									hasCameraIconAlreadyGenerated = true;
								}
								@Override
								public void onAnimationRepeat(Animation arg0) {}
								@Override
								public void onAnimationStart(Animation arg0) {}
							});
							isListenerGenerated = true;
						}
						linearLayout.getChildAt(i).startAnimation(anim);
					}
				}
			}else{
				// The old camera sat at or after the selection, so the indexes before it are
				// unchanged; children from selectedHexOrder on shift, and the camera goes in at
				// selectedHexOrder.
				for(int i = 0; i < linearLayout.getChildCount(); i++){
					if(i >= selectedHexOrder){
						TranslateAnimation anim = new TranslateAnimation(0, hexWidth, 0, 0);
						anim.setDuration(500);
						if(isListenerGenerated != true){
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation arg0) {
									cameraButtonView = new HexPieChartView(context, onAdjectiveClickListener);
									cameraButtonView.setCameraButton(latestAdjective, latestFeelingIconValue);
									cameraButtonView.setOnClickListener(instance);
									linearLayout.addView(cameraButtonView, (selectedHexOrder));
									cameraIconOrder = selectedHexOrder;
									cameraButtonView.startAnim(0);
									hasCameraIconAlreadyGenerated = true;
								}
								@Override
								public void onAnimationRepeat(Animation arg0) {}
								@Override
								public void onAnimationStart(Animation arg0) {}
							});
							isListenerGenerated = true;
						}
						linearLayout.getChildAt(i).startAnimation(anim);
					}
				}
			}
			cameraButtonView.startAnim(0);
		}else{
			// First time: children at selectedHexOrder and beyond shift, and the camera is
			// inserted at selectedHexOrder.
			boolean isListenerGenerated = false;
			for(int i = 0; i < linearLayout.getChildCount(); i++){
				if(i > (selectedHexOrder-1)){
					TranslateAnimation anim = new TranslateAnimation(0, hexWidth, 0, 0);
					anim.setDuration(500);
					if(isListenerGenerated != true){
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation arg0) {
								cameraButtonView = new HexPieChartView(context, onAdjectiveClickListener);
								cameraButtonView.setCameraButton(latestAdjective, latestFeelingIconValue);
								cameraButtonView.setOnClickListener(instance);
								linearLayout.addView(cameraButtonView, (selectedHexOrder));
								cameraIconOrder = selectedHexOrder;
								cameraButtonView.startAnim(0);
								hasCameraIconAlreadyGenerated = true;
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {}
							@Override
							public void onAnimationStart(Animation arg0) {}
						});
						isListenerGenerated = true;
					}
					linearLayout.getChildAt(i).startAnimation(anim);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// All clicks are ignored when Enter Your Own is disabled.
		if(shouldDisplayEnterYourOwn == false){
			return;
		}
		// Without an akey, every click reports the marker string "NO_AKEY" to the listener instead
		// of acting.
		if(utilProf.getAkey() == null){
			notifyOnClickAdjective("NO_AKEY");
		} else {
			if (v == cameraButtonView) {
				notifyOnClickCameraButton();
			} else if (v instanceof HexPieChartView) {
				// The previous selection is remembered only after a send has set
				// latestFeelingIconValue; checkSelectedHexHasSent() uses it to restore the sent
				// hexagon's outline.
				if(latestFeelingIconValue != null){
					selectedHexPieChartViewBuf = latestSelectedHexPieChartView;
				}
				latestSelectedHexPieChartView = (HexPieChartView)v;
				// Selection is exclusive: only the clicked child stays selected.
				for(int i = 0; i < linearLayout.getChildCount(); i++ ){
					if(linearLayout.getChildAt(i).equals(v)){
						linearLayout.getChildAt(i).setSelected(true);
					}else{
						linearLayout.getChildAt(i).setSelected(false);
					}
				}
				if (latestSelectedHexPieChartView.isEnterYourOwn()) {
					notifyOnClickEnterYourOwn();
					setHexLine(latestSelectedHexPieChartView);
				} else if (v.getClass().getName().equals(EditText.class.getName())) {
					notifyOnClickEnterYourOwn();
					setHexLine(latestSelectedHexPieChartView);
				} else {
					setHexLine(latestSelectedHexPieChartView);
					notifyOnClickAdjective(latestSelectedHexPieChartView.getAdjective());
				}
			} else if (v == button_share) {
				// Share does nothing while the panel is closed.
				if (isOpen) {
					if (isEnterYourOwnCurrentlySelected) {
						latestAdjective = enterYourOwn.getEditedText();
					} else {
						latestAdjective = (latestSelectedHexPieChartView != null) ? latestSelectedHexPieChartView.getAdjective() : null;
					}
					// Checked in order: an empty or null adjective, then no mood icon (index −1);
					// each shows its own toast and nothing is sent.
					if (latestAdjective == null || latestAdjective.equals("")) {
						Toast.makeText(context, getResources().getString(R.string.input_your_feeling), Toast.LENGTH_SHORT).show();
					} else if (mood_icon_selector.getMoodIconIndex() == -1) {
						Toast.makeText(context, getResources().getString(R.string.select_feeling_icon), Toast.LENGTH_SHORT).show();
					} else {
						// Records the last selected child's index, stepping back one if it is the
						// last child. For example, with 5 children and the selection at 4, the
						// result is 3.
						for(int i = 0; i < linearLayout.getChildCount(); i++){
							if(((HexPieChartView)linearLayout.getChildAt(i)).isSelected() == true){
								selectedHexOrder = i;
								if( selectedHexOrder == linearLayout.getChildCount()-1){
									selectedHexOrder--;
								}
							}
						}
						// On failure only a toast shows; the sent flag and close() below have
						// already taken effect. On success the loader stores the adjective and
						// time and recalculates, and startAdjectiveAnim() then takes its sent
						// branch.
						HttpPostTask httpPostTask = new HttpPostTask(context, new HttpListener.OnHttpTaskListener() {
							@Override
							public void onStart() {}
							@Override
							public void onFinish(HttpListener.HttpResult resultCode, String result) {
								if (resultCode != HttpListener.HttpResult.RES_OK) {
									Toast.makeText(context, R.string.failed_to_send_data, Toast.LENGTH_SHORT).show();
									return;
								}
								localWeatherDataLoader.showLog();
								localWeatherDataLoader.saveAdjectiveAndTime(latestAdjective);
								localWeatherDataLoader.reCalc(latestAdjective);
								localWeatherDataLoader.showLog();
								sentHexPieChartView = latestSelectedHexPieChartView;
								startAdjectiveAnim();
							}
						});
						httpPostTask.setPostValue("akey", utilProf.getAkey());
						httpPostTask.setPostValue("tz", TimeZone.getDefault().getID());
						httpPostTask.setPostValue("locale", Locale.getDefault().toString());
						httpPostTask.setPostValue("lat", gpsLocation.getLat());
						httpPostTask.setPostValue("lon", gpsLocation.getLon());
						httpPostTask.setPostValue("location", gpsLocation.getCity());
						httpPostTask.setPostValue("adjective", latestAdjective);
						// Stored before posting so the camera button and later clicks see the mood
						// index that was sent.
						latestFeelingIconValue = String.valueOf(mood_icon_selector.getMoodIconIndex());
						httpPostTask.setPostValue("feeling", latestFeelingIconValue);
						httpPostTask.setPostValue("alt", gpsLocation.getAlt());
						httpPostTask.setPostValue("pressure", pressureSensorValue);
						httpPostTask.start("https://api.example/feeling/api_feeling_submit.cgi");
						// Set before the response arrives, so a later startAdjectiveAnim()
						// repaints even if the post fails.
						hasAdjectiveAlreadySent = true;
						close();
					}
				}
			}
		}
	}

	/**
	 * Moves the whole view left by a fraction of its width; screen size is read once, on the first
	 * call. For example, per 0.5 with width 1080 gives leftMargin −540, and per ≥ 1 moves the view
	 * fully off screen.
	 */
	public void move(float per){
		if(dispWidth == 0){
			CommonParams commonParams = CommonParams.getInstance();
			dispWidth = commonParams.getDispWidth();
			dispHeight = commonParams.getDispHeight();
		}
		final RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(dispWidth, dispHeight);
		if( per < 1 ){
			lp.leftMargin = -(int)(getWidth()*per);
		}else{
			lp.leftMargin = -getWidth();
		}
		setLayoutParams(lp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On finger lift the Enter Your Own hexagon gets the outline; returning false leaves the
		// event to other handlers.
		if(enterYourOwn != null && event.getAction() == MotionEvent.ACTION_UP){
			setHexLine(enterYourOwn);
		}
		return false;
	}

	/**
	 * Every child is cast to HexPieChartView, so the row must hold only hexagons. The outline is
	 * cleared from every child and then drawn on the given one.
	 */
	public void setHexLine(HexPieChartView selectedHex){
		HexPieChartView buf;
		int counter = linearLayout.getChildCount();
		for(int i = 0; i < counter; i++){
			buf = (HexPieChartView) linearLayout.getChildAt(i);
			if(buf.isHexLined()){
				buf.hideHexLine();
			}
		}
		selectedHex.setHexLine();
	}

	public boolean isEnterYourOwnCurrentlySelected(){
		return isEnterYourOwnCurrentlySelected;
	}

	/**
	 * true moves the selection to Enter Your Own, keeps the old selection in the buffer,
	 * recomputes selectedHexOrder with the last-child step-back, and outlines it. false only
	 * clears the flag.
	 */
	public void setEnterYourOwnCurrentlySelected(boolean flag){
		isEnterYourOwnCurrentlySelected = flag;
		if(isEnterYourOwnCurrentlySelected){
			if(latestSelectedHexPieChartView != null){
				selectedHexPieChartViewBuf = latestSelectedHexPieChartView;
			}
			latestSelectedHexPieChartView = enterYourOwn;
			for(int i = 0; i < linearLayout.getChildCount(); i++){
				if(((HexPieChartView)linearLayout.getChildAt(i)).isEnterYourOwn()){
					linearLayout.getChildAt(i).setSelected(true);
				}else{
					linearLayout.getChildAt(i).setSelected(false);
				}
			}
			for(int i = 0; i < linearLayout.getChildCount(); i++){
				if(((HexPieChartView)linearLayout.getChildAt(i)).isSelected() == true){
					selectedHexOrder = i;
					if( selectedHexOrder == linearLayout.getChildCount()-1){
						selectedHexOrder--;
					}
				}
			}
			setHexLine(enterYourOwn);
		}
	}

	public void setLatestAdjective(String newFeeling){
		latestAdjective = newFeeling;
	}

	/**
	 * Top of the scroll row within this view, for callers that position things against the
	 * hexagons.
	 */
	public int getAdjectiveTop(){
		return horizontal.getTop();
	}

	/**
	 * First case: nothing has been sent and there is no earlier selection, so the current outline
	 * is hidden. Second case: a send happened, an earlier selection exists, and the current pick
	 * is not the sent one, so the earlier hexagon's outline and selection are restored.
	 */
	public void checkSelectedHexHasSent(){
		if(latestSelectedHexPieChartView != null && selectedHexPieChartViewBuf == null && sentHexPieChartView == null){
			latestSelectedHexPieChartView.hideHexLine();
		}else if(sentHexPieChartView != null && selectedHexPieChartViewBuf != null && sentHexPieChartView != latestSelectedHexPieChartView){
			// 送信されなかった選択を元に戻す
			selectedHexPieChartViewBuf.setHexLine();
			latestSelectedHexPieChartView.hideHexLine();
			latestSelectedHexPieChartView = selectedHexPieChartViewBuf;

		}
	}
}
