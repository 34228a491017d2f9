package com.renvanix.sunnycomb.sidemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.view.SideMenuLineView;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
@SuppressLint("UseSparseArrays")
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Remember the position of the selected item.
	 */
	private int mCurrentSelectedPosition = 0;

	/**
	 * Tracks whether the user has manually opened the drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private ScrollView mDrawerScrollView;

	private boolean mUserLearnedDrawer;
	private boolean mFromSavedInstanceState;

	// グローバル データ
	private ProfileManager profMngr;
	private String akey = null;
	private SideMenuLineView sidemenu_curloc;
	private SideMenuLineView sidemenu_world;
	private SideMenuLineView sidemenu_search;
	private SideMenuLineView sidemenu_following;
	private SideMenuLineView sidemenu_mood;
	private SideMenuLineView sidemenu_prof;
	private SideMenuLineView sidemenu_photo;
	private SideMenuLineView sidemenu_setting;
	private SideMenuLineView sidemenu_feedback;
	private SideMenuLineView sidemenu_share;
	private SideMenuLineView sidemenu_rate;
	private SideMenuLineView sidemenu_logout;
	private TextView sidemenu_verNum;
	private TextView sidemenu_terms;
	private TextView sidemenu_company;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in the flag indicating whether or not the user has demonstrated awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

		// ユーザー情報
		profMngr = ProfileManager.getInstance();
		// init must run before getAkey. initSideMenu later reads akey to decide whether the logout
		// row is shown.
		profMngr.init(this.getActivity());
		akey = profMngr.getAkey();

		// This is recorded only. Nothing in this class reads it back.
		if (savedInstanceState != null) {
			mFromSavedInstanceState = true;
		}

		// Select the default item (0).
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// linkedId must run before initSideMenu and setFont, because both dereference the fields
		// it assigns.
		mDrawerScrollView = (ScrollView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		LinearLayout sidemenu_area = (LinearLayout) mDrawerScrollView.findViewById(R.id.sidemenu_area);

		// ViewのIDを紐付け
		linkedId();
		// サイドメニュー初期化
		initSideMenu();
		// フォント更新
		setFont();

		// Every direct child of sidemenu_area gets this fragment as its click listener, not only
		// SideMenuLineView rows. onClick maps the terms view by ID and ignores other children.
		for (int i=0; i < sidemenu_area.getChildCount(); i++){
			View sidemenuButton = sidemenu_area.getChildAt(i);
			sidemenuButton.setOnClickListener(this);

		}

		return mDrawerScrollView;
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied the DrawerLayout.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Requires setUp to have set mDrawerLayout. With true, the lock mode is set to
	 * LOCK_MODE_UNLOCKED and then the drawers close. With false, the lock mode is set to
	 * LOCK_MODE_LOCKED_CLOSED and then the drawers close.
	 */
	public void setDrawerGestureOnOff(boolean isDrawer){
		if (isDrawer) {
			//サイドメニュー表示
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mDrawerLayout.closeDrawers();
		} else {
			// ジェスチャ無効
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			// 閉じる
			mDrawerLayout.closeDrawers();
		}
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 * @param isDrawer Sidemenu open/close flag.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, final boolean isDrawer) {
		// The activity's layout must already contain fragmentId. mFragmentContainerView is what
		// isDrawerOpen and selectItem pass to the DrawerLayout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		//閉じる
		mDrawerLayout.closeDrawers();

		//setActionBar setting
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// When isDrawer is false, no toggle is created here. mDrawerToggle keeps its previous
		// value, which may be null, and that value is passed to setDrawerListener.
		// onOptionsItemSelected and onConfigurationChanged check for null for that reason.
		if (isDrawer) {
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the navigation drawer and the action bar app icon.
			mDrawerToggle = new ActionBarDrawerToggle(
					getActivity(), // host Activity
					mDrawerLayout, // DrawerLayout object
					R.drawable.ic_drawer, // nav drawer image to replace 'Up' caret
					R.string.navigation_drawer_open, // "open drawer" description for accessibility
					R.string.navigation_drawer_close // "close drawer" description for accessibility
			) {
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					// Drawer callbacks can arrive after the fragment is detached, when getActivity
					// would return null.
					if (!isAdded()) {
						return;
					}

					getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					if (!isAdded()) {
						return;
					}

					// The flag is written only once. apply saves it asynchronously.
					if (!mUserLearnedDrawer) {
						// The user manually opened the drawer; store this flag.
						mUserLearnedDrawer = true;
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
						sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
					}

					getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()

					// setListener must have been called before the drawer can open.
					navigationDrawerListener.onNavigationDrawerOpened();
				}
			};

			// Defer code dependent on restoration of previous instance state.
			mDrawerLayout.post(new Runnable() {
				@Override
				public void run() {
					mDrawerToggle.syncState();
				}
			});
		}

		// サイドメニューのジェスチャ設定
		setDrawerGestureOnOff(isDrawer);

		if (!mUserLearnedDrawer) {}

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * When called from onCreate, the drawer views are usually not set yet, so this only stores the
	 * position.
	 */
	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mDrawerLayout != null) {
			isDrawerOpen();
		}
	
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the action bar to show the global app 'context',
	 * rather than just what's in the current screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBar() {
		return getActivity().getActionBar();
	}

	/**
	 * Callbacks interface for selection of a navigation drawer item by position.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
	
	/**
	 * ID紐付け
	 */
	private void linkedId(){
		sidemenu_curloc = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_curloc);
		sidemenu_world = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_world);
		sidemenu_search = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_search);
		sidemenu_following = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_following);
		sidemenu_mood = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_mood);
		sidemenu_prof = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_prof);
		sidemenu_photo = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_photo);
		sidemenu_setting = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_setting);
		sidemenu_feedback = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_feedback);
		sidemenu_share = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_share);
		sidemenu_rate = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_rate);
		sidemenu_logout = (SideMenuLineView) mDrawerScrollView.findViewById(R.id.sidemenu_logout);
		sidemenu_verNum = (TextView) mDrawerScrollView.findViewById(R.id.sidemenu_vernum);
		sidemenu_terms = (TextView) mDrawerScrollView.findViewById(R.id.sidemenu_terms);
		sidemenu_company = (TextView) mDrawerScrollView.findViewById(R.id.sidemenu_company);
	}

	/**
	 * サイドメニュー初期化
	 */
	private void initSideMenu() {
		sidemenu_curloc.setSideMenuLayout( MenuType.CURRENT );		// 現在地
		sidemenu_world.setSideMenuLayout( MenuType.WORLD );			// 世界
		sidemenu_search.setSideMenuLayout( MenuType.SEARCH );		// 順次検索
		sidemenu_following.setSideMenuLayout( MenuType.FOLLOWING );	// 空見る
		sidemenu_mood.setSideMenuLayout( MenuType.MOOD );			// バイブス
		sidemenu_prof.setSideMenuLayout( MenuType.PROF );			// プロフィール
		sidemenu_photo.setSideMenuLayout( MenuType.PHOTO );			// ソラナビ
		sidemenu_setting.setSideMenuLayout( MenuType.SETTING );		// 設定
		sidemenu_feedback.setSideMenuLayout( MenuType.FEEDBACK );	// フィードバック
		sidemenu_share.setSideMenuLayout( MenuType.SHARE );			// サンコンを共有
		sidemenu_rate.setSideMenuLayout( MenuType.RATE );			// 評価
		sidemenu_logout.setSideMenuLayout( MenuType.LOGOUT );		// ログアウト

		// 未ログイン時はログアウトボタン非表示
		if( ( akey == null ) || ( akey.equals("") ) ){
			sidemenu_logout.setVisibility( View.GONE );
		}
	}

	/**
	 * 指定文字列をFontに変更
	 */
	private void setFont() {
		SCFontStyle scFontStyle = SCFontStyle.getInstance();
		// フォント変更
		sidemenu_verNum.setTypeface( scFontStyle.getRegular() );
		sidemenu_company.setTypeface( scFontStyle.getRegular() );
		sidemenu_terms.setTypeface( scFontStyle.getLight() );
	}

	// リスナー 
	private NavigationDrawerClickListener navigationDrawerListener;

	// リスナーインターフェース
	public interface NavigationDrawerClickListener{
		public void onNavigationDrawerItemSelected(MenuType menuType);			// メニュー項目選択
		public void onNavigationDrawerOpened();											// ドロワー開き
	}

	/**
	 * Must be set before any menu click or drawer open. onClick and onDrawerOpened call it without
	 * a null check.
	 */
	public void setListener( NavigationDrawerClickListener l){
		navigationDrawerListener = l;
	}

	/**
	 * バージョン番号設定
	 * @param verStr
	 */
	public void setVerStr( String verStr ){
		// Call only after onCreateView, which assigns sidemenu_verNum.
		sidemenu_verNum.setText( verStr );
	}

	@Override
	public void onClick(View v) {
		// The drawers close before the listener runs, on every click, even when no MenuType is
		// resolved.
		mDrawerLayout.closeDrawers();
		MenuType menuType = null;
		if( v instanceof SideMenuLineView ){
			SideMenuLineView sideMenuLineView = (SideMenuLineView)v;
			menuType = sideMenuLineView.getMenuType();
		} else if( v.getId() == R.id.sidemenu_terms ){
			menuType = MenuType.TERMS;
		}
		if( menuType != null ){
			navigationDrawerListener.onNavigationDrawerItemSelected(menuType);
		}

	}

	/**
	 * バッジ更新
	 */
	public void updateBadgeNum( int badgeNum ){
		// Calls made before onCreateView are dropped.
		if( sidemenu_prof != null ){
			sidemenu_prof.setBadgeNum(badgeNum);
		}
	}

	public void updateAkey( String akey ){
		// akey is stored even before the views exist, so initSideMenu applies the latest value
		// when the view is created.
		this.akey = akey;
		if( sidemenu_logout != null ){
			if( ( akey == null ) || ( akey.equals("") ) ){
				sidemenu_logout.setVisibility( View.GONE );
			} else {
				sidemenu_logout.setVisibility( View.VISIBLE );
			}
		}
	}
}
