/*
 * Lets the user edit their profile: nickname, bio, birthday, gender, a notification switch with a
 * since/till hour window, and an avatar taken from the camera, the gallery or a photo fetched from
 * the server. The first window-focus event loads stored values from UtilProf into the widgets.
 * Dialogs and pickers then write the edits into string fields. setMyProfileParams copies those
 * fields back into UtilProf, and sendProfile posts everything as one multipart request. The "page"
 * extra picks between a new-account flow, where a Next button leads on to units settings, and an
 * edit flow, where a nav-bar save button is shown and the back key saves and then finishes.
 */
package com.renvanix.sunnycomb.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;
import com.renvanix.libwnihttp.HttpListener.OnImageGetTaskListener;
import com.renvanix.libwnihttp.HttpPostMultipartTask;
import com.renvanix.libwnihttp.HttpPostTask;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.util.UtilBitmapStorage;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.HexLoadingView.HexIconColor;
import com.renvanix.sunnycomb.wxprof.WxProfActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール編集
 * 
 */
public class EditProfileActivity extends SunnycombActivityBase implements OnCheckedChangeListener {
	/**
	 * Shows the avatar after resizeAndHexMask has been applied, never the raw photo.
	 */
	private ImageView iv_avator; // アバター画像
	/**
	 * Last avatar bitmap this screen produced. It is recycled in onDestroy, so nothing else may
	 * keep using it after the activity dies.
	 */
	private Bitmap avatorImg;
	private EditText et_nickname; // 名前
	private EditText et_bio; // バイオ
	private TextView tv_birthday;
	private TextView tv_gender;
	private ToggleButton tb_notifications_setting;
	ArrayAdapter<String> adapter;
	/**
	 * One index shared by the since, till and gender dialogs, so each dialog opens preselected at
	 * whatever row was picked last in any of them.
	 */
	protected int selectedIndex = 0;
	protected AlertDialog alertDialog;
	private UtilProf utilProf;
	private UtilBitmap utilBitmap;
	private SCFontStyle fontStyle;
	/**
	 * Birthday as "yyyy/MM/dd". It stays null until setProfileValues or the birthday click handler
	 * fills it from UtilProf.
	 */
	private String strBirthday = null;
	private String strBio;
	/**
	 * Gender code sent to the server: "M", "F" or "U".
	 */
	private String strGender;
	/**
	 * 1 when notifications are on, 0 when off. Only animOn and animOff set it, so it always
	 * follows the toggle's visual state.
	 */
	private int notification = 1;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private int REQUEST_CAMERA = 1001;
	private int REQUEST_GALLERY = 1002;
	private TextView tv_notification_since;
	private TextView tv_notification_till;
	/**
	 * Notification window bounds as four-digit "HHmm" strings, for example "0700".
	 * setProfileValues defaults them to "0000".
	 */
	private String strSince;
	private String strTill;
	private TextView change_pw_tv;
	private TextView change_email_tv;
	private UtilTime utilTime;
	/**
	 * True only on the new-account page. It is forwarded as the "isNew" extra to the units and
	 * weather-profile screens.
	 */
	private boolean isNew = false;
	private LinearLayout ll_weather_profile;
	private FlatButtonView flat_ok_btn_view;
	
	private UtilDevice utilDevice;
	private ProfileManager profMngr;
	private View mTglBgWhite;
	private View mTglBgGreen;
	/**
	 * True until startPageSetting has run once, so stored values are loaded on the first focus
	 * gain and are not reloaded over the user's edits later.
	 */
	private boolean isOnce;
	private HexLoadingView loading_view;
	/**
	 * Set only by the nav-bar save button, so a successful submit shows the confirmation popup
	 * only for that path and not for back-key saves.
	 */
	private boolean isSaveButton = false;
	/**
	 * Set whenever a new avatar is saved locally. It decides whether the image file is attached to
	 * the submit and is returned as "update_avatar".
	 */
	private boolean isUpdateAvatar  = false;
	/**
	 * Both default to "" and are never left null by setPageType, so the equals checks elsewhere
	 * can call methods on them directly.
	 */
	private String page = "";
	private String from = "";
	private Bitmap buttonBmp = null;
	/**
	 * Full-size remote photo URL from the server. While it is non-empty, sendProfile does not
	 * upload the local avatar file and finishAction hands the URL back to the caller instead.
	 */
	private String facebookProfNormalPhotoUrl = null;
	private FrameLayout root;
	private FrameLayout select_camera;
	private FrameLayout select_gallery;
	private FrameLayout select_fb;
	private FrameLayout select_cancel;
	private TextView select_camera_text;
	private TextView select_gallery_text;
	private TextView select_fb_text;
	private TextView select_cancel_text;
	/**
	 * MediaStore row created to receive a camera capture. onActivityResult deletes that row after
	 * the capture returns.
	 */
	private Uri mImageUri = null;
	private View select_photo_layout;
	/**
	 * Non-null while a profile submit is in flight. sendProfile returns early in that state, so
	 * repeated taps do not start a second request.
	 */
	private HttpPostMultipartTask httpPostTask;
	private HttpPostTask httpPostTask2;

	ArrayAdapter<String> adapterGender;

