/*
 * Lets the user tag a captured sky photo with an adjective and a feeling, add an optional note,
 * and upload it as a multipart report. The launching intent supplies location, orientation,
 * capture time and any preselected adjective and feeling, while the photo bitmap itself comes from
 * the application object. When the window first gains focus, the photo is hex-masked and shown and
 * the adjective picker is built. If the intent already carried a valid pair it is shown, otherwise
 * the picker opens; a choice then reveals the note field and share button in staged fades. Sharing
 * saves both bitmaps to files and posts them with the form fields, and on success stores the
 * report and returns the hex file path as the result; a pressure reading taken while resumed is
 * sent if one arrived.
 */
package com.renvanix.sunnycomb.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.Sunnycomb;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.camera.adjective.AdjectiveAndFeeling;
import com.renvanix.sunnycomb.camera.adjective.AdjectiveControlView;
import com.renvanix.sunnycomb.camera.adjective.FeelingListener;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.HttpPostMultipartTask2;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.common.ViewPropertyAnimatorHelper;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.hex.HexProgress;
import com.renvanix.sunnycomb.loader.BlockingHttpLoader;
import com.renvanix.sunnycomb.loader.LocalWeatherDataLoader;
import com.renvanix.sunnycomb.loader.data.AdjectiveData;
import com.renvanix.sunnycomb.pressure.PressureSensorManager;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.util.UtilBitmapStorage;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.view.FlatButtonView;
import com.renvanix.sunnycomb.view.HexLoadingView;
import com.renvanix.sunnycomb.view.ImageViewTap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, editor-action and feeling listener: initViews wires the first two to
 * views, and initAdjectiveControl registers it with the picker.
 */
