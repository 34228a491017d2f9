/*
 * A navigation bar with left and right icon buttons, a one- or two-line title and an embedded
 * NavigationBarSearchView. init() looks up the children, fixes the bar height and registers with
 * ColorManager so the background follows color changes. The button setters map an IconType to a
 * drawable through iconResourceHash. setSearchButton() turns the left button into a search toggle:
 * a tap fades the button out and shows the search view. The search view's events are forwarded to
 * one OnNaviViewListener, and its back action closes the box and calls onFinish. removeAll()
 * detaches listeners, unregisters from ColorManager and recycles any externally supplied icon
 * Bitmap.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ClickLimiter;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.SCFontStyle;

import java.util.HashMap;

/**
 * ナビゲーションバービュークラス
 * ナビゲーションバーに表示する全機能を格納
 *
 */
public class NavigationBarView extends ModRelativeLayout
{
	/**
	 * ナビゲーションバー表示アイコンタイプ
	 */
	public enum IconType {
		BACK,
		CAMERA,
		CLOSE,
		HEX,
		MAP,
		MENU,
		PERSONALITY_SETTING,
		RELOAD,
		SEARCH,
		SETTING,
		SETTING_MUTE,
		PIN,
		PIN_HIDE,
		COMPASS,
	};

	/**
	 * ナビゲーションバーのリスナー
	 *
	 */
	public interface OnNaviViewListener extends NavigationBarSearchView.OnSearchViewListener {
		/**
		 * While this returns true, taps on the search button are ignored.
		 */
		public boolean isLoading();

		/**
		 * Called after the search view's own back action has closed the box.
		 */
		public void onFinish();
	}

	/**
	 * Duration of the left-button fade and of each half of the title cross-fade.
	 */
	private static final int ANIM_DURATION = 200;

	private ModImageView button_left;

	private ModImageView button_right;

	private TextView text_title;

	private TextView text_title2;

	private View separator;

	private NavigationBarSearchView search_view;

	/**
	 * Last Bitmap given to setRightButton(Bitmap, ...); removeAll recycles it, so the caller must
	 * not reuse it afterwards.
	 */
	private Bitmap iconBmp;

	private OnNaviViewListener onNaviViewListener = null;

	private ColorManager colorManager = ColorManager.getInstance();

	/**
	 * Registration handle returned by ColorManager, kept so removeAll can unregister the color
	 * listener.
	 */
	private ColorManager.ColorInfo colorInfo;

	//タイトル
	int textsize = getDimen(R.dimen.navibar_title_text_size);
	/**
	 * Sizes read when the view is constructed: textsize for a single-line title and textsize2 for
	 * two lines. changeTitleLayout applies them as raw pixels.
	 */
	int textsize2= getDimen(R.dimen.navibar_title_text_size_2line);

	/** アイコンタイプ（key）とリソースID（value）の対応マップ */
	final HashMap<IconType, Integer> iconResourceHash = new HashMap<IconType, Integer>() {
		// Needed because the anonymous HashMap subclass is Serializable.
		private static final long serialVersionUID = 1L;

		{
			// Every IconType value has an entry here, so setIcon finds a drawable for any non-null
			// type.
			put(IconType.BACK, R.drawable.navi_back);
			put(IconType.CAMERA, R.drawable.navi_camera);
			put(IconType.CLOSE, R.drawable.navi_close);
			put(IconType.HEX, R.drawable.navi_hex);
			put(IconType.MAP, R.drawable.navi_map);
			put(IconType.MENU, R.drawable.navi_menu);
			put(IconType.PERSONALITY_SETTING, R.drawable.navi_personality_setting);
			put(IconType.RELOAD, R.drawable.navi_reload);
			put(IconType.SEARCH, R.drawable.navi_search);
			put(IconType.SETTING, R.drawable.navi_setting);
			put(IconType.SETTING_MUTE, R.drawable.navi_setting_mute);
			put(IconType.PIN, R.drawable.navi_pin);
			put(IconType.PIN_HIDE, R.drawable.navi_pin_hide);
			put(IconType.COMPASS, R.drawable.navi_compass);
		}
	};

	public NavigationBarView(Context context) {
		super(context);
	}