	/**
	 * Outer-instance reference used by the anonymous listeners as their Context.
	 */
	private EditProfileActivity ref = this;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // ActionBar をコンテンツに重ねて表示する (super.onCreate より前に指定する)
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// The window feature request has to come before super.onCreate, so this call must not be
		// moved above it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_activity);

        // Reads "from_sidemenu" before anything else, because onOptionsItemSelected relies on
        // isFromSideMenu.
        getIntentParams();

		utilProf = new UtilProf(this);
		utilDevice = new UtilDevice(this);
		utilTime = new UtilTime(this);
		utilBitmap = new UtilBitmap();
		fontStyle = SCFontStyle.getInstance();

		profMngr = ProfileManager.getInstance();
		// ProfileManager must be initialised before setPageType and setListener ask it for the
		// akey and the account type.
		profMngr.init(this);

		isOnce  = true;

		// initWidgets has to run first because every later init uses the views it looks up.
		// initTextView assigns change_email_tv and change_pw_tv, which addCallbacks then wires up,
		// so that order matters too.
		initWidgets();
		initTextView();
		initEditText();
		initSpinner();
		initToggle();
		initPhotoUI();
		addCallbacks();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Page type is decided before values are loaded, because setPageType may copy the name and
	 * birthday from the intent into UtilProf and setProfileValues then reads them from there.
	 */
	private void startPageSetting(Intent intent) {
		setPageType(intent);
		setProfileValues();
		isOnce = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setNavigationBarTitle(getString(R.string.profile_edit));
		if (isOnce) {
			startPageSetting(getIntent());
		}
		if (!page.equals("newaccount")) {
			buttonBmp = drawTextButton(getString(R.string.save), getDimen(R.dimen.dp15));
			setNavigationBarRightButton(buttonBmp, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time because the click can arrive after the page
					// state was set.
					if (!page.equals("newaccount")) {
						isSaveButton = true;
						setMyProfileParams();
						sendProfile(false);
					}
				}
			});
		}
	}
	
	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_100;
	}
	
	@Override
	protected void finishActivity() {
		if (!page.equals("newaccount")) {
			setMyProfileParams();
			sendProfile(true);
		}
	}

	/**
	 * Reports the edit back to the caller, clears the nav button and recycles its bitmap before
	 * finishing.
	 */
	private void finishAction() {
		Intent intent = new Intent();
		intent.putExtra("update", true);
		intent.putExtra("update_avatar", isUpdateAvatar);
		if (facebookProfNormalPhotoUrl != null)
			intent.putExtra("facebook_photo", facebookProfNormalPhotoUrl);
		facebookProfNormalPhotoUrl = null;
		setResult(RESULT_OK, intent);
		setNavigationBarRightButton((Bitmap) null, (OnClickListener) null);
		if (buttonBmp != null && !buttonBmp.isRecycled()) {
			buttonBmp.recycle();
			buttonBmp = null;
		}
		finish();
		setActivityAnimSlideFinish();
	}

	private void initWidgets() {
		root = (FrameLayout) findViewById(R.id.root);
		iv_avator = (ImageView) findViewById(R.id.avartor);
		et_nickname = (EditText) findViewById(R.id.edit_nickname_tv);
		et_bio = (EditText) findViewById(R.id.edit_bio_tv);
		tv_birthday = (TextView) findViewById(R.id.edit_birthday_tv);
		tv_gender = (TextView) findViewById(R.id.edit_gender_tv);
		tb_notifications_setting = (ToggleButton) findViewById(R.id.notifications_setting);
		tv_notification_since = (TextView) findViewById(R.id.edit_notification_since_tv);
		tv_notification_till = (TextView) findViewById(R.id.edit_notification_till_tv);
		ll_weather_profile = (LinearLayout) findViewById(R.id.weather_profile_layout);
		loading_view = (HexLoadingView) findViewById(R.id.loading_view);
		flat_ok_btn_view = (FlatButtonView) findViewById(R.id.flat_ok_btn_view);
	}

	/**
	 * Shared styling for editable fields: light typeface, 14dip, dark grey.
	 */
	private void setEditTextParams(EditText etv) {
		etv.setTypeface(fontStyle.getLight());
		etv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		etv.setTextColor(Color.rgb(51, 51, 51));
	}

	private void initEditText() {
		// NickName
		setEditTextParams(et_nickname);

		// Bio
		setEditTextParams(et_bio);
	}

	/**
	 * Shared styling for labels and value texts: light typeface, 14dip, blue-grey.
	 */
	private void setTextViewParams(TextView tv) {
		tv.setTypeface(fontStyle.getLight());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(Color.rgb(134, 157, 163));
	}

	private void initTextView() {
		// Birthdays
		setTextViewParams(tv_birthday);

		// Gender
		setTextViewParams(tv_gender);

		// Notifications since
		setTextViewParams(tv_notification_since);

		// Notifications till
		setTextViewParams(tv_notification_till);

		// nickname_tv
		TextView nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		setTextViewParams(nickname_tv);

		// bio_tv
		TextView bio_tv = (TextView) findViewById(R.id.bio_tv);
		setTextViewParams(bio_tv);

		// weather_profile_tv
		TextView weather_profile_tv = (TextView) findViewById(R.id.weather_profile_tv);
		setTextViewParams(weather_profile_tv);

		// birthday_tv
		TextView birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		setTextViewParams(birthday_tv);

		// gender_tv
		TextView gender_tv = (TextView) findViewById(R.id.gender_tv);
		setTextViewParams(gender_tv);

		// notifications_tv
		TextView notifications_tv = (TextView) findViewById(R.id.notifications_tv);
		setTextViewParams(notifications_tv);

		// since_tv
		TextView notification_since_tv = (TextView) findViewById(R.id.notification_since_tv);
		setTextViewParams(notification_since_tv);

		// till_tv
		TextView notification_till_tv = (TextView) findViewById(R.id.notification_till_tv);
		setTextViewParams(notification_till_tv);

		// change_email_tv
		change_email_tv = (TextView) findViewById(R.id.change_email_tv);
		setTextViewParams(change_email_tv);

		// change_pw_tv
		change_pw_tv = (TextView) findViewById(R.id.change_pw_tv);
		setTextViewParams(change_pw_tv);
	}

	/**
	 * Builds an hour list "0:00" to "23:00", so an index i is the hour i. The till dialog reuses
	 * the same list.
	 */
	private void initSpinner() {
		adapter = new ArrayAdapter<String>(this, R.layout.spinner_profile);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < 24; i++) {
			String str = String.format("%d:00", i);
			adapter.add(str);
		}

		tv_notification_since.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ref);
				builder.setTitle(R.string.profile_notification_from);
				builder.setSingleChoiceItems(adapter, selectedIndex, onSinceDialogClickListener);
				alertDialog = builder.create();
				alertDialog.show();
			}
		});

		tv_notification_till.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ref);
				builder.setTitle(R.string.profile_notification_to);
				builder.setSingleChoiceItems(adapter, selectedIndex, onTillDialogClickListener);
				alertDialog = builder.create();
				alertDialog.show();
			}
		});

		adapterGender = new ArrayAdapter<String>(this, R.layout.spinner_profile);
		adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterGender.add(getString(R.string.gender_male));
		adapterGender.add(getString(R.string.gender_female));
		adapterGender.add(getString(R.string.gender_unknown));

		tv_gender.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ref);
				builder.setTitle(R.string.profile_gender);
				builder.setSingleChoiceItems(adapterGender, selectedIndex, onGenderDialogClickListener);
				alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Converts the picked hour label into "HHmm". For example, which=7 gives "7:00", which splits
	 * to ["7","00"] and formats as "0700".
	 */
	private DialogInterface.OnClickListener onSinceDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
			String item = adapter.getItem(selectedIndex);
			String[] date = item.split(":", 0);
			strSince = String.format("%02d%02d", Integer.valueOf(date[0]), Integer.valueOf(date[1]));
			alertDialog.dismiss();
			ref.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_notification_since.setText(item);
				}
			});
		}
	};

	private DialogInterface.OnClickListener onTillDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
			String item = adapter.getItem(selectedIndex);
			tv_notification_till.setText(item);
			String[] date = item.split(":", 0);
			strTill = String.format("%02d%02d", Integer.valueOf(date[0]), Integer.valueOf(date[1]));
			alertDialog.dismiss();
			ref.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_notification_till.setText(item);
				}
			});
		}
	};

	/**
	 * The index maps to M, F, U in the same order the labels were added to adapterGender in
	 * initSpinner. Changing that order means changing this mapping as well.
	 */
	private DialogInterface.OnClickListener onGenderDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
			tv_gender.setText(adapterGender.getItem(selectedIndex));
			alertDialog.dismiss();

			if (selectedIndex == 0) {
				strGender = "M";
			} else if (selectedIndex == 1) {
				strGender = "F";
			} else {
				strGender = "U";
			}

			ref.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (strGender.equals("M")) {
						tv_gender.setText(R.string.gender_male);
					} else if (strGender.equals("F")) {
						tv_gender.setText(R.string.gender_female);
					} else {
						tv_gender.setText(R.string.gender_unknown);
					}
				}
			});
		}
	};

	/**
	 * Plays the matching animation with zero duration so the switch starts in the right visual
	 * state without motion. This also sets notification to match the current checked state.
	 */
	private void initToggle() {
		tb_notifications_setting.setOnCheckedChangeListener(this);
		mTglBgWhite = findViewById(R.id.tglBgWhite);
		mTglBgGreen = findViewById(R.id.tglBgGreen);
		if (tb_notifications_setting.isChecked()) {
			animOn(true);
		} else {
			animOff(true);
		}
	}

	/**
	 * The three animations move the knob, fade out the white background and fade in the green one.
	 * durationZero snaps them to their end state immediately.
	 */
	private void animOn(boolean durationZero) {
		// toggle_btn_on.xml : ボタンを右にスライドさせるアニメ
		Animation ta2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toggle_btn_on);
		// toggle_bg_white_on.xml : 白背景を非表示にするアニメ
		Animation ta3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toggle_bg_white_on);
		// toggle_bg_green_on.xml : 緑背景を表示するアニメ
		Animation ta4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toggle_bg_green_on);

		if (durationZero) {
			ta2.setDuration(0);
			ta3.setDuration(0);
			ta4.setDuration(0);
		}

		tb_notifications_setting.startAnimation(ta2);
		mTglBgWhite.startAnimation(ta3);
		mTglBgGreen.startAnimation(ta4);

		// The notification value is updated here rather than in onCheckedChanged, so every path
		// that changes the switch visuals also updates the value.
		notification = 1;
	}

	private void animOff(boolean durationZero) {
		// toggle_btn_off.xml : ボタンを左にスライドさせるアニメ
		Animation ta2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toggle_btn_off);
		// toggle_bg_white_off.xml : 白背景を表示するアニメ
		Animation ta3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toggle_bg_white_off);
		// toggle_bg_green_off.xml : 緑背景を非表示にするアニメ
		Animation ta4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toggle_bg_green_off);

		if (durationZero) {
			ta2.setDuration(0);
			ta3.setDuration(0);
			ta4.setDuration(0);
		}

		tb_notifications_setting.startAnimation(ta2);
		mTglBgWhite.startAnimation(ta3);
		mTglBgGreen.startAnimation(ta4);

		notification = 0;
	}

	/**
	 * Also fires when setProfileValues calls setChecked with a different stored value, which keeps
	 * notification in step with the stored setting during loading.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.notifications_setting) {
			if (isChecked) {
				animOn(false);
			} else {
				animOff(false);
			}
		}
	}

	/**
	 * Shows the locally saved avatar if the file decodes. A missing or unreadable file leaves the
	 * layout's default image in place. Tapping the avatar opens the photo-source overlay built in
	 * setupSelectPhotoUI.
	 */
	private void initPhotoUI() {
		String path = utilProf.getMyAvatorFilePath();
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp != null) {
			iv_avator.setImageBitmap(utilBitmap.resizeAndHexMask(bmp, 200f, 230f));
		}

		iv_avator.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				select_photo_layout.setVisibility(View.VISIBLE);
				select_photo_layout.requestFocus();
			}
		});
	}
	
	private void addCallbacks() {
		// Birthday
		tv_birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// Falls back to the stored birthday so the picker opens on it when the user has
				// not picked one in this session.
				if (strBirthday == null) {
					strBirthday = utilProf.getBirthday();
				}
				cal = utilTime.convString2Cal(cal, strBirthday);
				new DatePickerDialog(ref, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, hence the +1. For example, year 1990,
						// monthOfYear 4, day 3 is stored as "1990/05/03" but shown in the locale's
						// medium date format.
						strBirthday = String.format("%04d/%02d/%02d", year, monthOfYear + 1, dayOfMonth);
						Calendar cal = Calendar.getInstance();
						cal.set(year, monthOfYear, dayOfMonth, 0, 0);
						DateFormat format = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
						final String strDate = format.format(new Date(cal.getTimeInMillis()));
						ref.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_birthday.setText(strDate);
							}
						});
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
			}
		});

		// Change E-mail
		change_email_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ref, ChangeEmailActivity.class);
				startActivity(intent);
				setActivityAnimSlideStart();
			}
		});

		// Change Password
		change_pw_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ref, ChangePasswordActivity.class);
				startActivity(intent);
				setActivityAnimSlideStart();
			}
		});

		// Weather Profile
		ll_weather_profile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startWxProf();
			}
		});
		
		// The Next button is only visible on the new-account page (see setPageType). There, a
		// successful submit moves on to units settings.
		flat_ok_btn_view.setBtnParam(getString(R.string.next), Color.WHITE, getResources().getColor(R.color.login),
				getResources().getDimension(R.dimen.dp20), fontStyle.getRegular());
		flat_ok_btn_view.setTouchColor(getResources().getColor(R.color.login_on));
		flat_ok_btn_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMyProfileParams();
				sendProfile(false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_GALLERY) {
			if (resultCode == RESULT_OK) {
				try {
					int orientation = 0;
					Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), data.getData(),
							new String[] { MediaStore.Images.ImageColumns.ORIENTATION });
					if (cursor != null) {
						cursor.moveToFirst();
						orientation = cursor.getInt(0);
					}

					InputStream in = getContentResolver().openInputStream(data.getData());
					avatorImg = BitmapFactory.decodeStream(in);
					in.close();

					if (orientation != 0)
						avatorImg = rotateImage(avatorImg, orientation);

					isUpdateAvatar = true;
					facebookProfNormalPhotoUrl = null;
					utilProf.saveMyAvatorImage(avatorImg);
					iv_avator.setImageBitmap(utilBitmap.resizeAndHexMask(avatorImg, 200f, 230f));
				} catch (Exception e) {
				}
			}
		} else if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				facebookProfNormalPhotoUrl = null;
				avatorImg = getBitmapFromUri(mImageUri);
				utilProf.saveMyAvatorImage(avatorImg);
				iv_avator.setImageBitmap(utilBitmap.resizeAndHexMask(avatorImg, 200f, 230f));
				isUpdateAvatar = true;
			}
			// Runs whether or not the capture succeeded, so the row inserted before the capture is
			// removed.
			getContentResolver().delete(mImageUri, null, null);
			mImageUri = null;
		}
	}

	/**
	 * Get a Bitmap from a uri
	 * 
	 * @param uri
	 *            The Uri of the image
	 * @return image
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		// A null uri gives a null result, so callers must be ready to receive null.
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;

		InputStream is = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// Two-pass decode. The first pass reads only the dimensions. If either side exceeds
			// 1000 pixels, a sample size from calculateInSampleSize is applied before the real
			// decode. The stream is reopened because the first pass has consumed it.
			options.inJustDecodeBounds = true;
			is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options); // InputStream is
															// now at the end.
			is.close();

			if (options.outWidth > 1000 || options.outHeight > 1000) {
				final int inSampleSize = UtilBitmapStorage.calculateInSampleSize(options.outWidth, options.outHeight,
						1000, 1000);
				options.inSampleSize = inSampleSize;
			}

			options.inJustDecodeBounds = false;
			is = getContentResolver().openInputStream(uri);

			bitmap = BitmapFactory.decodeStream(is, null, options);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * Takes a Bitmap and a orientation and rotates it accordingly.
	 * 
	 * @param bmp
	 *            image bitmap
	 * @param orientation
	 * @return The rotated bitmap
	 */
	private Bitmap rotateImage(Bitmap bmp, int orientation) {
		// The image is rotated by orientation degrees about the origin. createBitmap with
		// filtering true then renders the whole source through the matrix.
		float width = bmp.getWidth();
		float height = bmp.getHeight();
		float scale;

		if (orientation == 90 || orientation == 270) {
			scale = Math.min(width / height, width / width);
		} else {
			scale = Math.min(width / width, width / height);
		}

		Matrix matrix = new Matrix();
		if (orientation != 0) {
			matrix.postRotate(orientation);
		}
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
		return Bitmap.createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * Writes only non-empty values into UtilProf, so clearing a field does not erase the stored
	 * value. Newlines are stripped from the bio, and the notification flag is always written.
	 */
	private void setMyProfileParams() {
		// Nickname
		if (UtilText.isString(et_nickname.getText().toString())) {
			utilProf.setNickname(et_nickname.getText().toString());
		}

		// bio
		if (UtilText.isString(et_bio.getText().toString())) {
			strBio = et_bio.getText().toString().replaceAll("\n", "");
			utilProf.setBio(strBio);
		}

		// Birthdays
		if (UtilText.isString(strBirthday)) {
			utilProf.setBirthday(strBirthday);
		}

		// Gender
		if (UtilText.isString(strGender)) {
			utilProf.setGender(strGender);
		}

		// Notifications
		if (notification == 1) {
			utilProf.setNotification(true);
		} else {
			utilProf.setNotification(false);
		}

		// Since notice
		if (UtilText.isString(strSince)) {
			utilProf.setSinceNotice(strSince);
		}

		// Till notice
		if (UtilText.isString(strTill)) {
			utilProf.setTillNotice(strTill);
		}
	}

	/**
	 * Send profile
	 * 
	 * @param finish
	 */
	private void sendProfile(final boolean finish) {
		// Only one submit runs at a time. httpPostTask is cleared in onFinish, which then allows
		// another submit.
		if (httpPostTask != null) {
			return;
		}

		httpPostTask = new HttpPostMultipartTask(this, HttpPostMultipartTask.HpmtMode.HTTP,
				new OnHttpTaskListener() {
					@Override
					public void onStart() {
						loading_view.startLoading(HexIconColor.YELLOW);
					}

					@Override
					public void onFinish(HttpResult resultCode, String result) {
						// On a readable body, auth "OK" either moves the new-account flow to units
						// settings or shows the save popup. Any other auth value shows the toast
						// for the server's "reason" code. "999" is used locally for parse and
						// transport failures.
						if ((resultCode == HttpResult.RES_OK) && UtilText.isString(result)) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								JSONObject json = UtilJson.getJSONObject(jsonObj, "status");

								if (json.getString("auth").equals("OK")) {
									if (page.equals("newaccount")) {
										startUnitsSetting();
									} else if (isSaveButton) {
										showUpdatePopup();
									}
								} else {
									String reason = json.getString("reason");
									loading_view.stopLoading();
									showErrorMessage(reason);
								}

								loading_view.stopLoading();

							} catch (JSONException e) {
								e.printStackTrace();
								showErrorMessage("999");
								loading_view.stopLoading();
							}
							
							// Any non-empty response body reaches this point, whatever its auth
							// result, so a back-key save still closes the screen. Only a transport
							// failure keeps the activity open.
							if (finish)
								finishAction();

							httpPostTask = null;

						} else {
							loading_view.stopLoading();
							showErrorMessage("999");
							httpPostTask = null;
						}
					}
				});

		String apiURL = "http://g.service.example/app/api_prof_submit.cgi";

		try {
			// Account key and device context come first, followed by the profile fields.
			httpPostTask.setStringValue("akey", profMngr.getAkey());
			httpPostTask.setStringValue("locale", Locale.getDefault().toString());
			httpPostTask.setStringValue("tz", utilTime.getTimezoneID());
			httpPostTask.setStringValue("network", utilDevice.getSimOperator());
			httpPostTask.setStringValue("device", utilDevice.getModel());
			httpPostTask.setStringValue("gmail", utilProf.getAccount(this));
			httpPostTask.setStringValue("carrier", utilDevice.getCarrier());
			httpPostTask.setStringValue("os_ver", utilDevice.getOsVer());
			httpPostTask.setStringValue("app_ver", utilProf.getVersionNumber(""));

			if (!TextUtils.isEmpty(et_nickname.getText()))
				httpPostTask.setStringValue("name", et_nickname.getText().toString());
			if (!TextUtils.isEmpty(strBio))
				httpPostTask.setStringValue("bio", strBio);
			if (!TextUtils.isEmpty(strBirthday))
				httpPostTask.setStringValue("birthday", strBirthday);
			if (!TextUtils.isEmpty(strGender))
				httpPostTask.setStringValue("gender", strGender);
			// Notification, since and till are always sent. The optional fields above are sent
			// only when non-empty.
			httpPostTask.setStringValue("notification", String.valueOf(notification));
			httpPostTask.setStringValue("since", strSince);
			httpPostTask.setStringValue("till", strTill);

			// The locally saved avatar is uploaded only when it changed here and no remote photo
			// URL is pending. In that case the URL is returned to the caller instead.
			if (isUpdateAvatar && TextUtils.isEmpty(facebookProfNormalPhotoUrl)) {
				File file = new File(utilProf.getMyAvatorFilePath());
				if (file.exists()) 
					httpPostTask.setImageFile("prof_photo", utilProf.getMyAvatorFilePath());
			}

			httpPostTask.execute(apiURL);

		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Set profile values
	 */
	private void setProfileValues() {
		// Nickname
		String nickname = utilProf.getNickname();
		// Fills the widgets from UtilProf. The bio is stored URL-encoded in UTF-8 and decoded
		// here. If decoding fails, the field is left empty.
		if (UtilText.isString(nickname)) {
			et_nickname.setText(nickname);
		}

		// Bio
		String bio = utilProf.getBio();
		if (UtilText.isString(bio)) {
			try {
				et_bio.setText(URLDecoder.decode(bio, "UTF-8"));

			} catch (Exception e) {
				// do nothing
			}
		}

		// Birthdays
		strBirthday = utilProf.getBirthday();
		// The stored "yyyy/MM/dd" birthday is shown in the locale's medium format. A parse failure
		// leaves the label unchanged.
		if (UtilText.isString(strBirthday)) {
			try {
				DateFormat df2 = new SimpleDateFormat("yyyy/MM/dd");
				Date d = df2.parse(strBirthday);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				DateFormat format = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
				String strDate = format.format(new Date(cal.getTimeInMillis()));
				tv_birthday.setText(strDate);

			} catch (Exception e) {
				// do nothing
			}
		}

		// Gender
		strGender = utilProf.getGender();
		if (UtilText.isString(strGender)) {
			if (strGender.equals("M")) {
				tv_gender.setText(R.string.gender_male);
			} else if (strGender.equals("F")) {
				tv_gender.setText(R.string.gender_female);
			} else {
				tv_gender.setText(R.string.gender_unknown);
			}
		}

		// Notifications
		tb_notifications_setting.setChecked(utilProf.getNotification());

		// Notification since
		strSince = utilProf.getSinceNotice();
		// "HHmm" is shown as "HH:mm". For example, "0700" shows "07:00", while the hour dialog
		// labels the same hour "7:00". The substrings need at least four characters.
		if (UtilText.isString(strSince)) {
			String hour = strSince.substring(0, 2);
			String min = strSince.substring(2, 4);
			String sinceTxt = hour + ":" + min;

			tv_notification_since.setText(sinceTxt);
		}
		else {
			// Without a stored value, the window defaults to "0000", so since and till are never
			// null when sendProfile sends them.
			strSince = "0000";
			tv_notification_since.setText("0:00");
		}

		// Notification till
		strTill = utilProf.getTillNotice();
		if (UtilText.isString(strTill)) {
			String hour = strTill.substring(0, 2);
			String min = strTill.substring(2, 4);
			String tillTxt = hour + ":" + min;

			tv_notification_till.setText(tillTxt);
		}
		else {
			strTill = "0000";
			tv_notification_till.setText("0:00");
		}
	}

	/**
	 * Reads the "page" and "from" extras, each defaulting to "". It then shows the widgets for
	 * either the new-account or the edit flow, and may seed UtilProf from the intent.
	 */
	private void setPageType(Intent intent) {
		// page
		page = intent.getStringExtra("page");

		try {
			from = intent.getStringExtra("from");

			if (from == null) {
				from = "";
			}

		} catch (Exception e) {
			from = "";
		}

		if (page == null) 
			page = "";

		if (page.equals("newaccount")) {
			isNew = true;
			// A new account that arrived from "login_fb" starts the remote profile-photo fetch
			// right away.
			if (from.equals("login_fb")) {
				getFbImg();
			}

			change_pw_tv.setVisibility(View.GONE);
			change_email_tv.setVisibility(View.GONE);
			ll_weather_profile.setVisibility(View.GONE);
			flat_ok_btn_view.setVisibility(View.VISIBLE);

		} else {
			isNew = false;

			// For the "facebook" account type, the email and password change entries are hidden.
			if (profMngr.getAccountType().equals("facebook")) {
				change_email_tv.setVisibility(View.GONE);
				change_pw_tv.setVisibility(View.GONE);
			} else {
				change_pw_tv.setVisibility(View.VISIBLE);
				change_email_tv.setVisibility(View.VISIBLE);
			}

			ll_weather_profile.setVisibility(View.VISIBLE);
			flat_ok_btn_view.setVisibility(View.GONE);
		}

		try {
			String logintype = intent.getStringExtra("logintype");

			// A null "logintype" throws here and is swallowed. Only "fb" copies the name and
			// birthday extras into UtilProf, where setProfileValues picks them up next.
			if (logintype.equals("fb")) {
				// Nickname
				utilProf.setNickname(intent.getStringExtra("name"));
				// Birthdays
				utilProf.setBirthday(intent.getStringExtra("birthday"));
			}

		} catch (Exception e) {
			// do nothing
		}
	}

	private void loadImage(String url) {
		// Saves the downloaded bitmap as the avatar file, keeps and shows a hex-masked copy, then
		// recycles the downloaded original. The saved file must therefore be written before the
		// recycle.
		ImageGetTask imageGetTask = new ImageGetTask(url, null, new OnImageGetTaskListener() {
			@Override
			public void onStart() {
				// do nothing
			}

			@Override
			public void onFinish(HttpResult resultCode, Bitmap result) {
				if (resultCode == HttpResult.RES_OK) {
					UtilBitmap utilBitmap = new UtilBitmap();
					isUpdateAvatar = true;
					utilProf.saveMyAvatorImage(result);
					avatorImg = utilBitmap.resizeAndHexMask(result, 200f, 230f);
					iv_avator.setImageBitmap(avatorImg);
					if (result != null && !result.isRecycled()) {
						result.recycle();
					}
				}
			}
		});

		imageGetTask.start();
	}

	/**
	 * Asks the server for the account's remote photo. The "prof_photo_url" image is downloaded and
	 * shown, and "prof_normal_photo_url" is kept for finishAction. Only a parse failure clears it.
	 */
	private void getFbImg() {
		String url = "http://g.service.example/app/api_facebook_img.cgi";
		httpPostTask2 = new HttpPostTask(ref, new OnHttpTaskListener() {
			@Override
			public void onStart() {
				loading_view.startLoading(HexIconColor.YELLOW);
			}

			@Override
			public void onFinish(HttpResult resultCode, String result) {
				if ((resultCode == HttpResult.RES_OK) && UtilText.isString(result)) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						JSONObject status = UtilJson.getJSONObject(json, "status");
						if (status.getString("auth").equals("OK")) {
							String photo_url = json.getString("prof_photo_url");
							loadImage(photo_url);
							facebookProfNormalPhotoUrl = json.getString("prof_normal_photo_url");
						}
						loading_view.stopLoading();
					} catch (JSONException e) {
						facebookProfNormalPhotoUrl = null;
						e.printStackTrace();
					}
				} else {
					loading_view.stopLoading();
					showErrorMessage("999");
				}
			}
		});

		httpPostTask2.setPostValue("akey", profMngr.getAkey());
		httpPostTask2.execute(url);
	}

	/**
	 * To start units setting activity
	 */
	private void startUnitsSetting() {
		// Continues the new-account flow. This screen finishes, so back from units settings does
		// not return here.
		Intent intent = new Intent(this, SettingUnitsActivity.class);
		intent.putExtra("isNew", isNew);
		intent.putExtra("isEdit", true);
		intent.putExtra("isMy", true);

		if (from.equals("intro")) {
			intent.putExtra("from", from);
		}

		startActivityWithSlide(intent);
		finish();
	}

	/**
	 * Start weather profile
	 */
	private void startWxProf() {
		// Opens the weather profile without finishing, so the user returns to this screen
		// afterwards.
		Intent intent = new Intent(this, WxProfActivity.class);
		intent.putExtra("isNew", isNew);
		intent.putExtra("isEdit", true);
		intent.putExtra("isMy", true);

		if (!page.equals("newaccount")) {
			intent.putExtra("from", page);
		}

		intent.putExtra("from_sidemenu", true);
		startActivityWithSlide(intent);
	}

	/**
	 * Show the error message
	 * 
	 * @param reason
	 */
	private void showErrorMessage(String reason) {
		// Each known reason code maps to its own string resource. Unknown codes fall back to the
		// "999" message.
		if (reason.equals("900")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_900), Toast.LENGTH_LONG).show();
		} else if (reason.equals("910")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_910), Toast.LENGTH_LONG).show();
		} else if (reason.equals("930")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_930), Toast.LENGTH_LONG).show();
		} else if (reason.equals("997")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_997), Toast.LENGTH_LONG).show();
		} else if (reason.equals("998")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_998), Toast.LENGTH_LONG).show();
		} else if (reason.equals("999")) {
			Toast.makeText(ref, getString(R.string.signup_errorcode_999), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ref, getString(R.string.signup_errorcode_999), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * ボタンのように文字を描画します。
	 * 
	 * @param text
	 *            描画する文字。nullは空文字に変更されます。
	 * @param textSize
	 *            文字サイズ
	 * @return 文字を描画したBitmap
	 */
	public Bitmap drawTextButton(String text, float textSize) {
		if (text == null) {
			text = "";
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTypeface(fontStyle.getMedium());

		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int mtw = (int) paint.measureText(text);
		int fmHeight = (int) (Math.abs(fm.top) + fm.bottom);
		float scale = 1f;
		int margin = (int) (1 * scale);

		Bitmap bmp = Bitmap.createBitmap(mtw + margin * 2, fmHeight + margin * 2, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		cv.drawText(text, margin, margin + Math.abs(fm.ascent), paint);

		return bmp;
	}

	/**
	 * Confirms a nav-bar save and resets isSaveButton, so later back-key saves finish silently.
	 */
	public void showUpdatePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ref);
		builder.setTitle(R.string.profile_submit_title);
		builder.setMessage(R.string.profile_submit_ok);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});

		alertDialog = builder.create();
		alertDialog.show();
		isSaveButton = false;
	}
	
	/**
	 * The overlay is inflated into root and hidden. Its children only become findable after
	 * addView, which is why the lookups follow it. Consuming every touch keeps taps from reaching
	 * the form underneath.
	 */
	private void setupSelectPhotoUI() {
		select_photo_layout = (View) getLayoutInflater().inflate(R.layout.edit_profile_select_prof_photo, null);
		root.addView(select_photo_layout);
		select_photo_layout.setVisibility(View.GONE);
		select_photo_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// タッチを下のビューに通さない
				return true;
			}
		});


		select_camera = (FrameLayout) findViewById(R.id.select_camera);
		select_gallery = (FrameLayout) findViewById(R.id.select_gallery);
		select_fb = (FrameLayout) findViewById(R.id.select_fb);
		select_cancel = (FrameLayout) findViewById(R.id.select_cancel);

		select_camera_text = (TextView) findViewById(R.id.select_camera_text);
		select_camera_text.setTypeface(fontStyle.getLight());
		select_camera_text.setTextColor(Color.rgb(11, 106, 255));
		select_gallery_text = (TextView) findViewById(R.id.select_gallery_text);
		select_gallery_text.setTypeface(fontStyle.getLight());
		select_gallery_text.setTextColor(Color.rgb(11, 106, 255));
		select_fb_text = (TextView) findViewById(R.id.select_fb_text);
		select_fb_text.setTypeface(fontStyle.getLight());
		select_fb_text.setTextColor(Color.rgb(11, 106, 255));
		select_fb_text = (TextView) findViewById(R.id.select_fb_text);
		select_fb_text.setTypeface(fontStyle.getLight());
		select_fb_text.setTextColor(Color.rgb(11, 106, 255));
		select_cancel_text = (TextView) findViewById(R.id.select_cancel_text);
		select_cancel_text.setTypeface(fontStyle.getLight());
		select_cancel_text.setTextColor(Color.rgb(11, 106, 255));

		setListener();
	}

	/**
	 * The camera option first inserts an empty MediaStore image row and passes its uri as
	 * EXTRA_OUTPUT, so the capture is written there for onActivityResult to read.
	 */
	private void setListener() {
		select_camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String fileName = "avatar.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

				ContentResolver contentResolver = getContentResolver();
				mImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); // アクション「写真撮影」を指定
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri); // URIを保存先とする
				startActivityForResult(intent, REQUEST_CAMERA);

				select_photo_layout.setVisibility(View.GONE);
			}
		});

		select_gallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_GALLERY);

				select_photo_layout.setVisibility(View.GONE);
			}
		});

		String accountType = profMngr.getAccountType();

		// The remote-photo option is wired only for the "facebook" account type and is hidden
		// otherwise.
		if (!TextUtils.isEmpty(accountType) && accountType.equals("facebook")) {
			select_fb.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					getFbImg();
					select_photo_layout.setVisibility(View.GONE);
				}
			});
		} else {
			select_fb.setVisibility(View.GONE);
		}

		select_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				select_photo_layout.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onWindowFocusChangedOnce() {
		FrameLayout flat_ok_btn_bg = (FrameLayout) findViewById(R.id.flat_ok_btn_bg);
		flat_ok_btn_bg.setLayoutParams(new FrameLayout.LayoutParams(root.getWidth(), root.getHeight()));
		setupSelectPhotoUI();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (select_photo_layout.getVisibility() == View.VISIBLE) {
			select_photo_layout.setVisibility(View.GONE);
			ret = false;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // do nothing
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!from.equals("intro")) {
				finishActivity();
			}
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		
		return ret;
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.navi_back;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isFromSideMenu) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * Reads "from_sidemenu" only when IntentExtra considers the intent valid; otherwise
     * isFromSideMenu keeps its existing value.
     */
    private void getIntentParams() {
        IntentExtra intentExtra = new IntentExtra(getIntent());
        if (intentExtra.isValid()) {
            isFromSideMenu = intentExtra.getBoolean("from_sidemenu", false);
        }
    }

    @Override
	protected void onDestroy() {
		iv_avator.setImageDrawable(null);
		if (avatorImg != null && !avatorImg.isRecycled()) {
			avatorImg.recycle();
			avatorImg = null;
		}
		super.onDestroy();
	}
}