public class ReportInputActivity2 extends SunnycombActivityBase implements View.OnClickListener,
  TextView.OnEditorActionListener, FeelingListener {

  // Intent创建参数 //
  public static final String KEY_STRING_LAT = "LAT";
  /**
   * Each string key is read through IntentExtra in getIntentParams, and LAT, LON, ALT and TIME are
   * posted unchanged as lat, lon, alt and post_tm.
   */
  public static final String KEY_STRING_LON = "LON";
  public static final String KEY_STRING_ALT = "ALT";
  public static final String KEY_STRING_CITYNAME = "CITYNAME";
  public static final String KEY_STRING_ORIENTATION = "ORIENTATION";
  public static final String KEY_STRING_TIME = "TIME";
  /**
   * ADJECTIVE and FEELING are combined into mAdjectiveAndFeelingLW; when both are valid, the
   * picker is skipped and that pair is shown at once.
   */
  public static final String KEY_STRING_ADJECTIVE = "ADJECTIVE";
  public static final String KEY_STRING_FEELING = "FEELING";
  
  // 直接调用本Activity //
  public static final String KEY_BOOL_IS_FROM_LOCALWEATHER = "IS_FROM_LOCALWEATHER";
  /**
   * Selects how the original is saved in share (fixed name "original" versus a capture-time name)
   * and is posted as the cameraroll field.
   */
  public static final String KEY_BOOL_IS_CAMERA_ROLL = "IS_CAMERA_ROLL";
  /** 调用的是Web端的URL */
  public static final String KEY_BOOL_IS_FROM_WEB = "IS_FROM_WEB";
  /**
   * Set to true in the result intent both when home returns to local weather and when
   * gotoHexActivity hands off the hex image.
   */
  public static final String KEY_BOOL_FINISH = "FINISH";
  
  /**
   * Millisecond timings for the staged reveal: the feeling icon scales in after 500, the adjective
   * fades in after 600, and when that fade ends the note appears after 400 and the share button
   * after 600.
   */
  private static final int ADJECTIVE_DELAY   = 600;
  private static final int ADJECTIVE_DURATION = 500;
  private static final int FEELING_DELAY = 500;
  private static final int FEELING_DURATION = 500;
  private static final int ADD_A_NOTE_DELAY  = 400;
  private static final int ADD_A_NOTE_DURATION = 300;
  private static final int SHARE_DELAY = 600;
  private static final int SHARE_DURATION = 300;
  
  /**
   * Every fade and scale on this screen goes through this helper; anim takes a view, delay,
   * duration and end listener, and its chained calls name the target values.
   */
  private ViewPropertyAnimatorHelper mHelper = new ViewPropertyAnimatorHelper();
  
  private ImageViewTap image_hex;
  private TextView text_adjective;
  private com.renvanix.sunnycomb.camera.adjective.FeelingButton image_feeling;
  private EditText edit_add_a_note;
  /** 开始分享 Button */
  private FlatButtonView button_share;
  /** 点击image_hex时显示 */
  private ImageViewTap image_retake;
  /**
   * The picker reports a choice through onClickFeeling, and both onClick and onKeyUp reopen it
   * with open(0).
   */
  private AdjectiveControlView adjective_control;

  private View progress_area;
  private HexLoadingView loading_view;
  private TextView progress_text;
  /**
   * Shows upload progress scaled to 90% while sending; onFinish sets it to 100.
   */
  private HexProgress hex_progress;
  /**
   * Its measured size is the target size for the hex mask, and on success it is scaled to 2.5x and
   * faded out.
   */
  private View zoom;
  
  private boolean mIsFromLocalWeather;
  private boolean mIsCameraRoll;
  /** true的话从Web端调用 */
  private boolean mIsFromWeb;
  /**
   * Kept as strings and posted as given; mLat and mLon are also parsed to look up a city name when
   * none was passed.
   */
  private String mLat;
  private String mLon;
  private String mAlt;
  private String mCityName;
  private String mOrientation;
  /**
   * Unix time in seconds; createFilename multiplies it by 1000 before formatting.
   */
  private String mTime;
  
  /**
   * The pair passed by the intent; mAdjectiveAndFeeling holds a pair picked here, which takes
   * precedence in getAdjective and getFeeling.
   */
  private AdjectiveAndFeeling mAdjectiveAndFeelingLW = null;
  private AdjectiveAndFeeling mAdjectiveAndFeeling = null;
  
  private PressureSensorManager mSensor = null;
  /**
   * Stays null until the sensor delivers its first reading, in which case the pressure field is
   * posted as null.
   */
  private String mPressureValue = null;
  
  /**
   * Non-null from the first share tap onward; share ignores taps while it is set, and only the
   * error path resets it, so a failed upload can be retried.
   */
  private HttpPostMultipartTask2 mTask = null;
  
  /**
   * mBitmapOrg belongs to the application object and is released through recycleBmp, while
   * mBitmapHex is created in setPic and recycled here.
   */
  private Bitmap mBitmapOrg = null;
  private Bitmap mBitmapHex = null;
  /**
   * Both paths are filled by share before setPostParams reads them; the hex path is also saved to
   * the profile and returned to HexActivity.
   */
  private String mFilePathHex = null;
  private String mFilePathOrg = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.report_input_activity2);
    // findViews runs inside initViews, so every view field is set before any listener is attached.
    initViews();
    getIntentParams();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if (mTask != null) {   //  防止httpPostMultipart未执行完导致Bitmap未释放。
      mTask.cancel(true);
      mTask = null;
    }
    // recycleBitmap detaches the image from its view before recycling, so the view never holds a
    // recycled bitmap.
    recycleBitmap();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // A new sensor is started on each resume and stopped on pause; it also stops itself after one
    // reading, so at most one value per resume is kept.
    startPressureSensor();
  }

  @Override
  protected void onPause() {
    super.onPause();
    
    stopPressureSensor();
  }
  
  /**
   * True only when the intent-supplied pair has both a valid adjective and a valid feeling;
   * createAdjectiveList uses it to skip opening the picker.
   */
  private boolean isAlreadySet() {
    return mAdjectiveAndFeelingLW != null
        && mAdjectiveAndFeelingLW.isValidAdjective()
        && mAdjectiveAndFeelingLW.isValidFeeling();
  }
  
  private void initViews() {
    findViews();
    
    SCFontStyle fontStyle = SCFontStyle.getInstance();
    edit_add_a_note.setTypeface(fontStyle.getRegular());
    text_adjective.setTypeface(fontStyle.getRegular());
    
    // All result views start hidden. The note field is INVISIBLE rather than GONE because
    // showShareAndNote uses its visibility to tell whether the reveal already ran.
    text_adjective.setVisibility(View.GONE);
    image_feeling.setVisibility(View.GONE);
    edit_add_a_note.setVisibility(View.INVISIBLE);
    button_share.setVisibility(View.INVISIBLE);
    image_retake.setVisibility(View.GONE);
    button_share.setBtnParam(getString(R.string.share),
                            getResourceColor(R.color.sunnycomb_blue),
                            Color.WHITE);
    button_share.setTouchColor(getResourceColor(R.color.submit_button_pressed));
    
    image_hex.setAnimScale(0.97f);
    
    image_feeling.setOnClickListener(this);
    image_retake.setOnClickListener(this);
    image_hex.setOnClickListener(this);
    button_share.setOnClickListener(this);
    progress_area.setOnClickListener(this);
    edit_add_a_note.setOnEditorActionListener(this);
  }

  /**
   * When the IntentExtra is not valid, nothing is read and every field keeps its default.
   */
  private void getIntentParams() {
    IntentExtra intentExtra = new IntentExtra(getIntent());
    if (intentExtra.isValid()) {
      mIsFromLocalWeather = intentExtra.getBoolean(KEY_BOOL_IS_FROM_LOCALWEATHER, false);
      mIsCameraRoll = intentExtra.getBoolean(KEY_BOOL_IS_CAMERA_ROLL, false);
      mIsFromWeb = intentExtra.getBoolean(KEY_BOOL_IS_FROM_WEB, false);
      
      mLat = intentExtra.getString(KEY_STRING_LAT);
      mLon = intentExtra.getString(KEY_STRING_LON);
      mAlt = intentExtra.getString(KEY_STRING_ALT);
      mCityName = intentExtra.getString(KEY_STRING_CITYNAME);
      mOrientation = intentExtra.getString(KEY_STRING_ORIENTATION);
      mTime = intentExtra.getString(KEY_STRING_TIME);
      String adjective = intentExtra.getString(KEY_STRING_ADJECTIVE);
      String feeling = intentExtra.getString(KEY_STRING_FEELING);
      mAdjectiveAndFeelingLW = new AdjectiveAndFeeling(adjective, feeling);
      
      // 城市名为空时从经纬度求出城市名。
      if (isEmpty(mCityName)) {
        try {
          // Double.valueOf throws on a null or non-numeric string; the catch leaves the city name
          // null, and the location field is then posted as null.
          double lat = Double.valueOf(mLat);
          double lon = Double.valueOf(mLon);
          mCityName = GpsLocation.getInstance().point2address(getApplicationContext(), lat, lon);
        } catch (Exception e) {
          mCityName = null;
        }
      }
      
      // 是否传过来的为Bitmap
      Sunnycomb app = (Sunnycomb)getApplication();
      // The bitmap is passed through the application object rather than the intent; if it is
      // missing or recycled, finish is requested, but onCreate still returns normally.
      mBitmapOrg = app.getPhotoBmp();
      if (mBitmapOrg == null || mBitmapOrg.isRecycled()) {
        finish();
      }
    }
  }
  
  private void findViews() {
    image_hex = (ImageViewTap)findViewById(R.id.image_hex);
    text_adjective = (TextView)findViewById(R.id.text_adjective);
    image_feeling = (com.renvanix.sunnycomb.camera.adjective.FeelingButton)findViewById(R.id.image_feeling);
    edit_add_a_note = (EditText)findViewById(R.id.edit_add_a_note);
    button_share = (FlatButtonView)findViewById(R.id.button_share);
    adjective_control = (AdjectiveControlView)findViewById(R.id.adjective_control);
    image_retake = (ImageViewTap)findViewById(R.id.image_retake);
    progress_area = findViewById(R.id.progress_area);
    loading_view = (HexLoadingView)findViewById(R.id.loading_view);
    progress_text = (TextView)findViewById(R.id.progress_text);
    hex_progress = (HexProgress)findViewById(R.id.hex_progress);
    zoom = findViewById(R.id.zoom);
  }
  
  /**
   * Called from onWindowFocusChangedOnce because zoom has real dimensions only after layout.
   */
  private void setPic() {
    if (mBitmapOrg != null) {
      UtilBitmap utilBitmap = new UtilBitmap();
      mBitmapHex = utilBitmap.resizeAndHexMask(mBitmapOrg, zoom.getWidth(), zoom.getHeight());
      image_hex.setImageBitmap(mBitmapHex);
      
      float scale = 1.0f;
      // Example: zoom 1000 px wide and a 960 px masked bitmap give 0.96, above 0.95, so scale
      // becomes 0.9 and a 900 px high bitmap sets rllp.height to 810.
      if ((float)mBitmapHex.getWidth() / zoom.getWidth() > 0.95f) {
        scale = 0.9f;
      }

      RelativeLayout.LayoutParams rllp = 
          (RelativeLayout.LayoutParams) image_hex.getLayoutParams();
      rllp.height = (int)(mBitmapHex.getHeight() * scale);
      
      // Starts transparent and fades in over 300 ms after a 300 ms delay.
      image_hex.setAlpha(0.0f);
      mHelper.anim(image_hex, 300, 300, null).alpha(1);
    }
  }
  
  /**
   * A resId of -1 means the pair has no feeling icon.
   */
  private void showFeelingAndAdjective(AdjectiveAndFeeling data) {
    if (data != null) {
      text_adjective.setText(data.getAdjective());
      
      int resId = data.getResId();
      if (resId != -1) {
        image_feeling.setImageResource(resId);
        image_feeling.setVisibility(View.VISIBLE);
        
        // Scale is reset to 0 and alpha to 1 because onClickFeeling fades the icon to 0 before
        // calling here again.
        image_feeling.setScaleX(0.0f);
        image_feeling.setScaleY(0.0f);
        image_feeling.setAlpha(1.0f);
        
        mHelper.anim(image_feeling, FEELING_DELAY, FEELING_DURATION, null)
          .scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator());
      } else {
        // 没有表情时设为Invisible。
        image_feeling.setVisibility(View.INVISIBLE);
      }
      
      text_adjective.setVisibility(View.VISIBLE);
      text_adjective.setAlpha(0.0f);
      // The end listener chains the reveal: the note and share button appear only after the
      // adjective has faded in.
      mHelper.anim(text_adjective, ADJECTIVE_DELAY, ADJECTIVE_DURATION,
                   new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          showShareAndNote();
        }
      })
      .alpha(1);
    }
  }
  
  private void showShareAndNote() {
    // The visibility check keeps later choices from restarting the note and share fades.
    if (edit_add_a_note.getVisibility() != View.VISIBLE) {
      edit_add_a_note.setVisibility(View.VISIBLE);
      button_share.setVisibility(View.VISIBLE);
      
      edit_add_a_note.setAlpha(0.0f);
      button_share.setAlpha(0.0f);
      
      mHelper.anim(edit_add_a_note, ADD_A_NOTE_DELAY, ADD_A_NOTE_DURATION, null).alpha(1);
      mHelper.anim(button_share, SHARE_DELAY, SHARE_DURATION, null).alpha(1);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.image_feeling:
      // Reopens the picker with no delay so the user can change the choice.
      adjective_control.open(0);
      break;
      
    case R.id.button_share:
      share();
      break;

    case R.id.image_hex:
      clickHex();
      break;

    case R.id.image_retake:
      // Retake closes the screen only while it is shown; it is shown by tapping the hex image.
      if (image_retake.getVisibility() == View.VISIBLE) {
        finishActivity();
      }
      
    default:
      break;
    }
  }
  
  /** 点击image_hex时切换image_retake的显示。 */
  private void clickHex() {
    // When hiding, visibility becomes GONE only at the end of the 300 ms fade, so a tap during the
    // fade-out still sees VISIBLE and starts another fade-out.
    if (image_retake.getVisibility() == View.GONE) {
      image_retake.setAlpha(0.0f);
      image_retake.setVisibility(View.VISIBLE);
      
      mHelper.anim(image_retake, 100, 300, null).alpha(1);
    } else {
      mHelper.anim(image_retake, 100, 300, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          image_retake.setVisibility(View.GONE);
        }
      }).alpha(0);
    }
  }
  
  /**
   * Only the hex bitmap is recycled directly; the original is dropped here and released by
   * app.recycleBmp.
   */
  private void recycleBitmap() {
    if (image_hex != null) {
      image_hex.setImageDrawable(null);
    }
    
    if (mBitmapHex != null && !mBitmapHex.isRecycled()) {
      mBitmapHex.recycle();
    }
    mBitmapHex = null;
    mBitmapOrg = null;
    Sunnycomb app = (Sunnycomb)getApplication();
    app.recycleBmp();
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // For the back key, open(0) is tried first and resetViews only if that returns false. If
    // either returns true, super.onKeyUp is skipped and false is returned.
    return keyCode == KeyEvent.KEYCODE_BACK
        && (adjective_control.open(0) || adjective_control.resetViews()) ?
        false : super.onKeyUp(keyCode, event);
  }

  @Override
  public void onClickFeeling(String adjective, int feeling) {
    // The new pair is stored first; once the close animation ends it replaces the labels faded out
    // below.
    mAdjectiveAndFeeling = new AdjectiveAndFeeling(adjective, feeling);
    
    mHelper.anim(text_adjective).alpha(0);
    mHelper.anim(image_feeling).alpha(0);
    // Closing is enabled before close is called.
    adjective_control.setAbleToClose(true);
    
    adjective_control.close(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        adjective_control.setVisibility(View.GONE);
        
        if (mAdjectiveAndFeeling != null) {
          showFeelingAndAdjective(mAdjectiveAndFeeling);
        }
      }
    });
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // Only the Done action is handled. It hides the keyboard and clears focus, and returning true
    // stops default editor handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(edit_add_a_note.getWindowToken(), 0);
      edit_add_a_note.clearFocus();
      handled = true;
    }
    
    return handled;
  }
  
  @Override
  protected NaviBarAlpha getNaviBarAlpha() {
    return NaviBarAlpha.ALPHA_100;
  }
  
  @Override
  protected void onWindowFocusChangedOnce() {
    setNavigationBarTitle(getString(R.string.send_sky_photo));
    
    // Order matters: setPic needs zoom's laid-out size, the root is pinned to the measured size,
    // and the picker is sized before its buttons are created.
    int rootHeight = getRootHeight();
    int rootWidth = getRootWidth();
    
    setPic();
    root.setLayoutParams(new DrawerLayout.LayoutParams(rootWidth, rootHeight));
    
    initAdjectiveControl(rootWidth, rootHeight);
    
    List<AdjectiveData> adjList = LocalWeatherDataLoader.getInstance().getMyAdj();
    createAdjectiveList(adjList);
  }
  
  /** 最多显示7个形容词。 */
  private void createAdjectiveList(List<AdjectiveData> adjectiveDataList) {
    final int CUSTOM_ADJECTIVE_COUNT = 7;
    hideLoadingView();
    
    List<String> labels = new ArrayList<String>();
    if (adjectiveDataList != null) {
      int max = adjectiveDataList.size() <= CUSTOM_ADJECTIVE_COUNT
          ? adjectiveDataList.size() : CUSTOM_ADJECTIVE_COUNT;
      for (int i = 0; i < max; ++i) {
        AdjectiveData data = adjectiveDataList.get(i);
        labels.add(data.getAdjective());
      }
    }
    
    ColorManager.ColorOfTime colorOfTime = ColorManager.getInstance().getCurrentColorOfTime();
    int bgColor = getResources().getColor(getTimeColorResId(colorOfTime));
    int imageResIds = getTimeColorArrayResId(colorOfTime);
    adjective_control.createAdjectiveButtons(labels,
                                             imageResIds,
                                             bgColor);
    
    if (isAlreadySet()) {
      // 已经选择了表情，直接显示对应的形容词和表情按钮。
      adjective_control.changeStatus(mAdjectiveAndFeelingLW.getAdjective());
      showFeelingAndAdjective(mAdjectiveAndFeelingLW);
    } else {
      // Without a valid preset pair, the picker opens after a 1000 ms delay.
      adjective_control.open(1000);
    }
  }
  
  private void initAdjectiveControl(int rootWidth, int rootHeight) {
    // Each picker row gets an eighth of the root height by integer division; a 1600 px root gives
    // 200.
    int h = rootHeight / 8;
    adjective_control.setFeelingListener(this);
    adjective_control.init(rootWidth, h);
  }
  
  @Override
  protected int getLeftLogoResID() {
    // isFromSideMenu comes from the base activity and selects the side-menu icon instead of the
    // back arrow.
    return isFromSideMenu ? MenuType.PHOTO.getIconResId()
                          : R.drawable.navi_back;
  }
  
  @Override
  protected void finishActivity() {
    finish();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();
    // Home returns RESULT_OK with FINISH when opened from local weather, otherwise goes back
    // through backToHex; only home returns true without consulting super.
    if (id == android.R.id.home) {
      if (mIsFromLocalWeather) {
        Intent intent = new Intent();
        intent.putExtra(KEY_BOOL_FINISH, true);
        setResult(RESULT_OK, intent);
        finish();
      } else {
        backToHex();
      }
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  /**
   * DAYTIME and any value not listed keep the daytime color.
   */
  private int getTimeColorResId(ColorManager.ColorOfTime colorOfTime) {
    int resId = R.color.adjective_bg_daytime;
    switch (colorOfTime) {
    case NIGHTTIME: resId = R.color.adjective_bg_night;   break;
    case SUNRIZE:   resId = R.color.adjective_bg_sunrise; break;
    case SUNSET:    resId = R.color.adjective_bg_sunset;  break;
    default:   break;
    }
    return resId;
  }
  
  /**
   * Uses the same time-of-day mapping as getTimeColorResId, returning array resources.
   */
  private int getTimeColorArrayResId(ColorManager.ColorOfTime colorOfTime) {
    int arrayResId = R.array.adjective_list_daytime;
    switch (colorOfTime) {
    case NIGHTTIME: arrayResId = R.array.adjective_list_night;   break;
    case SUNRIZE:   arrayResId = R.array.adjective_list_sunrise; break;
    case SUNSET:    arrayResId = R.array.adjective_list_sunset;  break;
    default:   break;
    }
    return arrayResId;
  }

  /**
   * Prefers the adjective picked on this screen, falls back to the intent's, and returns null if
   * neither is valid.
   */
  private String getAdjective() {
    String adjective = null;
    if (mAdjectiveAndFeeling != null && mAdjectiveAndFeeling.isValidAdjective()) {
      adjective = mAdjectiveAndFeeling.getAdjective();
    } else if (mAdjectiveAndFeelingLW != null && mAdjectiveAndFeelingLW.isValidAdjective()) {
      adjective = mAdjectiveAndFeelingLW.getAdjective();
    }
    return adjective;
  }
  
  /**
   * Same fallback as getAdjective, applied to the feeling's string form.
   */
  private String getFeeling() {
    String feeling = null;
    if (mAdjectiveAndFeeling != null && mAdjectiveAndFeeling.isValidFeeling()) {
      feeling = mAdjectiveAndFeeling.getFeelingStr();
    } else if (mAdjectiveAndFeelingLW != null && mAdjectiveAndFeelingLW.isValidFeeling()) {
      feeling = mAdjectiveAndFeelingLW.getFeelingStr();
    }
    return feeling;
  }
  
  private String getAddANote() {
    String note = edit_add_a_note.getText().toString();
    // A note that isEmpty rejects becomes null, so the skytag field and the saved note are null
    // rather than empty.
    if (isEmpty(note)) note = null;
    return note;
  }
  
  private void startLoadingProgress() {
    showLoadingView(true);
    // Progress restarts at 0 each time an upload begins.
    hex_progress.setPercentage(0);
  }
  
  private void stopLoadingProgress() {
    // progress_area可能已经是隐藏了。
    if (progress_area != null) {
      // hex_progress's timer is stopped separately from hiding the overlay.
      hideLoadingView();
    }
    if (hex_progress != null) {
      hex_progress.stopTimer();
    }
  }
  
  private void showLoadingView(boolean withText) {
    // Alpha is reset to 1 because hideLoadingView leaves the area at alpha 0.
    progress_area.setAlpha(1.0f);
    progress_area.setVisibility(View.VISIBLE);
    loading_view.startLoading(HexLoadingView.HexIconColor.WHITE);
    progress_text.setVisibility(withText ? View.VISIBLE : View.GONE);
  }
  
  private void hideLoadingView() {
    // Skipped once the area is GONE, so a repeated call does not start another fade.
    if (progress_area.getVisibility() != View.GONE) {
      loading_view.stopLoading();
      
      mHelper.anim(progress_area, 0, 300, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          progress_area.setVisibility(View.GONE);
        }
      })
      .alpha(0);
    }
  }
  
  /**
   * Hides the labels, then fades zoom out and scales it to 2.5x over 1000 ms after a 100 ms delay;
   * gotoHexActivity runs when that ends.
   */
  private void startFinishAction() {
    text_adjective.setVisibility(View.GONE);
    image_feeling.setVisibility(View.GONE);

    mHelper
      .anim(zoom, 100, 1000, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          gotoHexActivity(mFilePathHex);
        }
      }).alpha(0f)
      .scaleX(2.5f).scaleY(2.5f);
  }
  
  /**
   * Returns -1 when the request failed or the body is empty, -2 when the body cannot be parsed or
   * lacks a field, 0 when status.auth passes isOK, and otherwise status.reason. For example,
   * {"status":{"auth":x,"reason":403}} with an x that isOK rejects gives 403.
   */
  private int checkErrorCode(HttpListener.HttpResult resultCode, String result) {
    int errorCode = -1;
    
    if (resultCode == HttpListener.HttpResult.RES_OK && isEmpty(result) == false) {
      try {
        // Set before parsing so any exception thrown below leaves -2.
        errorCode = -2;
        JSONObject jobj = new JSONObject(result);
        jobj = jobj.getJSONObject("status");
        String auth = jobj.getString("auth");
        if (isOK(auth)) {
          errorCode = 0;
        } else {
          errorCode = jobj.getInt("reason");
        }
      } catch (Exception e) {
      }
    }
    
    return errorCode;
  }

  /**
   * 0 shows nothing; -1 gets message 1; 403 and 404 get their own texts; 900 and 997 share message
   * 2; every other code, including -2, gets message 3. The OK button's empty listener only
   * dismisses the dialog.
   */
  private void showErrorDialog(int code) {
    int resId;
    switch (code) {
    case -1: resId = R.string.send_err_msg1; break;
    case 0:
      return;
      
    case 404: resId = R.string.sendfail_errorcode_404; break;
    case 403: resId = R.string.sendfail_errorcode_403; break;

    case 900:
    case 997: resId = R.string.send_err_msg2; break;
    default:  resId = R.string.send_err_msg3; break;
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(resId);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }
  
  /**
   * Records success (code 0) together with the task's total size, sent size, send time and
   * location.
   */
  private void sendResult(int code) {
    if (mTask != null) {
      BlockingHttpLoader.countReportSent(this, code == 0,
                        mTask.getTotalSize(), mTask.getSentSize(), mTask.getSentTime(),
                        mLat, mLon);
    }
  }
  
  /**
   * Runs only when no task exists, so repeated taps during or after a successful upload do
   * nothing.
   */
  private void share() {
    if (mTask == null) {
      mTask = new HttpPostMultipartTask2(new HttpListener.OnHttpMultipartTaskListener(){
        @Override
        public void onStart() {
          startLoadingProgress();
        }
        
        @Override
        public void onFinish(HttpListener.HttpResult resultCode, String result) {
          if (hex_progress != null) {
            hex_progress.setPercentage(100);
          }
          stopLoadingProgress();
          
          // 有可能取消的时候onFinish也会被调用。此处需要进行防止处理。
          if (resultCode != HttpListener.HttpResult.RES_CANCEL) {
            int errorCode = checkErrorCode(resultCode, result);
            sendResult(errorCode);
            
            if (errorCode != 0) {
              showErrorDialog(errorCode);
              // Clearing the task after an error lets the next share tap build a fresh upload.
              mTask = null;
            } else {
              saveResult(result);
              startFinishAction();
            }
          }
        }

        @Override
        public void onProgress(int percentage) {
          if (hex_progress != null) {
            // Upload progress fills only 90% of the bar: 50% sent shows 45, and onFinish completes
            // it to 100.
            hex_progress.setPercentage((int)(percentage * 0.9f));
          }
        }
      });
      
      // 原图
      if (mIsCameraRoll) {
        mFilePathOrg = UtilBitmapStorage.saveBitmap(getApplicationContext(), mBitmapOrg, true,
                                                    "original", Bitmap.CompressFormat.JPEG, 90);
      } else {
        // 文件名为拍摄时间 yyyyMMddHHmmss
        String filename = createFilename(mTime);
        mFilePathOrg = UtilBitmapStorage.saveBitmap(getApplicationContext(), mBitmapOrg, false,
                                                    filename, Bitmap.CompressFormat.JPEG, 90);
      }
      
      // 裁剪后的图
      mFilePathHex = UtilBitmapStorage.saveBitmap(getApplicationContext(), mBitmapHex, true,
                                                  "hex", Bitmap.CompressFormat.PNG, 90);
      
      // Must follow the saves, because setPostParams reads mFilePathOrg for the skyphoto file.
      setPostParams();
      mTask.execute(getString(R.string.api_repo_submit));
    }
  }
  
  /** Unixtime转化成文件名 */
  private String createFilename(String unixtimeStr) {
    long unixtime = Long.valueOf(unixtimeStr) * 1000L;
    Date date = new Date(unixtime);
    String time = null;
    
    try {
      SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
      time = fmt.format(date);
    } catch (Exception e) {}
    
    return time;
  }

  /**
   * Reads the top-level repoid and stores it with the note, adjective, feeling and hex file path.
   * On a JSONException only the trace is printed, and startFinishAction still runs afterwards.
   */
  private void saveResult(String result) {
    if (isEmpty(result) == false) {
      try {
        JSONObject jobj = new JSONObject(result);
        String repoid = jobj.getString("repoid");
        
        ProfileManager pm = ProfileManager.getInstance();
        pm.setRepoData(repoid, getAddANote(), getAdjective(), getFeeling());
        pm.setRepoBmp(mFilePathHex);
        
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private void setPostParams() {
    if (mTask != null) {
      UtilProf utilProf = new UtilProf(this);
      mTask.setStringValue("akey", utilProf.getAkey());
      mTask.setStringValue("tz", TimeZone.getDefault().getID());
      mTask.setStringValue("locale", Locale.getDefault().toString());
      
      mTask.setStringValue("lat", mLat);
      mTask.setStringValue("lon", mLon);
      mTask.setStringValue("alt", mAlt);
      mTask.setStringValue("pressure", mPressureValue);
      mTask.setStringValue("location", mCityName);
      // category is always sent as "1000".
      mTask.setStringValue("category", "1000");
      
      // Commas become dots in the note and adjective; the feeling is sent unchanged.
      String addanote = replaceCommaToDot(getAddANote());
      mTask.setStringValue("skytag", addanote);
      mTask.setImageFile("skyphoto", mFilePathOrg);
      
      try {
        // 90和-90以逆方向传送，其它传0。
        int ori = Integer.valueOf(mOrientation);
        if (ori == 90) {
          // 逆方向
          mTask.setStringValue("orientation","-90");
        } else if (ori == -90) {
          // 逆方向
          mTask.setStringValue("orientation","90");
        } else {
          // 正常
          mTask.setStringValue("orientation","0");
        }
      } catch (NumberFormatException e) {
      }
      
      String adjective = replaceCommaToDot(getAdjective());
      mTask.setStringValue("adjective", adjective);
      mTask.setStringValue("feeling", getFeeling());
      mTask.setStringValue("post_tm", mTime);
      mTask.setStringValue("cameraroll", mIsCameraRoll ? "true" : "false");
    }
  }

  // 将逗号替换为句点。
  private String replaceCommaToDot(String text) {
    String s = null;
    
    try {
      if (isEmpty(text) == false) {
        s = text.replace(",", ".");
      }
    } catch (NullPointerException e) {
    }
    
    return s;
  }
  
  private void startPressureSensor() {
    mSensor = new PressureSensorManager();
    // If init fails, no listener is set and nothing starts, and the field is cleared on the next
    // pause.
    if (mSensor.init(getApplicationContext())) {
      mSensor.setOnPressureSensorListener(new PressureSensorManager.OnPressureSensorListener() {
        @Override
        public void onSensorChanged(float value) {
          // Only the first reading is kept, because the sensor is stopped right after storing it.
          mPressureValue = String.valueOf(value);
          stopPressureSensor();
        }
      });
      
      mSensor.start();
    }
  }
  
  private void stopPressureSensor() {
    if (mSensor != null) {
      mSensor.stop();
    }
    mSensor = null;
  }
  
  /**
   * Does not start HexActivity itself; it sets the intent as this screen's result, with the hex
   * path and FINISH, then finishes.
   */
  private void gotoHexActivity(String filePathHex) {
    Intent intent = new Intent(ReportInputActivity2.this, HexActivity.class);
    
    // When opened from the web, the result intent carries clear-top flags; otherwise it carries
    // previous-is-top flags, and both include reorder-to-front.
    if (mIsFromWeb) {
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    } else {
      intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
          | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }
    
    intent.putExtra(KEY_BOOL_FINISH, true);
    intent.putExtra("image_hex", filePathHex);
    setResult(RESULT_OK, intent);
    finish();
  }
  
}
