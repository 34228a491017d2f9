/*
 * Runs the main hex-grid screen: it picks a search mode, gets coordinates, loads post data and a
 * patchwork image, and hands the result to HexImageLayer for display. Start-up reads the mode from
 * the launching intent; the first window focus registers listeners and calls search. search calls
 * reload, which clears or keeps the grid and starts GPS for the world and current-location modes.
 * For a searched place, search calls startLoad directly. startLoad registers the loader callbacks,
 * and the image callback ends in parseImage. The diff-check mode flag on the shared
 * PrimaryScreenDataLoader decides whether the grid is rebuilt or only changed reports are redrawn.
 * Taps open local weather for hex 0 and a report for any other hex, and the _intent check stops a
 * second launch while one is pending.
 */
package com.renvanix.sunnycomb.hex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.blur.BlurManager;
import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.common.ClickLimiter;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.LogCountTag.CountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.hex.menu.HexButtonPhoto;
import com.renvanix.sunnycomb.hex.search.SearchListInfo;
import com.renvanix.sunnycomb.hex.search.SearchListView;
import com.renvanix.sunnycomb.hex.search.SearchType;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.PrimaryScreenDataLoader;
import com.renvanix.sunnycomb.loader.data.PrimaryScreenData;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.pressure.PressureSensorManager;
import com.renvanix.sunnycomb.shake.ShakeListener;
import com.renvanix.sunnycomb.tutorial.TutorialHexActivity;
import com.renvanix.sunnycomb.util.UtilBitmapStorage;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.NavigationBarView;

import java.util.List;

import org.apache.http.util.TextUtils;

public class HexActivity extends SunnycombActivityBase {

	/**
	 * Request codes for startActivityForResult; onActivityResult acts on the report code and on
	 * the profile code, which it handles together with 3000.
	 */
	private final int REQUEST_CODE_MOOD = 1000;
	private final int REQUEST_CODE_CAMERA = 1001;
	private final int REQUEST_CODE_PROFILE = 1002;
	private final int REQUEST_CODE_REPORT = 1003;

	/**
	 * The GPS helper is a shared instance; startGps installs a listener on it, and the
	 * reverse-geocoding callback removes that listener again.
	 */
	private GpsLocation gpsLocation = GpsLocation.getInstance();
	/**
	 * Obtained as a singleton in onCreate. Its diff-check mode flag is state shared by reload,
	 * every loader callback and parseImage: true means keep the grid and patch it, false means a
	 * full rebuild.
	 */
	private PrimaryScreenDataLoader psDataLoader;
	private LocalWeatherDataLoader localWeatherDataLoader;
	private HexImageLayer hex_image_layer;
	private ColorManager colorManager = ColorManager.getInstance();
	private HexActivityIntent hai = new HexActivityIntent(this);

	/**
	 * Starts as world view, is replaced by getIntentParams and search, and is read by the
	 * callbacks to choose the title, the load scope and the centre locale.
	 */
	private SearchType searchType = SearchType.AROUND_THE_WORLD;
	private SearchListInfo searchListInfo = null;
	private ShakeListener shakeListener = null;

	/**
	 * isAdjectivesVisible is flipped by each accepted shake. shakable becomes true only after a
	 * full parse's animation delay, and each reload sets it false, so shakes during loading do
	 * nothing.
	 */
	private boolean isAdjectivesVisible = false;
	private boolean shakable = false;
	private String locale = null; // 取得したロケール
	private Vibrator vib = null;
	/**
	 * Path from the "image_hex" extra; it is drawn as the user's photo on the next focus gain and
	 * forwarded to the local weather screen.
	 */
	private String img_path = null;
	/**
	 * Set at each reload and read when the patchwork image arrives. If the image arrives 12,500 ms
	 * later, integer division gives 12, which is at least 10, so compress becomes true; at 9,999
	 * ms it gives 9 and compress becomes false.
	 */
	private long speedCheck = 0;
	/**
	 * Forwarded as the "compress" extra only when startActivity is called with the camera request
	 * code.
	 */
	private boolean compress = false;
	private UtilProf utilProf;
	private String titleFromSearch = null;

	private PressureSensorManager mPressureSensorManager = null;

