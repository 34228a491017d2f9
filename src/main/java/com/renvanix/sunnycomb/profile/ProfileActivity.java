/*
 * Shows a reporter's profile: a header with counts and avatar, a grid of hexagon report
 * thumbnails, and follow, mute, notification and edit actions. onCreate reads the intent extras
 * and builds the list. Each time the window gains focus, the activity either opens the login
 * popup, refreshes only the notification count, or fully reloads the profile, the first page of
 * reports and the avatar. Loader callbacks share one loading overlay through startLoadData and
 * finishLoadData. The flag once, the account key akey, rid, isMy, profileData and reportListData
 * are shared across callbacks, and results from the report and edit screens patch that state or
 * force a reload.
 */
package com.renvanix.sunnycomb.profile;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;

import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;
import com.renvanix.libwnihttp.HttpListener.OnImageGetTaskListener;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.ImageCache;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.followlist.FollowListActivity;
import com.renvanix.sunnycomb.loader.NotificationListDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.ProfileDataLoader;
import com.renvanix.sunnycomb.loader.ReportListDataLoader;
import com.renvanix.sunnycomb.loader.data.ProfileData;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.login.EditProfileActivity;
import com.renvanix.sunnycomb.notification.NotificationListActivity;
import com.renvanix.sunnycomb.profile.ProfileHexLine.OnProfileClickListener;
import com.renvanix.sunnycomb.profile.ProfileView.OnProfileHeaderClickListener;
import com.renvanix.sunnycomb.report.PinchImageView;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.report.ReportViewUtil;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor;
import com.renvanix.sunnycomb.view.NavigationBarView.IconType;
import com.renvanix.sunnycomb.view.actionsheet.ActionSheetView.OnActionSheetListener;
import com.renvanix.sunnycomb.view.actionsheet.ActionType;
import com.renvanix.sunnycomb.wxprof.WxProfActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends SunnycombActivityBase implements OnClickListener {

	/**
	 * sendMuteSetting appends akey, rid and type ("add" to mute, "del" to unmute) as query
	 * parameters to this URL.
	 */
	private static final String BASE_URL_MUTE = "https://api.example/app/api_mute.cgi";

	/**
	 * Tells apart a report opened from a list hex from the header's latest-report image, so
	 * onActivityResult can pass isHeaderRepo to profile_view.
	 */
	private static final int REQUEST_CODE_REPORT        = 1000;
	private static final int REQUEST_CODE_REPORT_HEADER = 2000;
	private static final int REQUEST_CODE_EDIT_PROF     = 3000;

	/**
	 * Position of the first report page; a full reload requests it, and the empty-result
	 * placeholder branch applies only to this start position.
	 */
	private final int START_NUM = 1;

	private int badgeNum = 0;
	/**
	 * Set in the profile loader callback: true when rid is empty or equals the logged-in reporter
	 * id.
	 */
	private boolean isMy;
	private boolean isLogin = false;

	private String rid;
	private String name;

	/**
	 * Reports accumulated across pages; hex click positions and the header image index straight
	 * into this list, so it is cleared together with profile_view's rows.
	 */
	private List<RepoData> reportListData;
	public HexLoadingView loading_view;
	private ProfileView profile_view;
	/**
	 * While true, the next window focus does a full reload and loadFullSizePic refuses to fetch;
	 * cleared after the reload and set again by onNewIntent and a profile edit.
	 */
	private boolean once = true;
	/**
	 * Blocks scroll paging from startReportLoad until createReportListData has added the page's
	 * rows; a page that comes back empty leaves it true, so no further page is requested.
	 */
	private boolean isLoading = true;

	private ProfileManager profMngr;

	private ProfileData profileData;

	/**
	 * Full-size avatar bitmap shown in the pinch view; recycled in onDestroy and after a profile
	 * edit.
	 */
	private Bitmap avator;

	/**
	 * True while the full-screen pinch view is visible; the back key then closes the view instead
	 * of finishing.
	 */
	private boolean opening;

	private ActionBar actionbar;
	private FrameLayout prof_loading_area;
	private NotificationListDataLoader notificationDataLoader;
	private UtilProf utilProf;
	private HttpPostTask httpPostTask = null;
	private HttpGetTask httpGetTask = null;

	private ImageGetTask imageGetTask;

	private String akey = null;
	/**
	 * Follow state reported by the header button; it picks the endpoint in follow() and is flipped
	 * when the request succeeds.
	 */
	private boolean isFollowing;
	private ReportListDataLoader reportListDataLoader;
	private ProfileDataLoader profileDataLoader;

	// 画像ピンチイン・アウト用
	public PinchImageView avast_img;

	/**
	 * Photo URL returned by the edit screen; the next onWxProfClick uses it once in place of the
	 * full-size picture URL and then clears it.
	 */
	private String facebookPhotoUrl = null;

	/**
	 * All three hexes of a row map their position to a reportListData index the same way.
	 */
	private OnProfileClickListener onProfileClickListener = new OnProfileClickListener() {
		@Override
		public void onLeftHexClick(int position) {
			gotoReport(reportListData.get(position));
		}

		@Override
		public void onCenterHexClick(int position) {
			gotoReport(reportListData.get(position));
		}

		@Override
		public void onRightHexClick(int position) {
			gotoReport(reportListData.get(position));
		}
	};

	private OnProfileHeaderClickListener onProfileHeaderClickListener = new OnProfileHeaderClickListener() {

		@Override
		public void onWeatherProfileClick() {
			gotoWxProf();
		}

		@Override
		public void onWxProfClick() {
			String picUrl = profileData.getFullSizePicUrl();
			if (facebookPhotoUrl != null) {
				picUrl = facebookPhotoUrl;
				facebookPhotoUrl = null;
			}
			if (!TextUtils.isEmpty(picUrl)) {
				loadFullSizePic(picUrl);

				// The pinch view is shown even when loadFullSizePic returned early, and a tap on
				// it closes it again.
				avast_img = (PinchImageView) findViewById(R.id.profile_avatar);
				hidePinchImageView(false);
				avast_img.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						hidePinchImageView(true);
					}
				});
			}
		}

		@Override
		public void onLastImgClick() {
			// The header's latest-report image is the first element of reportListData.
			if (reportListData.size() > 0) {
				RepoData repodata = reportListData.get(0);

				// The cached thumbnail is converted to bytes and stored on the RepoData passed to
				// the report screen.
				Bitmap bmp = profile_view.getBitmapFromCache(repodata.getThumb());
				repodata.setThumbBytes(bmp2bytes(bmp));

				Intent intent = new Intent(ProfileActivity.this, ReportViewActivity.class);
				intent.putExtra("repodata", repodata);
				intent.putExtra("mute", profileData.isMute());
				intent.putExtra("tag_from", LogCountTag.CountTag.PROFILE);

				startActivityForResult(intent, REQUEST_CODE_REPORT_HEADER);
				setActivityAnimAlphaStart();
			}
		}

		@Override
		public void onFollowerClick() {
			gotoFollowList("followed");
		}

		@Override
		public void onFollowClick() {
			gotoFollowList("favorite");
		}

		// Always hides the action bar first. It fetches nothing when the URL is empty, while once
		// is true, or when avast_img is already set, so the image is fetched once per avast_img; a
		// profile edit nulls avast_img to allow a new fetch.
		public void loadFullSizePic(String url) {
			actionbar.hide();

			if (TextUtils.isEmpty(url) || once) {
				return;
			}

			if (avast_img == null) {
				avast_img = (PinchImageView) findViewById(R.id.profile_avatar);
			} else {
				return;
			}

			imageGetTask = new ImageGetTask(url, null, new OnImageGetTaskListener() {
				@Override
				public void onStart() {
					startLoadData();
				}

				@Override
				public void onFinish(HttpResult resultCode, Bitmap result) {
					// A successful bitmap is shown and kept in avator so onDestroy can recycle it.
					if (resultCode == HttpResult.RES_OK && result != null) {
						avast_img.setImageBitmap(result);

						hidePinchImageView(false);

						avator = result;
					} else {
						// 画像取得失敗
						if (resultCode != HttpResult.RES_CANCEL) {
							// Any failure other than cancellation falls back to the default avatar
							// resource; a cancelled fetch leaves the view unchanged.
							Resources r = getResources();
							avator = BitmapFactory.decodeResource(r, R.drawable.avator_default_m);
							avast_img.setImageBitmap(avator);

							hidePinchImageView(false);
						}
					}
					// Runs for every outcome, including cancellation, so the overlay started in
					// onStart is always hidden.
					finishLoadData();
				}
			});
			imageGetTask.start();
		}

		@Override
		public void onInfoClick(boolean status) {
			// Stored before follow() runs so its callback knows whether this was a follow or an
			// unfollow.
			isFollowing = status;

			// On the user's own profile this button opens notifications; on others it toggles
			// follow, or shows the login popup when no akey is stored.
			if (isMy) {
				gotoNotification();
			} else {
				// 未ログインの場合
				if (utilProf.getAkey() != null) {
					follow(rid);
				} else {
					showLoginPopupView();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before the content view is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);

		profMngr = ProfileManager.getInstance();
		profMngr.init(this);

		ReportViewUtil rvu = new ReportViewUtil();

		actionbar = getActionBar();

		profile_view = (ProfileView) findViewById(R.id.profile_view);
		profile_view.setDividerHeight(rvu.convertPixelsToDp(-35, this));

		prof_loading_area = (FrameLayout) findViewById(R.id.prof_loading_area);
		// Stays hidden until a loader's onStart calls startLoadData.
		prof_loading_area.setVisibility(View.GONE);

		loading_view = (HexLoadingView) findViewById(R.id.loading_view);

		utilProf = new UtilProf(this);

		// Created before any loader callback or hex click can read it.
		reportListData = new ArrayList<RepoData>();

		// アカウント情報を取得
		akey = utilProf.getAkey();

		// インテントのパラメータを取得
		getIntentParams(getIntent());

		// レポートリストビュー初期化
		initReportListView();

		// カウントログ
		countLog(LogCountTag.CountTag.PROFILE);

		// When opened from the side menu, backToTop is set and the left logo becomes the profile
		// menu icon, matching getLeftLogoResID.
		setIsSideMenu(isFromSideMenu);
		if (isFromSideMenu) {
			backToTop = true;
			setLeftLogo(MenuType.PROF);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// インテントのパラメータを取得
		getIntentParams(intent);

		// The new intent may carry another rid, so once forces a full reload at the next focus.
		once = true;
	}

	@Override
	protected SunnycombActivityBase.NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_96;
	}

	@Override
	protected void onWindowFocusChangedOnce() {}

	// 拡大された画像に対してボタンやナビゲーションバーなどの表示を変える
	private void hidePinchImageView(boolean cancel) {
		if (cancel) {
			avast_img.setVisibility(View.GONE);
			actionbar.show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			opening = false;
		} else {
			avast_img.setVisibility(View.VISIBLE);
			avast_img.setBackgroundColor(Color.BLACK);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			opening = true;
		}
	}

	/**
	 * Missing extras give a null rid and name and false flags; a null rid is treated as the user's
	 * own profile.
	 */
	private void getIntentParams(Intent intent) {
		rid = intent.getStringExtra("rid");
		name = intent.getStringExtra("name");
		isFromPush = intent.getBooleanExtra("push", false);
		isFromSideMenu = intent.getBooleanExtra("from_sidemenu", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// The akey is read again, as a login from the popup may have set it since onCreate.
			akey = utilProf.getAkey();

			// ナビゲーションバーを初期化
			initNaviBar();

			// With no rid and no akey in ProfileManager, only the login popup opens. After the
			// first load, when ProfileManager does not report RELOAD, only the badge count is
			// refreshed. Otherwise everything reloads.
			if (!UtilText.isString(rid) &&  profMngr.getAkey() == null) {
				// ログインしていない場合は強制的にログインポップアップを開く
				showLoginPopupView(null);
			} else if (!once &&  profMngr.elapsedTimeStatus() != profMngr.RELOAD) {
				// リロード不要の場合はプロフ情報リロードなし
				startNotificationLoad();
			} else {
				// プロフィール再読み込み
				startProfileLoad();

				// レポートリストをクリア
				profile_view.deleteAll();
				// The view and the list are cleared together before page START_NUM is requested,
				// so click positions stay aligned with rows.
				reportListData.clear();

				// 一枚目の現在地情報取得
				startReportLoad(START_NUM);

				// アバター設定
				setAvatar();

				// 初回終了
				once = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (profile_view != null) {
			profile_view.initButtonColor();
		}
	}

	@Override
	protected void onDestroy() {

		if (profileDataLoader != null) {
			profileDataLoader.stopTask();
			profileDataLoader.clearData();
		}

		if (notificationDataLoader != null) {
			notificationDataLoader.stopTask();
		}

		if (imageGetTask != null) {
			imageGetTask.cancel(true);
		}

		// The view drops its bitmap before avator is recycled, so it no longer references a
		// recycled bitmap.
		if (avast_img != null) {
			avast_img.setImageBitmap(null);
		}

		if (avator != null) {
			if (!avator.isRecycled()) {
				avator.recycle();
			}
		}

		if (profile_view != null) {
			profile_view.clear();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		// Back cancels any pending full-size fetch. An open pinch view is closed and the event
		// consumed; otherwise the activity finishes and super still runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (imageGetTask != null) {
				imageGetTask.cancel(true);
			}

			if (opening) {
				hidePinchImageView(true);
				return true;
			} else {
				finish();
			}
		}

		return super.onKeyUp(keyCode, e);
	}

	/** プロフィール情報読み込み */
	private void startProfileLoad() {
		profileDataLoader = new ProfileDataLoader();
		// rid is sent only for another reporter's profile; an empty rid or the user's own id sends
		// null.
		if (UtilText.isString(rid) && !rid.equals(profMngr.getReporterId())) {
			profileDataLoader.setParam(rid, akey);
		} else {
			profileDataLoader.setParam(null, akey);
		}
		profileDataLoader.start(this, new OnDataLoaderListener() {

			@Override
			public void onStart() {
				startLoadData();
			}

			@Override
			public void onFinish(boolean result) {
				// Reason code "997" shows the login popup and leaves the profile unloaded.
				if (profileDataLoader.getReason().equals("997")) {
					loginPopupView();
					isLogin = false;
					finishLoadData();

				} else {
					profileData = profileDataLoader.getProfileData();

					// profileDataがない場合
					if (profileData == null) {
						finishLoadData();

					} else {
						// 自分のプロフィールかどうか
						if (!UtilText.isString(rid)) {
							isMy = true;
							isLogin = true;

						} else if (rid.equals(profMngr.getReporterId())) {
							isMy = true;
							isLogin = true;

						} else {
							isMy = false;
						}

						// フォロワ数を登録
						if (isMy) {
							// The user's own profile data is stored in ProfileManager, and the
							// follower count shown is read back from it.
							profMngr.setProfileData(profileData);
							profile_view.follow_num.setText(String.valueOf(ProfileManager.getInstance().getFollower()));
						}

						// アクティビティ名を変更
						if (name == null || name.equals("")) {
							name = profileData.getName();

							if (isMy) {
								name = getString(R.string.profile_title);
							}
							setNavigationBarTitle(name);
						}

						// For the user's own profile the overlay stays until the notification load
						// finishes; that callback hides it only on success.
						if (isMy) {
							// ログイン済みの場合は通知を取得
							startNotificationLoad();
						} else {
							finishLoadData();
						}

						setSettingIcon();

						// ヘッダーの値を登録
						profile_view.setHeaderValue(profileData, isMy);
					}
				}
			}
		});
	}

	private void openMuteSetting() {
		if (profileData != null) {
			// The action sheet offers the opposite of the current mute state plus cancel.
			ActionType type = profileData.isMymute() ? ActionType.UNMUTE : ActionType.MUTE;
			openActionSheet(new OnActionSheetListener(){
				@Override
				public void onClick(ActionType actionType) {
					if (actionType.isMute()) {
						sendMuteSetting(true);
					} else if (actionType.isUnmute()) {
						sendMuteSetting(false);
					}
				}}, ActionType.CANCEL, type);
		}
	}

	private void sendMuteSetting(boolean isMute) {
		// Nothing is sent without both akey and rid, so a null rid on the user's own profile never
		// reaches this request.
		if (isEmpty(akey) || isEmpty(rid)) {
			return;
		}
		// Any request still in flight is cancelled, so only the latest toggle can flip the state.
		if (httpGetTask != null) {
			httpGetTask.cancel(true);
		}
		httpGetTask = new HttpGetTask(this, new OnHttpTaskListener() {
			@Override
			public void onStart() {
				loading_view.startLoading(HexIconColor.WHITE);
			}
			@Override
			public void onFinish(HttpResult result, String response) {
				loading_view.stopLoading();

				// The state is inverted only when the response parses and status.auth passes isOK;
				// a JSON error leaves it unchanged.
				if (result == HttpResult.RES_OK && !isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						String auth = json.getJSONObject("status").getString("auth");
						if (isOK(auth)) {
							changeMuteStatus();
						}
					} catch (JSONException e) {
					}
				}
			}
		});

        UtilUrl utilUrl = new UtilUrl(BASE_URL_MUTE);
        utilUrl.add("akey", akey);
        utilUrl.add("rid", rid);
        utilUrl.add("type", isMute ? "add" : "del");

        httpGetTask.start(utilUrl.getUrl());
	}

	private void changeMuteStatus() {
		profileData.setMymute(!profileData.isMymute());
		setSettingIcon();
	}

    /**
     * The right navigation button edits the user's own profile or opens the mute sheet for others.
     */
    private OnClickListener settingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isMy) {
				gotoEditProfile();
			} else {
				openMuteSetting();
			}
		}
	};

    /**
     * Falls back to the plain setting icon until profileData is loaded.
     */
    private void setSettingIcon() {
    	IconType iconType = IconType.SETTING;
    	if (profileData != null) {
    		iconType = profileData.isMymute() ? IconType.SETTING_MUTE : IconType.SETTING;
    	}
    	setNavigationBarRightButton(iconType, settingClickListener);
	}

    /** 現在地情報一覧読み込み */
	private void startReportLoad(final int startpos) {
		isLoading = true;
		reportListDataLoader = new ReportListDataLoader();
		reportListDataLoader.setParam(rid, akey, startpos);
		reportListDataLoader.start(this, new OnDataLoaderListener() {

			@Override
			public void onStart() {
				startLoadData();
			}

			@Override
			public void onFinish(boolean result) {

				List<RepoData> loadedReportListData = reportListDataLoader.getReportListData();

				// Each page is appended; page 1 also fills the header's latest-report image.
				if (loadedReportListData.size() > 0) {
					for (int i = 0; i < loadedReportListData.size(); i++) {
						reportListData.add(loadedReportListData.get(i));
					}

					if (startpos == 1) {
						profile_view.setLastImg(loadedReportListData);
					}

					createReportListData(startpos, loadedReportListData);

				} else if (startpos == START_NUM) {
					profile_view.setLastImg(null);
					for (int i = 0; i < 2; i++) {
						profile_view.addLine(null);
					}
				}

				// The mute state is applied again after every page, since profileData may arrive
				// after or before the reports.
				if (profileData != null) {
					profile_view.setMute(profileData.isMute());
					// ミュートアイコンセット
					if (profileData.isMymute()) {
						setNavigationBarRightButton(IconType.SETTING_MUTE, settingClickListener);
					}
				}
				finishLoadData();
			}
		});
	}

	/** お知らせ件数取得 */
	private void startNotificationLoad() {

		notificationDataLoader = new NotificationListDataLoader();
		notificationDataLoader.setParam(akey);
		notificationDataLoader.start(this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				// On failure the badge is left as is and this callback does not hide the overlay.
				if (result) {
					badgeNum = notificationDataLoader.getBadgeNum();
					profile_view.setNotificationNum(badgeNum);

					utilProf.setBadgeCount(badgeNum);

					finishLoadData();
				}
			}
		});
	}

	/**
	 * The user's own stored avatar is applied first, and reloadAvator(null) then runs in every
	 * case.
	 */
	private void setAvatar() {
		// ログインしている場合プロフィールデータから画像データを取得・設定
		if (isMy) {
			profile_view.reloadAvator(utilProf.getMyAvatorImage());
		}

		profile_view.reloadAvator(null);
	}

	/**
	 * Adds one row per loaded report, then clears isLoading so scrolling can request the next
	 * page.
	 */
	private void createReportListData(int start, List<RepoData> loadedReportListData) {

		for (int i = 0; i < loadedReportListData.size(); i++) {
			profile_view.addLine(loadedReportListData.get(i));
		}

		isLoading = false;
	}

	/** ListViewの設定 */
	private void initReportListView() {
		// header
		profile_view.addHeader(onProfileHeaderClickListener);

		profile_view.initReportListView(onProfileClickListener);

		// footer
		profile_view.addFooter();

		// スクロールイベント
		profile_view.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A page loads when the last item is visible, no load is running, and
				// totalItemCount % 50 == 1. For example, 51 items starts startReportLoad(51),
				// while 52 requests nothing.
				boolean isLastItemVisible = (totalItemCount == firstVisibleItem + visibleItemCount);
				if (isLastItemVisible) {
					if (isLoading == false) {
						// 最後自動追加
						if (totalItemCount % 50 == 1) {
							startReportLoad(totalItemCount);
						}
					}
				}
			}
		});
	}

	private void gotoReport(RepoData repodata) {
		if (repodata != null) {
			// 画像のbyte
			Bitmap bmp = profile_view.getBitmapFromCache(repodata.getThumb());
			repodata.setThumbBytes(bmp2bytes(bmp));

			// 現在地詳細へ遷移
			Intent intent = new Intent(ProfileActivity.this, ReportViewActivity.class);
			intent.putExtra("tag_from", LogCountTag.CountTag.PROFILE);
			intent.putExtra("repodata", repodata);
			intent.putExtra("mute", profileData.isMute());
			intent.putExtra("from", "profile");
			intent.putExtra("tag_from", LogCountTag.CountTag.PROFILE);
			startActivityForResult(intent, REQUEST_CODE_REPORT);
			setActivityAnimAlphaStart();
		}
	}

	private void gotoWxProf() {
		// 天気プロフィールへ
		Intent intent = new Intent(ProfileActivity.this, WxProfActivity.class);
		intent.putExtra("isNew", false);
		intent.putExtra("isEdit", false);
		intent.putExtra("isMy", isMy);
		intent.putExtra("WxProf", profileData);
		intent.putExtra("tag_from", LogCountTag.CountTag.PROFILE);
		intent.putExtra("from", "profile");
		// from_sidemenu is always true here, whatever route opened this screen.
		intent.putExtra("from_sidemenu", true);
		startActivity(intent);
		setActivityAnimSlideStart();
	}

	private void gotoFollowList(String type) {
		// フォローリストへ遷移
		Intent intent = new Intent(ProfileActivity.this, FollowListActivity.class);
		intent.putExtra("follow", type);
		// rid is passed as is and is null on the user's own profile.
		intent.putExtra("rid", rid);
		startActivity(intent);
		setActivityAnimSlideStart();
	}

	private void gotoNotification() {
		// お知らせへ遷移
		Intent intent = new Intent(ProfileActivity.this, NotificationListActivity.class);
		intent.putExtra("tag_from", LogCountTag.CountTag.PROFILE);
		startActivity(intent);
		setActivityAnimSlideStart();
	}

	private void gotoEditProfile() {
		Intent intent = new Intent(this, EditProfileActivity.class);
		intent.putExtra("from_sidemenu", true);
		startActivityForResult(intent, REQUEST_CODE_EDIT_PROF);
		setActivityAnimSlideStart();
	}

	private void follow(String rid) {

		// A pending follow request is cancelled before a new one is sent.
		if (httpPostTask != null) {
			httpPostTask.cancel(true);
		}
		httpPostTask = new HttpPostTask(this, new OnHttpTaskListener() {

			@Override
			public void onStart() {
				startLoadData();
			}

			@Override
			public void onFinish(HttpResult resultCode, String result) {
				// On success the follow state flips and ProfileManager's follower count goes down
				// on unfollow and up on follow. Clearing the overlay and resetting the button
				// color run whatever the result.
				if (resultCode == HttpResult.RES_OK) {
					if (isFollowing) {
						// フォロー→アンフォローした場合
						isFollowing = false;

						// アンフォローした分、フォロワの数を減らす
						profMngr.minusFollower();

					} else {
						// アンフォロー→フォローした場合
						isFollowing = true;

						// フォローした分、フォロワの数を増やす
						profMngr.plusFollower();
					}
					// 新しくフォローした人の数を保存
					profMngr.setNewFollowing();

					// ステイタスに変更を反映
					profile_view.setFollowStatus(isFollowing);
				}
				finishLoadData();
				if (profile_view != null) {
					// ボタンの色を初期化
					profile_view.initButtonColor();
				}

			}
		});
		httpPostTask.setPostValue("akey", akey);
		httpPostTask.setPostValue("rid", rid);

		// The endpoint is chosen from isFollowing at send time: true sends an unfollow, false a
		// follow.
		if (isFollowing) {
			// アンフォローへ
			httpPostTask.start("https://api.example/app/api_soratomo_del.cgi?");
		} else {
			// フォローへ
			httpPostTask.start("https://api.example/app/api_soratomo_add.cgi?");
		}

	}

	private void initNaviBar() {
		setSettingIcon();
		setNavigationBarTitle(name);
	}

	@Override
	protected void finishActivity() {
		// A normal exit finishes and clears ImageCache, using a fade when rid is null and a slide
		// otherwise; a screen opened from a push goes to backToHex instead.
		if (!isFromPush) {
			finish();
			ImageCache.clearCache();
			if (rid == null) {
				setActivityAnimAlphaFinish();
			}
			else {
				setActivityAnimSlideFinish();
			}
		}
		else {
			backToHex();
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Loaders share this one overlay, so whichever finishes first hides it even while another is
	 * still running.
	 */
	private void startLoadData() {
		prof_loading_area.setVisibility(View.VISIBLE);
		loading_view.startLoading(HexIconColor.WHITE);
	}

	private void finishLoadData() {
		loading_view.stopLoading();
		prof_loading_area.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled screen changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EDIT_PROF) {
				IntentExtra intentExtra = new IntentExtra(data);
				if (intentExtra.isValid()) {
					// A profile edit forces a reload through once. It also drops the pinch bitmap
					// and avatar so loadFullSizePic can fetch again, and keeps any returned photo
					// URL.
					if (intentExtra.getBoolean("update", false)) {
						// 必ず更新する
						once = true;
						intentExtra.getBoolean("update_avatar", false);
						if (avast_img != null) {
							avast_img.setImageBitmap(null);
						}
						avast_img = null;
						if (avator != null && !avator.isRecycled()) {
							avator.recycle();
						}
						avator = null;
						facebookPhotoUrl = intentExtra.getString("facebook_photo");
					}
				}
			} else if (requestCode == REQUEST_CODE_REPORT || requestCode == REQUEST_CODE_REPORT_HEADER) {
				// 現在地投稿の削除・更新
				boolean isHeaderRepo = (requestCode == REQUEST_CODE_REPORT_HEADER);
				// A returned report is deleted or updated both in the view and in reportListData,
				// keeping them in step.
				IntentExtra intentExtra = new IntentExtra(data);
				if (intentExtra.isValid()) {
					boolean isDelete = intentExtra.getBoolean("delete", false);
					RepoData repoData = (RepoData) intentExtra.getSerializable("repodata");
					if (repoData != null) {
						if (isDelete) {
							profile_view.deleteReport(isHeaderRepo, repoData);
							deleteRepoData(repoData);
						} else {
							profile_view.updateReport(isHeaderRepo, repoData);
							updateRepoData(repoData);
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the first entry whose repoid matches, then decrements the report count of every
	 * later entry. i-- keeps the next element from being skipped: deleting B from [A, B, C]
	 * removes index 1, and C, now at index 1, is decremented.
	 */
	private void deleteRepoData(RepoData tgt) {
		// 表示済みの対象現在地情報を削除する
		if (tgt != null && reportListData != null) {
			boolean removed = false;
			for (int i = 0; i < reportListData.size(); i++) {
				RepoData repoData = reportListData.get(i);
				if (repoData != null) {
					if (removed) {
						// 削除対象より過去の投稿だった場合、rcntをデクリメント
						repoData.decrementRepoCnt();
					} else {
						if (!diff(repoData.getRepoid(), tgt.getRepoid())) {
							// repoidが一致した場合、そのデータを取り除いてフラグをON
							reportListData.remove(i);
							i--;
							removed = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Updates only the first entry whose repoid matches, in place.
	 */
	public void updateRepoData(RepoData updateData) {
		// 表示済みの対象現在地情報を更新する
		if (updateData != null) {
			for (int i = 0; i < reportListData.size(); i++) {
				RepoData repoData = reportListData.get(i);
				if (repoData != null && !diff(repoData.getRepoid(), updateData.getRepoid())) {
					// repoidが一致した場合、そのデータを更新
					repoData.update(updateData);
					break;
				}
			}
		}
	}

	@Override
	protected int getLeftLogoResID() {
		// The side-menu icon when opened from the side menu, otherwise the back arrow.
		return isFromSideMenu ? MenuType.PROF.getIconResId() : R.drawable.navi_back;
	}

}
