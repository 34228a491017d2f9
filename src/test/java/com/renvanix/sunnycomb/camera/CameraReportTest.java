/*
 * Drives the camera report flow end to end under Robolectric. It starts at the main screen's photo
 * button and goes to CameraActivity, then to either a gallery pick or a shutter press on a
 * synthetic preview frame, then to ReportInputActivity2 and its share button. It ends by checking
 * what the stub server received. Robolectric supplies no camera surface, no JPEG encoding of YUV
 * frames and no media store, so each is faked: surface() fires the SurfaceHolder callbacks,
 * PhoneJpegEncoder shadows YuvImage, and Gallery serves the file in the static field picked.
 * picked is shared across helpers and must be written before pick() runs; the last test covers the
 * older ReportInputActivity feeling form.
 */
package com.renvanix.sunnycomb.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renvanix.sunnycomb.Phone;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.camera.adjective.AdjectiveButtonView;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HexView;
import com.renvanix.sunnycomb.view.MoodIconSelectorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.StubState;

/** Taking or picking a sky photo and sending it as a report, and the older feeling form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraReportTest.PhoneJpegEncoder.class)
public class CameraReportTest {

	/**
	 * Sky blue of the test photo; assertNear accepts up to 12 per channel either way, which
	 * absorbs JPEG drift.
	 */
	private static final int SKY = Color.rgb(90, 160, 230);

	/** The file the phone's gallery hands out for a pick. */
	static File picked;

	/** The phone's media store, for the picked image: its path (DATA) and its bytes. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers with one row naming picked, whatever the URI or projection, so
			// the app's lookup of the image path always finds the current file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME });
			c.addRow(new Object[] { picked.getPath(), picked.getName() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only; if picked does not exist, ParcelFileDescriptor.open throws
			// FileNotFoundException to the caller.
			return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's JPEG encoder for camera preview frames (NV21), which Robolectric lacks. */
	@Implements(YuvImage.class)
	public static class PhoneJpegEncoder {
		@RealObject
		YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
			int w = real.getWidth(), h = real.getHeight();
			byte[] nv21 = real.getYuvData();
			int[] argb = new int[r.width() * r.height()];
			for (int y = r.top; y < r.bottom; y++) {
				for (int x = r.left; x < r.right; x++) {
					// NV21 holds a full-size Y plane followed by interleaved V,U pairs at half
					// resolution both ways, so the pair for (x, y) starts at w*h + (y/2)*w + x
					// with its low bit cleared.
					int c = (nv21[y * w + x] & 0xff) - 16, uv = w * h + (y / 2) * w + (x & ~1);
					int u = (nv21[uv + 1] & 0xff) - 128, v = (nv21[uv] & 0xff) - 128;
					// Fixed-point YUV-to-RGB with rounding (+128, >>8), clamped to 0..255. For
					// frame()'s bytes, Y=180 and U=V=128 give c=164 and u=v=0, so every channel is
					// (298*164+128)>>8 = 191, a light grey.
					int red = Math.max(0, Math.min(255, (298 * c + 409 * v + 128) >> 8));
					int green = Math.max(0, Math.min(255, (298 * c - 100 * u - 208 * v + 128) >> 8));
					int blue = Math.max(0, Math.min(255, (298 * c + 516 * u + 128) >> 8));
					// Output is indexed relative to the crop rect, so r need not start at 0,0.
					argb[(y - r.top) * r.width() + (x - r.left)] = Color.rgb(red, green, blue);
				}
			}
			return Bitmap.createBitmap(argb, r.width(), r.height(), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	@After
	public void serverBack() {
		// Restarts the stub server after every test, so a test that stopped it leaves a running
		// server for the next one, even if it failed before its own restart.
		StubServer.start();
	}

	@Test
	public void pickedPhotoIsSentWithItsWordsAndLandsOnTheMainScreen() throws Exception {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		HexActivity hex = (HexActivity) openCamera(phone);
		CameraActivity cam = phone.top(CameraActivity.class);
		// pick() serves whatever picked names, so the sky JPEG is written first.
		skyJpeg(phone, "2024:05:01 10:20:30");
		pick(phone, cam);
		phone.reach(ReportInputActivity2.class);
		describe(phone, "glowing", 4, "pink clouds over the bay");
		phone.tap(phone.find(R.id.button_share));
		phone.reach(HexActivity.class);
		// The share returns to the very HexActivity instance that opened the camera.
		assertTrue(hex == phone.top());
		phone.until("the photo on the centre hex", () -> centre(hex).getThumbBmp() != null);
		phone.shot("camera-roll-sent");
		assertNear(SKY, centre(hex).getThumbBmp());

		StubState.Report r = StubServer.get().reports().get(0);
		assertEquals("glowing", r.adjective);
		assertEquals("4", r.feeling);
		assertEquals("pink clouds over the bay", r.skytag);
		// cameraroll is true for a gallery pick; the shutter test expects false.
		assertEquals("true", r.fields.get("cameraroll"));
		// The EXIF position of 34°41' N and 135°30' E comes out as 34.6833 and 135.5, so the
		// position is taken from the photo rather than the phone.
		assertEquals(34.6833, r.lat, 1e-3);
		assertEquals(135.5, r.lon, 1e-3);
		// The expected post_tm is the EXIF DateTime read in the default time zone, in epoch
		// seconds.
		assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2024:05:01 10:20:30").getTime() / 1000, r.tm);
		Bitmap sent = BitmapFactory.decodeByteArray(r.photo, 0, r.photo.length);
		// Stored as 800 x 600 with ROTATE_90, so the sent photo must be taller than wide.
		assertTrue("turned upright by its EXIF rotation", sent.getHeight() > sent.getWidth());
		boolean counted = false;
		// The send must also appear in the stub server's count logs, with tag report_sent and
		// result OK.
		for (Map<String, String> log : StubServer.get().countLogs()) {
			counted |= "report_sent".equals(log.get("tag")) && "OK".equals(log.get("send_result"));
		}
		assertTrue(counted);
	}

	@Test
	public void retakenShutterPhotoIsSentWithItsOwnTimeAndOrientation() throws Exception {
		Phone phone = new Phone();
		SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are registered before the camera opens, so hold() has listeners to feed.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		openCamera(phone);
		CameraActivity cam = phone.top(CameraActivity.class);
		hold(phone, 9.8f, 0); // on its side
		phone.tap(phone.find(R.id.camera_shutter_btn));
		// The shutter press alone yields no photo; frame() supplies the preview frame it waits
		// for.
		frame(phone, cam);
		phone.reach(ReportInputActivity2.class);
		// Leaving the camera screen destroys its surface, as the window would.
		surface(cam, false);
		Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) phone.find(R.id.image_hex)).getDrawable()).getBitmap();
		// The hex preview shows the grey frame: 191 per channel after PhoneJpegEncoder, within 12
		// of 190.
		assertNear(Color.rgb(190, 190, 190), shown);

		phone.tap(phone.find(R.id.image_hex));
		phone.tap(phone.find(R.id.image_retake));
		phone.reach(CameraActivity.class);
		// Back on the camera, the surface is created again so the preview restarts before the
		// second shot.
		surface(cam, true);
		phone.settle(2000);
		// Read after the pause, so a post_tm at or past this second can only come from the retake.
		long retakenAt = System.currentTimeMillis() / 1000;
		hold(phone, 0, 9.8f); // upright
		phone.tap(phone.find(R.id.camera_shutter_btn));
		frame(phone, cam);
		phone.reach(ReportInputActivity2.class);
		describe(phone, "silver", 3, null);
		phone.tap(phone.find(R.id.button_share));
		phone.reach(HexActivity.class);

		StubState.Report r = StubServer.get().reports().get(0);
		assertTrue("post_tm " + r.tm + " is the retake's, not the first photo's", r.tm >= retakenAt);
		// The upright hold of the retake gives orientation "0", not that of the first shot taken
		// on its side.
		assertEquals("0", r.fields.get("orientation"));
		assertEquals("false", r.fields.get("cameraroll"));
		// Without EXIF, the report carries the phone's own position.
		assertEquals(Phone.LAT, r.lat, 1e-4);
	}

	@Test
	public void unreadablePickAndFailedUploadLeaveTheUserToTryAgain() throws Exception {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		openCamera(phone);
		CameraActivity cam = phone.top(CameraActivity.class);
		picked = new File(phone.app.getCacheDir(), "notes.jpg");
		// Plain text under a .jpg name, so decoding it as an image fails.
		Files.write(picked.toPath(), "not a photo".getBytes(StandardCharsets.UTF_8));
		pick(phone, cam);
		assertEquals(phone.app.getString(R.string.cameraroll_read_error), ShadowToast.getTextOfLatestToast());
		// After the read error the user stays on the camera screen to pick again.
		assertTrue(phone.top() == cam);

		skyJpeg(phone, null);
		pick(phone, cam);
		phone.reach(ReportInputActivity2.class);
		describe(phone, "glowing", 2, null);
		// Stopped only after the form is filled, so only the upload fails.
		StubServer.stop();
		phone.tap(phone.find(R.id.button_share));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(phone.app.getString(R.string.send_err_msg1), shadowOf(dialog).getMessage().toString());
		phone.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Restarted before checking: the failed upload must have left no report behind.
		StubServer.start();
		assertTrue(StubServer.get().reports().isEmpty());

		// The form is still there with its input, so a second share sends the same report.
		phone.tap(phone.find(R.id.button_share));
		phone.reach(HexActivity.class);
		assertEquals(1, StubServer.get().reports().size());
	}

	@Test
	public void feelingFormRefusesAnEmptyFeelingThenPostsAndOpensTheCamera() {
		Phone phone = new Phone();
		phone.loggedInAs(StubServer.get().createUser("sky@example.com", "secret1", "Sky"));
		phone.launch();
		phone.reach(HexActivity.class); // the main screen finds the phone's position
		phone.start(new Intent(phone.app, ReportInputActivity.class));
		MoodIconSelectorView icons = phone.find(R.id.mood_icon_selector);
		// The second icon, which reaches the camera intent as feeling "2".
		phone.tap(icons.getChildAt(1));
		phone.tap(phone.find(R.id.share_button));
		// A mood without a word is refused with a toast, and the form stays open.
		assertEquals(phone.app.getString(R.string.input_your_feeling), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof ReportInputActivity);

		Phone.all(phone.find(R.id.edittext), EditText.class).get(0).setText("breezy");
		phone.tap(phone.find(R.id.share_button));
		CameraActivity cam = phone.reach(CameraActivity.class);
		assertEquals("breezy", cam.getIntent().getStringExtra("adjective"));
		assertEquals("2", cam.getIntent().getStringExtra("feeling"));
		// The feeling may reach the server after the camera has opened, so the test polls for it.
		phone.until("the feeling on the server", () -> !StubServer.get().feelings().isEmpty());
		StubState.Feeling f = StubServer.get().feelings().get(0);
		assertEquals("breezy", f.adjective());
		assertEquals(2, f.level());
		// The feeling carries the phone position that the main screen found earlier.
		assertEquals(Phone.LAT, Double.parseDouble(f.fields.get("lat")), 1e-4);
	}

	/** From the main screen's photo button to the camera, its preview showing; returns the main screen. */
	private static Activity openCamera(Phone phone) {
		phone.launch();
		HexActivity hex = phone.reach(HexActivity.class);
		phone.tap(phone.find(R.id.hex_button_photo));
		// The camera's preview depends on its surface being reported created and sized.
		surface(phone.reach(CameraActivity.class), true);
		return hex;
	}

	/** A sky-blue 800 x 600 JPEG, its EXIF saying where (Osaka) and, if given, when it was taken, turned 90 degrees. */
	private static void skyJpeg(Phone phone, String exifTime) throws Exception {
		picked = new File(phone.app.getCacheDir(), "sky.jpg");
		Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(SKY);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(picked.getPath());
		if (exifTime != null) {
			exif.setAttribute(ExifInterface.TAG_DATETIME, exifTime);
		}
		// 34 degrees 41 minutes and 135 degrees 30 minutes, written as EXIF rationals.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "34/1,41/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "135/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// Writes the tags back into the JPEG file in place.
		exif.saveAttributes();
	}

	/** The camera-roll button, then the gallery hands back the picked file. */
	private static void pick(Phone phone, CameraActivity cam) {
		phone.tap(phone.find(R.id.camera_roll_btn));
		// The last intent the app sent outside itself must be the gallery pick request.
		Intent request = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// Registers Gallery under the authority media, which the result URI below names.
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(cam).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		phone.settle();
	}

	/** The preview surface appears (with its size) or goes, as the window shows or hides the camera screen. */
	private static void surface(CameraActivity cam, boolean shown) {
		SurfaceView view = cam.findViewById(R.id.camera_surface_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (shown) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
		if (shown) {
			// Sized to the view's own dimensions, after creation, as a real surface reports it.
			holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
		}
	}

	/** Holds the phone still for a while: gravity along x (on its side) or y (upright), facing north. */
	private static void hold(Phone phone, float gx, float gy) {
		SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
		// Twenty rounds of readings, every sensor each round, with timestamps 1 to 20.
		for (int i = 0; i < 20; i++) {
			for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
				// Gravity of 9.8 lies along the axis given; the magnetic reading is the same every
				// time.
				float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? new float[] { gx, gy, 0 } : new float[] { 0, -20, -40 };
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
						.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(i + 1).build());
			}
		}
		phone.settle(500);
	}

	/** The camera's next preview frame: light grey. */
	private static void frame(Phone phone, CameraActivity cam) {
		Camera camera = ReflectionHelpers.getField(cam, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes and then half as many chroma bytes, so 3/2 of the
		// pixel count.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Luma 180 with neutral chroma 128 comes out as grey 191 through PhoneJpegEncoder.
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 180);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		// Delivered through the preview callback registered on the activity's camera field.
		shadowOf(camera).invokePreviewCallback(nv21);
		phone.settle();
	}

	/** The own-word row of the adjective picker: a word, Next, a feeling 1 to 5; then the note. */
	private static void describe(Phone phone, String word, int feeling, String note) {
		AdjectiveButtonView row = Phone.all(phone.find(R.id.adjective_control), AdjectiveButtonView.class).get(0);
		EditText edit = row.findViewById(R.id.edit_adjective);
		edit.setText(word);
		// Next on the word field moves the row on to its feeling buttons.
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		phone.settle();
		int[] buttons = { R.id.button_feeling1, R.id.button_feeling2, R.id.button_feeling3, R.id.button_feeling4, R.id.button_feeling5 };
		// feeling is 1-based, so 4 taps button_feeling4.
		phone.tap(row.findViewById(buttons[feeling - 1]));
		phone.settle();
		if (note != null) {
			((EditText) phone.find(R.id.edit_add_a_note)).setText(note);
		}
	}

	private static HexView centre(HexActivity hex) {
		for (HexView v : Phone.all(hex.findViewById(R.id.hex_image_layer), HexView.class)) {
			if (v.getHexIndex() == 0) {
				return v;
			}
		}
		throw new AssertionError("no centre hex");
	}

	private static void assertNear(int expected, Bitmap bmp) {
		// Only the middle pixel is compared, so edges and the hex outline do not affect the
		// result.
		int got = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		assertFalse("colour " + Integer.toHexString(got), Math.abs(Color.red(got) - Color.red(expected)) > 12
				|| Math.abs(Color.green(got) - Color.green(expected)) > 12 || Math.abs(Color.blue(got) - Color.blue(expected)) > 12);
	}
}
