/*
 * Checks helper logic under Robolectric: Crypto and how UtilProf uses it, UtilBitmapStorage's
 * sample-size rule and its save and load, Blur.fastblur's output, and HttpPostMultipartTask2
 * uploading to StubServer. Each test builds its own input from strings, generated bitmaps or files
 * saved to the cache directory, and checks the outputs by value. The upload tests use Upload, a
 * listener that records every callback, and wait on its result field with phone.until because the
 * task finishes away from the test thread. The last test stops StubServer to catch the task while
 * it is retrying, then restarts the server before checking the cancel.
 */
package com.renvanix.sunnycomb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwniutil.Crypto;
import com.renvanix.sunnycomb.blur.Blur;
import com.renvanix.sunnycomb.common.HttpPostMultipartTask2;
import com.renvanix.sunnycomb.util.UtilBitmapStorage;
import com.renvanix.sunnycomb.util.UtilProf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.StubState;

/** The app's own logic written for the missing classes: Crypto, UtilBitmapStorage, Blur, HttpPostMultipartTask2. */
@RunWith(RobolectricTestRunner.class)
public class LibTest {

	/**
	 * Passes only if decrypt throws; fail raises an AssertionError, which is an Error, so the
	 * catch of Exception does not swallow it.
	 */
	private static void refused(String seed, String text) {
		try {
			Crypto.decrypt(seed, text);
			fail("decrypt took " + text);
		} catch (Exception expected) {
		}
	}

