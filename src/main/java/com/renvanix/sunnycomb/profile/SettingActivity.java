/*
 * Builds the settings screen as a vertical list of seven SettingMenuLine rows, one per entry in
 * menuTag, and routes each row's click through gotoActivity to the screen or action matching that
 * row's tag. The logout confirmation popup is not part of the layout: onWindowFocusChanged
 * inflates it once, adds it to root hidden, and wires its buttons. The back button in the
 * navigation bar, gotoWebview and the hardware back key all read the popup's visibility, so they
 * depend on that first focus having happened. Confirming logout closes any open Facebook session,
 * logs out through ProfileManager and returns to HexActivity.
 */
package com.renvanix.sunnycomb.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.LogCountTag.CountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.login.EditProfileActivity;
import com.renvanix.sunnycomb.view.NavigationBarView.IconType;
import com.renvanix.sunnycomb.view.popup.SharePopupView;
import com.renvanix.sunnycomb.webview.WebViewActivity;

public class SettingActivity extends SunnycombActivityBase {
	private LinearLayout menu_area;

	private View logout_popup;
	private FrameLayout logout_ok_btn;
	private FrameLayout logout_cancel_btn;
	private RelativeLayout logout_btn_area;
	private TextView logout_ok_text;
	private TextView logout_cancel_text;
	
	/**
	 * Row keys, each also stored as its row's view tag; gotoActivity compares a clicked tag
	 * against these same objects, so position i here fixes both the row's label and icon index and
	 * its action.
	 */
	private Object[] menuTag = {
		"menu_1",
		"menu_2",
		"menu_3",
		"menu_4",
		"menu_5",
		"menu_6",
		"menu_7"
	};

	private SharePopupView sharePopupView = null;
	/**
	 * Lets the anonymous logout listener pass this activity as the Intent context.
	 */
	private SettingActivity ref = this;
	private FrameLayout root;
	private ProfileManager profMngr;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		profMngr = ProfileManager.getInstance();
		profMngr.init(this);
		

		setContentView(R.layout.setting_activity);
		// find must run before setSettingList, because the rows are added to menu_area and the
		// popups later attach to root.
		find();
		setSettingList();
		countLog(CountTag.SETTING);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The null check makes the popup inflate only on the first gain of focus; later focus
		// changes skip straight to initNaviBar.
		if (hasFocus && logout_popup == null) {
			logout_popup = getLayoutInflater().inflate(R.layout.logout_popup, null);
			root.addView(logout_popup);
			logout_popup.setVisibility(View.INVISIBLE);
			// Swallow touches so the views behind the popup can't be tapped
			logout_popup.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			logout_btn_area = (RelativeLayout)logout_popup.findViewById(R.id.logout_btn_area);
			logout_ok_btn = (FrameLayout)logout_popup.findViewById(R.id.logout_ok_btn);
			logout_cancel_btn = (FrameLayout)logout_popup.findViewById(R.id.logout_cancel_btn);
			
			logout_ok_text = (TextView)logout_popup.findViewById(R.id.logout_ok_text);
			logout_cancel_text = (TextView)logout_popup.findViewById(R.id.logout_cancel_text);

			setListener();
			setFont();
		}
		
