/*
 * A single settings row: init fills its label and icon from resources chosen by the row index and
 * installs a click listener together with press feedback. init looks up child views, so it must be
 * called on an inflated row.
 */
package com.renvanix.sunnycomb.profile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class SettingMenuLine extends ModRelativeLayout {
	/**
	 * Press highlight color, read from resources in init; buttonBgColorOff is always transparent.
	 */
	private int buttonBgColorOn;
	private int buttonBgColorOff;
	
	public SettingMenuLine(Context context) {
		super(context);
	}

	public SettingMenuLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(int index, OnClickListener listener) {
		setListener(listener);

		TextView menu_text = (TextView)findViewById(R.id.menu_text);
		// Builds the resource name from the index, e.g. index 0 gives "about_title0" for the text
		// and "menu_00" for the icon.
		menu_text.setText(getId("string", "about_title" + index));
		menu_text.setTypeface(SCFontStyle.getInstance().getLight());
		
		ImageView menu_icon = (ImageView)findViewById(R.id.menu_icon);
		menu_icon.setImageResource(getId("drawable", "menu_0" + index));
		
		buttonBgColorOn = getColor(R.color.setting_button_bg_on);
		buttonBgColorOff = Color.TRANSPARENT;
		
		setBackgroundColor(buttonBgColorOff);
	}
	
	private void setListener(OnClickListener l) {
		this.setOnClickListener(l);
		this.setOnTouchListener(new View.OnTouchListener() {
			// Returns false so the click listener still fires; the background shows the highlight
			// color on press and returns to transparent on release or cancel.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setBackgroundColor(buttonBgColorOn);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setBackgroundColor(buttonBgColorOff);
					break;
				}
				return false;
			}
		});
	}
}
