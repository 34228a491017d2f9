/*
 * Shows a live camera preview and turns either one captured preview frame or a photo picked from
 * the gallery into a bitmap, then opens ReportInputActivity2 with that bitmap and its location,
 * time and orientation data. The surface callbacks open the camera, size the preview, and resize
 * the surface. The shutter button installs previewCallback, which handles the next frame.
 * Accelerometer and magnetic readings feed rotateDisplay, which chooses the rotation applied to a
 * capture. isCameraTransactionStarted blocks further captures until the report screen returns in
 * onActivityResult. Pinch gestures drive the camera zoom, and taps on the preview trigger a
 * throttled autofocus.
 */
package com.renvanix.sunnycomb.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwniview.view.ModEditText;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.Sunnycomb;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.camera.exif.ExifDataReader;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HexProgress;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.pressure.PressureSensorManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends SunnycombActivityBase implements
		SensorEventListener, View.OnFocusChangeListener {
	private static final String TAG = "CameraActivity";
	/**
	 * Size of the 4x4 matrix arrays that SensorManager.getRotationMatrix and remapCoordinateSystem
	 * fill.
	 */
	private static final int MATRIX_SIZE = 16;
	private static final int THRESHOLD_RANGE = 30;
	/**
	 * Minimum gap in milliseconds between two clicks that isAbleToClick accepts.
	 */
	private static final long CLICK_DELAY = 1000;
	/**
	 * Length of the orientation sample window in rotateDisplay. Once the cache reaches this size
	 * the oldest entry is dropped, so the last 14 readings must agree before the display rotates.
	 */
	private static final int SAMPLE_LENGTH = 15;
	/**
	 * Static, so the click throttle is shared by the shutter button and the camera-roll button,
	 * and by every instance of this activity.
	 */
	private static long mOldClickTime = 0;
	/**
	 * Appended to the external storage root by saveBitmap. mkdir creates only this last directory
	 * level.
	 */
	private static final String SAVE_DIR = "/MyPhoto/";

	private SurfaceView surfaceView;
	private SensorManager sensorManager;
	private Camera camera;
	private View interactionDisabler;
	private ImageView hex;
	private GpsLocation gpsLocation;
	private boolean isCurrent = false;
	private Parameters cameraParams;
	private Bitmap bitmapToSave;

	private float[] inR = new float[MATRIX_SIZE];
	private float[] outR = new float[MATRIX_SIZE];
	private float[] I = new float[MATRIX_SIZE];
	private float[] orientationValues = new float[3];
	/**
	 * Both arrays start zero-filled rather than null, so the null check in onSensorChanged passes
	 * from the first event onward. Each new event replaces the array with a clone of the event
	 * values.
	 */
	private float[] magneticValues = new float[3];
	private float[] accelerometerValues = new float[3];
	/**
	 * Holds 0, 90 or 180, as returned by degree2direction. degree2direction falls back to this
	 * value when the roll is in a dead zone.
	 */
	private int latestDeviceOrientation = 0; // 端末の向き
	/**
	 * Holds 90, 0 or -90. previewCallback rotates a frame by 90 minus this value, and the
	 * ORIENTATION extra is derived from it.
	 */
	private int latestDisplayOrientation = 0; // 表示の向き

	private boolean isPortrait = true;
	/**
	 * rotateDisplay does nothing while this flag is true.
	 */
	private boolean isRotating = false;
	private boolean isSmoothZoomSupported = false;
	/**
	 * Sent as the IS_CAMERA_ROLL extra. It is true for a gallery pick and false for a captured
	 * frame.
	 */
	private boolean isCamRoll = false;
	/**
	 * Set by the first frame that previewCallback handles, so later frames are ignored.
	 * onActivityResult clears it when the report screen returns.
	 */
	private boolean isCameraTransactionStarted = false;

	private String adjective = null;
	private String feeling = null;
	/**
	 * getExifInfo writes this same "-999" value when the picked image has no file path. onResume
	 * and previewCallback overwrite it with the GPS values.
	 */
	private String lat = "-999";
	private String lon = "-999";
	private String alt = "-999";
	/**
	 * The EXIF rotation in degrees. onActivityResult rotates a picked image only when this value
	 * is greater than 0, so the -1 default means no rotation.
	 */
	private int degree = -1;
	/**
	 * Seconds since the epoch, as a string. When it is null or empty, gotoReportInput fills in the
	 * current time.
	 */
	private String time = null;
	private String orientation = "0";
	private String cityname = null;
	private MediaPlayer mediaPlayer;
	/**
	 * Read after startPreview in surfaceChanged. Until then it is 0, so onScale clamps any zoom
	 * request to 0.
	 */
	private int maxZoom = 0;
	/**
	 * Comes from the "compress" extra and selects JPEG quality 70 instead of 80 in saveBitmap.
	 */
	private boolean compress = false;

	// 気圧
	private PressureSensorManager mPressureSensorManager = null;
	/**
	 * Holds the first barometer reading only, because the listener stops the sensor after one
	 * value. It stays null if the sensor cannot be initialised.
	 */
	private String pressureSensorValue = null;
	private boolean isFromLocalWeather = false;
	private Context context;
	private String latestTakenPhotoFilePath;
	private HexProgress hex_progress;
	private boolean isAutoFocusCalled = false;
	private ProfileManager pm;
	private String latestTakenHexPhotoFilePath;

	private boolean isFromWeb = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);

		pm = ProfileManager.getInstance();
		pm.getMediaVolume();

		// Reads the extras before the log line and the button setup that use adjective, fromPage
		// and backToTop.
		getIntentParams();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		printLog("adjective = " + adjective + ",feel = " + feeling
				+ ",fromPage = " + fromPage);
		context = this;
		root = (RelativeLayout) findViewById(R.id.root);
		initCamRollBtn();

		surfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
		// The callback opens the camera when the surface is created, configures and starts the
		// preview when it changes, and releases the camera when it is destroyed.
		surfaceView.getHolder().addCallback(getSurfaceViewCallback());
		// Push buffers are what the old Camera preview required on early API levels. Later
		// platforms ignore this setting.
		surfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoFocus();
			}

		});
		// Returning false leaves the event unconsumed, so the click listener above still receives
		// taps and can run autofocus alongside pinch zooming.
		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleDetector.onTouchEvent(event);
				return false;
			}
		});

		hexImageViewPortrait = (HexImageView) findViewById(R.id.camera_hex_masked_background_portrait);
		hexLineViewPortrait = (HexLineView) findViewById(R.id.hex_line_portrait);

		hexImageViewLandscape = (HexImageView) findViewById(R.id.camera_hex_masked_background_landscape);
		// Only one hex background is visible at a time. rotateDisplay swaps the two when the
		// display orientation changes.
		hexImageViewLandscape.setOrientation(false);
		hexImageViewLandscape.setVisibility(View.GONE);

		hexLineViewLandscape = (HexLineView) findViewById(R.id.hex_line_landscape);
		hexLineViewLandscape.setOrientation(false);

		makeCameraButton();

		sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
		gpsLocation = GpsLocation.getInstance();

		hex_progress = (HexProgress) findViewById(R.id.hex_progress);
		hex_progress.setVisibility(View.GONE);

		interactionDisabler = findViewById(R.id.interaction_disabler);
		// The disabler view consumes clicks with a listener that does nothing, so taps do not
		// reach the views beneath it while it is shown.
		interactionDisabler.setOnClickListener(dummyClickListener);

		hexLineViewPortrait.setVisibility(View.GONE);
		hexLineViewLandscape.setVisibility(View.GONE);

		fontStyle = SCFontStyle.getInstance();

		mScaleDetector = new ScaleGestureDetector(context, gestureListener);
		progressArea = (LinearLayout) findViewById(R.id.progress_area);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setTypeface(fontStyle.getLight());
		progressArea.setVisibility(View.GONE);
	}

	/**
	 * The fields are set only when IntentExtra reports a valid intent. Otherwise their defaults
	 * stay in place. from_sidemenu also turns on backToTop.
	 */
	private void getIntentParams() {
		IntentExtra intentExtra = new IntentExtra(getIntent());
		if (intentExtra.isValid()) {
			compress = intentExtra.getBoolean("compress", false);
			isFromSideMenu = intentExtra.getBoolean("from_sidemenu", false);
			isCurrent = intentExtra.getBoolean("isCurrent", false);

			if (isFromSideMenu)
				backToTop = true;
			isFromLocalWeather = intentExtra.getBoolean(
					"IS_FROM_LOCALWEATHER", false);

			isFromWeb = intentExtra.getBoolean("IS_FROM_WEB", false);
			adjective = intentExtra.getString("adjective");
			feeling = intentExtra.getString("feeling");
			fromPage = intentExtra.getString("from");
			printLog("isFromSideMenu = " + isFromSideMenu);

		}
	}

	/**
	 * Opens the system image picker. onActivityResult receives the result under
	 * PHOTO_PICK_ACTIVITY.
	 */
	private void initCamRollBtn() {
		btn_camroll = (ImageView) findViewById(R.id.camera_roll_btn);
		btn_camroll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAbleToClick()) {
					Intent photoIntent = new Intent(Intent.ACTION_PICK);
					photoIntent.setType("image/*");
					startActivityForResult(photoIntent, PHOTO_PICK_ACTIVITY);
				}
			}
		});
	}

	/**
	 * Starting the sensor again on each start resets pressureSensorValue, so the stored reading is
	 * always taken after the latest start.
	 */
	protected void onStart() {
		super.onStart();
		// 気圧を取得する
		startPressureSensor(this);
	}

	/* 気圧センサーのstart */
	private void startPressureSensor(Context context) {
		// 気圧を初期化する
		pressureSensorValue = null;
		if (context != null) {
			// 気圧センサーの初期化
			mPressureSensorManager = new PressureSensorManager();
			// When init fails, no listener is attached and pressureSensorValue stays null.
			if (mPressureSensorManager.init(context)) {
				mPressureSensorManager
						.setOnPressureSensorListener(new PressureSensorManager.OnPressureSensorListener() {
							public void onSensorChanged(float press) {
								mPressureSensorManager.stop();
								pressureSensorValue = String.valueOf(press);
							}
						});
				mPressureSensorManager.start();
			}
		}
	}

	/**
	 * The shutter does not take a picture through the camera API. It installs previewCallback,
	 * which converts the next preview frame, so the capture has the preview's resolution.
	 */
	private void makeCameraButton() {

		btn_camera = (ImageView) findViewById(R.id.camera_shutter_btn);
		btn_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAbleToClick()) {
					if (isPortrait)
						hexLineViewPortrait.setVisibility(View.VISIBLE);
					else
						hexLineViewLandscape.setVisibility(View.VISIBLE);
					playSound(R.raw.camera);
					camera.setPreviewCallback(previewCallback);

				}
			}
		});

	}

	/**
	 * A click is accepted only when at least CLICK_DELAY has passed since the last accepted click.
	 * Rejected clicks do not move the stored time. Example: clicks at 5000, 5600 and 6100 ms give
	 * true, false and true.
	 */
	public boolean isAbleToClick() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - mOldClickTime < CLICK_DELAY) {
			return false;
		} else {
			mOldClickTime = currentTime;
			return true;
		}
	}

	/**
	 * When the weather was not opened for the current location, a weather load is started for the
	 * GPS position. Its callbacks are empty, so the result is not used here.
	 */
	protected void onResume() {
		super.onResume();
		registerSensorListener();
		if (!isCurrent) {
			LocalWeatherDataLoader localWeatherDataLoader = LocalWeatherDataLoader
					.getInstance();
			lat = gpsLocation.getLat();
			lon = gpsLocation.getLon();

			localWeatherDataLoader.setParam(getAkey(), lat, lon);
			localWeatherDataLoader.start(this, new OnDataLoaderListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(boolean result) {
				}

			});
		}
	}

	/**
	 * Registers this activity for every magnetic and accelerometer sensor in the full sensor list.
	 * onPause and previewCallback unregister it.
	 */
	private void registerSensorListener() {
		final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_UI);
			} else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * Creates a new player on each call. The completion listener releases that player and restores
	 * the media volume that was raised just before playback. Any exception from raising the volume
	 * or starting playback is swallowed.
	 */
	private void playSound(int resid) {
		mediaPlayer = MediaPlayer.create(this, resid);
		if (mediaPlayer != null) {
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							pm.returnMediaVolume();
						}

					});
			try {
				pm.setMediaVolume(15, false);
				mediaPlayer.start();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the orientation updates and restores the volume, in case the activity pauses while
		// a sound is still playing.
		sensorManager.unregisterListener(this);
		pm.returnMediaVolume();
	}

	private SurfaceHolder.Callback getSurfaceViewCallback() {
		SurfaceHolder.Callback surfaceViewCallback = new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (camera != null) {
					printLog(TAG + ", surfacedestroy");
					camera.stopPreview();
					camera.release();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Opens the default camera. The 90-degree display rotation shows the landscape
					// sensor image upright on a portrait screen.
					camera = Camera.open();
					camera.setPreviewDisplay(holder);
					camera.setDisplayOrientation(90);
				} catch (IOException e) {
				} catch (RuntimeException e) {
					finishActivity();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (camera != null) {
					displayWidth = width;
					displayHeight = height;
					Size previewSize = null;
					Size pictureSize = null;
					camera.stopPreview();
					cameraParams = camera.getParameters();
					isSmoothZoomSupported = cameraParams
							.isSmoothZoomSupported();

					List<Size> supportedPreviewSizes = cameraParams
							.getSupportedPreviewSizes();
					List<Size> supportedPictureSizes = cameraParams
							.getSupportedPictureSizes();
					// Because the preview is rotated 90 degrees, a camera width spans the screen
					// height. That is why camera widths are compared with the surface height.
					int MIN_PREVIEW_HEIGHT = height;
					int preLeastLeftPixel = 10000;
					for (int i = 0; i < supportedPreviewSizes.size(); i++) {
						if (supportedPreviewSizes.get(i).width >= MIN_PREVIEW_HEIGHT
								&& supportedPreviewSizes.get(i).width
										- MIN_PREVIEW_HEIGHT < preLeastLeftPixel) {
							preLeastLeftPixel = supportedPreviewSizes.get(i).width
									- MIN_PREVIEW_HEIGHT;
						}
					}

					// Picks the supported picture size with the smallest width that is at least
					// the surface height. Example: height 1776 and widths 4000, 1920 and 1280 give
					// 1920, a margin of 144. If no width is large enough, picIndex stays 0.
					int picIndex = 0;
					int picLeastLeftPixel = 10000;
					for (int i = 0; i < supportedPictureSizes.size(); i++) {
						if (supportedPictureSizes.get(i).width >= MIN_PREVIEW_HEIGHT
								&& supportedPictureSizes.get(i).width
										- MIN_PREVIEW_HEIGHT < picLeastLeftPixel) {
							picLeastLeftPixel = supportedPictureSizes.get(i).width
									- MIN_PREVIEW_HEIGHT;
							picIndex = i;
						}
					}

					pictureSize = supportedPictureSizes.get(picIndex);
					// The preview size is chosen to match the picture size's aspect ratio, so the
					// captured frame has the same shape as the chosen picture size.
					previewSize = getOptimalPreviewSize(supportedPreviewSizes,
							pictureSize.width, pictureSize.height);

					cameraParams.setPreviewSize(previewSize.width,
							previewSize.height);
					cameraParams.setPictureSize(pictureSize.width,
							pictureSize.height);

					surfaceView
							.setLayoutParams(createLayoutParamsForSurfaceView(
									width, height, previewSize));
					camera.setParameters(cameraParams);
					camera.startPreview();
					// The zoom limit is read only after the new parameters are applied.
					maxZoom = camera.getParameters().getMaxZoom();
				}
			}
		};
		return surfaceViewCallback;
	}

	// レイアウトを作成する
	private FrameLayout.LayoutParams createLayoutParamsForSurfaceView(
			int width, int height, Size previewSize) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView
				.getLayoutParams();
		double preview_ratio = (double) previewSize.width
				/ previewSize.height;

		int new_width = root.getWidth();
		int new_height = (int) (root.getWidth() * preview_ratio);

		if (new_height < root.getHeight()) {
			new_height = root.getHeight();
			new_width = (int) (root.getHeight() / preview_ratio);
		}

		layoutParams.gravity = Gravity.CENTER;
		layoutParams.height = new_height;
		layoutParams.width = new_width;

		return layoutParams;
	}

	/**
	 * Returns the first size in list order whose width-to-height ratio is within 0.1 of w/h. If
	 * none matches, it returns the first size. Example: 1920x1080 targets 1.778, and 1280x720
	 * matches. A null list gives null.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		if (sizes != null) {
			final double ASPECT_TOLERANCE = 0.1;
			double targetRatio = (double) w / h;
			for (Size size : sizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE)
					return size;
			}

			return sizes.get(0);
		} else {
			return null;
		}
	}

	/**
	 * The last captured frame after rotation. It is also kept in bitmapToSave.
	 */
	private Bitmap rotatedBitmap;

	private String fromPage;
	private HexLineView hexLineViewPortrait;
	private HexLineView hexLineViewLandscape;
	private HexImageView hexImageViewPortrait;
	private HexImageView hexImageViewLandscape;
	private int displayWidth;
	private int displayHeight;
	private LinearLayout progressArea;
	private TextView progressText;
	private ImageView btn_camera;
	private ImageView btn_camroll;
	private SCFontStyle fontStyle;
	private ModEditText editText;

	// プレビュー画像を取得するコールバック
	private PreviewCallback previewCallback = new PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, final Camera camera) {

			if (data != null && !isCameraTransactionStarted) {
				isCameraTransactionStarted = true;
				// Stopping the preview freezes the image. Unregistering the sensors below also
				// fixes latestDisplayOrientation for this capture.
				camera.stopPreview();

				final int w = camera.getParameters().getPreviewSize().width;
				final int h = camera.getParameters().getPreviewSize().height;

				sensorManager.unregisterListener((SensorEventListener) context);

				// Preview frames arrive as NV21. They are compressed to a full-quality JPEG and
				// decoded as RGB_565 to obtain a Bitmap.
				YuvImage yuv = new YuvImage(data, ImageFormat.NV21, w, h, null);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				yuv.compressToJpeg(new Rect(0, 0, w, h), 100, out);
				byte[] bytes = out.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Config.RGB_565;
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length, options);

				Matrix matrix = new Matrix();
				// Rotates by 90 minus the display angle. Example: display 0 (portrait) rotates by
				// 90, display 90 rotates by 0, and display -90 rotates by 180.
				matrix.postRotate((latestDisplayOrientation * -1) + 90);
				rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);

				bitmapToSave = rotatedBitmap;

				Bitmap resizedBitmap = resizeBitmap(rotatedBitmap);
				lat = gpsLocation.getLat();
				lon = gpsLocation.getLon();
				alt = gpsLocation.getAlt();
				cityname = gpsLocation.getCity();

				// The orientation extra is the display angle with its sign flipped, sent as a
				// string. Any other angle is sent as "0".
				if (latestDisplayOrientation == 90)
					orientation = "-90";
				else if (latestDisplayOrientation == -90)
					orientation = "90";
				else
					orientation = "0";
				// A captured frame carries no EXIF time, so clearing time makes gotoReportInput
				// stamp the current time.
				isCamRoll = false;
				time = null;

				gotoReportInput(resizedBitmap);
			}
		}
	};

	/**
	 * The bitmap goes to the next screen through the application object's setPhotoBmp. Only
	 * strings and flags go in the extras. The result comes back to onActivityResult under
	 * REQUEST_CODE_CAMERA.
	 */
	private void gotoReportInput(final Bitmap bitmap) {

		Sunnycomb scApp = (Sunnycomb) getApplication();
		scApp.setPhotoBmp(bitmap);

		if (this.time == null || this.time.equals("")) {
			// Converts milliseconds to whole seconds. Example: 12345678 ms becomes "12345".
			this.time = String.valueOf(System.currentTimeMillis() / 1000);
		}
		printLog("intent:: isCamroll=" + isCamRoll + ", lat=" + lat + ", lon="
				+ lon + ", time=" + time + ", adj=" + adjective + ", feel="
				+ feeling + ", orientation = " + orientation + ", cityname = "
				+ cityname + ", alt = " + alt);
		Intent intent = new Intent(this, ReportInputActivity2.class);
		intent.putExtra("IS_FROM_LOCALWEATHER", isFromLocalWeather);

		intent.putExtra("IS_CAMERA_ROLL", isCamRoll);

		intent.putExtra("IS_FROM_WEB", isFromWeb);


		intent.putExtra("LAT", lat);
		intent.putExtra("LON", lon);
		intent.putExtra("TIME", time);
		intent.putExtra("ADJECTIVE", adjective);
		intent.putExtra("FEELING", feeling);
		intent.putExtra("ORIENTATION", orientation);
		intent.putExtra("ALT", alt);
		intent.putExtra("CITYNAME", cityname);

		startActivityForResult(intent,
				REQUEST_CODE_CAMERA);

	}

	private static final int REQUEST_CODE_CAMERA = 1008;

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void finishActivity() {
		finish();
	}

	/**
	 * Decodes the picked image twice from two streams. The first pass reads only its bounds, and
	 * the second pass decodes it, with a power-of-two sample size when both sides exceed 1000 px.
	 * It returns null if the second open fails.
	 */
	private Bitmap scaleBitmap(Intent data) {
		Bitmap resizedBitmap = null, bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(
					data.getData());
		} catch (FileNotFoundException e1) {
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, o);

		InputStream inputStream2 = null;
		try {
			int IMAGE_MAX_SIZE = 500;

			inputStream2 = getContentResolver().openInputStream(
					data.getData());
			float scaleWidth = ((float) o.outWidth) / IMAGE_MAX_SIZE;
			float scaleHeight = ((float) o.outHeight) / IMAGE_MAX_SIZE;

			if (scaleWidth > 2 && scaleHeight > 2) {
				BitmapFactory.Options o2 = new BitmapFactory.Options();

				int scale;

				// 短い辺の縮小率を基準にする
				if (scaleWidth > scaleHeight)
					scale = (int) Math.floor(scaleHeight);
				else
					scale = (int) Math.floor(scaleWidth);

				for (int s = 2; s <= scale; s *= 2)
					o2.inSampleSize = s;

				bitmap = BitmapFactory.decodeStream(inputStream2, null, o2);
				printLog("Sample Size: 1/" + o2.inSampleSize);
			} else {
				bitmap = BitmapFactory.decodeStream(inputStream2);
			}

			resizedBitmap = bitmap;
			printLog("bitmap w = " + bitmap.getWidth() + ", bitmap h = "
					+ bitmap.getHeight());

		} catch (FileNotFoundException e) {
		}
		return resizedBitmap;
	}

	/**
	 * A null path resets every EXIF-derived field, so values from an earlier pick do not carry
	 * over.
	 */
	private void getExifInfo(String path) {
		if (path != null) {
			ExifDataReader exif = new ExifDataReader(path);
			this.lat = exif.getExifLat();
			this.lon = exif.getExifLon();
			this.time = exif.getExifTime();
			this.alt = exif.getExifAlt();
			this.degree = exif.getExifDegree();
		} else {
			this.lat = "-999";
			this.lon = "-999";
			this.time = null;
			this.alt = "-999";
			this.degree = -1;
		}
	}

	/**
	 * Reads the MediaStore DATA column, which is column 0 of the projection, for the picked URI.
	 * It returns null when the query gives no cursor or the read throws.
	 */
	private String getFullPath(Intent data) {
		String path = null;
		ContentResolver cr = getContentResolver();
		String[] list = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, };
		Cursor c = cr.query(data.getData(), list, null, null, null);

		if (c != null) {
			c.moveToFirst();
			try {
				path = c.getString(0);
			} catch (Exception e) {
			}

		}
		return path;
	}

	/**
	 * Scales by the larger of the long-side and short-side ratios, so the result covers the
	 * display in both directions. Example: display 1080x1920 and bitmap 1080x1440 give ratios
	 * 1.333 and 1, and the result is 1440x1920. At a ratio of exactly 1 the same object is
	 * returned, which onActivityResult checks before recycling.
	 */
	private Bitmap resizeBitmap(Bitmap bmp) {

		float longSideOfPreview, shortSideOfPreview;
		if (this.displayWidth > this.displayHeight) {
			longSideOfPreview = this.displayWidth;
			shortSideOfPreview = this.displayHeight;
		} else {
			longSideOfPreview = this.displayHeight;
			shortSideOfPreview = this.displayWidth;
		}

		float longSideOfBitmap, shortSideOfBitmap;
		if (bmp.getWidth() > bmp.getHeight()) {
			longSideOfBitmap = bmp.getWidth();
			shortSideOfBitmap = bmp.getHeight();
		} else {
			longSideOfBitmap = bmp.getHeight();
			shortSideOfBitmap = bmp.getWidth();
		}

		float longSideRatio = longSideOfPreview / longSideOfBitmap;
		float shortSideRatio = shortSideOfPreview / shortSideOfBitmap;

		float bitmapConversionRatio;
		if (longSideRatio > shortSideRatio) {
			bitmapConversionRatio = longSideRatio;
		} else {
			bitmapConversionRatio = shortSideRatio;
		}
		if (bitmapConversionRatio != 1) {
			bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth()
					* bitmapConversionRatio),
					(int) (bmp.getHeight() * bitmapConversionRatio), false);
		}

		return bmp;
	}

	/**
	 * The flag ignores taps while a focus cycle runs. After focus completes, a background thread
	 * waits 1000 ms and then posts the reset to the handler, so the flag always changes on the UI
	 * thread.
	 */
	private void autoFocus() {
		if (!isAutoFocusCalled) {
			isAutoFocusCalled = true;
			camera.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera sameCamera) {
					sameCamera.autoFocus(null);

					// 連発を防止
					Runnable task = new Runnable() {

						@Override
						public void run() {
							// 連続 1000 msec間は連発を防止
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}

							handler.post(new Runnable() {

								@Override
								public void run() {
									isAutoFocusCalled = false;
								}
							});
						}
					};
					new Thread(task).start();
				}
			});
		}
	}

	// ズーム用
	private ScaleGestureDetector mScaleDetector;
	/**
	 * scaleFactor is the zoom level requested during the current gesture. scaleBuffer keeps the
	 * level reached at the end of the last gesture, and each new gesture starts from it.
	 */
	private float scaleFactor = 1.0f;
	private float scaleBuffer = 1.0f;

	private SimpleOnScaleGestureListener gestureListener = new SimpleOnScaleGestureListener() {
		public void onScaleEnd(ScaleGestureDetector detector) {
			scaleBuffer = scaleFactor;
		};

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		// Returning false leaves the event unhandled, so the detector keeps accumulating, and
		// getScaleFactor stays relative to the start of the gesture. That is why the new level is
		// the buffer plus an offset. Example: buffer 10 with factor 1.5 gives 13, and with factor
		// 0.9 gives 8.
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float detectedValue = detector.getScaleFactor();
			if (detectedValue > 1.0f) {
				if (scaleFactor < 40) {
					scaleFactor = scaleBuffer + (detectedValue - 1.0f) * 6;
				}
			} else {
				if (scaleFactor > 0) {
					scaleFactor = scaleBuffer - (1.0f - detectedValue) * 20;
				} else {
					scaleFactor = 0;
				}
			}

			// Requests above maxZoom are clamped to maxZoom. Values from 0 up to maxZoom are
			// truncated to an int. A value between -1 and 0 truncates to 0, and lower values are
			// not applied.
			if (scaleFactor > maxZoom) {
				if (isSmoothZoomSupported == false) {
					Parameters params = camera.getParameters();
					params.setZoom(maxZoom);
					camera.setParameters(params);
				} else {
					try {
						camera.startSmoothZoom(maxZoom);
					} catch (RuntimeException re) {
						// do nothing
					}
				}
			} else if (((int) scaleFactor) >= 0) {
				if (isSmoothZoomSupported == false) {
					Parameters params = camera.getParameters();
					params.setZoom((int) scaleFactor);
					camera.setParameters(params);
				} else {
					try {
						camera.startSmoothZoom((int) scaleFactor);
					} catch (RuntimeException re) {
						// do nothing
					}
				}
			}
			return false;
		}
	};
	/**
	 * Request code for the image picker, handled in onActivityResult.
	 */
	private static final int PHOTO_PICK_ACTIVITY = 1007;
	private ArrayList<Integer> orientationCache = new ArrayList<Integer>();

	/**
	 * Converts the roll angle from radians to floored degrees. (-120,-60) maps to 0, (-30,30) to
	 * 90 and (60,120) to 180. The gaps between these bands return the previous orientation, so
	 * small wobbles near a boundary do not flip it. Example: -1.57 rad is about -90 degrees and
	 * gives 0.
	 */
	private int degree2direction(float degree) {
		int direction = (int) Math.floor(Math.toDegrees(degree));
		if (direction > -120 && direction < -60) {
			return 0;
		} else if (direction > -30 && direction < 30) {
			return 90;
		} else if (direction > 60 && direction < 120) {
			return 180;
		} else {
			return latestDeviceOrientation;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings marked unreliable are skipped entirely. Otherwise the latest magnetic and
		// accelerometer values are combined each time either sensor reports.
		if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_MAGNETIC_FIELD:
				magneticValues = event.values.clone();
				break;
			case Sensor.TYPE_ACCELEROMETER:
				accelerometerValues = event.values.clone();
				break;
			}
			if (magneticValues != null && accelerometerValues != null) {
				SensorManager.getRotationMatrix(inR, I, accelerometerValues,
						magneticValues);
				// Remapping X and Z describes the device held upright, so getOrientation's third
				// value is the roll around the screen's axis, which degree2direction classifies.
				SensorManager.remapCoordinateSystem(inR,
						SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
				SensorManager.getOrientation(outR, orientationValues);
				rotateDisplay(degree2direction(orientationValues[2]));
			}
		}
	}

	/**
	 * Maps device orientation 0, 90 and 180 to display orientation 90, 0 and -90. A change is
	 * applied only when it differs from the current display orientation and all of the last 14
	 * cached samples agree.
	 */
	private void rotateDisplay(int deviceOrientation) {
		if (!isRotating) {
			int displayOrientation = 0;
			if (deviceOrientation == 0) {
				displayOrientation = 90;
			} else if (deviceOrientation == 90) {
				displayOrientation = 0; // ポートレート
			} else if (deviceOrientation == 180) {
				displayOrientation = -90;
			}
			orientationCache.add(displayOrientation);
			// 直近のサンプルがすべて同じ向きのときだけ回転させる
			if (orientationCache.size() >= SAMPLE_LENGTH) {
				orientationCache.remove(0);
				for (int i = 0; i < orientationCache.size(); i++) {
					if (orientationCache.get(i) != displayOrientation) {
						return;
					}
				}
				if (latestDisplayOrientation != displayOrientation) {

					if (displayOrientation == 0) {
						isPortrait = true;
						hexImageViewPortrait.setVisibility(View.VISIBLE);
						hexImageViewLandscape.setVisibility(View.GONE);

					} else if (displayOrientation == -90) {
						isPortrait = false;
						hexImageViewPortrait.setVisibility(View.GONE);
						hexImageViewLandscape.setVisibility(View.VISIBLE);

					} else if (displayOrientation == 90) {
						isPortrait = false;
						hexImageViewPortrait.setVisibility(View.GONE);
						hexImageViewLandscape.setVisibility(View.VISIBLE);

					}

					// Rotating only the two buttons leaves the layout itself in portrait. The new
					// angle is also stored for previewCallback's frame rotation.
					btn_camera.animate().rotation(displayOrientation);
					btn_camroll.animate().rotation(displayOrientation);
					latestDisplayOrientation = displayOrientation;
					latestDeviceOrientation = deviceOrientation;
					printLog("latestDev = " + latestDeviceOrientation);
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 何もすることはない
	}

	/**
	 * Writes a JPEG named with the pattern yyyyMMdd_HHmmss plus the suffix into SAVE_DIR and
	 * returns its absolute path. A SecurityException from creating the directory and any write
	 * error are rethrown to the caller.
	 */
	public String saveBitmap(Bitmap saveImage, String suffix,
			boolean shouldAddToContentResolver) throws IOException {

		String filePath = Environment.getExternalStorageDirectory().getPath();
		filePath += SAVE_DIR;
		String fileName, fullPathFileName;
		File file = new File(filePath);

		try {
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (SecurityException e) {
			printLog(e.toString());
			throw e;
		}
		Date mDate = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		fileName = simpleDateFormat.format(mDate) + suffix + ".jpg";
		fullPathFileName = file.getAbsolutePath() + "/" + fileName;

		try {
			FileOutputStream out;
			out = new FileOutputStream(fullPathFileName);
			int COMPRESS_QUALITY = this.compress ? 70 : 80;
			saveImage.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY,
					out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return fullPathFileName;

	}



	private View.OnClickListener dummyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// do nothing
		}
	};

	/**
	 * Hides the hex progress right away. The progress area is scaled down by ModScaleAnim and set
	 * to GONE only when that animation ends.
	 */
	private void stopLoadingProgress() {
		hex_progress.setVisibility(View.GONE);
		progressArea.startAnimation(new ModScaleAnim(1, 0, 0, 100,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						progressArea.setVisibility(View.GONE);
					}
				}));

	}

	private void finishAction() {
		stopLoadingProgress();
		AnimationSet set = new AnimationSet(false);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		// The translation moves the view back by half the growth, so the 2.5x scale appears
		// centered. Example: width 1080 grows to 2700, so it shifts left by 810.
		TranslateAnimation traslate = new TranslateAnimation(0, -((this.displayWidth * 2.5f - this.displayWidth) / 2), 0,
				-((this.displayHeight * 2.5f - this.displayHeight) / 2));

		set.addAnimation(animation);
		set.addAnimation(alpha);
		set.addAnimation(traslate);
		set.setDuration(1000);
		set.setFillAfter(true);

		set.setAnimationListener(new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				hex.setVisibility(View.GONE);
				hexImageViewPortrait.setVisibility(View.GONE);

				// When opened from "localWx", the two file paths go back to the caller as the
				// result. Otherwise HexActivity is brought to the front with the same paths and
				// this activity finishes.
				if (!TextUtils.isEmpty(fromPage) && fromPage.equals("localWx")) {

					Intent intent = new Intent();
					intent.putExtra("image_raw", latestTakenPhotoFilePath);
					intent.putExtra("image_hex",
							latestTakenHexPhotoFilePath);
					setResult(RESULT_OK, intent);
					finish();

				} else {
					Intent intent = new Intent(context, HexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("image_raw", latestTakenPhotoFilePath);
					intent.putExtra("image_hex",
							latestTakenHexPhotoFilePath);
					startActivity(intent);
					finishActivity();
				}
				interactionDisabler.setVisibility(View.GONE);

			}
		});


		AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.0f);
		alpha2.setFillAfter(true);
		alpha2.setDuration(1000);
		editText.startAnimation(alpha2);

		hex.startAnimation(set);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus == true) {
			// Runs on every focus gain, so the title is reapplied after returning from another
			// screen.
			setNavigationBarTitle(getStr(R.string.send_sky_photo));
		}
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_0;
	}

	@Override
	protected void onWindowFocusChangedOnce() {
		// do nothing
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

	/**
	 * The body is empty, so every log message is discarded.
	 */
	private void printLog(String msg) {
	}









	/**
	 * Only a positive degree rotates the bitmap. After a successful rotation the source is
	 * recycled, so callers must use only the returned bitmap. If creating the rotated copy throws,
	 * the original is returned unchanged.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Bitmap bmp = bitmap;
		if (degree > 0) {
			Bitmap rotateBitmap;
			try {
				Matrix mat = new Matrix();
				mat.postRotate(degree);
				rotateBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), mat, true);
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}
				bmp = rotateBitmap;
			} catch (Exception e) {
			}
		}
		return bmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Processes a picked image in this order: file path, EXIF data, sampled decode, EXIF
		// rotation, then display resize. The intermediate bitmap is recycled only when the resize
		// produced a new object. A NullPointerException anywhere in this sequence shows a
		// read-error toast.
		if (requestCode == PHOTO_PICK_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				try {
					String path = getFullPath(data);
					getExifInfo(path);
					Bitmap bitmap = scaleBitmap(data);
					if (bitmap == null)
						return;
					if (degree > 0) {
						bitmap = rotateBitmap(bitmap, degree);
						if (bitmap == null)
							return;
					}
					Bitmap resizedBitmap = resizeBitmap(bitmap);
					if (resizedBitmap != bitmap)
						bitmap.recycle();
					bitmap = null;
					if (resizedBitmap != null) {
						isCamRoll = true;
						gotoReportInput(resizedBitmap);
					}
				} catch (NullPointerException npe) {
					Toast.makeText(this, getResources().getString(R.string.cameraroll_read_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			isCameraTransactionStarted = false;//cameraをもう一度有効にするため
			if (resultCode == RESULT_OK) {
				// A FINISH extra from the report screen ends this activity. From local weather the
				// result is forwarded as is; otherwise HexActivity opens with the returned
				// image_hex path.
				IntentExtra intentExtra = new IntentExtra(data);
				if(intentExtra.isValid()){
					boolean isFinish = intentExtra.getBoolean("FINISH", false);
					if (isFinish) {
						if (isFromLocalWeather) {
							setResult(RESULT_OK, data);
							finish();
						} else{
							IntentExtra ie = new IntentExtra(data);
							Intent intent = new Intent(this, HexActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("image_hex", ie.getString("image_hex"));
							startActivity(intent);
							finish();
						}
					}
				}
			}
		}

	}


}
