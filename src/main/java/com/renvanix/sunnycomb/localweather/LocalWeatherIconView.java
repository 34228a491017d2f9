/*
 * Slides two icons found by id in this layout as one horizontal strip. init reads the sizes and
 * parks icon_chance one display width to the right. move then shifts both icons left in proportion
 * to pos, stopping once pos reaches 1. init must run before move, which ignores calls while either
 * icon is null.
 */
package com.renvanix.sunnycomb.localweather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;

public class LocalWeatherIconView extends ModRelativeLayout {

	private int dispWidth;
	private int iconWidth;
	private int iconHeight;
	private int leftMargin;
	private ImageView icon_rain;
	private ImageView icon_chance;

	public LocalWeatherIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* 初期化処理 */
	public void init() {
		dispWidth = CommonParams.getInstance().getDispWidth();
		iconWidth = getDimen(R.dimen.local_weather_icon_width);
		iconHeight = getDimen(R.dimen.local_weather_value_height);
		leftMargin = getDimen(R.dimen.local_weather_icon_left_margin);

		icon_rain = (ImageView) findViewById(R.id.icon_rain);
		icon_chance = (ImageView) findViewById(R.id.icon_chance);
		icon_chance.setLayoutParams(createLP(dispWidth));
	}

	/* スライド時の処理 */
	public void move(float pos) {
		if(icon_rain != null && icon_chance != null) {
			if(pos < 1) {
				// Example with a 1080-pixel display: pos 0.25 gives rain offset -270 and chance
				// offset 810. Any pos of 1 or more pins them at -1080 and 0.
				icon_rain.setLayoutParams(createLP(-(int)(dispWidth * pos)));
				icon_chance.setLayoutParams(createLP(dispWidth - (int)(dispWidth * pos)));
			} else {
				icon_rain.setLayoutParams(createLP(-dispWidth));
				icon_chance.setLayoutParams(createLP(0));
			}
		}
	}

	private FrameLayout.LayoutParams createLP(int margin) {
		// Builds new params on every call, vertically centred, with the fixed left margin plus the
		// given offset.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconWidth, iconHeight, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		lp.leftMargin = leftMargin + margin;
		return lp;
	}

}
