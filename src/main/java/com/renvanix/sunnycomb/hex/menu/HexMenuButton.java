/*
 * A hexagonal menu button view that builds its child views in init, places itself on a circle
 * around a bottom-centre origin, and animates opening and closing. The MENU type stays in place,
 * fading its icon and background while showing a close button and badge. The other types rotate
 * and slide between their offset and the origin. changeColor chooses drawables by time of day, and
 * a touch listener swaps pressed and unpressed images. init must run before setOnHexMenuListener
 * and changeColor, since both use views and the icon type that init sets.
 */
package com.renvanix.sunnycomb.hex.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModRotateAnim;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniview.layout.ModFrameLayout;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.CommonParams;

public class HexMenuButton extends ModFrameLayout {
	/** 開くアニメーションの時間（msec） */
	private static final int ANIM_DURATION_OPEN = 300;
	/** 閉じるアニメーションの時間（msec） */
	private static final int ANIM_DURATION_CLOSE = 300;
	/** 起動時のアニメーションの時間（msec） */
	private static final int ANIM_DURATION_LAUNCH = 300;

	/** 閉じるボタン下にバッジが出現するアニメーションの時間（msec） */
	private static final int ANIM_DURATION_BADGE = 400;

	/**
	 * メニューボタンアイコン
	 */
	public enum HexMenuIconType {MENU, MOOD, PHOTO, PROFILE, FEEDBACK};
	/**
	 * notifyOnAnimEnd forwards an open completion only from a FEEDBACK button and a close
	 * completion only from a MOOD button; buttons of any other type never report.
	 */
	private final HexMenuIconType LAST_OPEN = HexMenuIconType.FEEDBACK;
	private final HexMenuIconType LAST_CLOSE = HexMenuIconType.MOOD;
	/**
	 * アイコンのタイプ
	 */
	private HexMenuIconType iconType;
	/**
	 * 閉じるボタン
	 */
	private ModImageView buttonClose;
	/**
	 * 六角形のボタン
	 */
	private ImageView buttonHex;
	/**
	 * メニューアイコン
	 */
	private ImageView imageMenuIcon;
	/**
	 * バッジ（メニューボタンとプロフィールボタンで使用）
	 */
	private BadgeView badgeView;
	/**
	 * 六角形ボタンの非押下時の背景のリソースID
	 */
	private int resIdBgOff;
	/**
	 * 六角形ボタンの押下時の背景のリソースID
	 */
	private int resIdBgOn;
	/**
	 * 六角形ボタンの非押下時の前景のリソースID
	 */
	private int resIdOff;
	/**
	 * 六角形ボタンの押下時の前景のリソースID
	 */
	private int resIdOn;
	/**
	 * パッケージ名
	 */
	private String packageName;
	/**
	 * メニューボタンのクリックリスナ
	 */
	private OnHexMenuListener onHexMenuListener = null;
	/**
	 * Receives the icon type of the button clicked; both the hex background and, on a MENU button,
	 * the close button report through it.
	 */
	public interface OnHexMenuListener {
		public void onClick(HexMenuIconType iconType);
	}
	/**
	 * メニューボタンの開くタイミング、閉じるタイミングのリスナ
	 */
	private OnHexMenuButtonListener onHexMenuButtonListener = null;
	public interface OnHexMenuButtonListener {
		/**
		 * メニューボタンが開く、閉じるタイミングで呼ばれる
		 * @param openFlg 開く場合はtrue、閉じる場合はfalse
		 */
		public void onIconAnimEnd(boolean openFlg);
	}

	/**
	 * 左マージン。開始地点の左マージン
	 */
	private int leftMargin;
	/**
	 * 底マージン。開始地点の底マージン
	 */
	private int bottomMargin;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public HexMenuButton(Context context) {
		super(context);
		// Kept for getResources().getIdentifier in getId, which looks up drawables by name within
		// this package.
		packageName = context.getPackageName();
	}

	/**
	 * 初期化
	 * @param context
	 * @param navi 表示するアイコン
	 * @param degrees 開始の角度（度）
	 */
	public void init(Context context, HexMenuIconType navi, int degrees) {
		// Must be set before the isMenuButton checks below and before any createPosition or
		// visibility call that depends on the type.
		iconType = navi;
		int size = getDimen(R.dimen.hexmenu_icon_size);
		// 「閉じる」ボタンのパーティング生成
		if (isMenuButton()) {
			// Added first, so the hex and icon added afterwards draw on top of it in the
			// FrameLayout's child order.
			addButtonClose(context);
		}
		// 背景のパーティング生成
		addButtonHex(context, size);
		// メニューアイコンのパーティング生成
		addMenuIcon(context, size);
		// 初期位置設定
		setLayoutParams(createPosition(size, degrees));
	}
	
