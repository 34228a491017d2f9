/*
 * A FrameLayout used as a selectable unit button, with an icon and a label taken from its child
 * views. The child views are looked up in three places: a runnable posted from the constructor,
 * each setSettingUnitButtonLayout call, and nothing else. A caller sets the public status flag and
 * then calls changeContents to swap between the plain and checked looks. Once a click listener is
 * attached, the view also handles its own touches so it shrinks while pressed.
 */
package com.renvanix.sunnycomb.login;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class ProfileSettingUnitsCustomView extends FrameLayout implements View.OnTouchListener {

	/***
	 * ------------------------------------------------------------<br>
	 * メンバ変数<br>
	 * ------------------------------------------------------------<br>
	 */
	private ImageView unitbutton_image;
	private TextView unitbutton_text;
	/**
	 * Read only by changeContents. Changing it alone does not redraw anything, so callers must
	 * call changeContents afterwards.
	 */
	public boolean status = false;
	private int sunnycomb_blue;

	/***
	 * ------------------------------------------------------------<br>
	 * コンストラクタ<br>
	 * ------------------------------------------------------------<br>
	 */
	public ProfileSettingUnitsCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The blue is resolved once here and reused both for the initial label colour and for the
		// unchecked state.
		sunnycomb_blue = getResources().getColor(R.color.sunnycomb_blue);
		findView();
	}

	/***
	 * ------------------------------------------------------------<br>
	 * 各種セット<br>
	 * ------------------------------------------------------------<br>
	 */
	public void setSettingUnitButtonLayout(int str_id, int icn_id) {

		// The children are fetched again here because the lookup posted in findView may not have
		// run yet when a caller sets up the button right after inflation.
		unitbutton_text = (TextView) findViewById(R.id.unitbutton_text);
		unitbutton_image = (ImageView) findViewById(R.id.unitbutton_image);

		unitbutton_text.setTypeface(SCFontStyle.getInstance().getRegular());
		unitbutton_text.setText(getResources().getString(str_id));
		unitbutton_text.setTextColor(sunnycomb_blue);
		unitbutton_image.setImageResource(icn_id);

	}

	public void setSettingUnitButtonLayout(int str_id, int icn_id, int txt_size) {

		unitbutton_text = (TextView) findViewById(R.id.unitbutton_text);
		unitbutton_image = (ImageView) findViewById(R.id.unitbutton_image);

		unitbutton_text.setTypeface(SCFontStyle.getInstance().getRegular());
		unitbutton_text.setText(getResources().getString(str_id));
		unitbutton_text.setTextColor(sunnycomb_blue);
		// setTextSize with a single int argument treats the value as scaled pixels, so 14 means
		// 14sp.
		unitbutton_text.setTextSize(txt_size);
		unitbutton_image.setImageResource(icn_id);

	}

	/***
	 * ------------------------------------------------------------<br>
	 * ビュー取得<br>
	 * ------------------------------------------------------------<br>
	 */
	private void findView() {
		// 子ビューの生成後に取得
		post(new Runnable() {
			@Override
			public void run() {
				// If a setSettingUnitButtonLayout call ran earlier, these lookups assign the same
				// views again, which has no visible effect.
				unitbutton_image = (ImageView) findViewById(R.id.unitbutton_image);
				unitbutton_text = (TextView) findViewById(R.id.unitbutton_text);
			}
		});
	}
	
	/***
	 * ------------------------------------------------------------<br>
	 * コンテンツ切替<br>
	 * ------------------------------------------------------------<br>
	 */
	public void changeContents() {
		// Both fields must already be assigned, either by the posted lookup or by
		// setSettingUnitButtonLayout. Otherwise the calls below hit null views.
		if(status == false) {
			unitbutton_image.setImageResource(R.drawable.hex2x);
			unitbutton_text.setTextColor(sunnycomb_blue);
		} else if(status == true) {
			// The checked state pairs the filled hex with white text so the label stays readable
			// on top of it.
			unitbutton_image.setImageResource(R.drawable.hex_checked2x);
			unitbutton_text.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	/***
	 * ------------------------------------------------------------<br>
	 * 選択ボタンのタッチイベント<br>
	 * ------------------------------------------------------------<br>
	 */
	/**
	 * リスナー登録
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The scale feedback is wired only when a click listener is set, so a button that is not
		// clickable never animates.
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Shrinks the view from full size to 0.9 on press. ACTION_UP and ACTION_CANCEL both
			// scale it back to 1.0, so a drag that leaves the view still restores its size.
			startAnimation(new ModScaleAnim(1.0f, 0.9f, 0, 100, true));
			break;
		case MotionEvent.ACTION_UP:
			startAnimation(new ModScaleAnim(0.9f, 1.0f, 0, 100, true));
			break;
		case MotionEvent.ACTION_CANCEL:
			startAnimation(new ModScaleAnim(0.9f, 1.0f, 0, 100, true));
			break;
		}
		// Returning false leaves the event unconsumed, so the normal click handling still runs and
		// the OnClickListener fires on release.
		return false;
	}
}
