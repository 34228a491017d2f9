/*
 * Base for full-screen dimmed popups: a centered vertical panel holds an optional title and one
 * button per string resource ID that the subclass supplies. The constructor builds everything at
 * once by calling getTitle and getLabelList, then starts hidden. show and hide run fade-and-scale
 * animations on the panel. A button tap goes to the subclass's clickAction with that button's
 * resource ID. Because the abstract methods run inside the base constructor, subclass fields are
 * not yet assigned when they are called.
 */
package com.renvanix.sunnycomb.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.view.FlatButtonView;

/**
 * 
 * Popupベース
 */
public abstract class PopupViewBase extends ModRelativeLayout implements View.OnClickListener {

	/** アニメーション表示時間 */
	private static final int DURATION_SHOW = 300;

	/** アニメーション消去時間 */
	private static final int DURATION_HIDE = 200;

	/**
	 * Holds the title, separator lines and buttons; it is the view that show and hide animate,
	 * while the dimmed root only switches visibility.
	 */
	private LinearLayout popup = null;

	protected Context context = null;

	private int textSize = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public PopupViewBase(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初期化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;

		// Computed before the title and buttons are built, since both use it as a pixel text size.
		textSize = getDimen(R.dimen.dp20);

		initBg();
		addPopup();
		addTitle();
		addButtons();
		// Listening on the root absorbs taps on the dimmed backdrop; onClick ignores them, so
		// tapping outside the panel does not dismiss it.
		setVisibility(View.GONE);
		setOnClickListener(this);
	}

	/**
	 * 背景Viewを初期化する
	 */
	private void initBg() {
		// フルスクリーン
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 半透明の黒をセット
		setBackgroundColor(getColor(R.color.popup_bgcolor));

		// 横方向のパディングを追加
		int padding = getDimen(R.dimen.dp30);
		// Horizontal padding only, so the MATCH_PARENT panel is inset from the screen sides while
		// still centered vertically.
		setPadding(padding, 0, padding, 0);
	}

	/**
	 * ポップアップViewを追加
	 */
	private void addPopup() {
		popup = new LinearLayout(context);
		popup.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 画面中央に配置
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		popup.setLayoutParams(lp);
		addView(popup);
	}