	/**
	 * バッジを設定
	 * @param context
	 * @param badgeCount バッジの件数
	 */
	public void setBadge(Context context, int badgeCount) {
		// A repeat call only updates the count, and replays the badge animation with no delay on a
		// MENU button. A first call creates a badge only for MENU or PROFILE, so calls on other
		// types do nothing.
		if (badgeView != null) {
			badgeView.setBadgeNum(badgeCount);
			if (isMenuButton()) { // フキダシボタン（メニューボタン）のみバッジアニメーションあり
				startAnimBadge(0); // アニメ実行
			}
		} else {
			// 変化→初回が、フキダシ or プロフィール
			if (isMenuButton() || isProfileButton()) {
				badgeView = new BadgeView(context);
				badgeView.setBadgeNum(badgeCount);
				if (isProfileButton()) { // プロフィールならば、ボタンメニュー開くときにバッジ消えるのでここで非表示に☆
					this.setVisibilityBadgeView(View.GONE);
				}
				// Added last, so the badge draws above the close button, hex and icon.
				this.addView(badgeView);
			}
		}
	}

	/**
	 * 「閉じる」ボタンのパーティング生成
	 * @param context
	 */
	private void addButtonClose(Context context) {
		int size = getDimen(R.dimen.hexmenu_close_size);
		// 六角形のボタンを生成
		buttonClose = new ModImageView(context);
		// レイアウトを設定
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(size, size);
		// Centred inside this frame, whose size comes from the icon dimension rather than the
		// close dimension.
		layout.gravity = Gravity.CENTER;
		buttonClose.setLayoutParams(layout);
		// 表示する画像をセット
		buttonClose.setImageResource(R.drawable.hexmenu_close);
		// グレーアウト設定
		buttonClose.setGrayoutFilter();
		// 非表示
		buttonClose.setVisibility(GONE);
		//クリックイベント
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports the same type as a hex click, which is always MENU because only menu
				// buttons get a close button.
				notifyOnClick();
			}
		});
		// 六角形にパーティングを追加
		addView(buttonClose);
	}

	/**
	 * 背景のパーティング生成
	 * @param context
	 */
	private void addButtonHex(Context context, int size) {
		// 六角形のボタンを生成
		buttonHex = new ImageView(context);
		// レイアウトを設定
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(size, size);
		// No gravity is set, so the image starts at the frame's top-left and fills it, since both
		// use the icon size.
		buttonHex.setLayoutParams(layout);
		// 六角形にパーティングを追加
		addView(buttonHex);
	}

	/**
	 * メニューアイコンのパーティング生成
	 * @param context
	 */
	private void addMenuIcon(Context context, int size) {
		// メニューアイコンを生成
		imageMenuIcon = new ImageView(context);
		// レイアウトを設定
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(size, size);
		imageMenuIcon.setLayoutParams(layout);
		// パーティングに追加
		addView(imageMenuIcon);
	}

	/**
	 * 初期位置設定
	 * @param size
	 * @param degrees
	 * @return
	 */
	private FrameLayout.LayoutParams createPosition(int size, int degrees) {
		// 親パーティングのレイアウトを設定
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(size, size);
		// With bottom-centre gravity, a positive left margin shifts the button right and a
		// positive bottom margin raises it. Degrees of 0 leave both margins at zero, so the button
		// sits at the origin.
		layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		if (degrees != 0){
			// 距離は画面幅の1/3
			CommonParams commonParams = CommonParams.getInstance();
			// For example, a display 1080 wide gives radius 360, and degrees 90 give left 0 and
			// bottom 360, placing the button straight above the origin.
			float radius = commonParams.getDispWidth() / 3;
			// 角度からxとyを算出
			float rad = (float)(Math.PI * degrees / 180.0);	// ラジアン変換
			float left = radius * (float)Math.cos(rad);
			float bottom = radius * (float)Math.sin(rad);
			// マージンを設定
			leftMargin = (int)left;	bottomMargin = (int)bottom;
			layout.leftMargin = (int)left;
			layout.bottomMargin = (int)bottom;
		}
		// 非表示に
		setButtonVisibility(GONE);
		// The button starts hidden, and becomes visible only through open, launch or the menu
		// fade.
		return layout;
	}

	/**
	 * リスナを設定
	 */
	public void setOnHexMenuButtonListener(OnHexMenuButtonListener listener) {
		this.onHexMenuButtonListener = listener;
	}

	/**
	 * リスナを設定する
	 * @param listener
	 */
	public void setOnHexMenuListener(OnHexMenuListener listener) {
		this.onHexMenuListener = listener;
		// The click listener is attached here rather than in init, so the hex responds to clicks
		// only once a listener has been set.
		this.buttonHex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notifyOnClick();
			}
		});
		// タッチで画像切替
		this.buttonHex.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					buttonHex.setImageResource(resIdBgOn);
					imageMenuIcon.setImageResource(resIdOn);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					buttonHex.setImageResource(resIdBgOff);
					imageMenuIcon.setImageResource(resIdOff);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the image swap.
				return false;
			}
		});
	}

	/**
	 * 時間帯に応じてボタンの色を変更する
	 * @param colorOfTime
	 */
	public void changeColor(ColorManager.ColorOfTime colorOfTime) {

		// 背景（非押下状態）を変更
		this.resIdBgOff = R.drawable.hexmenu_button_base;
		// 背景（押下状態）を変更 例：drawable/hexmenu_button_daytime.png
		this.resIdBgOn = getId(colorOfTime, "button");
		
		// メニューアイコンを変更
		switch (iconType) {
		case MENU:
			
			// The unpressed icon varies with the time of day, while the pressed icon is one fixed
			// drawable per type.
			this.resIdOff = getId(colorOfTime, "menu");
			

			this.resIdOn = R.drawable.hexmenu_menu;
			break;
		case MOOD:
			this.resIdOff = getId(colorOfTime, "mood");
			this.resIdOn = R.drawable.hexmenu_mood;
			break;
		case PHOTO:
			this.resIdOff = getId(colorOfTime, "photo");
			this.resIdOn = R.drawable.hexmenu_photo;
			break;
		case PROFILE:
			this.resIdOff = getId(colorOfTime, "profile");
			this.resIdOn = R.drawable.hexmenu_profile;
			break;
		case FEEDBACK:
			this.resIdOff = getId(colorOfTime, "feedback");
			this.resIdOn = R.drawable.hexmenu_feedback;
			break;
		}

		// 非押下状態に戻す
		this.buttonHex.setImageResource(this.resIdBgOff);
		// Applies the new unpressed images at once; otherwise the old colours would show until the
		// next touch.
		this.imageMenuIcon.setImageResource(this.resIdOff);
	}

	/**
	 * バッチを表示/非表示にする（閉じるときと、開くときと、別々の条件なので）
	 * @param visibility
	 */
	private void setVisibilityBadgeView(int visibility) {
		if (badgeView != null) {
			badgeView.setVisibility(visibility);
		}
	}
	/**
	 * 閉じる
	 * @param order アニメーションの順序。1つめは0、2つめは1。アニメーションの遅延に使う
	 * @param withAnim falseの場合アニメーション無し
	 */
	public void close(int order, boolean withAnim) {
		// Only non-menu buttons use this delay. Order 1 gives 80, so the translation starts at 130
		// ms and lasts 220 ms. For orders 0 to 3, every translation ends at 350 ms. A MENU button
		// ignores order and withAnim and fades its icon back in after a 300 ms wait.
		int delay = order * 80;
		// 閉じる用アニメーションを開始
		if (isMenuButton()) {
			// 閉じるアニメーションをトリガー
			startAnimMenuIcon(false, ANIM_DURATION_CLOSE, ANIM_DURATION_CLOSE);
		} else {
			// プロフィールイメージのボタンの時だけバッジを非表示
			if (isProfileButton()) {
				this.setVisibilityBadgeView(View.GONE);
			}
			// アニメーション無しの場合は即座に非表示にする
			if (!withAnim) {
				// Without animation, the button hides and reports at once, so a MOOD button still
				// delivers the close notice.
				setButtonVisibility(GONE);
				notifyOnAnimEnd(false);
			} else {
				// Passing false lets the rotation and translation keep their own interpolators.
				AnimationSet animSet = new AnimationSet(false);
				animSet.setAnimationListener(new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs once the whole set finishes; the button hides only after it has
						// slid back.
						setButtonVisibility(GONE);
						notifyOnAnimEnd(false);
					}
				});
				// 開始地点に戻るアニメーション
				ModRotateAnim rotateAnim = new ModRotateAnim(0, 540, 0, ANIM_DURATION_CLOSE);
				// Uses the same margin pair as open, in the reverse order.
				ModTranslateAnim transAnim = new ModTranslateAnim(0, -leftMargin, 0, bottomMargin);
				// 順序によってアニメーションの遅延時間を変える
				transAnim.setStartOffset(50 + delay);
				transAnim.setDuration(ANIM_DURATION_CLOSE - delay);
				// 閉じるときは加速して消えていく
				rotateAnim.setInterpolator(new AccelerateInterpolator());
				transAnim.setInterpolator(new AccelerateInterpolator());
				// アニメーション設定
				animSet.addAnimation(rotateAnim);
				animSet.addAnimation(transAnim);
				// アニメーション開始
				startAnimation(animSet);
			}
		}
	}
	

	/**
	 * メニューアイコンとボタン背景の表示をまとめて変える
	 * @param visibility
	 */
	private void setButtonVisibility(int visibility) {
		// A MENU button keeps its frame visible so the close button and badge stay on screen; only
		// the hex and icon are toggled. The null checks guard calls made before init has built
		// those views.
		if (isMenuButton()) {
			if (buttonHex != null) {
				buttonHex.setVisibility(visibility);
			}
			if (imageMenuIcon != null) {
				imageMenuIcon.setVisibility(visibility);
			}
		} else {
			setVisibility(visibility);
		}
	}

	/**
	 * 開く
	 * @param order アニメーションの遅延用。1つめは0,2つめは1...とする
	 * @return アニメーションの開始遅延（msec）
	 */
	public int open(int order) {
		// A MENU button returns 0. For other types, order 3 gives offset 120, so the translation
		// starts at 120 ms, runs 180 ms and ends at 300 ms, the same end for every order up to 7.
		int delay = 0;
		int offset = order * 40;
		// メニューボタンの場合
		if (isMenuButton()) {
			// メニューアイコンをフェードアウトさせる
			startAnimMenuIcon(true, delay, ANIM_DURATION_OPEN);
			// バッジを非表示
			setVisibilityBadgeView(View.GONE);
		} else {
			// 回転しながら下から（半径分の距離だけ）上がってくるアニメーション
			AnimationSet animSet = new AnimationSet(false);
			animSet.setAnimationListener(new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// アニメの終了通知をリスナに飛ばす
					notifyOnAnimEnd(true);
					// A profile badge, hidden in setBadge and close, reappears only once the
					// button has arrived.
					if (isProfileButton()) {
						setVisibilityBadgeView(View.VISIBLE);
					}
				}
			});
			ModRotateAnim rotateAnim = new ModRotateAnim(90, 0, 0, ANIM_DURATION_OPEN);
			ModTranslateAnim transAnim = new ModTranslateAnim(-leftMargin, 0, bottomMargin, 0);
			transAnim.setStartOffset(delay + offset);
			transAnim.setDuration(ANIM_DURATION_OPEN - offset);
			// The view is made visible before the animation starts, because createPosition or
			// close left it GONE.
			setButtonVisibility(View.VISIBLE);
			// 開くときは跳ね返って登場
			rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			transAnim.setInterpolator(new OvershootInterpolator(2));
			// アニメーション設定
			animSet.addAnimation(rotateAnim);
			animSet.addAnimation(transAnim);
			// アニメーション開始
			startAnimation(animSet);

			// The caller receives this start offset as the return value.
			delay += offset;
		}
		return delay;
	}

	/**
	 * アイコン表示をアニメーションさせる
	 * @param toClose trueならメニューアイコンをフェードアウト、falseならフェードインさせる
	 * @param delay
	 * @param duration
	 */
	private void startAnimMenuIcon(final boolean toClose, int delay, int duration) {
		// フェードアウトとフェードイン
		float alpha = (toClose) ? 1f : 0f;
		// The two alpha values swap with toClose, so one method serves both the fade-out on open
		// and the fade-in on close.
		float prevAlpha = (toClose) ? 0f : 1f;
		// 表示状態に
		setButtonVisibility(View.VISIBLE);

		// Both views were made visible just above so that a fade-in can be seen. Both views use
		// the same timing, so they fade together.
		imageMenuIcon.startAnimation(new ModAlphaAnim(alpha, prevAlpha, delay, duration));
		// Only the hex animation carries the listener, so the hide or badge step runs once per
		// fade.
		buttonHex.startAnimation(new ModAlphaAnim(alpha, prevAlpha, delay, duration
				, new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (toClose) {
							// 閉じるときは非表示に
							setButtonVisibility(View.GONE);
						} else {
							// 表示に戻すときにバッジ表示のアニメーションを実行
							startAnimBadge(0);
						}
					}
				}));
	}

	/**
	 * 開く、閉じるが終わったことをリスナ側に通知する
	 * @param openFlg
	 */
	private void notifyOnAnimEnd(boolean openFlg) {
		if (onHexMenuButtonListener != null) {
			// Buttons of other types finish silently, so the listener hears one open and one close
			// notice per sequence from the designated buttons.
			if (openFlg && iconType == LAST_OPEN) {
				onHexMenuButtonListener.onIconAnimEnd(true);
			} else if (!openFlg && iconType == LAST_CLOSE) {
				onHexMenuButtonListener.onIconAnimEnd(false);
			}
		}
	}

	/**
	 * リスナのクリックメソッドを呼ぶ
	 */
	private void notifyOnClick() {
		if (onHexMenuListener != null) {
			onHexMenuListener.onClick(iconType);
		}
	}

	/**
	 * メニューボタン起動時のアニメーション
	 */
	public boolean launch() {
		// Returns true only for a MENU button; for other types, launch changes nothing.
		boolean launched = false;
		// メニューボタンの場合のみアニメーションさせる
		if (isMenuButton()) {
			// 閉じるボタンを表示
			if (buttonClose != null) {
				buttonClose.setVisibility(View.VISIBLE);
			}
			// 「閉じる」ボタンが出現する前に、このボタンを表示にしておく
			setButtonVisibility(View.VISIBLE);
			// アイコンサイズ分だけ下から上がってくるアニメ
			int size = getDimen(R.dimen.hexmenu_icon_size);
			// Lasts ANIM_DURATION_LAUNCH, and the badge animation below is delayed by the same
			// amount so that it starts as this one ends.
			ModTranslateAnim transAnim = new ModTranslateAnim(0, 0, size, 0, 0, ANIM_DURATION_LAUNCH);
			startAnimation(transAnim);
			// バッジ表示のアニメーション（起動アニメーションの後に開始）
			if (isMenuButton() && badgeView != null) {
				startAnimBadge(ANIM_DURATION_LAUNCH);
			}
			launched = true;
		} 
		return launched;
	}
	/**
	 * 「閉じる」ボタンの下にバッジ表示のアニメーション
	 * @param delay アニメーションの開始遅延
	 */
	private void startAnimBadge(int delay) {
		if (badgeView != null) {
			// The badge always animates for ANIM_DURATION_BADGE (400 ms); only the start delay
			// varies between callers.
			badgeView.startAnimBadge(delay, ANIM_DURATION_BADGE);
		}
	}

	/**
	 * フキダシボタン（メニューボタン）かを判定する
	 */
	private boolean isMenuButton() {
		return (iconType == HexMenuIconType.MENU);
	}
	/**
	 * プロフィールボタンかを判定する
	 */
	private boolean isProfileButton() {
		return (iconType == HexMenuIconType.PROFILE);
	}
	
	/**
	 * 時間帯ごとのメニューアイコン
	 * @param colorOfTime
	 * @param icon
	 * @return
	 */
	private int getId(ColorManager.ColorOfTime colorOfTime, String icon) {
		// 現在の時間帯の画像IDを取得
		String fmt = "hexmenu_%s_%s";
		// For example, icon "photo" with SUNSET gives "hexmenu_photo_sunset". getIdentifier
		// returns 0 when no drawable has that name.
		String id = String.format(fmt, icon, conv2str(colorOfTime));
		return getResources().getIdentifier(id, "drawable", packageName);
	}

	/**
	 *  時間切り分け名称
	 * @param colorOfTime
	 * @return
	 */
	private String conv2str(ColorManager.ColorOfTime colorOfTime) {
		// A time value not listed below leaves str null, and String.format then writes the text
		// "null" into the resource name.
		String str = null;
		switch(colorOfTime) {
		case DAYTIME: str = "daytime"; break;
		case NIGHTTIME: str = "nighttime"; break;
		// The SUNRIZE constant maps to "sunrise", so drawable names use that spelling.
		case SUNRIZE: str = "sunrise"; break;
		case SUNSET: str = "sunset"; break;
		}
		return str;
	}
}
