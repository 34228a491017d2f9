/*
 * Draws a strip of up to seven weekday labels over a white hexagon cursor, each label one seventh
 * of the display width. init builds the labels from forecast timestamps and chains them left to
 * right with RIGHT_OF rules on ids offset by ID_BASE. move slides the cursor by a fractional day
 * position and recolours the nearest label. A click turns a label's id back into a day index for
 * the listener. move does nothing until init has run with a non-null list, because hexCursor stays
 * null until then.
 */
package com.renvanix.sunnycomb.localweather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniutil.UtilCalendar;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataMrf;

import java.util.List;

public class LocalWeatherDaySelector extends ModRelativeLayout implements View.OnClickListener {

	/**
	 * 日選択イベント用リスナ
	 */
	public interface OnDaySelectorListener {
		void onSelected(int i);
	}

	/**
	 * DAY_MAX sets both the array sizes and the width divisor. ID_BASE offsets view ids so that
	 * day i has id i + 1000, and onClick subtracts it back.
	 */
	private static final int DAY_MAX = 7;
	private static final int ID_BASE = 1000;

	/**
	 * 選択時の文字色
	 */
	private int colorOfTime;

	/**
	 * 1日分の幅
	 */
	private int dayWidth;

	/**
	 * TextViewの配列
	 */
	private TextView[] textViewDay = new TextView[DAY_MAX];

	/**
	 * 表示するテキスト文字列
	 */
	private String[] dayString = new String[DAY_MAX];

	/**
	 * 日付選択時に移動する領域
	 */
	private ImageView hexCursor = null;

	/**
	 * 日選択イベント用リスナ
	 */
	private OnDaySelectorListener onDaySelectorListener = null;

	public LocalWeatherDaySelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setOnDaySelectorListener リスナセット
	 * @param l リスナのインスタンス
	 */
	public void setOnDaySelectorListener(OnDaySelectorListener l) {
		onDaySelectorListener = l;
	}

	/**
	 * notifySelected 選択時の通知
	 * @param index 日インデックス
	 */
	private void notifySelected(int index) {
		if(onDaySelectorListener != null) {
			onDaySelectorListener.onSelected(index);
		}
	}

	/**
	 * getDayOfWeekString 曜日文字列
	 * @param res Resources
	 * @param dayOfWeek 曜日
	 * @return 文字列
	 */
	public String getDayOfWeekString(Resources res, int dayOfWeek) {
		String[] weekdays = res.getStringArray(R.array.weekdays_short);
		// An index outside the resource array yields "-" instead of throwing.
		return (0 <= dayOfWeek && weekdays.length > dayOfWeek) ? weekdays[dayOfWeek] : "-";
	}

	/**
	 * init 初期状態に設定する
	 * @param context Contextクラスのインスタンス
	 * @param colorOfTime 選択時の文字色
	 * @param mrf 7日間分のデータ
	 */
	public void init(Context context, int colorOfTime, List<LocalWeatherDataMrf> mrf) {
		// With a null list nothing is built, so hexCursor stays null and later move calls are
		// ignored.
		if(mrf != null) {
			this.colorOfTime = colorOfTime;

			// 自身の背景を透明化
			setBackgroundColor(Color.TRANSPARENT);

			// サイズ計算
			int dispWidth = CommonParams.getInstance().getDispWidth();
			// Integer division: a 1080-pixel display gives 154 pixels per day, and the 2 leftover
			// pixels stay unused.
			dayWidth = dispWidth / DAY_MAX;

			Resources res = getResources();

			// 日付文字列作成
			// データの数だけ回す
			for(int i = 0; (i < mrf.size() && i < DAY_MAX); i++) {
				UtilCalendar utilCalendar = new UtilCalendar(context);
				utilCalendar.setTime(mrf.get(i).getTm());
				dayString[i] = getDayOfWeekString(res, utilCalendar.getDayOfWeek());
			}

			// セル選択時に動く背景
			hexCursor = new ImageView(context);
			// The cursor is a square one day wide. It is added before the labels, so it is drawn
			// beneath them.
			hexCursor.setLayoutParams(new RelativeLayout.LayoutParams(dayWidth, dayWidth));
			UtilBitmap utilBitmap = new UtilBitmap();
			hexCursor.setImageBitmap(utilBitmap.createHexBitmap(dayWidth, Color.WHITE));
			addView(hexCursor);

			// フォント設定
			Typeface tf = SCFontStyle.getInstance().getMedium();

			// 日ごとに作成
			for(int i = 0; i < DAY_MAX; i++) {
				textViewDay[i] = new TextView(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dayWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The first label starts in the selected colour and sits at the parent's left
				// edge. Each later label is placed right of the label before it.
				if(i == 0) {
					textViewDay[i].setTextColor(colorOfTime);
				} else {
					textViewDay[i].setTextColor(Color.WHITE);
					// i + ID_BASE - 1 is the id given to the previous label, so the chain only
					// resolves because ids are set as below.
					lp.addRule(RelativeLayout.RIGHT_OF, i + ID_BASE - 1);
				}
				textViewDay[i].setLayoutParams(lp);
				textViewDay[i].setTypeface(tf);
				textViewDay[i].setId(i + ID_BASE);
				textViewDay[i].setText(dayString[i]);
				textViewDay[i].setOnClickListener(this);
				textViewDay[i].setGravity(Gravity.CENTER);
				int fontsize = getDimen(R.dimen.local_weather_day_selector_text_size);
				textViewDay[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
				addView(textViewDay[i]);
			}
		}
	}

	/**
	 * move 選択時に移動する処理
	 * @param pos 移動位置
	 */
	public void move(float pos) {
		if(hexCursor != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hexCursor.getLayoutParams();
			// Example with dayWidth 154: pos 2.5 gives leftMargin 385, and Math.round(2.5) = 3, so
			// label 3 takes the selected colour while all others turn white.
			lp.leftMargin = (int) (dayWidth * pos);
			hexCursor.setLayoutParams(lp);

			int targetIndex = Math.round(pos);
			for(int i = 0; i < textViewDay.length; i++) {
				textViewDay[i].setTextColor(i == targetIndex ? colorOfTime : Color.WHITE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the day labels register this listener. Any other view type is ignored through
			// the caught cast.
			TextView tv = (TextView) v;
			// Id 1003 maps back to day index 3.
			int index = tv.getId() - ID_BASE;
			notifySelected(index);
		} catch(ClassCastException e) {

		}
	}

}
