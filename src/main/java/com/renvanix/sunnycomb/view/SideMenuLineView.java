/*
 * One row of the side menu. setSideMenuLayout() binds the child views and fills the text and icon
 * from a MenuType, so it must run before setBadgeNum. The badge is shown only for profile entries
 * with a positive count. Setting a click listener also installs this view as touch listener, so
 * the background changes while it is pressed.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.sidemenu.MenuType;

/*
 * サイドメニューリストの一行
 */
public class SideMenuLineView extends LinearLayout implements View.OnTouchListener {
	private TextView sidemenu_text;

	private ImageView sidemenu_icon;

	private View frame_badge;

	private TextView badge_view;

	private int bgColorOn = Color.WHITE;

	private int bgColorOff = Color.WHITE;

	private MenuType menuType;

	public SideMenuLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuType getMenuType() {
		return menuType;
	}

	/**
	 * バッジの値設定
	 */
	public void setBadgeNum(int badgeNum) {
		// Counts of 0 or below, and entries that are not profile entries, hide the badge frame.
		if (menuType.isProf() && badgeNum > 0) {
			frame_badge.setVisibility(VISIBLE);
			badge_view.setVisibility(VISIBLE);
			badge_view.setText(String.valueOf(badgeNum));
		} else {
			frame_badge.setVisibility(GONE);
		}
	}

	/**
	 * サイドメニューレイアウトの設定
	 * 
	 * @param menuType
	 *            サイドメニュータイプ
	 */
	public void setSideMenuLayout(MenuType menuType) {
		this.menuType = menuType;

		initWidget();

		sidemenu_text.setTypeface(SCFontStyle.getInstance().getRegular());
		sidemenu_text.setText(getResources().getString(menuType.getTitleResId()));

		sidemenu_icon.setImageResource(menuType.getIconResId());

		badge_view.setTypeface(SCFontStyle.getInstance().getRegular());
	}

	// ウィジェット初期化
	private void initWidget() {
		sidemenu_text = (TextView) findViewById(R.id.sidemenu_text);
		sidemenu_icon = (ImageView) findViewById(R.id.sidemenu_icon);
		frame_badge = findViewById(R.id.frame_badge);
		badge_view = (TextView) findViewById(R.id.badge_view);

		// The badge stays hidden until setBadgeNum shows it.
		frame_badge.setVisibility(View.GONE);
	}

	/**
	 * タッチカラーの設定
	 */
	public void setTouchColor(int bgColorOn) {
		this.bgColorOn = bgColorOn;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// The touch highlight is active only while a click listener is set.
		setOnTouchListener((l == null) ? null : this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Color.WHITE equals -1, so with the default bgColorOn there is no highlight until
		// setTouchColor is given another color.
		if (bgColorOn != -1) {
			int eventAction = event.getAction();
			switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				setBackgroundColor(bgColorOn);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(bgColorOff);
				break;
			}
		}
		// Returning false lets the normal click handling run after the color change.
		return false;
	}

}