	public NavigationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ナビゲーションバー初期化
	 *
	 * @param context コンテキスト
	 * @param alpha 透明度
	 */
	public void init(Context context, float alpha) {
		find();
		setTypeface();

		// Replaces any layout params from inflation with full width and a fixed height taken from
		// a dimension.
		int height = getDimen(R.dimen.navibar_height);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		setBgColor(alpha);

		// The empty listener makes the bar consume taps so they do not reach views behind it.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// イベントを吸収する
			}
		});
	}

	private void setBgColor(float alpha) {
		// Registered under the key "NavigationBarView" with the given alpha; the callback applies
		// each new color to the background.
		colorInfo = colorManager.addOnColorChangedListener("NavigationBarView", alpha,
				new ColorManager.OnColorChangedListener() {
					@Override
					public void onChanged(ColorManager.ColorOfTime colorOfTime, int duration, int color, int colorRes) {
						setBackgroundColor(color);
					}
				});
	}

	private void setTypeface() {
		Typeface tf = SCFontStyle.getInstance().getRegular();

		if (text_title != null) {
			text_title.setTypeface(tf);
		}
		if (text_title2 != null) {
			text_title2.setTypeface(tf);
		}
	}

	private void find() {
		button_left = (ModImageView) findViewById(R.id.button_left);
		button_right = (ModImageView) findViewById(R.id.button_right);

		text_title = (TextView) findViewById(R.id.text_title);
		text_title2 = (TextView) findViewById(R.id.text_title2);

		separator = findViewById(R.id.separator);

		search_view = (NavigationBarSearchView) findViewById(R.id.search_view);
	}

	/**
	 * 左ナビゲーションボタン設定
	 *
	 * @param iconType IconTypeクラスのenum
	 * @param l クリックリスナー
	 */
	public void setLeftButton(IconType iconType, View.OnClickListener l) {
		if (button_left != null) {
			showLeftButton();
			setIcon(button_left, iconType);
			button_left.setGrayoutFilter();

			button_left.setOnClickListener(l);
		}
	}

	/**
	 * 右ナビゲーションボタン設定
	 *
	 * @param iconType IconTypeクラスのenum
	 * @param l クリックリスナー
	 */
	public void setRightButton(IconType iconType, View.OnClickListener l) {
		if (button_right != null) {
			showRightButton();
			setIcon(button_right, iconType);
			// Restores the half alpha and disabled state that setRightButtonFalse sets, so one
			// button can switch between both states.
			button_right.setAlpha(1.0f);
			button_right.setEnabled(true);
			button_right.setGrayoutFilter();

			button_right.setOnClickListener(l);
		}
	}
	/**
	 * 右ナビゲーションボタン設定(アイコンを外部からセット)
	 *
	 * @param icon アイコン
	 * @param l クリックリスナー
	 */
	public void setRightButton(Bitmap icon, View.OnClickListener l) {
		if (button_right != null) {
			showRightButton();
			setIcon(button_right, icon);
			button_right.setAlpha(1.0f);
			button_right.setEnabled(true);
			button_right.setGrayoutFilter();

			button_right.setOnClickListener(l);
		}
	}
	/**
	 * Shows the icon at half alpha and disabled, so taps do not reach the listener; the existing
	 * listener is kept.
	 */
	public void setRightButtonFalse(IconType iconType) {
		if (button_right != null) {
			showRightButton();
			setIcon(button_right, iconType);
			button_right.setAlpha(0.5f);
			button_right.setEnabled(false);
		}
	}

	/**
	 * 検索ボタン設定
	 *
	 * @param context コンテキスト
	 * @param l ナビゲーションバーのリスナー
	 */
	public void setSearchButton(Context context, OnNaviViewListener l) {
		// Without either view nothing happens, and the listener is not stored either.
		if (button_left != null && search_view != null) {
			onNaviViewListener = l;

			showLeftButton();
			setIcon(button_left, IconType.SEARCH);
			button_left.setGrayoutFilter();

			button_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while the listener reports loading or while ClickLimiter refuses.
					// Otherwise the box opens first and the listener is told afterwards.
					if (!isLoading() && ClickLimiter.isClickable()) {
						switchSearchEditBox(true);

						notifyClickLeftButton();
					}
				}
			});

			// init runs on every call, so calling setSearchButton again rewires the search view
			// with a fresh inner listener.
			search_view.init(context, new NavigationBarSearchView.OnSearchViewListener() {
				@Override
				public void onTextChanged(boolean isEntered, String text) {
					notifyTextChanged(isEntered, text);
				}

				@Override
				public void onClickLeftButton() {
					// The search view has already hidden the keyboard and cleared the text at this
					// point. This restores the left button and then calls onFinish.
					switchSearchEditBox(false);
					notifyFinish();
				}
			});
		}
	}

	// ロード中か否か
	private boolean isLoading() {
		// With no listener set, the bar is never treated as loading.
		return (onNaviViewListener == null) ? false : onNaviViewListener.isLoading();
	}

	/**
	 * 検索エディットボックスの切り替え
	 *
	 * @param isShow
	 *            表示フラグ
	 */
	private void switchSearchEditBox(final boolean isShow) {
		// Made visible first so the fade back in can be seen. When showing the box, the button
		// fades from 1 to 0 and is then set INVISIBLE, keeping its space.
		button_left.setVisibility(View.VISIBLE);

		final float fromAlpha = isShow ? 1 : 0;
		final float toAlpha = isShow ? 0 : 1;

		button_left.startAnimation(new ModAlphaAnim(fromAlpha, toAlpha, 0, ANIM_DURATION, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isShow) {
					button_left.setVisibility(View.INVISIBLE);
				}
			}
		}));

		search_view.switchSearchEditBox(isShow);
	}

	/**
	 * 検索ボックスを閉じる
	 */
	public void closeSearchBox() {
		// Both this and deleteSearchBoxText use search_view without a check, so they need
		// setSearchButton to have found it.
		switchSearchEditBox(false);
		search_view.hideKeyboard();
	}

	/**
	 * 検索ボックスの文字を消す
	 */
	public void deleteSearchBoxText() {
		// Goes through the text listener chain, reaching onTextChanged(false, "") if the box held
		// text.
		search_view.clear();
	}

	/**
	 * アイコン（IconType）を対応するリソースIDを取得し、設定
	 */
	private void setIcon(ModImageView tgt, IconType iconType) {
		// A null or unmapped type leaves the current image unchanged.
		if (iconResourceHash.containsKey(iconType)) {
			int id = iconResourceHash.get(iconType);
			tgt.setImageResource(id);
		}
	}
	/**
	 * アイコン（外部からBitmap）を設定
	 */
	private void setIcon(ModImageView tgt, Bitmap icon) {
		// A null icon is ignored, leaving both the image and iconBmp unchanged.
		if (icon != null) {
			iconBmp = icon;
			tgt.setImageBitmap(icon);
		}
	}

	/**
	 * メモリから不要なものを削除する
	 */
	public void removeAll() {
		setOnClickListener(null);
		if (button_left != null) {
			button_left.setOnClickListener(null);
			button_left.removeGrayoutFilter();
			button_left.setImageBitmap(null);
		}
		if (button_right != null) {
			button_right.setOnClickListener(null);
			button_right.removeGrayoutFilter();
			button_right.setImageBitmap(null);
		}

		// colorManager is set to null, so a second removeAll skips unregistering.
		if (colorManager != null) {
			colorManager.removeOnColorChangedListener(colorInfo);
			colorManager = null;
			colorInfo = null;
		}
		if (iconBmp != null) {
			iconBmp.recycle();
			iconBmp = null;
		}
	}

	/**
	 * テキスト変更リスナー通知
	 */
	private void notifyTextChanged(boolean isEntered, String text) {
		if (onNaviViewListener != null) {
			onNaviViewListener.onTextChanged(isEntered, text);
		}
	}

	/**
	 * 左ボタンクリックリスナー通知
	 */
	private void notifyClickLeftButton() {
		if (onNaviViewListener != null) {
			onNaviViewListener.onClickLeftButton();
		}
	}

	/**
	 * 完了通知
	 */
	private void notifyFinish() {
		if (onNaviViewListener != null) {
			onNaviViewListener.onFinish();
		}
	}

	/**
	 * タイトル設定
	 */
	public void setTitle(final String title) {
		// Switches to the single-line layout before the new text is set.
		changeTitleLayout(true);

		String titleString = text_title.getText().toString();
		// An empty title or the same title is set directly. Otherwise the title cross-fades: for
		// "Map" to "Search", it fades from 1.0 to 0.5 over 200, is set to "Search", then fades
		// from 0.5 back to 1.0.
		if (titleString.length() == 0 || titleString.equals(title)) {
			text_title.setText(title);
		} else {
			text_title.startAnimation(new ModAlphaAnim(1.0f, 0.5f, 0, ANIM_DURATION, new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					text_title.setText(title);
					text_title.startAnimation(new ModAlphaAnim(0.5f, 1.0f, 0, ANIM_DURATION));
				}
			}));
		}
	}

	/**
	 * 2つのタイトルを設定
	 */
	public void setTitle(String title, String title2) {
		// The two-line title is set without animation.
		changeTitleLayout(false);

		if (text_title != null) {
			text_title.setText(title);
		}
		if (text_title2 != null) {
			text_title2.setText(title2);
		}
	}

	/**
	 * Dereferences text_title, text_title2 and separator without checks, so the layout must
	 * contain all three.
	 */
	private void changeTitleLayout(boolean isSingleLine) {
		if (isSingleLine) {
			text_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			text_title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			text_title2.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);

			text_title.setGravity(Gravity.CENTER);
		} else {
			text_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2);
			text_title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2);
			text_title2.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);

			// In two-line mode text_title is aligned to the bottom of its view and text_title2 to
			// the top.
			text_title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			text_title2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * 左ボタンを表示
	 */
	public void showLeftButton() {
		if (button_left != null) {
			button_left.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 右ボタンを表示
	 */
	public void showRightButton() {
		if (button_right != null) {
			button_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 左ボタンを隠す
	 */
	public void hideLeftButton() {
		if (button_left != null) {
			// GONE removes the button's space, unlike the INVISIBLE used after the search fade.
			button_left.setVisibility(View.GONE);
		}
	}

	/**
	 * 右ボタンを隠す
	 */
	public void hideRightButton() {
		if (button_right != null) {
			button_right.setVisibility(View.GONE);
		}
	}
}