	@Test
	public void cryptoRoundTripsAndRefusesTextItDidNotMake() throws Exception {
		String secret = Crypto.encrypt("seed", "sky@example.com");
		// The cipher text must not contain any part of the plain text, not even the user name.
		assertFalse(secret.contains("sky"));
		assertEquals("sky@example.com", Crypto.decrypt("seed", secret));
		// Non-ASCII text round-trips, so multi-byte characters survive encrypting and decrypting.
		assertEquals("pässwörd 空", Crypto.decrypt("seed", Crypto.encrypt("seed", "pässwörd 空")));

		// A wrong seed and plain text given as cipher text must both be refused.
		refused("other seed", secret);
		refused("seed", "sky@example.com");
		// Plain text that happens to be long hex, and a changed cipher text.
		refused("seed", "0123456789abcdef0123456789abcdef0123456789abcdef");
		char last = secret.charAt(secret.length() - 1);
		// Swaps the last character for '1' if it was '0', and for '0' otherwise, so the cipher
		// text changes by exactly one character.
		refused("seed", secret.substring(0, secret.length() - 1) + (last == '0' ? '1' : '0'));

		// UtilProf keeps the login id encrypted, and a value stored in plain by an older version as it is.
		Phone phone = new Phone();
		UtilProf prof = new UtilProf(phone.app);
		prof.setLoginId("sky@example.com");
		// Reads the raw stored value straight from the preferences file UtilProf uses, named by
		// the package name plus PREFERENCE_NAME.
		String stored = phone.app.getSharedPreferences(phone.app.getPackageName() + UtilProf.PREFERENCE_NAME,
				Context.MODE_PRIVATE).getString(UtilProf.PREF_KEY_LOGINID, null);
		assertNotEquals("sky@example.com", stored);
		assertEquals("sky@example.com", prof.getLoginId());
		phone.app.getSharedPreferences(phone.app.getPackageName() + UtilProf.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.edit().putString(UtilProf.PREF_KEY_PASSWORD, "plain-secret").commit();
		assertEquals("plain-secret", prof.getPassword());
	}

	@Test
	public void inSampleSizeKeepsBothSidesAtLeastTheRequest() {
		// The sample doubles while both sides, divided by it, stay at least the request: 4000x3000
		// halves to 2000x1500, and halving again would give 750 on the short side, so the answer
		// is 2.
		assertEquals(2, UtilBitmapStorage.calculateInSampleSize(4000, 3000, 1000, 1000));
		// 4000x4000 gives 2000 at 2 and exactly 1000 at 4, and 500 at 8 is too small, so the
		// answer is 4.
		assertEquals(4, UtilBitmapStorage.calculateInSampleSize(4000, 4000, 1000, 1000));
		// 1999 halves to under 1000, so no subsampling is done.
		assertEquals(1, UtilBitmapStorage.calculateInSampleSize(1999, 1999, 1000, 1000));
		assertEquals(1, UtilBitmapStorage.calculateInSampleSize(800, 600, 1000, 1000));
		// One short side holds the whole picture back.
		assertEquals(1, UtilBitmapStorage.calculateInSampleSize(4000, 900, 1000, 1000));
		// A zero request yields 1.
		assertEquals(1, UtilBitmapStorage.calculateInSampleSize(4000, 3000, 0, 0));

		// A saved picture comes back subsampled, both sides still at least 1000.
		Phone phone = new Phone();
		Bitmap big = Bitmap.createBitmap(2400, 2100, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		// With these arguments the file lands in the cache directory, named after the name and the
		// format as avator.JPEG.
		String path = UtilBitmapStorage.saveBitmap(phone.app, big, true, "avator", Bitmap.CompressFormat.JPEG, 90);
		assertEquals(new File(phone.app.getCacheDir(), "avator.JPEG").getPath(), path);
		Bitmap back = UtilBitmapStorage.getBitmapAndResize(path);
		// 2400x2100 against 1000: a sample of 2 gives 1200x1050, and 4 would give 600x525, so the
		// picture comes back halved.
		assertEquals(1200, back.getWidth());
		assertEquals(1050, back.getHeight());
		// A path with no file behind it gives null rather than throwing.
		assertNull(UtilBitmapStorage.getBitmapAndResize(new File(phone.app.getCacheDir(), "none.JPEG").getPath()));
	}

	@Test
	public void blurGivesANewSmoothedBitmapOfTheSameSizeAndLeavesTheSource() {
		// Wider than tall, black on the left half and white on the right.
		int w = 60, h = 20;
		Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLACK);
		for (int y = 0; y < h; y++) {
			for (int x = w / 2; x < w; x++) {
				src.setPixel(x, y, Color.WHITE);
			}
		}
		// Radius 8 is the blur strength; the edge sits at x = 30.
		Bitmap out = new Blur().fastblur(src, 8);
		assertNotSame(src, out);
		assertEquals(w, out.getWidth());
		assertEquals(h, out.getHeight());
		assertEquals(Color.WHITE, src.getPixel(w - 1, 0));

		for (int y = 0; y < h; y++) {
			// Far from the edge the colours stay, with full alpha; at the edge they meet in grey.
			assertEquals(Color.BLACK, out.getPixel(0, y));
			assertEquals(Color.WHITE, out.getPixel(w - 1, y));
			int edge = Color.red(out.getPixel(w / 2, y));
			// Red stands for the grey level here, because the blur mixes only black and white.
			assertTrue("grey at the edge: " + edge, edge > 60 && edge < 200);
			// Every row alike: the blur runs across, never mixing rows of another place.
			assertEquals(out.getPixel(w / 2 - 2, 0), out.getPixel(w / 2 - 2, y));
			// From black to white without a step back.
			for (int x = 1; x < w; x++) {
				// Red never drops from one pixel to the next along a row, which allows equal
				// neighbours.
				assertTrue(Color.red(out.getPixel(x, y)) >= Color.red(out.getPixel(x - 1, y)));
			}
		}
		// A null source gives null.
		assertNull(new Blur().fastblur(null, 8));
	}

	/** A multipart upload as ReportInputActivity2 makes it, with what its listener saw. */
	static class Upload implements HttpListener.OnHttpMultipartTaskListener {
		final HttpPostMultipartTask2 task = new HttpPostMultipartTask2(this);
		boolean started;
		final List<Integer> progress = new ArrayList<>();
		/**
		 * Stays null until onFinish; the tests wait on it.
		 */
		HttpListener.HttpResult result;
		String answer;

		@Override
		public void onStart() {
			started = true;
		}

		@Override
		public void onProgress(int p) {
			progress.add(p);
		}

		@Override
		public void onFinish(HttpListener.HttpResult r, String s) {
			result = r;
			answer = s;
		}
	}

	/**
	 * Builds a 400x300 gradient so the JPEG carries real content, saves it to the cache through
	 * UtilBitmapStorage and returns its path.
	 */
	private static String photo(Phone phone, String name) {
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 400; x++) {
				bmp.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
			}
		}
		return UtilBitmapStorage.saveBitmap(phone.app, bmp, true, name, Bitmap.CompressFormat.JPEG, 95);
	}

	@Test
	public void multipartTaskPostsFieldsAndPhotoWithProgressAndSizes() throws Exception {
		Phone phone = new Phone();
		StubState.User user = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		String file = photo(phone, "original");
		Upload up = new Upload();
		up.task.setStringValue("akey", StubServer.get().newAkey(user.rid));
		up.task.setStringValue("lat", "35.6581");
		up.task.setStringValue("lon", "139.7414");
		up.task.setStringValue("location", "Minato");
		up.task.setStringValue("skytag", "Blue sky, calm");
		// An empty value must not reach the report's fields, as the check below shows.
		up.task.setStringValue("pressure", "");
		up.task.setImageFile("skyphoto", file);
		up.task.execute(phone.app.getString(R.string.api_repo_submit));
		phone.until("the upload", () -> up.result != null);

		assertTrue(up.started);
		assertEquals(HttpListener.HttpResult.RES_OK, up.result);
		String repoid = new JSONObject(up.answer).getString("repoid");
		StubState.Report rep = StubServer.get().report(repoid);
		assertEquals(user.rid, rep.owner.rid);
		assertEquals("Blue sky, calm", rep.fields.get("skytag"));
		assertEquals("Minato", rep.fields.get("location"));
		// The lat string arrives on the server as a number.
		assertEquals(35.6581, rep.lat, 1e-9);
		assertFalse(rep.fields.containsKey("pressure"));
		// The stored photo decodes at 400x300, the original size.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(rep.photo));
		assertEquals(400, img.getWidth());
		assertEquals(300, img.getHeight());

		// The body is the file and the fields' parts, all of it sent; progress climbs to 100.
		long fileSize = new File(file).length();
		// The fields and the multipart framing add under 2000 bytes to the file's size.
		assertTrue(up.task.getTotalSize() > fileSize && up.task.getTotalSize() < fileSize + 2000);
		assertEquals(up.task.getTotalSize(), up.task.getSentSize());
		assertTrue(up.task.getSentTime() >= 0);
		assertTrue(up.progress.size() > 3);
		// Progress must rise strictly, with no repeated values.
		for (int i = 1; i < up.progress.size(); i++) {
			assertTrue(up.progress.get(i) > up.progress.get(i - 1));
		}
		assertEquals(100, (int) up.progress.get(up.progress.size() - 1));
	}

	@Test
	public void multipartTaskReportsAnUnknownTypeAnotherStatusAndACancel() {
		Phone phone = new Phone();
		String file = photo(phone, "original");

		Upload text = new Upload();
		// note.txt is never written; a .txt path is answered with RES_ERR_MIMETYPE.
		text.task.setImageFile("skyphoto", new File(phone.app.getCacheDir(), "note.txt").getPath());
		text.task.execute(phone.app.getString(R.string.api_repo_submit));
		phone.until("the refusal", () -> text.result != null);
		assertEquals(HttpListener.HttpResult.RES_ERR_MIMETYPE, text.result);

		Upload lost = new Upload();
		lost.task.setImageFile("skyphoto", file);
		// An unknown call on the example host fails with RES_ERR_SEND; the 60 second wait leaves
		// room for the task's tries.
		lost.task.execute("http://g.example/app/api_no_such_call.cgi");
		phone.until("the failed upload", () -> lost.result != null, 60000);
		assertEquals(HttpListener.HttpResult.RES_ERR_SEND, lost.result);

		// With no server answering, the task is still trying (and waiting between tries) when it is cancelled.
		StubServer.stop();
		Upload cancelled = new Upload();
		cancelled.task.setImageFile("skyphoto", file);
		cancelled.task.execute(phone.app.getString(R.string.api_repo_submit));
		// cancel returns true because the task has not finished yet.
		assertTrue(cancelled.task.cancel(true));
		phone.until("the cancel", () -> cancelled.result != null);
		StubServer.start();
		assertEquals(HttpListener.HttpResult.RES_CANCEL, cancelled.result);
		// A cancelled task hands its listener no answer.
		assertNull(cancelled.answer);
	}
}