	/**
	 * Mirrors window focus; capture only schedules the blur snapshot while this is true.
	 */
	private boolean isForeground = false; // フォアグラウンドでの処理を制限

	/**
	 * True only when the last intent carried an image path; the next focus gain uses it once and
	 * clears it.
	 */
	private boolean isGetIntentParams = false; // インテントからの取得判定


	/**
	 * Offered after a failed load. Reload forces a full rebuild by turning diff-check off and
	 * repeating the current search, and Cancel only closes the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.failed_to_get_data);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				psDataLoader.setDiffCheckMode(false);
				search(searchType, searchListInfo);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	// 最初の起動時、プレ再読み込みで必要な情報を変数に保存する
	private void getIntentParams() {
		// Does nothing when IntentExtra reports the intent as invalid, so the world-view default
		// stays. A missing "around_the_world" flag counts as true.
		IntentExtra intentExtra = new IntentExtra(getIntent());
		if (intentExtra.isValid()) {
			Boolean isAround = intentExtra.getBoolean("around_the_world", true);

			if (isAround) {
				titleFromSearch = null;
				searchType = SearchType.AROUND_THE_WORLD;
			} else {
				titleFromSearch = null;
				searchType = SearchType.CURRENT_LOCATION;
			}
			
			// A serialized search entry overrides both flag results: the mode becomes
			// SEARCH_LOCATION and its localized name becomes the title later shown by initNaviBar.
			searchListInfo = (SearchListInfo) intentExtra.getSerializable("search_list_info");
			if (searchListInfo != null) {
				searchType = SearchType.SEARCH_LOCATION;
				titleFromSearch = searchListInfo.getLocalizedName();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before content is set, so it comes before super.onCreate
		// and setContentView.
		isDoTop = true;
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setIsSideMenu(true);
		// The mode is read here but not loaded yet; loading starts on the first window focus, once
		// root sizes are known.
		getIntentParams();
		countLog(CountTag.HEX);
		setContentView(R.layout.hex_activity);

		hex_image_layer = (HexImageLayer) findViewById(R.id.hex_image_layer);

		HexButtonPhoto hex_button_photo = (HexButtonPhoto) findViewById(R.id.hex_button_photo);
		hex_button_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the camera only when showLoginPopupView returns false. isCurrent is false
				// only for a searched place, and the layer's running animation is cancelled after
				// the launch.
				if (!showLoginPopupView()) {
					Intent intent = new Intent(HexActivity.this, CameraActivity.class);
					if (searchType.isSearchLocation()) {
						intent.putExtra("isCurrent", false);
					} else {
						intent.putExtra("isCurrent", true);
					}
					startActivityForResult(intent, REQUEST_CODE_CAMERA);
					hex_image_layer.cancelAnimation();
				}
			}
		});

		psDataLoader = PrimaryScreenDataLoader.getInstance();

		utilProf = new UtilProf(this);

		// Starts the barometer early so a reading can reach the loader before the first request.
		startPressureSensor(); // 気圧センサー起動
		
		// The Intent overload only reads the image path; the no-argument version above reads the
		// search mode.
		getIntentParams(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent updates only the push flag and the image path; the current search mode and
		// grid are kept.
		isFromPush = intent.getBooleanExtra("push", false);
		getIntentParams(intent);
	}
	
	private void getIntentParams(Intent intent) {
		img_path = intent.getStringExtra("image_hex");
		if (img_path != null) {
			isGetIntentParams = true;
		} else {
			isGetIntentParams = false;
		}
	}

	/**
	 * Runs once after the first focus. Listeners and the search list are set up and the layer gets
	 * the root size before search starts the first load.
	 */
	@Override
	protected void onWindowFocusChangedOnce() {
		// デバッグモードなら、デバッグ文字列を表示する
		initDebugTextView();
		initShakeListener();
		initColorManager();
		initSearchList();
		initHexLayer();
		initHexMenu();
		hex_image_layer.setSize(getRootWidth(), getRootHeight());
		search(searchType, searchListInfo);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Tracks focus on every change, not only the first, so capture stops scheduling while a
		// dialog or another screen has focus.
		isForeground = hasFocus;

		if (hasFocus) {

			// from インテントでの画像を読み込む
			if (isGetIntentParams) {
				// The flag is cleared whether or not decoding returned a bitmap, so a null result
				// is not retried on later focus gains.
				Bitmap bmp = UtilBitmapStorage.getBitmapAndResize(img_path);
				if (bmp != null) {
					hex_image_layer.setMyPhoto(bmp);
				}
			}
			isGetIntentParams = false;

			// Runs on every focus gain, re-registering the bar buttons and restoring the title
			// from titleFromSearch.
			initNaviBar();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 投稿画面からの戻り
		if (requestCode == REQUEST_CODE_REPORT) {
			if (resultCode != RESULT_CANCELED) {
				IntentExtra intentExtra = new IntentExtra(data);
				boolean isDelete = intentExtra.getBoolean("delete", false);

				if (isDelete) {
					RepoData repoData = (RepoData) intentExtra.getSerializable("repodata");
					psDataLoader.getPrimaryScreenData().deleteRepo(repoData);
				}
			}
			// ログイン/プロフィール
		} else if (requestCode == REQUEST_CODE_PROFILE || requestCode == 3000) {

			// After the profile screens, the menu badge is refreshed and temperatures are redrawn
			// in the unit ProfileManager now reports.
			updateHexMenuBadge();

			if (hex_image_layer != null) {
				hex_image_layer.changeTempUnits(isFahrenheit());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Shake detection runs only while resumed; onResume starts it again.
		if (shakeListener != null) {
			shakeListener.Stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hex_image_layer != null) {
			// Clears the layer's cancelled state each time the screen comes back.
			hex_image_layer.setCancelled(false);
		}

		// A pending doReload starts a diff-check search, so only reports marked for redraw are
		// rewritten.
		if (doReload) {
			// 投稿で更新対象のものがあればそこだけを書き換える
			psDataLoader.setDiffCheckMode(true);
			search(searchType, searchListInfo);
			doReload = false;
		} else { // それ以外
			ProfileManager prfMngr = ProfileManager.getInstance();
			// Otherwise a RELOAD or GOTO_DOTOP elapsed-time status or the unit flag acts. If the
			// unit flag is set, only units are reapplied even when the status also asks for a
			// reload. The flag is then cleared.
			if (prfMngr.elapsedTimeStatus() == prfMngr.RELOAD
					|| prfMngr.elapsedTimeStatus() == prfMngr.GOTO_DOTOP || prfMngr.getUnitFlag()) {

				if (!prfMngr.getUnitFlag()) {
					psDataLoader.setDiffCheckMode(true);
					search(searchType, searchListInfo);
				} else {
					hex_image_layer.changeTempUnits(isFahrenheit());
				}

				prfMngr.setUnitFlag(false);
			}
		}

		if (shakeListener != null) {
			shakeListener.Start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both loaders are stopped and emptied so no callback reaches this destroyed activity.
		clearPrimaryScreenDataLoader();
		clearLocalWeatherDataLoader();
		if (shakeListener != null) {
			shakeListener.Stop();
			shakeListener = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * PrimaryScreenDataLoaderをクリアする
	 */
	private void clearPrimaryScreenDataLoader() {
		// The loader singleton is kept but its tasks are stopped and its data emptied. Diff-check
		// is left off, so the next load is a full one.
		if (psDataLoader != null) {
			psDataLoader.stopTask(); // JSONデータ取得停止
			psDataLoader.stopLoadImage(); // 画像取得停止
			psDataLoader.clearData(); // データをクリアする
			psDataLoader.setDiffCheckMode(false);
		}
	}

	private void clearLocalWeatherDataLoader() {
		if (localWeatherDataLoader != null) {
			localWeatherDataLoader.stopTask();
			localWeatherDataLoader.clearData();
			// Unlike the screen loader, this reference is dropped; startLoadLocalWeather fetches
			// the singleton again.
			localWeatherDataLoader = null;
		}
	}

	/**
	 * 再読み込みを開始する
	 *
	 * @param isGps GPSで現在地を取得するか
	 */
	private void reload(boolean isGps) {
		// Start time for the image-duration check that sets compress.
		speedCheck = System.currentTimeMillis(); // make speedmeter

		setDebugMsg("---reload---");

		isAdjectivesVisible = false;
		shakable = false;

		// In diff-check mode the existing grid and data are kept for patching; otherwise loaders,
		// layer and data are cleared first.
		if (!psDataLoader.getDiffCheckMode()) {
			clearPrimaryScreenDataLoader();
			clearLocalWeatherDataLoader();
			hex_image_layer.cleanUp();
			hex_image_layer.reset(this);
		}

		// Without a connection only the loading state is cleared and nothing is fetched. isGps is
		// false for searched places because search passes their stored coordinates to startLoad
		// itself.
		if (!checkNetworkConnection()) {
			hex_image_layer.setLoading(false);
		} else {
			hex_image_layer.startAmiamiAnim();

			startTime();
			if (isGps) {
				startGps();
			}
		}
	}

	private void initShakeListener() {
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// シェイク
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake(float shakeSpeed) {
				// Accepted shakes vibrate for 200 ms and toggle the locale labels on the grid.
				if (shakable) {
					vib.vibrate(200);
					isAdjectivesVisible = !isAdjectivesVisible;

					hex_image_layer.showLabelLocale(isAdjectivesVisible);
				}
			}
		});

		shakeListener.Start();
	}

	private void updateHexMenuBadge() {
		ProfileManager prfMngr = ProfileManager.getInstance();
		// With no access key the profile is fetched first and the side menu refreshes when that
		// finishes. Otherwise the badge count picks the logo with or without a badge.
		if (TextUtils.isEmpty(prfMngr.getAkey())) {
			prfMngr.updateProfile(this, new ProfileManager.OnProfileProfileDataLoaderListener() {
				public void onStart() {
				}

				public void onFinish(int result) {
					updateSideMenu();
				}
			});
		} else {
			UtilProf utilProf = new UtilProf(this);
			utilProf.getBadgeCount();
			updateSideMenu();

			// バッヂ
			if (utilProf.getBadgeCount() > 0) {
				getActionBar().setLogo(R.drawable.appicon_withbadge);
			} else {
				getActionBar().setLogo(R.drawable.appicon_nobadge);
			}
		}

	}

	private void startPressureSensor() {
		mPressureSensorManager = new PressureSensorManager();

		// If init fails no listener is set and no pressure is sent. The first reading stops the
		// sensor, so the loader gets a single value as a string.
		if (mPressureSensorManager.init(this)) {
			mPressureSensorManager.setOnPressureSensorListener(new PressureSensorManager.OnPressureSensorListener() {
				public void onSensorChanged(float atmospheric) {
					mPressureSensorManager.stop();
					
					if (psDataLoader != null) {
						psDataLoader.setPressure(String.valueOf(atmospheric));
					}
				}
			});
			mPressureSensorManager.start();
		}
	}

	/**
	 * GPSアクセス
	 */
	private void startGps() {
		addDebugMsgWithTimeStamp("start GPS");
		// Automatic reverse geocoding is turned off, and it is started explicitly below once the
		// coordinates are final, including the fallback ones.
		gpsLocation.setReload(true);
		gpsLocation.setAutoRevGeo(false);
		gpsLocation.start(HexActivity.this, new GpsLocation.GpsLocationListener() {
			@Override
			public void onFinished(double lat, double lon, double altitude) {

				// When either coordinate is an error value, the user is asked to enable location,
				// the default coordinates are used and altitude becomes 0, so loading still goes
				// ahead.
				if (gpsLocation.isErr(lat) || gpsLocation.isErr(lon)) {
					showAlertDialog(R.string.sunnycomb_requires_location_authorization_please_enable_access_for_sunnycomb);
					lat = gpsLocation.getDefaultLat();
					lon = gpsLocation.getDefaultLon();

					altitude = 0;
				}
				gpsLocation.startRevGeocorder(HexActivity.this, lat, lon);

				addDebugMsgWithTimeStamp("finish GPS[%f, %f]", lat, lon);

				// The two flags are always opposite: world view loads globally, and both other
				// modes load locally.
				boolean isGlobal = searchType.isAroundTheWorld();
				boolean isLocal = !searchType.isAroundTheWorld();

				psDataLoader.setAltitude(String.valueOf(altitude));

				startLoad(isGlobal, isLocal, String.valueOf(lat), String.valueOf(lon));
			}

			@Override
			public void onFinishedRevGeocoding(String city) {

				// 変更の場合 地域名を書き換え
				if (psDataLoader.getDiffCheckMode()) {
					hex_image_layer.updateLocale(city);
				}

				addDebugMsgWithTimeStamp("RevGeocoding[%s]", city);
				locale = city;

				// The title only follows the geocoded city in current-location mode. The listener
				// is then removed so later GPS results do not reach this screen.
				if (!isEmpty(locale)) {
					if (searchType.isCurrentLocation()) {
						setNavigationBarTitle(locale);
					}
				}
				gpsLocation.setGpsLocationListener(null);
			}
		});
	}

	/**
	 * 気象データをロードする
	 */
	private void startLoadLocalWeather(String lat, String lon) {
		localWeatherDataLoader = LocalWeatherDataLoader.getInstance();
		// The previous sky-match image is cleared before new coordinates are set. On finish,
		// temperatures are redrawn in the current unit whatever the result.
		localWeatherDataLoader.clearSkyMatchImage();
		localWeatherDataLoader.setParam(getAkey(), lat, lon);
		localWeatherDataLoader.start(HexActivity.this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(boolean result) {
				if (hex_image_layer != null) {
					hex_image_layer.changeTempUnits(isFahrenheit());
				}
			}

		});
	}

	private void initHexLayer() {
		hex_image_layer.setOnHexImageLayerListener(new HexImageLayer.OnHexImageLayerListener() {
			@Override
			public void onClick(final int hexIndex, final Bitmap thumbBmp) {
				// Ignored while _intent is set. Hex 0 is the local weather cell, and any other
				// index is a report.
				if (_intent == null) {
					// 地域情報（0番） 投稿レポート（1番以降）
					if (hexIndex == 0) {
						gotoLocalWeather();
					} else {
						zoomReport(hexIndex, thumbBmp);
					}
				}
			}
		});
	}

	private void zoomReport(final int hexIndex, final Bitmap thumbBmp) {
		// Report data is zero-based while hex 0 is the weather cell, so hex 3 maps to report 2.
		// After 300 ms the zoom runs; at its end the report opens and the hex is reset one second
		// later.
		if (psDataLoader.getPrimaryScreenData().getRepoData(hexIndex - 1) != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hex_image_layer.zoomReport(hexIndex, false, new ModAnimListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							gotoReportView(hexIndex, thumbBmp);
							resetForce(hexIndex, 1000);
						}
					});
				}
			}, 300);
		}
	}

	private RepoData getRepoData(int index) {
		PrimaryScreenData primaryScreenData = psDataLoader.getPrimaryScreenData();
		// Returns null when no screen data has loaded yet.
		return (primaryScreenData == null) ? null : primaryScreenData.getRepoData(index);
	}

	/**
	 * 投稿へのジャンプ
	 */
	private void gotoReportView(int hexIndex, Bitmap thumbBmp) {
		// A deleted report only shows a toast. Otherwise the thumbnail is attached as bytes, and
		// Instagram posts open the sky-match view instead of the report view.
		if (_intent == null && hexIndex > 0 && psDataLoader != null) {
			RepoData repoData = getRepoData(hexIndex - 1);

			if (repoData != null) {

				if (repoData.isDeleted()) {
					toast(R.string.deleted);
				} else {
					repoData.setThumbBytes(bmp2bytes(thumbBmp));

					if (repoData.isInstagram()) {
						_intent = hai.createIntentSkyMatchView(repoData);

					} else {
						_intent = hai.createIntentRepoView(hexIndex, repoData);
					}

					startActivityForResult(_intent, REQUEST_CODE_REPORT);

					setActivityAnimAlphaStart();
				}
			}
		}
	}

	private void resetForce(final int index, int delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs after the delay so the hex returns to its normal state behind the newly
				// opened screen.
				hex_image_layer.resetForce(index);
			}
		}, delay);
	}

	private void capture() {
		// The blur snapshot is taken 300 ms later and stored in BlurManager for other screens.
		if (isForeground) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BlurManager.getInstance().setBitmap(hex_image_layer.captureAndBlur());
				}
			}, 300);
		}
	}

	/**
	 * 地域情報へのジャンプ
	 */
	private void gotoLocalWeather() {
		hex_image_layer.moveTempView(new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (_intent == null) {
					// Passes the mode as its constant name; it stays empty if none of the three
					// matches.
					String searchTypeString = "";

					if (searchType.equals(SearchType.AROUND_THE_WORLD)) {
						searchTypeString = "AROUND_THE_WORLD";
					} else if (searchType.equals(SearchType.CURRENT_LOCATION)) {
						searchTypeString = "CURRENT_LOCATION";
					} else if (searchType.equals(SearchType.SEARCH_LOCATION)) {
						searchTypeString = "SEARCH_LOCATION";
					}

					_intent = hai.createIntentLocalWeather(locale, searchTypeString);
					_intent.putExtra("image_hex", img_path);
					startActivityWithAlpha(_intent);
					resetForce(0, 1000);
				}
			}
		});
	}

	private void initColorManager() {
		// Registered under a fixed key; each colour change repaints the grid background.
		colorManager.addOnColorChangedListener("HexActivity", new ColorManager.OnColorChangedListener() {
			@Override
			public void onChanged(ColorManager.ColorOfTime colorOfTime, int duration, int color, int colorRes) {
				hex_image_layer.setBackgroundColor(color);
			}
		});
	}

	private void startActivity(Class<?> cls, int requestCode) {
		if (_intent == null) {
			_intent = new Intent(this, cls);
			_intent.putExtra("tag_from", CountTag.MENU);
			if (requestCode == REQUEST_CODE_CAMERA) {
				_intent.putExtra("compress", compress);
			}
			startActivityForResultWithAlpha(_intent, requestCode);
		}
	}

	/**
	 * 投稿データと画像をロードする
	 */
	private void startLoad(boolean isGlobal, boolean isLocal, String lat, String lon) {
		// The only debug difference between modes is the logged label; the real scope is set by
		// setParam below.
		if (isGlobal) {
			addDebugMsgWithTimeStamp("search mode GLOBAL");
		} else if (isLocal) {
			addDebugMsgWithTimeStamp("search mode LOCAL");
		}

		psDataLoader.setParam(isGlobal, isLocal, lat, lon);

		psDataLoader.setOnImageGetTaskListenerThumb(new HttpListener.OnImageGetTaskListener() {
			@Override
			public void onStart() {
				addDebugMsgWithTimeStamp("start SkyMatchThumb");
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, Bitmap result) {
				if (resultCode == HttpListener.HttpResult.RES_OK && result != null) {
					addDebugMsgWithTimeStamp("finish SkyMatchThumb[OK]");
					hex_image_layer.setCenterThumb(result, psDataLoader.getDiffCheckMode());
				} else if (resultCode != HttpListener.HttpResult.RES_CANCEL) {
					addDebugMsgWithTimeStamp("finish SkyMatchThumb[NG]");
				}
			}
		});

		psDataLoader.setOnImageGetTaskListener(new HttpListener.OnImageGetTaskListener() {
			@Override
			public void onStart() {
				addDebugMsgWithTimeStamp("start PatchWorkImage");
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, Bitmap result) {
				// 10秒以上かかった場合は圧縮する
				if ((System.currentTimeMillis() - speedCheck) / 1000 >= 10) {
					compress = true;
				} else {
					compress = false;
				}

				// In full mode the waiting animation stops and a failed, non-cancelled image shows
				// the retry dialog. In diff mode failures are ignored and only a good image is
				// applied.
				if (!psDataLoader.getDiffCheckMode()) {
					hex_image_layer.stopAmiamiAnim();
					if (resultCode == HttpListener.HttpResult.RES_OK && result != null) {
						parseImage(result);
					} else if (resultCode != HttpListener.HttpResult.RES_CANCEL) {
						showDialog();
						addDebugMsgWithTimeStamp("finish PatchWorkImage[NG]");
					}
				} else if (resultCode == HttpListener.HttpResult.RES_OK && result != null) {
					parseImage(result);
				}
			}
		});

		psDataLoader.start(HexActivity.this, new OnDataLoaderListener() {
			@Override
			public void onStart() {
				addDebugMsgWithTimeStamp("start JSON");
				hex_image_layer.setAmiamiAnimLocale(searchType, locale);
			}

			@Override
			public void onFinish(boolean result) {
				// A failed JSON load stops the animation and offers a retry in either mode. A
				// successful diff load only refreshes temperatures, because parseImage redraws the
				// reports.
				if (!result) {
					addDebugMsgWithTimeStamp("finish JSON[NG]");
					hex_image_layer.stopAmiamiAnim();
					showDialog();
				} else {
					addDebugMsgWithTimeStamp("finish JSON[OK]");
					if (psDataLoader.getDiffCheckMode()) {
						hex_image_layer.updateTemp(psDataLoader.getPrimaryScreenData());
					}
				}
			}
		});

		// Local weather loads alongside the post data from the same coordinates.
		startLoadLocalWeather(lat, lon);
	}

	private void parseImage(Bitmap result) {
		addDebugMsgWithTimeStamp("finish PatchWorkImage[OK]");

		String centerLocale = locale;
		// In current-location mode without a geocoded name, a generic label is shown and kept as
		// the locale.
		if (searchType.isCurrentLocation()) {
			if (isEmpty(centerLocale)) {
				locale = getStr(R.string.currentlocation);
				setNavigationBarTitle(locale);
			} else {
				setNavigationBarTitle(centerLocale);
			}
		}

		// The centre place name is passed to the layer only in world view.
		if (!searchType.isAroundTheWorld()) {
			centerLocale = null;
		}

		addDebugMsgWithTimeStamp("ParseImage");

		if (!psDataLoader.getDiffCheckMode()) {
			PrimaryScreenData data = psDataLoader.getPrimaryScreenData();
			// The layer returns its animation time. Once that passes, the badge, blur capture,
			// tutorial and shaking are enabled and diff-check is turned off for the next load.
			int animTime = hex_image_layer.parseImage(result, data, centerLocale, searchType, isFahrenheit());

			// アニメーション終了後にメニューなどを有効にする
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateHexMenuBadge();
					addDebugMsgWithTimeStamp("LaunchMenu");
					capture();
					initAndShowTutorialView();
					shakable = true;
					hex_image_layer.setLoading(false);
					psDataLoader.setDiffCheckMode(false);
				}
			}, animTime);
		} else {
			// 差分のみ書き換える
			List<RepoData> list = psDataLoader.getRedrawTargetList();
			hex_image_layer.parseImageUpdate(result, list);
		}
	}

	private boolean isFahrenheit() {
		return ProfileManager.getInstance().isFahrenheit();
	}

	/**
	 * ナビゲーションバー
	 */
	private NavigationBarView.OnNaviViewListener onNaviViewListener = new NavigationBarView.OnNaviViewListener() {
		@Override
		public void onClickLeftButton() {
			countLog(CountTag.HEX, CountTag.SEARCH);
		}

		@Override
		public void onTextChanged(boolean isNirStart, String word) {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public boolean isLoading() {

			// Lets the bar check whether the grid is still loading.
			return hex_image_layer.isLoading();
		}
	};

	private void initNaviBar() {
		setNavigationBarSearchButton(onNaviViewListener);

		setNavigationBarRightButton(NavigationBarView.IconType.RELOAD, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Throttled by ClickLimiter and ignored while loading. The grid fades out first,
				// and the full reload starts once the longest fade has ended.
				if (ClickLimiter.isClickable() && !hex_image_layer.isLoading()) {

					int animTimeMax = hex_image_layer.fadeOut();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							psDataLoader.setDiffCheckMode(false);
							search(searchType, searchListInfo);
							countLog(CountTag.HEX, CountTag.RELOAD);
						}
					}, animTimeMax);
				}
			}
		});

		// A stored search or tapped title wins; otherwise the world-view label is shown.
		if (!isEmpty(titleFromSearch)) {
			setNavigationBarTitle(titleFromSearch);
		} else {
			setNavigationBarTitle(getStr(R.string.aroundtheworld));
		}
	}

	private void initHexMenu() {
	}

	/**
	 * メニューをタップしたとき
	 */
	private SearchListView.OnSearchItemClickListener onSearchItemClickListener = new SearchListView.OnSearchItemClickListener() {
		@Override
		public void onItemClick(final SearchType searchType, final SearchListInfo searchListInfo) {
			final int closeWaitTime = 0;

			if (closeWaitTime != -1) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						psDataLoader.setDiffCheckMode(false);
						search(searchType, searchListInfo);
						count(searchListInfo);
					}
				}, closeWaitTime);
			}

			closeSearchBox();
		}
	};

	/**
	 * 検索リスト
	 */
	private void initSearchList() {
		// Search results go through the second listener below, which starts a full load
		// immediately.
		setOnSearchItemClickListener(onSearchItemClickListener2);
	}

	/**
	 * 検索ボタンを押したとき
	 */
	private SearchListView.OnSearchItemClickListener onSearchItemClickListener2 = new SearchListView.OnSearchItemClickListener() {
		@Override
		public void onItemClick(SearchType searchType, SearchListInfo searchListInfo) {
			// A new search always rebuilds the grid from scratch.
			psDataLoader.setDiffCheckMode(false);
			search(searchType, searchListInfo);
			count(searchListInfo);
		}
	};

	/**
	 * 検索タイプを設定する
	 *
	 * @param _searchType 検索タイプ
	 */
	private boolean setSearchType(SearchType _searchType) {
		boolean ret = false;

		// Records the new mode before search chooses how to load it.
		searchType = _searchType;

		return ret;
	}

	/* 検索タイプに応じて読み込む */
	private void search(SearchType mode, SearchListInfo searchListInfo) {
		String tapedTitle = null;

		switch (mode) {
		case AROUND_THE_WORLD:
			// setSearchType returns false, so both GPS modes set their title and start a reload
			// that gets coordinates from GPS.
			if (!setSearchType(SearchType.AROUND_THE_WORLD)) {
				tapedTitle = getStr(R.string.aroundtheworld);
				reload(true);
			}
			break;
		case CURRENT_LOCATION:
			if (!setSearchType(SearchType.CURRENT_LOCATION)) {
				tapedTitle = getStr(R.string.currentlocation);
				reload(true);
			}
			break;
		case SEARCH_LOCATION:
			setSearchType(SearchType.SEARCH_LOCATION);
			// Needs search info; with null the mode changes but nothing loads. reload clears the
			// old data before startLoad sets the new coordinates in local mode.
			if (searchListInfo != null) {
				tapedTitle = searchListInfo.getLocalizedName();
				locale = searchListInfo.getLocalizedName();
				this.searchListInfo = searchListInfo;
				reload(false);
				startLoad(false, true, searchListInfo.getLat(), searchListInfo.getLon());
				saveSearchHistory(searchListInfo);
			}
			break;
		}

		// Keeping the title in titleFromSearch lets initNaviBar restore it on later focus gains.
		if (tapedTitle != null) {
			setNavigationBarTitle(tapedTitle);
			titleFromSearch = tapedTitle;
		}
	}

	private void count(SearchListInfo searchListInfo) {
		if (searchListInfo != null) {
			String key = searchListInfo.getLocalizedName();
			// History picks and fresh results are counted under different tags, keyed by the place
			// name.
			if (searchListInfo.isHistory()) {
				countLogWithArgs(CountTag.HEX, CountTag.SEARCH_HISTORY, key);
			} else {
				countLogWithArgs(CountTag.HEX, CountTag.SEARCH_RESULT, key);
			}
		}
	}

	private void saveSearchHistory(final SearchListInfo searchListInfo) {
	}

	/**
	 * Activity を FINISH する
	 *
	 */
	@Override
	protected void finishActivity() {
		// Loaders and layer are cleared before finish so no loader callbacks run on a finishing
		// screen.
		clearPrimaryScreenDataLoader();
		if (hex_image_layer != null) {
			hex_image_layer.cleanUp();
		}
		clearLocalWeatherDataLoader();
		finish();
	}

	@Override
	protected SunnycombActivityBase.NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}

	private void initAndShowTutorialView() {
		// The tutorial is shown once; the shown flag is saved right after it is added.
		if (!utilProf.isTutorialHexShown()) {

			TutorialHexActivity tutorialLayout = (TutorialHexActivity) LayoutInflater
					.from(HexActivity.this).inflate(R.layout.tutorial_hex, null);
			tutorialLayout.init(getRootWidth(), getRootHeight());
			addTutorial(tutorialLayout);
			utilProf.setTutorialHexShown();
		}
	}

	@Override
	protected int getLeftLogoResID() {
		// Falls back to the no-badge logo while utilProf is still null.
		return (utilProf != null && utilProf.getBadgeCount() > 0 ) ?
				R.drawable.appicon_withbadge :
				R.drawable.appicon_nobadge;
	}

}
