/*
 * Shows the user's notifications. Each onResume installs an empty list adapter and starts
 * NotificationListDataLoader with the akey read in onCreate; the hex loading view shows until the
 * loader finishes. On success, the loaded NotificationData items become list rows in the same
 * order, and a tapped row is looked up by its position in that list. A tap clears the image cache.
 * For an unread item, it also marks the item read locally and lowers the stored badge count. It
 * then posts the read state to the server and, for a recognised menu key, opens the screen that
 * Key2Class maps the key to. The navigation bar is set up only on the first window focus.
 */
package com.renvanix.sunnycomb.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.ImageCache;
import com.renvanix.sunnycomb.common.Key2Class;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.loader.NotificationListDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.data.NotificationData;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.List;

/**
 * 通知一覧Activity
 *
 */
public class NotificationListActivity extends SunnycombActivityBase {
	/**
	 * Selects the debug read endpoint in changeStatus.
	 */
	protected boolean isDebug = DebugMode2.isDebug();
	private HexLoadingView loading_view;
	private List<NotificationData> notificationListData;
	private NotificationListDataLoader notificationListDataLoader;
	private NotificationListView notification_list;
	/**
	 * Account key from UtilProf, read in onCreate and sent with the list load and with every read
	 * request.
	 */
	private String akey = null;
	/**
	 * The most recent read request; a new tap cancels it before posting another.
	 */
	private HttpPostTask httpPostTask = null;
	/**
	 * Stays true until the first window focus, so initNaviBar runs only once.
	 */
	private boolean once = true;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Requested before super.onCreate and setContentView, because window features must be set
		// before any content is added.
		requestWindowFeature( Window.FEATURE_ACTION_BAR_OVERLAY );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.notificationlist_activity );

		notification_list = (NotificationListView) findViewById( R.id.notification_list );
		loading_view = (HexLoadingView) findViewById( R.id.loading_view );

		// キーの取得
		final UtilProf utilProf = new UtilProf( this );
		akey = utilProf.getAkey();

		countLog( LogCountTag.CountTag.HISTORY );
		getActionBar().setDisplayHomeAsUpEnabled( true );
	}


	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
	}


	/**
	 * initViews Viewの初期化
	 */
	private void initViews() {
		initNotificationListView();
		startLoad();
	}


	/**
	 * startLoad 通知一覧データの読み込み開始
	 */
	private void startLoad() {
		// A previous load's data is cleared before a new loader replaces it; on the first resume
		// no data exists yet, so this step is skipped.
		if( notificationListData != null ){
			notificationListDataLoader.clearData();
			notificationListDataLoader = null;
		}

		notificationListDataLoader = new NotificationListDataLoader();
		notificationListDataLoader.setParam( akey );
		// Results arrive through the listener: the loading view runs from onStart to onFinish, and
		// rows are built only when the load succeeds.
		notificationListDataLoader.start( this, new OnDataLoaderListener() {

			@Override
			public void onStart() {
				loading_view.startLoading( HexLoadingView.HexIconColor.BLUE );
			}


			@Override
			public void onFinish( boolean success ) {
				loading_view.stopLoading();	// ローディング終了
				if( success ){
					createNotificationListData();
				}
			}

		} );
	}


	/**
	 * createNotificationListData <br>
	 * 通知一覧リストを作成
	 */
	private void createNotificationListData() {
		notificationListData = notificationListDataLoader.getNotificationDataList();

		// Rows are added in list order, so an adapter position indexes the same item in
		// notificationListData; the listener reads that list when the row is clicked.
		for( int i = 0; i < notificationListData.size(); i++ ){
			notification_list.addLine( notificationListData.get( i ) );
			notification_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick( AdapterView<?> parent, View v, int position, long id ) {
					ImageCache.clearCache();
					final NotificationData nData = notificationListData.get( position );
					if( nData != null ){
						// Only an unread item lowers the badge and is flipped to read, so tapping
						// it again later changes neither. The read request and the navigation
						// happen on every tap.
						if( nData.getUnread() == true ){
							decrementBadgeNum();
							nData.setUnread( false );
						}
						changeStatus( nData.getNid() );
						gotoActivity( nData );
					}
				}
			} );
		}
	}


	/**
	 * decrementBadgeNum 未読数の調整
	 */
	private void decrementBadgeNum() {
		UtilProf utilProf = new UtilProf( this );
		int cnt = utilProf.getBadgeCount();
		// Stores one less than the saved count; for example, 3 becomes 2.
		utilProf.setBadgeCount( cnt - 1 );
	}


	/**
	 * changeStatus 通知を既読状態に変える
	 *
	 * @param nid
	 */
	private void changeStatus( String nid ) {
		// Cancels the earlier post so that only the latest request is running; the request carries
		// both akey and nid.
		if( httpPostTask != null ){
			httpPostTask.cancel( true );
		}
		httpPostTask = new HttpPostTask( this, null );
		httpPostTask.setPostValue( "akey", akey );
		httpPostTask.setPostValue( "nid", nid );
		if( isDebug ){
			httpPostTask.start( "https://notify.example/app/api_notification_read_g.cgi" );
		} else {
			httpPostTask.start( "https://notify.example/app/api_notification_read.cgi" );
		}
	}


	/**
	 * gotoActivity 通知をクリックしたら押す項目へ遷移
	 *
	 * @param nData
	 */
	private void gotoActivity( NotificationData nData ) {
		String menu = nData.getMenu();
		// Key2Class turns the menu key into the target Activity; when no class is returned,
		// nothing happens.
		Class<?> cls = Key2Class.getClass( menu );
		if( cls != null ){
			Intent intent = new Intent( this, cls );
			// Each known key adds its own extras. A key that has a class but is not listed here
			// returns without starting anything.
			if( menu.equals( "WEB" ) ){
				intent.putExtra( "url", nData.getUrl() );
				intent.putExtra( "title", getString( R.string.notifications ) );
				intent.putExtra( "gps", "on" );
				countLogWithArgs( LogCountTag.CountTag.HISTORY, LogCountTag.CountTag.WEB, nData.getUrl() );
			} else if( menu.equals( "PRF" ) ){
				intent.putExtra( "rid", nData.getRid() );
				intent.putExtra( "isMy", false );
				// For PRF, the loader's data is also cleared before leaving this screen.
				notificationListDataLoader.clearData();
			} else if( menu.equals( "REP" ) ){
				intent.putExtra( "repoid", nData.getRepoId() );
			} else if( menu.equals( "HEX" ) ){
				// For HEX, an existing instance is brought to the front and the activities above
				// it are cleared, instead of stacking another copy.
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				intent.putExtra( "tag_from", LogCountTag.CountTag.HISTORY );
			} else if( menu.equals( "MDF" ) ){
				intent.putExtra( "tag_from", LogCountTag.CountTag.HISTORY );
			} else if( menu.equals( "SND" ) ){
				intent.putExtra( "IS_FROM_WEB", true );
			} else {
				return;
			}

			startActivity( intent );
			setActivityAnimSlideStart();
		}
	}


	/**
	 * initNotificationListView ListViewの初期化
	 */
	private void initNotificationListView() {
		// Installs a new empty adapter, which drops the rows from an earlier resume before the
		// reload adds them again.
		notification_list.initNotificationListView();
	}
	
	private void initNaviBar() {
		setNavigationBarLeftButton( NavigationBarView.IconType.BACK, new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				finishActivity();
			}
		} );
		setNavigationBarTitle( getString( R.string.notifications ) );
	}


	@Override
	protected void finishActivity() {
		// finishActivity, the back button and the home item all close the screen with the same
		// slide-out animation.
		finish();
		setActivityAnimSlideFinish();
	}


	@Override
	protected void onWindowFocusChangedOnce() {
	}


	@Override
	protected SunnycombActivityBase.NaviBarAlpha getNaviBarAlpha() {
		return SunnycombActivityBase.NaviBarAlpha.ALPHA_96;
	}


	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result;
		switch( item.getItemId() ) {
		case android.R.id.home:
			finish();
			setActivityAnimSlideFinish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected( item );
		}
		return result;
	}


	// WindowFocus の状態が変わった時に呼び出される
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );

		// The navigation bar is built on the first focus gain, once the window exists; later focus
		// changes are ignored.
		if( hasFocus && once == true ){
			initNaviBar();
			once = false;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen empties the list and reloads it from
		// the server.
		initViews();
	}


	public class Task {
		private boolean isTapped = false;


		public void setTapped( boolean isTapped ) {
			this.isTapped = isTapped;
		}


		public boolean getTapped() {
			return isTapped;
		}
	}
}
