/*
 * Shared base for the app's screens. onCreate prepares the action bar's custom view, fonts, the
 * display size held in CommonParams, and log counting. Each window focus change attaches the
 * navigation drawer, refreshes badges, tracks how long the screen was hidden, restores titles,
 * and, on the first gain, finds the root container and calls the subclass hook. Side menu choices
 * either start another activity and finish this one, or open overlays (action sheet, search list,
 * share and login popups) inside root. A "finish" extra returned through onActivityResult lets
 * finishAll close a chain of activities that were launched for result.
 */
package com.renvanix.sunnycomb;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwniview.ActivityBase;
import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.debug.DebugTextView;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.search.SearchListFrame;
import com.renvanix.sunnycomb.hex.search.SearchListInfo;
import com.renvanix.sunnycomb.hex.search.SearchListView;
import com.renvanix.sunnycomb.hex.search.SearchType;
import com.renvanix.sunnycomb.login.LoginActivity;
import com.renvanix.sunnycomb.login.RegisterNewAccountActivity;
import com.renvanix.sunnycomb.login.SettingUnitsActivity;
import com.renvanix.sunnycomb.mood.MoodActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.sidemenu.NavigationDrawerFragment;
import com.renvanix.sunnycomb.timeline.TimelineActivity;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.NavigationBarView;
import com.renvanix.sunnycomb.view.actionsheet.ActionSheetView;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;
import com.renvanix.sunnycomb.view.popup.LoginPopupView2;
import com.renvanix.sunnycomb.view.popup.SharePopupView;
import com.renvanix.sunnycomb.webview.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

abstract public class SunnycombActivityBase extends ActivityBase {

	/**
	 * Shorthand layout-param values for subclasses that build views in code.
	 */
	protected int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Container with id root, looked up on the first focus gain in onWindowFocusChanged. Action
	 * sheets, popups, the search list, tutorials and the debug view are all added to it, so
	 * methods that add to it without a null check need focus to have been gained first.
	 */
	protected ViewGroup root = null;

	private DebugTextView debugTextView = null;
	/**
	 * Created and initialised lazily by getAkey and by the logout action. onWindowFocusChanged
	 * uses ProfileManager.getInstance directly instead.
	 */
	private ProfileManager profMngr = null;
	
	/**
	 * Applied as the action bar logo on every window focus change.
	 */
	abstract protected int getLeftLogoResID();
	
	/**
	 * 定数
	 */
	private final static int ID_ACTION_SHEET = 5000;

	private final static int ID_EDIT_SHEET = 6000;

	/**
	 * When true, onWindowFocusChanged returns right after the drawer and badge setup. That skips
	 * hide-time tracking, the title reset, the root lookup and the one-time hook.
	 */
	private boolean isLowMemory = false;
	
	/**
	 * Copied from DebugMode2 in onCreate; gates creation of the debug text view and every debug
	 * message.
	 */
	protected boolean isDebug = false;

	// Actionbar
	private ActionBar actionBar;
	private View customActionBar;

	/**
	 * Cleared after the first focus gain, so onWindowFocusChangedOnce runs once per instance
	 * unless a subclass sets this back to true.
	 */
	protected boolean _once = true;

	/**
	 * Mapped in addNavigationBarView to an action bar background alpha of 0, 0.96 or 1.0.
	 */
	public enum NaviBarAlpha {
		ALPHA_0,
		ALPHA_96,
		ALPHA_100
	}

	/**
	 * When set, the elapsed-hide-time check on focus gain is skipped. The back key, including the
	 * back press that closes the login popup, then goes to HexActivity instead of the default back
	 * handling.
	 */
	protected boolean isFromPush = false;

	protected boolean isFromSideMenu = false;

	/**
	 * When set, the back key with no overlay open returns to HexActivity instead of doing the
	 * default back.
	 */
	protected boolean backToTop = false;

	/**
	 * Request code used when the login popup starts LoginActivity for a result.
	 */
	protected final int REQUEST_LOGIN = 3000;

	/**
	 * Built in onCreate from the launching intent, so the countLog helpers below do nothing before
	 * onCreate.
	 */
	private LogCountTag logCountTag = null;

	public void setOnSearchItemClickListener(SearchListView.OnSearchItemClickListener l) {
		onSearchItemClickListener = l;
	}

	/**
	 * Forwards to LogCountTag; ignored while logCountTag is still null.
	 */
	protected void countLog(LogCountTag.CountTag tagCurrent) {
		if (logCountTag != null) {
			logCountTag.countLog(tagCurrent);
		}
	}

	protected void countLog(LogCountTag.CountTag tagFrom, LogCountTag.CountTag tagCurrent) {
		if (logCountTag != null) {
			logCountTag.countLog(tagFrom, tagCurrent);
		}
	}

