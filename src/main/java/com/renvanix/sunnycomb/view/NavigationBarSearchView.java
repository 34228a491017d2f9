/*
 * A search box for the navigation bar that reports typing, confirmed searches and cancels to one
 * OnSearchViewListener. init() looks up the child views by id, so it must run after the layout
 * children exist. Each edit passes through textChangedListener, which skips repeats of prevText,
 * toggles the delete button and reports an unconfirmed change. Closing the keyboard with Enter
 * reports prevText as a confirmed search. Any other key, or the back button, runs goBack(), which
 * hides the keyboard, clears the text and reports a left-button click. switchSearchEditBox() hides
 * the box at once, or fades and slides it in and then opens the keyboard.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniutil.UtilTouch;
import com.renvanix.libwniview.view.ModEditText;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ClickLimiter;
import com.renvanix.sunnycomb.common.SCFontStyle;

/**
 * ナビゲーションバーに表示する検索ビュークラス
 * 
 */
public class NavigationBarSearchView extends RelativeLayout {
	/**
	 * Duration passed to both the fade and the slide animations in switchSearchEditBox.
	 */
	private static final int ANIM_DURATION = 200;

	private static final int ANIM_OFFSET = 100;

	/**
	 * 検索ビューのリスナー
	 * 
	 */
	public interface OnSearchViewListener {
		/**
		 * isSearched is true only when the keyboard was closed with Enter, and false for each
		 * plain edit.
		 */
		public void onTextChanged(boolean isSearched, String text);

		public void onClickLeftButton();
	}

	private ModImageView button_back;
	private ImageView image_search;
	private ImageView button_delete;
	private ModEditText edit_search;

	/**
	 * Horizontal distance the icon and edit box slide from, read in pixels from the dp25 dimension
	 * in init.
	 */
	private float animDist;
	private OnSearchViewListener onSearchViewListener = null;
	/**
	 * Stays null until the first text callback, so that first callback always counts as a change,
	 * even for "".
	 */
	private String prevText = null;