	/**
	 * タイトルを追加
	 */
	private void addTitle() {
		if (popup == null) {
			return;
		}

		String title = getTitle();
		// A null or empty title, as SharePopupView returns, builds no title row, so the first
		// separator line becomes the panel's top.
		if (title == null || title.length() == 0) {
			return;
		}

		TextView please_login = new TextView(context);
		please_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		please_login.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDimen(R.dimen.dp80)));
		please_login.setTypeface(SCFontStyle.getInstance().getRegular());

		// 背景色
		please_login.setBackgroundColor(Color.WHITE);

		// 位置
		please_login.setGravity(Gravity.CENTER);

		// 文字色
		please_login.setTextColor(Color.BLACK);

		// 文字
		please_login.setText(title);

		// popupに追加
		popup.addView(please_login);
	}

	/**
	 * ボタンを追加
	 */
	private void addButtons() {
		if (popup == null) {
			return;
		}

		int[] id_list = getLabelList();
		// An empty list adds neither lines nor buttons.
		if (id_list.length == 0) {
			return;
		}

		int textColor = getColor(R.color.popup_text_color);
		int buttonHeight = getDimen(R.dimen.dp60);
		int lineHeight = getDimen(R.dimen.dp05);

		LayoutInflater inflater = LayoutInflater.from(context);
		SCFontStyle fontStyle = SCFontStyle.getInstance();

		// Each label adds a separator line and then a button, and both get the label's resource ID
		// as view ID; setDisable relies on this pairing to hide a button together with its line.
		for (int i = 0; i < id_list.length; i++) {
			// ラインを追加
			addLine(context, Color.LTGRAY, lineHeight, id_list[i]);

			// ボタンを追加
			String label = getString(id_list[i]);
			FlatButtonView fbv = (FlatButtonView) inflater.inflate(R.layout.flat_button_view, null);

			// The last label gets the medium face and the rest get regular; with four labels,
			// index 3 is medium.
			Typeface typeface = (i == (id_list.length) - 1) ? fontStyle.getMedium() : fontStyle.getRegular();
			fbv.setBtnParam(label, textColor, Color.WHITE, textSize, typeface);
			fbv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight));
			fbv.setId(id_list[i]);
			fbv.setOnClickListener(this);
			fbv.setTouchColor(getColor(R.color.popup_button_bg_on));

			popup.addView(fbv);
		}
	}

	/**
	 * ラインを追加
	 * 
	 * @param context
	 * @param color
	 * @param h
	 * @param id
	 */
	private void addLine(Context context, int color, int h, int id) {
		if (popup == null) {
			return;
		}

		View line = new View(context);
		line.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, h));
		line.setBackgroundColor(color);
		line.setId(id);
		popup.addView(line);
	}

	/**
	 * ポップアップを表示
	 */
	public void show() {
		// Returns early when already visible, so repeated calls do not restart the animation.
		if (popup == null || isVisible()) {
			return;
		}

		setVisibility(View.VISIBLE);

		// アニメーションセットを作成
		ModAnimSet set = new ModAnimSet(false, 0, DURATION_SHOW);
		// Fade and scale from 0 to 1 run together over DURATION_SHOW; the overshoot makes the
		// panel briefly grow past full size before it settles.
		set.addAnimation(new ModAlphaAnim(0, 1));
		ModScaleAnim scale = new ModScaleAnim(0f, 1f);
		scale.setInterpolator(new OvershootInterpolator()); // 元に戻るときに行き過ぎる補間器を利用
		set.addAnimation(scale);

		// アニメーションを開始
		popup.startAnimation(set);
	}

	/**
	 * ポップアップを非表示にする
	 * 
	 * @param withAnim
	 */
	public void hide(boolean withAnim) {
		if (popup == null || !isVisible()) {
			return;
		}

		// Without animation, the whole popup vanishes at once.
		if (!withAnim) {
			// アニメーションさせずに終了
			setVisibility(View.GONE);

		} else {
			// アニメーション表示
			setVisibility(View.VISIBLE);

			// アニメーションセットを作成
			ModAnimSet set = new ModAnimSet(false, 0, DURATION_HIDE);
			set.addAnimation(new ModAlphaAnim(1, 0));
			set.addAnimation(new ModScaleAnim(1f, 0f));

			// アニメーション後の動作をセット
			set.setAnimationListener(new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The backdrop stays visible and keeps absorbing taps until the shrink
					// finishes.
					setVisibility(View.GONE);
				}
			});

			// アニメーションを開始
			popup.startAnimation(set);
		}
	}

	/**
	 * 表示されているかを判定を戻す
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return (getVisibility() == View.VISIBLE);
	}

	/**
	 * 指定ボタンを非表示にする
	 * 
	 * @param id
	 */
	protected void setDisable(int id) {
		if (popup == null) {
			return;
		}

		// A child that is not a FlatButtonView throws on the cast and falls back to a plain View
		// ID check, so both the line and the button carrying the given ID become GONE.
		for (int i = 0; i < popup.getChildCount(); i++) {

			// ボタンの場合
			try {
				FlatButtonView fbv = (FlatButtonView) popup.getChildAt(i);
				if (fbv.getId() == id) {
					fbv.setVisibility(View.GONE);
				}

			} catch (ClassCastException e) {
				// ラインの場合
				try {
					View v = popup.getChildAt(i);
					if (v.getId() == id) {
						v.setVisibility(View.GONE);
					}
				} catch (ClassCastException ex) {
				}
			}
		}
	}

	/**
	 * ポップアップ表示後のタイトルを返します
	 * 
	 * @return
	 */
	protected abstract String getTitle();

	/**
	 * 表示するボタンを定義します
	 * 
	 * @return
	 */
	protected abstract int[] getLabelList();

	@Override
	public void onClick(View v) {
		try {
			// Only FlatButtonView clicks are forwarded; the root backdrop fails the cast and is
			// ignored.
			FlatButtonView fbv = (FlatButtonView) v;
			clickAction(fbv.getId());
		} catch (ClassCastException e) {
		}
	}

	/**
	 * 呼び出し側で処理を定義します
	 * 
	 * @param resId
	 */
	protected abstract void clickAction(int resId);
}