	protected void countLogWithArgs(LogCountTag.CountTag tagFrom, LogCountTag.CountTag tagCurrent, String args) {
		if (logCountTag != null) {
			logCountTag.countLogWithArgs(tagFrom, tagCurrent, args);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see com.renvanix.libwniview.ActivityBase#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// update must run before isDebug is read, or the flag would reflect stale debug settings.
		DebugMode2.update(this);
		isDebug = DebugMode2.isDebug();
		
		// getActionBar is null when the window has no action bar. Every later action bar use is
		// guarded on this, and customActionBar then stays null.
		actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setLogo(R.drawable.navi_back);
			actionBar.setCustomView(R.layout.custom_actionbar);
			actionBar.setDisplayShowCustomEnabled(true);
			// Holds the inflated custom layout whose title TextViews and right icon are looked up
			// by the setNavigationBarTitle and setNavigationBarRightButton methods.
			customActionBar = actionBar.getCustomView();
		}

		// Fonts are initialised before any title is set, because the title setters read getLight
		// and getRegular from this singleton.
		SCFontStyle.getInstance().init(this);

		initCommonParams();

		logCountTag = new LogCountTag(this, getIntent());
	}
	
	protected ViewGroup getRoot() {
		return root;
	}
	
	protected int getRootHeight() {
		// 0 until root is found, and also before the first layout pass.
		return (root == null) ? 0 : root.getHeight();
	}
	
	protected int getRootWidth() {
		return (root == null) ? 0 : root.getWidth();
	}

	/* (非 Javadoc)
	 * @see com.renvanix.libwniview.ActivityBase#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onTrimMemory(int)
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	private void doLogOut() {
		// Offers Cancel and Logout. On logout it clears the session, opens HexActivity tagged as
		// coming from logout, and finishes this screen with the alpha animation. around_the_world
		// is true, the same value gotoHex sends for the world menu item.
		openActionSheet(new ActionSheetView.OnActionSheetListener() {
			@Override
			public void onClick(ActionType actionType) {
				if (actionType.isLogout()) {
					if (profMngr == null) {
						profMngr = ProfileManager.getInstance();
						profMngr.init(SunnycombActivityBase.this);
					}
					profMngr.logout();
					
					//ログアウトしたらHEX画面に遷移する
					Intent intent = new Intent(SunnycombActivityBase.this, HexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("tag_from", LogCountTag.CountTag.LOGOUT);
					intent.putExtra("around_the_world", true);
					startActivity(intent);

					setActivityAnimAlphaStart();
					finishActivity();
				}
				closeActionSheet();
			}
		}, ActionType.CANCEL, ActionType.LOGOUT);
	}

	/**
	 * If a screen has registered a search item listener, the choice is handed to it as
	 * AROUND_THE_WORLD or CURRENT_LOCATION with null info, and null is returned. Otherwise it
	 * returns an intent to HexActivity. It also returns null when this activity already is
	 * HexActivity, so selectMenu then neither starts nor finishes anything.
	 */
	private Intent gotoHex(MenuType menuType) {
		Intent intent = null;
		if (onSearchItemClickListener != null) {
			if (menuType.isWorld()) {
				onSearchItemClickListener.onItemClick(SearchType.AROUND_THE_WORLD, null);
			} else {
				onSearchItemClickListener.onItemClick(SearchType.CURRENT_LOCATION, null);
			}
		} else {
			if (!getClass().equals(HexActivity.class)) {
				intent = new Intent(this, HexActivity.class);
				intent.putExtra("around_the_world", menuType.isWorld());
			}
		}
		return intent;
		
	}

	private void gotoWebview(String url, String title) {
		// Every page opened here is tagged MenuType.TERMS. This activity is finished after the
		// launch, so the page replaces it instead of stacking on it.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("menutype", MenuType.TERMS);
		intent.putExtra("from_sidemenu", true);
		startActivity(intent);
		finishActivity();
	}

	private void showTermsPanel() {
		openActionSheet(new ActionSheetView.OnActionSheetListener() {
			@Override
			public void onClick(ActionType actionType) {
				// Only the three document buttons navigate; Cancel and anything else just close
				// the sheet.
				switch (actionType) {
				case TERMS_OF_USE:
					gotoWebview(getString(R.string.about_linkurl4), getString(R.string.about_title4));
					break;
				case PRIVACY_POLICY:
					gotoWebview(getString(R.string.about_linkurl5), getString(R.string.about_title5));
					break;
				case LICENSE:
					// The license page is read from the app's bundled assets, not a remote URL.
					gotoWebview("file:///android_asset/licenses_android.html", getString(R.string.license));
					break;

				case CANCEL:
				default:
					break;
				}
				closeActionSheet();
			}
		}, ActionType.CANCEL, ActionType.LICENSE, ActionType.PRIVACY_POLICY, ActionType.TERMS_OF_USE);
	}