	// キーボードリスナー
	private ModEditText.KeyboardListener keyboardListener = new ModEditText.KeyboardListener() {
		@Override
		public void onClose(int keyCode) {
			// Enter confirms with the last text the listener saw rather than reading the box
			// again; every other key code is treated as a cancel.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				notifyTextChanged(true, prevText);
			} else {
				goBack();
			}
		}
	};

	// テキスト変更リスナー
	private ModEditText.TextChangedListener textChangedListener = new ModEditText.TextChangedListener() {
		@Override
		public void afterTextChanged(String text) {
			// Repeated identical text, for example "ab" followed by "ab", sends no notification
			// and leaves the delete button as it is.
			boolean isTextChanged = (prevText == null || !prevText.equals(text));
			if (isTextChanged) {
				setDeleteButtonVisibility(text);
				notifyTextChanged(false, text);
			}
			// Updated whether or not the text changed, so it always holds the latest value.
			prevText = text;
		}
	};

	public NavigationBarSearchView(Context context) {
		super(context);
	}

	public NavigationBarSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ナビゲーションバー検索ビュー初期化
	 * 
	 * @param context
	 * @param l
	 */
	public void init(Context context, OnSearchViewListener l) {
		this.onSearchViewListener = l;
		find();
		setFontStyle();

		animDist = context.getResources().getDimension(R.dimen.dp25);

		// The empty listener makes the bar clickable, so taps on it are consumed and do not fall
		// through to views beneath.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// イベントを吸収する
			}
		});

		// These run after find(); the two button setups dereference their views without null
		// checks, so the layout must contain those ids.
		initButtonBack();
		initButtonDelete();
		initEditSearch();
	}

	private void find() {
		button_back = (ModImageView) findViewById(R.id.button_back);
		image_search = (ImageView) findViewById(R.id.image_search);
		button_delete = (ImageView) findViewById(R.id.button_delete);
		edit_search = (ModEditText) findViewById(R.id.edit_search);
	}

	private void setFontStyle() {
		if (edit_search != null) {
			edit_search.setTypeface(SCFontStyle.getInstance().getLight());
		}
	}

	private void initButtonBack() {
		button_back.setGrayoutFilter();
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void initButtonDelete() {
		UtilTouch.changeImage(button_delete, R.drawable.edit_close_off, R.drawable.edit_close_on);
		button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through setText(""), so the text listener hides this button and reports an
				// empty, unconfirmed change if the box held text.
				clear();
			}
		});
	}

	private void initEditSearch() {
		if (edit_search != null) {
			edit_search.setKeyboardListener(keyboardListener);
			edit_search.setTextChangedListener(textChangedListener);
		}
	}

	private void setDeleteButtonVisibility(String text) {
		if (button_delete != null) {
			// Null or empty text uses GONE, so the button also gives up its space.
			if (text != null && !text.equals("")) {
				button_delete.setVisibility(VISIBLE);
			} else {
				button_delete.setVisibility(GONE);
			}
		}
	}

	/**
	 * キーボードを隠す
	 */
	public void hideKeyboard() {
		if (edit_search != null) {
			edit_search.hideKeyboard();
		}
	}

	/**
	 * キーボードを表示
	 */
	public void showKeyboard() {
		if (edit_search != null) {
			edit_search.showKeyboard();
		}
	}

	/**
	 * 検索エディットボックスの切り替え
	 * 
	 * @param isShow
	 *            表示フラグ
	 */
	public void switchSearchEditBox(final boolean isShow) {
		// Hiding is immediate and unanimated, so the code below only runs with isShow true.
		if (!isShow) {
			setVisibility(View.GONE);
			return;
		}

		setVisibility(View.VISIBLE);

		// With isShow true these give a fade from 0 to 1 and a slide from animDist to 0.
		final float alpha1 = isShow ? 1 : 0;
		final float alpha2 = isShow ? 0 : 1;

		final float fromX = isShow ? animDist : 0;
		final float toX = isShow ? 0 : animDist;

		startAnimation(new ModAlphaAnim(alpha2, alpha1, 0, ANIM_DURATION, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isShow) {
					// The keyboard opens only after the fade ends, not while the box is still
					// appearing.
					showKeyboard();
				} else {
					setVisibility(View.GONE);
				}
			}
		}));

		if (isShow) {
			image_search.startAnimation(new ModTranslateAnim(fromX, toX, 0, 0, ANIM_OFFSET, ANIM_DURATION));
			edit_search.startAnimation(new ModTranslateAnim(fromX, toX, 0, 0, ANIM_OFFSET, ANIM_DURATION));
		}
	}

	/**
	 * テキスト設定
	 * 
	 * @param text
	 */
	public void setText(String text) {
		if (edit_search != null) {
			edit_search.setText(text);
		}
	}

	/**
	 * 戻るボタンクリック時の処理
	 */
	public void goBack() {
		// Runs only when ClickLimiter.isClickable() returns true; the keyboard-close path and the
		// back button share this gate.
		if (ClickLimiter.isClickable()) {
			hideKeyboard();
			// Clearing first means the listener receives onTextChanged(false, "") before
			// onClickLeftButton, whenever the box held text.
			clear();
			notifyClickLeftButton();
		}
	}

	/**
	 * 編集ボックスの文字を消す
	 */
	public void clear() {
		setText("");
	}

	/**
	 * テキスト変更リスナー通知
	 */
	private void notifyTextChanged(boolean isEntered, String text) {
		if (onSearchViewListener != null) {
			onSearchViewListener.onTextChanged(isEntered, text);
		}
	}

	/**
	 * 左ボタンクリックリスナー通知
	 */
	private void notifyClickLeftButton() {
		if (onSearchViewListener != null) {
			onSearchViewListener.onClickLeftButton();
		}
	}

	/**
	 * メモリから不要なものを削除する
	 */
	public void removeAll() {
		// Detaches the click listeners and images set up by init; the edit box's keyboard and text
		// listeners are left attached.
		setOnClickListener(null);

		if (button_back != null) {
			button_back.setOnClickListener(null);
			button_back.removeGrayoutFilter();
			button_back.setImageBitmap(null);
		}

		if (button_delete != null) {
			button_delete.setOnClickListener(null);
			button_delete.setOnTouchListener(null);
			button_delete.setImageBitmap(null);
		}
	}
}
