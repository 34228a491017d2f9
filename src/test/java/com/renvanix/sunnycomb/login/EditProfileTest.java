/*
 * Checks profile editing on the app's edit screen while logged in as a server user: fields are
 * typed in, an avatar comes back from an answered gallery pick, and the saved values are checked
 * on the profile screen, in the server's profile answer and on the server's user record. A failed
 * save must leave the server's record alone and succeed when tried again.
 */
package com.renvanix.sunnycomb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.sunnycomb.Phone;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.util.UtilProf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubState;

/** Editing one's profile and avatar from the own profile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
	Phone phone;
	StubState.User sky;

	@Before
	public void setUp() {
		phone = new Phone();
		sky = StubServer.get().createUser("sky@example.com", "secret1", "Sky");
		// Every test starts logged in as this user.
		phone.loggedInAs(sky);
	}

	@Test
	public void editsNicknameBioAndAvatarFromTheOwnProfile() {
		phone.start(new Intent(phone.app, ProfileActivity.class));
		phone.tap(phone.find(R.id.iv_baricon_right));
		EditProfileActivity edit = phone.reach(EditProfileActivity.class);
		((EditText) phone.find(R.id.edit_nickname_tv)).setText("Sunny");
		((EditText) phone.find(R.id.edit_bio_tv)).setText("Clouds and\nrain");
		phone.tap(phone.find(R.id.avartor));
		// Choosing the gallery makes the app launch an external intent, which pickImage answers.
		phone.tap(phone.find(R.id.select_gallery));
		pickImage(edit, Color.RED);
		// The right bar icon saves, and a dialog confirms.
		phone.tap(phone.find(R.id.iv_baricon_right));
		assertEquals(phone.app.getString(R.string.profile_submit_ok),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		phone.back();
		phone.reach(ProfileActivity.class);
		phone.settle(3000);
		assertEquals("Sunny", ((TextView) phone.find(R.id.name)).getText().toString());
		// The bio's newline is expected to be gone on the profile screen.
		assertEquals("Clouds andrain", ((TextView) phone.find(R.id.prof_bio)).getText().toString());
		assertEquals(View.VISIBLE, phone.find(R.id.prof_bio).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) phone.find(R.id.prof_photo)).getDrawable()).getBitmap();
		int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// JPEG shifts the colour slightly, so the centre pixel is only checked to be strongly red;
		// the message gives the pixel in hex.
		assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60);

		// The server's own profile answer must hold the new name and bio, and the user record an
		// avatar.
		JSONObject p = Phone.get("http://g.app.example/app/api_my_profile.cgi?akey=" + new UtilProf(phone.app).getAkey()).optJSONObject("profile");
		assertEquals("Sunny", p.optString("name"));
		assertEquals("Clouds+andrain", p.optString("bio"));
		assertNotNull(sky.avatar);
	}

	@Test
	public void savesAgainAfterASubmitThatFailed() {
		phone.start(new Intent(phone.app, ProfileActivity.class));
		phone.tap(phone.find(R.id.iv_baricon_right));
		phone.reach(EditProfileActivity.class);
		((EditText) phone.find(R.id.edit_nickname_tv)).setText("Sunny");
		// With the server stopped the save fails with 999; the finally restarts it even if the
		// wait times out, so later tests have a server.
		StubServer.stop();
		try {
			phone.tap(phone.find(R.id.iv_baricon_right));
			phone.until("the failure's message", () -> phone.app.getString(R.string.signup_errorcode_999).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
		// The failed save left the name unchanged; the second save, with the server back, stores
		// it.
		assertEquals("Sky", sky.name);
		phone.tap(phone.find(R.id.iv_baricon_right));
		assertEquals("Sunny", sky.name);
		assertEquals(phone.app.getString(R.string.profile_submit_ok),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Answers the gallery's pick with an image of one colour, as a gallery app hands it back. */
	void pickImage(Activity activity, int color) {
		// The gallery request is the last external intent the app launched and must be
		// GET_CONTENT.
		Intent pick = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		ContentResolver cr = phone.app.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "sky.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Put into the media store so the returned URI can be opened like a gallery app's result.
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream os = cr.openOutputStream(uri)) {
			os.write(out.toByteArray());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// Hands the result to the activity as the gallery app's answer to that very request.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		phone.settle();
	}

}