	/**
	 * マーケットへ飛びます
	 */
	public void gotoMarket(String packageName) {
		// The market: scheme is handled by an installed store app. If starting it throws, for
		// example because no app handles the URI, the exception is swallowed and nothing happens.
		String uriStr = "market://details?id=" + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(uriStr));
		try {
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * 現在のアプリのバージョン文字列を取得する
	 */
	private String getVerStr() {
		String verStr;

		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			// For a versionName of "2.1" this gives "ver.2.1". If the package lookup fails, the
			// result is null.
			verStr = "ver." + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			verStr = null;
		}
		return verStr;
	}

	/**
	 * サイドメニューの設定をする
	 */
	protected void updateSideMenu() {
		// Does nothing until onWindowFocusChanged has found the drawer fragment. On HexActivity
		// the logo shows the badge state: a count of 3 selects appicon_withbadge and 0 selects
		// appicon_nobadge.
		if (navigationDrawerFragment != null) {
			UtilProf utilProf = new UtilProf(this);
			int badgeCount = utilProf.getBadgeCount();
			if (HexActivity.class.equals(getClass())) {
				actionBar.setLogo(badgeCount > 0 ? R.drawable.appicon_withbadge : R.drawable.appicon_nobadge);
			}
			navigationDrawerFragment.updateBadgeNum(badgeCount);
			navigationDrawerFragment.updateAkey(utilProf.getAkey());
		}
	}

	/**
	 * Lets a subclass supply the runnable that hides its soft keyboard; it runs when the drawer
	 * opens.
	 */
	protected void setRunnable(Runnable runnable) {
		hidekeyboard = runnable;
	}


	/**
	 * isDoTop stops finishAll from being triggered by a hide timeout or by a child's finish
	 * result. In the child case doReload is set to true instead, for the subclass to act on.
	 */
	protected boolean isDoTop = false;
	protected boolean doReload = false;

	/**
	 * Looked up again on every focus change; stays null on screens whose layout has no
	 * navigation_drawer fragment.
	 */
	private NavigationDrawerFragment navigationDrawerFragment;
	/**
	 * Passed to the drawer's setUp and read by onOptionsItemSelected. When false, the home button
	 * finishes the activity.
	 */
	private boolean isSideMenu = false;

	/**
	 * Created on the first share selection and reused afterwards.
	 */
	private SharePopupView sharePopupView = null;

	/**
	 * Last titles set; resetNavigationBarTitle re-applies them on each focus gain.
	 */
	private String title = null;
	private String title2 = null;

	/**
	 * When a screen sets this, search results and the current/world menu items go to it instead of
	 * starting HexActivity.
	 */
	private SearchListView.OnSearchItemClickListener onSearchItemClickListener = null;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The custom view is set only if missing; the logo is reapplied on every focus change. The
		// logo from getLeftLogoResID replaces the navi_back logo set in onCreate.
		if (actionBar != null) {
			if (customActionBar == null) {
				actionBar.setCustomView(R.layout.custom_actionbar);
				actionBar.setDisplayShowCustomEnabled(true);
				customActionBar = actionBar.getCustomView();
			}
			actionBar.setLogo(getLeftLogoResID());
		}