		// Runs on every focus change, so the left button and title are set again each time.
		initNaviBar();
	}

	private void find() {
		menu_area = (LinearLayout)findViewById(R.id.menu_area);
		root = (FrameLayout)findViewById(R.id.root);
	}

	/**
	 * The back listener reads logout_popup, which exists only after the first focus gain, when
	 * this method is first called.
	 */
	private void initNaviBar() {
		/*--- 左ボタンを設定 ---*/
		// ボタンの種類
		IconType btnType = IconType.BACK;
		// ボタンリスナー
		OnClickListener btnListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ポップアップ表示中はこのActivityは閉じたくない
				if (logout_popup.getVisibility() != View.VISIBLE) {
					finishActivity();
				}
			}
		};
		// 初期化
		setNavigationBarLeftButton(btnType, btnListener);

		/*--- タイトルを設定 ---*/
		setNavigationBarTitle(getResources().getString(R.string.profile_setting));
	}

	private void setSettingList() {
		// Index i goes to init, which uses it to pick the row's text and icon, e.g. i = 3 gives
		// "about_title3" and "menu_03".
		for (int i=0; i<menuTag.length; i++) {
			SettingMenuLine smLine
				= (SettingMenuLine)getLayoutInflater().inflate(R.layout.setting_menu_line, null);
			smLine.init(i, new OnClickListener() {
				public void onClick(View v) {
					gotoActivity(v.getTag());
				}
			});
			// The tag is the very String object from menuTag, which is what makes the identity
			// test in gotoActivity match.
			smLine.setTag(menuTag[i]);
			menu_area.addView(smLine);
		}
	}

	private void gotoActivity(Object tag) {
		// Compares by reference, not by equals, which works because each row's tag is the same
		// object taken from menuTag.
		if (tag == menuTag[0]) {
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivity(intent);
			setActivityAnimSlideStart();
		} else if (tag == menuTag[1]) {
			gotoWebview(
				getResources().getString(R.string.feedback_url),
				getResources().getString(R.string.about_title1));
			countLog(CountTag.SETTING, CountTag.FEEDBACK);
		} else if (tag == menuTag[2]) {
			showSharePopup();
		} else if (tag == menuTag[3]) {
			gotoAbout();
		} else if (tag == menuTag[4]) {
			String url = getString(R.string.about_linkurl4);
			gotoWebview(url, getResources().getString(R.string.about_title4));
			countLogWithArgs(CountTag.SETTING, CountTag.WEB, url);
		} else if (tag == menuTag[5]) {
			String url = getString(R.string.about_linkurl5);
			gotoWebview(url, getResources().getString(R.string.about_title5));
			countLogWithArgs(CountTag.SETTING, CountTag.WEB, url);
		} else if (tag == menuTag[6]) {
			// The last row only shows the confirmation popup; the actual logout happens in the OK
			// button's listener.
			logout_popup.setVisibility(View.VISIBLE);
			popAppearAnim();
		}
	}
	
	private void showSharePopup() {
		// Built and added to root on first use, then reused, so repeated taps never stack several
		// share popups.
		if (sharePopupView == null) {
			sharePopupView = new SharePopupView(this);
			root.addView(sharePopupView);
		}
		sharePopupView.show();
	}

	private void gotoWebview(String url, String title) {
		// Opens nothing while the logout popup is showing, so a stray tap cannot leave the screen
		// mid-confirmation.
		if (logout_popup.getVisibility() != View.VISIBLE) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
			setActivityAnimSlideStart();
		}
	}

	private void gotoAbout() {
		Intent intent= new Intent(this, AboutActivity.class);
		startActivity(intent);
		setActivityAnimSlideStart();
	}

	private void setFont(){
		SCFontStyle scfs = SCFontStyle.getInstance();

		logout_cancel_text.setTypeface(scfs.getLight());
		logout_ok_text.setTypeface(scfs.getLight());
	}

	private void setListener(){
		logout_ok_btn = (FrameLayout)logout_popup.findViewById(R.id.logout_ok_btn);
		logout_cancel_btn = (FrameLayout)logout_popup.findViewById(R.id.logout_cancel_btn);

		logout_cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The fade-out is attached before the popup is hidden; the same pair of steps is
				// used by the back key in dispatchKeyEvent.
				popDisappearAnim();
				logout_popup.setVisibility(View.INVISIBLE);
			}
		});
		// Returns false so the click listener above still receives the tap; the background turns
		// gray on press and back to white on release or cancel.
		logout_cancel_btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.zabu_c7_gray_solid);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.zabu_c7_white_solid);
					break;
				}
				return false;
			}
		});
		logout_ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Facebookからログアウト
				Session session = Session.getActiveSession();
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
					session.close();
					Session.setActiveSession(null);
				}

				//アプリケーションもログアウト
				profMngr.logout();

				Intent intent = new Intent(ref, HexActivity.class);
				// The "tag_from" extra set to LOGOUT tells HexActivity how it was reached; this
				// activity finishes right after.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP |
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("tag_from", CountTag.LOGOUT);
				startActivity(intent);
				setActivityAnimAlphaStart();

				finishActivity();
			}
		});
		logout_ok_btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.zabu_c7_gray_solid);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.zabu_c7_white_solid);
						break;
				}
				return false;
			}
		});
	}

	private void popAppearAnim() {
		ModAlphaAnim a = new ModAlphaAnim(0, 1, 0, 250);
		ModTranslateAnim t = new ModTranslateAnim(0, 0, logout_btn_area.getHeight(), 0, 0, 250);

		logout_popup.setAnimation(a);
		logout_btn_area.setAnimation(t);
	}
	
	private void popDisappearAnim() {
		ModAlphaAnim a = new ModAlphaAnim(1, 0, 0, 250);
		ModTranslateAnim t = new ModTranslateAnim(0, 0, 0, logout_btn_area.getHeight(), 100, 150);

		logout_popup.setAnimation(a);
		logout_btn_area.setAnimation(t);
	}
	
	/**
	 * Left empty here; the one-time popup setup is done in onWindowFocusChanged instead.
	 */
	protected void onWindowFocusChangedOnce() {
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}
	
	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}
	
	@Override
	protected void finishActivity() {
		finish();
		setActivityAnimSlideFinish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Only the release of Back is checked: with the logout popup visible, it hides the popup
		// and consumes the key; otherwise the key goes on to default dispatch, which can reach
		// onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					if (logout_popup.getVisibility() == View.VISIBLE) {
						popDisappearAnim();
						logout_popup.setVisibility(View.INVISIBLE);
						return true;
					}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// When the share popup is visible, any key release hides it and skips super.onKeyUp, so
		// the base handling of that key does not run.
		if (sharePopupView != null && sharePopupView.isVisible()) {
			sharePopupView.hide(true);
			return false;
		}
		
		return super.onKeyUp(keyCode, event);
	}
}