		// The fragment is set up again and given a new listener on every focus change, so a
		// changed isSideMenu or version string is picked up.
		navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		if (navigationDrawerFragment != null) {
			navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), isSideMenu);
			navigationDrawerFragment.setVerStr(getVerStr());
			navigationDrawerFragment.setListener(new NavigationDrawerFragment.NavigationDrawerClickListener() {
				@Override
				public void onNavigationDrawerOpened() {
					// Opening the drawer dismisses the action sheet, keyboard, share popup and
					// search list so that none stays open under it.
					closeActionSheet();
					if (hidekeyboard != null) {
						hidekeyboard.run();
					}
					if (sharePopupView != null && sharePopupView.isVisible()) {
						sharePopupView.hide(true);
					}
					hideSearch();
				}

				@Override
				public void onNavigationDrawerItemSelected(MenuType menuType) {
					selectMenu(menuType);
				}
			});
		}

		// Badge and akey in the drawer are refreshed only when focus is gained.
		if (hasFocus) {
			updateSideMenu();
		}

		if (isLowMemory == true)
			return;

		// Losing focus records when the screen was hidden. On regaining focus, a GOTO_DOTOP status
		// from elapsedTimeStatus (unless launched from a push) calls finishAll, and the method
		// returns before the timer stops or the title is restored. Because finishAll returns a
		// "finish" result, activities launched for result below this one finish in turn until one
		// with isDoTop is reached.
		ProfileManager prfMngr = ProfileManager.getInstance();

		if (hasFocus == false) {
			prfMngr.setHideStartTime();
		} else {
			if (isFromPush == false && prfMngr.elapsedTimeStatus() == prfMngr.GOTO_DOTOP) {
				if (isDoTop == false) {
					finishAll();
				}
				return;
			}
			prfMngr.stopHideTime();

			// タイトルを再表示する
			resetNavigationBarTitle();
		}

		// Root lookup happens only on a focus gain while root is still null. Registering the
		// background colour listener needs either root or the action bar.
		if (root == null && hasFocus == true) {
			root = (ViewGroup) findViewById(R.id.root);

			if (root != null || actionBar != null) {
				addNavigationBarView();
			}
		}
		// Runs after the root lookup, so the subclass hook can add views to root.
		if (hasFocus == true && _once == true) {
			onWindowFocusChangedOnce();

			_once = false;
		}
	}

	private void selectMenu(MenuType menuType) {
		// Profile, photo and following need a logged-in account. With no akey, the login popup is
		// shown and the selection is dropped.
		if (menuType.isProf() || menuType.isPhoto() || menuType.isFollowing()) {
			if (showLoginPopupView()) {
				return ;
			}
		}
		
		Intent intent = null;

		switch (menuType) {
		case CURRENT:
		case WORLD:
			intent = gotoHex(menuType);
			break;
		case SEARCH:
			showSearch();
			break;
		case FOLLOWING:
			intent = createIntent(TimelineActivity.class);
			break;
		case MOOD:
			intent = createIntent(MoodActivity.class);
			break;
		case PROF:
			intent = createIntent(ProfileActivity.class);
			break;
		case PHOTO:
			intent = createIntent(CameraActivity.class);
			break;
		case SETTING:
			intent = createIntent(SettingUnitsActivity.class);
			break;
		case FEEDBACK:
			intent = createIntentFeedback();
			break;
		case SHARE:
			showSharePopup();
			break;
		case RATE:
			gotoMarket("com.renvanix.sunnycomb");
			break;
		case LOGOUT:
			doLogOut();
			break;
		case TERMS:
			showTermsPanel();
			break;
		default:
			break;
		}
		// Every menu item that produces an intent also finishes this activity, so side menu
		// navigation replaces the current screen instead of stacking on it.
		if (intent != null) {
			startActivity(intent);
			finishActivity();
		}
	}

	/**
	 * ソフトキーボードを隠す為に上書きする
	 */
	private Runnable hidekeyboard;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			// A child that called finishAll returns finish=true. This screen then either finishes
			// too, passing the result on, or, if it is the top screen, only marks itself for
			// reload.
			boolean isFinish = data.getBooleanExtra("finish", false);
			if (isFinish) {
				if (isDoTop == false) {
					finishAll();
				} else {
					doReload = true;
				}
			}
		}
	}

	/**
	 * Returns RESULT_OK carrying finish=true. Any base-derived activity that started this one for
	 * a result will finish in turn in its onActivityResult.
	 */
	protected void finishAll() {
		Intent _data = new Intent();
		_data.putExtra("finish", true);

		setResult(RESULT_OK, _data);
		finishActivity();
	}

	protected boolean isConnectedNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as not connected.
		return info == null ? false : info.isConnected();
	}

	protected boolean checkNetworkConnection() {
		if (!isConnectedNetwork()) {
			// Shows the no-connection dialog and returns false so the caller can stop before
			// making a request.
			showAlertDialog(R.string.cannot_get_data_check_your_internet_connection);
			return false;
		}
		return true;
	}

	/**
	 * The location-authorization message gets a dialog whose OK opens location settings and whose
	 * Cancel only dismisses. Any other message gets an OK that opens Wi-Fi settings and a Cancel
	 * that finishes this activity. FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own
	 * task.
	 */
	protected void showAlertDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(id);
		builder.setCancelable(true);
		if (id == R.string.sunnycomb_requires_location_authorization_please_enable_access_for_sunnycomb) {
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					} else {
						intent = new Intent(Intent.ACTION_MAIN);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The Wi-Fi settings screen is addressed by explicit class name, and that
						// name differs above and below Honeycomb.
						intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
					} else {
						intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
					}
					startActivity(intent);
					dialog.dismiss();
				}
			});
		}
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (id != R.string.sunnycomb_requires_location_authorization_please_enable_access_for_sunnycomb) {
					finish();
				}
			}
		});
		builder.create().show();
	}

	private void initCommonParams() {
		final CommonParams commonPrams = CommonParams.getInstance();
		// A width of 0 means the size has not been measured yet. The singleton keeps the first
		// non-zero measurement, so later activities skip this step.
		if (commonPrams.getDispWidth() == 0) {
			Point size = null;
			// Display.getSize exists from API 13; older devices use the deprecated width and
			// height getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				size = getDispSize();
			} else {
				size = getDispSizeUnderApi13();
			}
			if (size != null) {
				commonPrams.setDispWidth(size.x);
				commonPrams.setDispHeight(size.y);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Point getDispSizeUnderApi13() {
		Display disp = getWindowManager().getDefaultDisplay();
		return new Point(disp.getWidth(), disp.getHeight());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private Point getDispSize() {
		Display disp = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		return size;
	}

	@Deprecated
	protected void setNavigationBarLeftButton(NavigationBarView.IconType iconType,
			View.OnClickListener l) {
		if (actionBar != null) {
			iconResourceHash.get(iconType).intValue();
		}
	}

	@Deprecated
	protected void setNavigationBarSearchButton(NavigationBarView.OnNaviViewListener l) {
	}

	/**
	 * iconType must be a key of iconResourceHash; for a missing key get returns null, and unboxing
	 * it to int throws NullPointerException. The action bar's custom view must also exist.
	 */
	protected void setNavigationBarRightButton(NavigationBarView.IconType iconType,
			View.OnClickListener l) {
		if (actionBar != null) {
			ImageView iv_baricon_right = (ImageView) customActionBar
					.findViewById(R.id.iv_baricon_right);
			int id = iconResourceHash.get(iconType);
			iv_baricon_right.setImageResource(id);
			iv_baricon_right.setOnClickListener(l);
		}
	}

	/**
	 * Same as the icon-type variant, but shows a caller-supplied bitmap.
	 */
	protected void setNavigationBarRightButton(Bitmap iconBmp,
			View.OnClickListener l) {
		if (actionBar != null) {
			ImageView iv_baricon_right = (ImageView) customActionBar
					.findViewById(R.id.iv_baricon_right);
			iv_baricon_right.setImageBitmap(iconBmp);
			iv_baricon_right.setOnClickListener(l);
		}
	}

	/**
	 * Shows the icon but clears its click listener, so tapping it does nothing.
	 */
	protected void setNavigationBarRightFalseButton(NavigationBarView.IconType iconType) {
		Log.e("ABase", "setNavigationBarRightFalseButton");
		if (actionBar != null) {
			ImageView iv_baricon_right = (ImageView) customActionBar
					.findViewById(R.id.iv_baricon_right);
			int id = iconResourceHash.get(iconType);
			iv_baricon_right.setImageResource(id);
			iv_baricon_right.setOnClickListener(null);
		}
	}

	private void resetNavigationBarTitle() {
		// When both titles are stored, the two-line form wins.
		if (title != null && title2 != null) {
			setNavigationBarTitle(title, title2);
		} else if (title != null) {
			setNavigationBarTitle(title);
		}
	}

	/**
	 * The single title uses the actionbar_title view with the light font. The two-line form uses
	 * the separate up and under views with the regular font.
	 */
	protected void setNavigationBarTitle(String title) {
		this.title = title;

		final TextView tv_title = (TextView) customActionBar
				.findViewById(R.id.actionbar_title);
		tv_title.setText(title);
		tv_title.setTypeface(SCFontStyle.getInstance().getLight());
	}

	protected void setNavigationBarTitle(String title, String title2) {
		this.title = title;
		this.title2 = title2;

		final TextView tv_title_up = (TextView) customActionBar
				.findViewById(R.id.actionbar_title_up);
		final TextView tv_title_under = (TextView) customActionBar
				.findViewById(R.id.actionbar_title_under);

		tv_title_up.setText(title);
		tv_title_under.setText(title2);

		tv_title_up.setTypeface(SCFontStyle.getInstance().getRegular());
		tv_title_under.setTypeface(SCFontStyle.getInstance().getRegular());
	}

	abstract protected void onWindowFocusChangedOnce();

	protected void closeSearchBox() {

	}

	protected void deleteSearchBoxText() {

	}

	/**
	 * Start animations slide the new screen in from the right and the old one out to the left; the
	 * finish animations reverse this.
	 */
	protected void setActivityAnimSlideStart() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void setActivityAnimSlideFinish() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	protected void setActivityAnimAlphaStart() {
		overridePendingTransition(R.anim.alpha_in_right, R.anim.alpha_out_left);
	}

	protected void setActivityAnimAlphaFinish() {
		overridePendingTransition(R.anim.alpha_in_left, R.anim.alpha_out_right);
	}

	/**
	 * A resource id of 0 means no animation for that window, so only the new screen moves.
	 */
	protected void setActivityAnimSlideBottomStart() {
		overridePendingTransition(R.anim.slide_in_bottom, 0);
	}

	protected void setActivityAnimSlideBottomFinish() {
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	/**
	 * Even without a caller-chosen code, the child is started for result (code 0), so its
	 * finishAll result reaches this activity's onActivityResult.
	 */
	protected void startActivityWithSlide(Intent intent) {
		startActivityForResult(intent, 0);
		setActivityAnimSlideStart();
	}

	protected void startActivityForResultWithSlide(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		setActivityAnimSlideStart();
	}

	protected void startActivityWithAlpha(Intent intent) {
		startActivityForResult(intent, 0);
		setActivityAnimAlphaStart();
	}

	protected void startActivityForResultWithAlpha(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		setActivityAnimAlphaStart();
	}

	protected void finishWithSlide() {
		// overridePendingTransition after finish sets the closing transition.
		finish();
		setActivityAnimSlideFinish();
	}

	protected void finishWithAlpha() {
		finish();
		setActivityAnimAlphaFinish();
	}

	public int getNaviBarHeight() {
		return actionBar.getHeight();
	}

	public int getNaviBarWidth() {
		return 0;
	}

	/**
	 * Registers the colour listener with the alpha for the subclass's NaviBarAlpha. ALPHA_96, for
	 * example, gives 0.96f.
	 */
	private void addNavigationBarView() {
		float alpha = 1.0f;
		switch (getNaviBarAlpha()) {
			case ALPHA_0:
				alpha = 0.0f;
				break;
			case ALPHA_96:
				alpha = 0.96f;
				break;
			case ALPHA_100:
				alpha = 1.0f;
				break;
		}
		setActionBarBgColor(alpha);
	}

	/**
	 * ナビゲーションバーのアルファ値を返す
	 *
	 * @return ナビゲーションバーのアルファ値
	 */
	abstract protected NaviBarAlpha getNaviBarAlpha();

	protected void showNaviBar() {
		actionBar.show();
	}

	protected void hideNaviBar() {
		actionBar.hide();
	}

	/**
	 * デバッグ表示のTextViewを初期化する
	 *
	 * デバッグメニューからデバッグモードの表示設定が行われているときのみTextViewを生成する。
	 */
	protected void initDebugTextView() {
		// Adds to root, so it must be called after the first focus gain has set root.
		if (isDebug) {
			debugTextView = new DebugTextView(this);
			debugTextView.init();
			root.addView(debugTextView);
		}
	}

	/**
	 * デバッグメッセージを表示する
	 *
	 * @param format
	 * @param args
	 */
	protected void setDebugMsg(String format, Object... args) {
		if (isDebug && debugTextView != null && format != null) {
			debugTextView.setDebugMsg(String.format(format, args));
		}
	}

	/**
	 * 指定したテキストを追加という形でデバッグメッセージを表示する
	 * @param format
	 * @param args
	 */
	protected void addDebugMsgWithTimeStamp(String format, Object... args) {
		if (isDebug && debugTextView != null && format != null) {
			// Prefixes the elapsed milliseconds from stopTime. For example, 120 and "loaded %s"
			// with "map" give "120ms: loaded map".
			debugTextView.addDebugMsg(String.format("%dms: ", stopTime()) + String.format(format, args));
		}
	}

	protected boolean showLoginPopupView() {
		return showLoginPopupView(getAkey());
	}

	/**
	 * Returns false when akey is non-empty, meaning the user is logged in. Otherwise it shows the
	 * popup and returns true, and callers treat true as a signal to stop.
	 */
	protected boolean showLoginPopupView(String akey) {
		if (akey != null && !akey.equals("")) {
			return false;
		}

		return loginPopupView();
	}

	private LoginPopupView2 loginPopupView = null;

	/**
	 * The popup is created and added to root once; later calls only show it again. This always
	 * returns true.
	 */
	protected boolean loginPopupView() {
		if (loginPopupView != null) {
			loginPopupView.show();
		} else {
			loginPopupView = new LoginPopupView2(this);
			loginPopupView.setOnLoginPopupViewListener(new LoginPopupView2.OnLoginPopupViewListener() {
				@Override
				public void onClick(Class<?> activityName) {
					// Proceeds only while _intent is null and a target class is given.
					// LoginActivity is started for a result with REQUEST_LOGIN; any other target
					// gets a plain alpha start. The popup is hidden 600 ms later, after the
					// transition has begun.
					if (_intent == null && activityName != null) {
						_intent = new Intent(SunnycombActivityBase.this, activityName);
						_intent.putExtra("from", "popup");
						_intent.putExtra("tag_from", LogCountTag.CountTag.POPUP);

						if (activityName == LoginActivity.class) {
							startActivityForResultWithAlpha(_intent, REQUEST_LOGIN);
						} else if (activityName == RegisterNewAccountActivity.class) {
							startActivityWithAlpha(_intent);
						} else {
							startActivityWithAlpha(_intent);
						}

						postDelayed(new Runnable() {
							@Override
							public void run() {
								loginPopupView.hide(true);
							}
						}, 600L);
					}

				}
			});
			root.addView(loginPopupView);
			loginPopupView.show();
		}
		return true;
	}

	protected byte[] bmp2bytes(Bitmap bmp) {
		byte[] fileData;
		if (bmp == null) {
			fileData = null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output; a null bitmap
			// gives null.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			fileData = baos.toByteArray();
		}

		return fileData;
	}

	protected String getAkey() {
		if (profMngr == null) {
			profMngr = ProfileManager.getInstance();
			profMngr.init(SunnycombActivityBase.this);
		}
		return profMngr.getAkey();
	}

	SearchListFrame searchListFrame = null;

	/**
	 * Removes the frame right after starting the quick hide, and the nav bar comes back when the
	 * animation ends. searchListFrame must be non-null.
	 */
	protected void removeSearchList() {
		searchListFrame.hideQuickly(new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				showNaviBar();
			}
		});
		root.removeView(searchListFrame);
		searchListFrame = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case android.R.id.home:
				// Without a side menu the home button acts as back and finishes; with one, the
				// event is left to the superclass.
				if (isSideMenu == false) {
					finishActivity();
				} else {
					result = super.onOptionsItemSelected(item);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean isHandled = true;
		// Back closes the topmost overlay first: login popup, then share popup, then search list.
		// Only with none open does it go to HexActivity or do the default. The action sheet is
		// handled earlier, in dispatchKeyEvent.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (loginPopupView != null && loginPopupView.isVisible()) {
				loginPopupView.hide(true);
				if (isFromPush) {
					backToHex();
				}
			} else if (sharePopupView != null && sharePopupView.isVisible()) {
				sharePopupView.hide(true);
			} else if (searchListFrame != null) {
				removeSearchList();
			} else {
				if (isFromPush || backToTop) {
					backToHex();
				} else {
					isHandled = super.onKeyUp(keyCode, event);
				}
			}
			break;

		default:
			isHandled = super.onKeyUp(keyCode, event);
			break;
		}
		return isHandled;
	}

	private View tutorialView = null;

	/**
	 * Tapping the overlay fades it out over 300 ms; at the end it is removed from root and the
	 * field is cleared.
	 */
	protected void addTutorial(View v) {
		tutorialView = v;
		tutorialView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorialView.startAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, 300, new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						root.removeView(tutorialView);
						tutorialView.setOnClickListener(null);
						tutorialView = null;
					}
				}));
			}
		});
		root.addView(tutorialView);
	}

	protected RelativeLayout tutorialLayout;

	protected void addTutorial(int resourceId) {
		// Inflated with no parent, so the XML root's layout params are not applied and full-screen
		// params are set explicitly.
		tutorialLayout = (RelativeLayout) LayoutInflater.from(this).inflate(resourceId, null);
		tutorialLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		tutorialLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorialLayout.startAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, 300, new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						root.removeView(tutorialLayout);
						tutorialLayout.setOnClickListener(null);
						tutorialLayout = null;
					}
				}));
			}
		});
		root.addView(tutorialLayout);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing HexActivity and drops the screens above it.
	 * This screen finishes with the alpha finish animation.
	 */
	protected void backToHex() {
		Intent intent = new Intent(this, HexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		setActivityAnimAlphaFinish();
	}

	/**
	 * True only when Google Play services reports SUCCESS; any other status code gives false.
	 */
	protected boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	protected void naviBarBringToFront() {
	}

	/**
	 * Maps navigation bar icon types to drawables for the right-button setters. It is an anonymous
	 * HashMap subclass filled in an instance initialiser, and it carries a serialVersionUID
	 * because HashMap is serializable.
	 */
	final HashMap<NavigationBarView.IconType, Integer> iconResourceHash = new HashMap<NavigationBarView.IconType, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put(NavigationBarView.IconType.BACK, R.drawable.navi_back);
			put(NavigationBarView.IconType.CAMERA, R.drawable.navi_camera);
			put(NavigationBarView.IconType.CLOSE, R.drawable.navi_close);
			put(NavigationBarView.IconType.HEX, R.drawable.navi_hex);
			put(NavigationBarView.IconType.MAP, R.drawable.navi_map);
			put(NavigationBarView.IconType.MENU, R.drawable.navi_menu);
			put(NavigationBarView.IconType.PERSONALITY_SETTING, R.drawable.navi_personality_setting);
			put(NavigationBarView.IconType.RELOAD, R.drawable.navi_reload);
			put(NavigationBarView.IconType.SEARCH, R.drawable.navi_search);
			put(NavigationBarView.IconType.SETTING, R.drawable.navi_setting);
			put(NavigationBarView.IconType.SETTING_MUTE, R.drawable.navi_setting_mute);
			put(NavigationBarView.IconType.PIN, R.drawable.navi_pin);
			put(NavigationBarView.IconType.PIN_HIDE, R.drawable.navi_pin_hide);
			put(NavigationBarView.IconType.COMPASS, R.drawable.navi_compass);
		}
	};

	/**
	 * Allows one action sheet at a time. If a view with ID_ACTION_SHEET is already in root, or
	 * root is null, the call is ignored. The wrapper listener runs the caller's listener and then
	 * closes the sheet.
	 */
	protected void openActionSheet(final ActionSheetView.OnActionSheetListener l, ActionType... args) {
		if (root != null && root.findViewById(ID_ACTION_SHEET) == null) {
			ActionSheetView actionSheetView = new ActionSheetView(this);
			actionSheetView.setId(ID_ACTION_SHEET);

			root.addView(actionSheetView);

			actionSheetView.setOnActionSheetListener(new ActionSheetView.OnActionSheetListener() {
				@Override
				public void onClick(ActionType buttonType) {
					if (l != null) {
						l.onClick(buttonType);
					}
					closeActionSheet();
				}
			});

			actionSheetView.addButtons(args);
			actionSheetView.open();
		}
	}

	/**
	 * The close animation runs first, and the view is removed from root in its completion
	 * runnable. Returns true if a sheet was found, so a back press that closed it is consumed.
	 */
	protected boolean closeActionSheet() {
		boolean isClosed = false;
		if (root != null) {
			ActionSheetView selectorView = (ActionSheetView) root.findViewById(ID_ACTION_SHEET);
			if (selectorView != null) {
				selectorView.close(new Runnable() {
					@Override
					public void run() {
						root.removeView((ActionSheetView) root.findViewById(ID_ACTION_SHEET));
					}
				});
				isClosed = true;
			}
		}
		return isClosed;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Runs before onKeyUp, so a back release with a sheet open only closes the sheet.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (closeActionSheet()) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void setActionBarBgColor(float alpha) {
		// Registered under the key "NavigationBarView" with the chosen alpha. Each colour change
		// rebuilds the action bar background as a ColorDrawable.
		ColorManager.getInstance().addOnColorChangedListener("NavigationBarView", alpha, new ColorManager.OnColorChangedListener() {
			@Override
			public void onChanged(ColorManager.ColorOfTime colorOfTime, int duration, int color, final int colorRes) {
				if (actionBar != null) {
					Drawable backgroundDrawable = new ColorDrawable(color);
					actionBar.setBackgroundDrawable(backgroundDrawable);
					// タイトル表示を切り替えて背景を反映させる
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
				}
			}
		});

	}

	public void onCheckedChanged() {
	}
	
	/**
	 * If the drawer was already found, it is set up again at once with the new flag.
	 */
	public void setIsSideMenu(boolean isSideMenu) {
		this.isSideMenu = isSideMenu;

		if (navigationDrawerFragment != null) {
			navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), isSideMenu);
		}
	}

	/**
	 * Returns null when this activity already is the target, so choosing the current screen does
	 * nothing.
	 */
	private Intent createIntent(Class<? extends Activity> activityClass) {
		Intent intent = null;
		if (!getClass().equals(activityClass)) {
			intent = new Intent(this, activityClass);
			intent.putExtra("from_sidemenu", true);
		}
		return intent;
	}

	/**
	 * Builds the feedback web page intent; selectMenu starts it and then finishes this activity.
	 */
	private Intent createIntentFeedback() {

		String title = getString(R.string.about_title1);
		String url = getString(R.string.feedback_url);

		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("menutype", MenuType.FEEDBACK);
		intent.putExtra("from_sidemenu", true);

		return intent;
	}

	/**
	 * Created and added to root on first use, then shown again on later calls.
	 */
	private void showSharePopup() {
		if (sharePopupView == null) {
			sharePopupView = new SharePopupView(this);
			if (root != null) {
				root.addView(sharePopupView);
			}
		}
		sharePopupView.show();
	}

	/**
	 * Builds the search frame hidden, with hideSearch as its close action. Choosing an item saves
	 * it to history and removes the list. The item then goes to the registered listener, or else
	 * HexActivity is opened with search_list_info and this activity finishes. The nav bar stays
	 * hidden while search is shown.
	 */
	private void showSearch() {
		if (searchListFrame == null) {
			searchListFrame = (SearchListFrame) LayoutInflater.from(this).inflate(
					R.layout.search_list_frame, null);
			searchListFrame.setVisibility(View.GONE);
			searchListFrame.init(this, new Runnable() {
				@Override
				public void run() {
					hideSearch();
				}
			});
			searchListFrame.setOnSearchItemClickListener(new SearchListView.OnSearchItemClickListener() {
				@Override
				public void onItemClick(SearchType searchType, SearchListInfo searchListInfo) {
					searchListFrame.saveSearchHistory(searchListInfo);
					removeSearchList();
					if (onSearchItemClickListener != null) {
						onSearchItemClickListener.onItemClick(searchType, searchListInfo);
					} else {
						Intent intent = new Intent(SunnycombActivityBase.this, HexActivity.class);
						intent.putExtra("search_list_info", searchListInfo);
						if (intent != null) {
							startActivity(intent);
							finishActivity();
						}

					}
				}
			});
			if (root != null) {
				root.addView(searchListFrame);
			}
		}
		searchListFrame.show();
		hideNaviBar();
	}

	/**
	 * Sets the action bar logo from the menu type's icon.
	 */
	protected void setLeftLogo(MenuType menuType) {
		if (actionBar != null) {
			actionBar.setLogo(menuType.getIconResId());
		}
	}

	/**
	 * Unlike removeSearchList, the frame is removed only once the hide animation ends. The nav bar
	 * is shown immediately.
	 */
	private void hideSearch() {
		if (searchListFrame != null) {
			searchListFrame.hideQuickly(new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					root.removeView(searchListFrame);
					searchListFrame = null;
				}
			});
			showNaviBar();
		}
	}

}
