/*
 * Lets the user pick temperature (F/C), wind speed (MPH/KPH/MPS/KNT) and precipitation (in/mm)
 * units, each shown as a group of ProfileSettingUnitsCustomView buttons in which one button's
 * status is true. onCreate loads the stored unit codes from ProfileManager into the button
 * statuses, clicks move the selection through toggle2/toggle4, and save_setting turns the statuses
 * back into codes, stores them and, when an akey exists, posts the whole profile to the server.
 * finishActivity is the common exit: it marks units as set, then okbtn__process and
 * backkey_process pick the next screen from ok_btn_flag, back_key, sidemenu, isFromSideMenu and
 * akey.
 */
package com.renvanix.sunnycomb.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.HttpPostMultipartTask;
import com.renvanix.libwnijson.UtilJson;
import com.renvanix.libwniutil.UtilDevice;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.SunnycombActivityBase;
import com.renvanix.sunnycomb.common.IntentExtra;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.sidemenu.MenuType;
import com.renvanix.sunnycomb.util.UtilProf;
import com.renvanix.sunnycomb.wxprof.WxProfActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingUnitsActivity extends SunnycombActivityBase implements View.OnClickListener {

  /**
   * Shared ProfileManager instance, initialised in onCreate before any unit or akey is read from
   * it.
   */
  private ProfileManager profMngr;
  private HttpPostMultipartTask httpPostTask;

  private TextView      temperature_tv;
  private TextView              wind_tv;
  private TextView              prec_tv;
  private ProfileSettingUnitsCustomView       tempF;
  private ProfileSettingUnitsCustomView       tempC;
  private ProfileSettingUnitsCustomView       windMile;
  private ProfileSettingUnitsCustomView       windKiro;
  private ProfileSettingUnitsCustomView     windMeter;
  private ProfileSettingUnitsCustomView     windKnot;
  private ProfileSettingUnitsCustomView   measureIn;
  private ProfileSettingUnitsCustomView   measureMm;
  private Button                      ok_btn;

  /**
   * Current unit codes: filled from the profile by setProfileValues, refreshed from button
   * statuses by onCheckedChanged, then stored by setMyProfileParams and sent by sendProfile.
   */
  private String        strTempUnit;
  private String                strWindUnit;
  private String                strPrecUnit;

  /**
   * Read once in onCreate and used only for navigation choices; save_setting asks profMngr again
   * instead of using this field.
   */
  private String 			akey = null;
  /**
   * True when the intent carried no "from" extra; this is separate from the inherited
   * isFromSideMenu, which comes from the "from_sidemenu" extra.
   */
  private boolean 		sidemenu = false;
  private String 			fromActivity;
  /**
   * Set only by the OK button, so the routing in okbtn__process can tell an OK exit from a back
   * exit.
   */
  private boolean     ok_btn_flag = false;
  /**
   * Set by any unit click, even re-pressing the selected unit; together with sidemenu it decides
   * whether back shows the save prompt.
   */
  private boolean     isChanged = false;
  /**
   * Answer from the save prompt; backkey_process saves only when it is true.
   */
  private boolean     save_yn = false;
  /**
   * Set by the back key or the options item and cleared again once backkey_process has navigated.
   */
  private boolean     back_key = false;

  @Override protected void onCreate(Bundle savedInstanceState){
    // Window features must be requested before content is set, so this precedes super.onCreate and
    // setContentView.
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);

    profMngr = ProfileManager.getInstance();
    // The manager is initialised with this context before getAkey, setProfileValues or
    // save_setting read it.
    profMngr.init(this);
    akey = profMngr.getAkey();

    SCFontStyle.getInstance().init(this);
    setContentView(R.layout.profile_setting_units);

    // Views must be looked up before setListener, setProfileValues and changeWiget dereference
    // them.
    initWiget();
    getIntentParams(getIntent());
    try {
      fromActivity = getIntent().getStringExtra("from");
      // A missing or empty "from" extra means the screen was opened from the side menu, e.g.
      // "prof" gives sidemenu false and is later forwarded by startWxProf.
      if(TextUtils.isEmpty(fromActivity)){
        fromActivity = "notHex";
        sidemenu = true;
      }else
        sidemenu = false;

      setIsSideMenu(sidemenu);
    } catch (Exception e) {
      // On failure sidemenu keeps its false default while fromActivity still gets a non-null
      // value, so startWxProf can compare it safely.
      fromActivity = "notHex";
    }
    setListener();
    // setProfileValues only sets status flags; changeWiget must follow so the buttons are redrawn
    // to match them.
    setProfileValues();
    changeWiget();

    setLeftLogo(MenuType.SETTING);

  }

  /**
   * isFromSideMenu is overwritten only when IntentExtra reports the intent valid; otherwise it
   * keeps its inherited value.
   */
  private void getIntentParams(Intent intent) {
    IntentExtra extra = new IntentExtra(intent);

    if (extra.isValid()) {
      isFromSideMenu = intent.getBooleanExtra("from_sidemenu", false);
    }
  }

  private void initWiget() {
    temperature_tv     = (TextView)findViewById(R.id.temperature_tv);
    wind_tv        = (TextView)findViewById(R.id.wind_tv);
    prec_tv        = (TextView)findViewById(R.id.prec_tv);

    tempF         = (ProfileSettingUnitsCustomView)findViewById(R.id.tempF);
    tempC         = (ProfileSettingUnitsCustomView)findViewById(R.id.tempC);
    windMile        = (ProfileSettingUnitsCustomView)findViewById(R.id.windMile);
    windKiro        = (ProfileSettingUnitsCustomView)findViewById(R.id.windKiro);
    windMeter       = (ProfileSettingUnitsCustomView)findViewById(R.id.windMeter);
    windKnot        = (ProfileSettingUnitsCustomView)findViewById(R.id.windKnot);
    measureIn     = (ProfileSettingUnitsCustomView)findViewById(R.id.measureIn);
    measureMm     = (ProfileSettingUnitsCustomView)findViewById(R.id.measureMm);

    temperature_tv.setTypeface(SCFontStyle.getInstance().getRegular());
    temperature_tv.setText(getResources().getString(R.string.profile_temperature));
    wind_tv.setTypeface(SCFontStyle.getInstance().getRegular());
    wind_tv.setText(getResources().getString(R.string.profile_wind));
    prec_tv.setTypeface(SCFontStyle.getInstance().getRegular());
    prec_tv.setText(getResources().getString(R.string.profile_prep));

    // The two temperature buttons use the overload with an extra 25 argument; the other six use
    // the two-argument form.
    tempF.setSettingUnitButtonLayout(R.string.temperature_unit_fahrenheit,R.drawable.hex2x,25);
    tempC.setSettingUnitButtonLayout(R.string.temperature_unit_celsius,R.drawable.hex2x, 25);
    windMile.setSettingUnitButtonLayout(R.string.windspeed_unit_mph,R.drawable.hex2x);
    windKiro.setSettingUnitButtonLayout(R.string.windspeed_unit_kph,R.drawable.hex2x);
    windMeter.setSettingUnitButtonLayout(R.string.windspeed_unit_mps,R.drawable.hex2x);
    windKnot.setSettingUnitButtonLayout(R.string.windspeed_unit_knot,R.drawable.hex2x);
    measureIn.setSettingUnitButtonLayout(R.string.measurement_unit_inch,R.drawable.hex2x);
    measureMm.setSettingUnitButtonLayout(R.string.measurement_unit_mm,R.drawable.hex2x);
    ok_btn            = (Button)findViewById(R.id.units_setting_ok);
    ok_btn.setTypeface(SCFontStyle.getInstance().getRegular());
    ok_btn.setText(getResources().getString(R.string.ok));
  }

  /**
   * Redraws every unit button from its status flag; needed after any bulk status change made
   * without toggle2/toggle4.
   */
  private void changeWiget(){
    tempF.changeContents();
    tempC.changeContents();
    windMile.changeContents();
    windKiro.changeContents();
    windMeter.changeContents();
    windKnot.changeContents();
    measureIn.changeContents();
    measureMm.changeContents();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
		// The title is reapplied on every focus change, not only the first one.
		setNavigationBarTitle(getString(R.string.titile_unit));

  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }
  @Override protected NaviBarAlpha getNaviBarAlpha() {
    return NaviBarAlpha.ALPHA_100;
  }

  @Override
  protected void onWindowFocusChangedOnce() {
  }

  /**
   * Returns to HexActivity with a fixed flag set on the intent and closes this screen with the
   * slide-to-bottom animation.
   */
  private void back2top(){
    Intent intent = new Intent(SettingUnitsActivity.this, HexActivity.class);
    intent.addFlags(0x24020000);
    startActivity(intent);
    setActivityAnimSlideBottomFinish();
  }

  /**
   * Without an akey: a non-side-menu entry always returns to HexActivity, while a side-menu entry
   * does so only after OK. With an akey: nothing happens unless OK was pressed, then
   * WxProfActivity opens unless isFromSideMenu, which returns to HexActivity.
   */
  private void okbtn__process(){
    if(akey == null){
      if(!sidemenu){
        back2top();
      }else{
        if(ok_btn_flag){
          back2top();
        }
      }
    }else{
      if(ok_btn_flag){
        if(!isFromSideMenu){
          startWxProf();
        }else{
          back2top();
        }
      }
    }
  }
  /**
   * Acts only after a back request. From the side menu it saves when the prompt was answered yes,
   * then returns to HexActivity. Otherwise, with an akey, it opens EditProfileActivity as page
   * "newaccount" from "intro"; without an akey it does nothing and finishActivity simply closes.
   */
  private void backkey_process(){
    if(sidemenu && back_key){
      if(save_yn) save_setting();
      back2top();
      back_key = false;
    }else if(!sidemenu && back_key){
      if(akey != null){
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("page", "newaccount");
        intent.putExtra("from", "intro");
        startActivity(intent);
        setActivityAnimSlideFinish();
        back_key = false;
      }
    }
  }

  @Override protected void finishActivity() {
    // Both unit-set markers are written before routing, so whichever screen opens next already
    // sees units as configured.
    profMngr.setUnitFlag(true);
    UtilProf prof = new UtilProf(this);
    prof.setUnitsSettingStatus(true);
    okbtn__process();
    backkey_process();
    // Runs after the routing even when a branch has already started another screen and finished.
    finish();
  }

  /**
   * Either cast failing leaves both buttons unchanged. The pushed button is always set true, so
   * re-pressing the selected unit keeps the pair from ending up with nothing selected.
   */
  private void toggle2(View pushview, View opponent){
    ProfileSettingUnitsCustomView pushBtn = null;
    ProfileSettingUnitsCustomView oppnentBtn= null;
    try{
      pushBtn = (ProfileSettingUnitsCustomView)pushview;
      oppnentBtn = (ProfileSettingUnitsCustomView)opponent;
    }catch(ClassCastException e){
      return;
    }

    pushBtn.status = true;
    oppnentBtn.status = false;

    pushBtn.changeContents();
    oppnentBtn.changeContents();
  }

  /**
   * Same rule as toggle2 for the four wind buttons: the first argument becomes the only selected
   * one, and all four are redrawn.
   */
  private void toggle4(View pushview, View opponent1, View opponent2, View opponent3){
    ProfileSettingUnitsCustomView pushBtn   = null;
    ProfileSettingUnitsCustomView oppBtn1   = null;
    ProfileSettingUnitsCustomView oppBtn2   = null;
    ProfileSettingUnitsCustomView oppBtn3   = null;
    try{
      pushBtn = (ProfileSettingUnitsCustomView)pushview;
      oppBtn1 = (ProfileSettingUnitsCustomView)opponent1;
      oppBtn2 = (ProfileSettingUnitsCustomView)opponent2;
      oppBtn3 = (ProfileSettingUnitsCustomView)opponent3;
    }catch(ClassCastException e){
      return;
    }

    pushBtn.status = true;
    oppBtn1.status = false;
    oppBtn2.status = false;
    oppBtn3.status = false;

    pushBtn.changeContents();
    oppBtn1.changeContents();
    oppBtn2.changeContents();
    oppBtn3.changeContents();
  }

  private void setListener(){
    tempF.setOnClickListener(this);
    tempC.setOnClickListener(this);
    windMile.setOnClickListener(this);
    windKiro.setOnClickListener(this);
    windMeter.setOnClickListener(this);
    windKnot.setOnClickListener(this);
    measureIn.setOnClickListener(this);
    measureMm.setOnClickListener(this);
    ok_btn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The flag has to be set before finishActivity so okbtn__process takes the OK branches.
        ok_btn_flag = true;
        save_setting();
        finishActivity();
      }
    });
  }

  /**
   * Order matters: onCheckedChanged converts the button statuses into codes, setMyProfileParams
   * stores them, and the upload runs only if the manager currently holds a non-empty akey.
   */
  private void save_setting(){
    onCheckedChanged();
    setMyProfileParams();
    if(!TextUtils.isEmpty(profMngr.getAkey()))
      sendProfile();
  }

  private void startWxProf() {
    Intent intent = new Intent(SettingUnitsActivity.this, WxProfActivity.class);
    intent.putExtra("isNew", true);
    intent.putExtra("isEdit", true);
    intent.putExtra("isMy", true);
    // "from" is forwarded only for "prof"; fromActivity is never null here because onCreate always
    // assigns it.
    if(fromActivity.equals("prof")) intent.putExtra("from", fromActivity);
    startActivityWithSlide(intent);
    finish();
  }

  /**
   * isChanged is set before the switch, so any unit click counts as a change. Each case passes the
   * clicked view first and its group partners after it.
   */
  @Override public void onClick(View view) {
    isChanged = true;
    switch (view.getId()){
      case R.id.tempF:
        toggle2(tempF,tempC);
        break;
      case R.id.tempC:
        toggle2(tempC,tempF);
        break;

      case R.id.windMile:
        toggle4(windMile,windKiro,windMeter,windKnot);
        break;
      case R.id.windKiro:
        toggle4(windKiro,windMile,windMeter,windKnot);
        break;
      case R.id.windMeter:
        toggle4(windMeter,windMile,windKiro,windKnot);
        break;
      case R.id.windKnot:
        toggle4(windKnot, windMile, windKiro, windMeter);
        break;

      case R.id.measureIn:
        toggle2(measureIn,measureMm);
        break;
      case R.id.measureMm:
        toggle2(measureMm,measureIn);
        break;
    }
  }

  /**
   * A non-empty code is written to the profile manager. An empty code is only defaulted in the
   * field, e.g. a null wind unit becomes "MPH", which sendProfile sends but the manager does not
   * receive.
   */
  private void setMyProfileParams(){
    if(TextUtils.isEmpty(strTempUnit)) strTempUnit = "F";
    else {
      profMngr.setTempUnits(strTempUnit);
    }

    if(TextUtils.isEmpty(strWindUnit)) strWindUnit = "MPH";
    else{
      profMngr.setWindUnits(strWindUnit);
    }

    if(TextUtils.isEmpty(strPrecUnit)) strPrecUnit = "in";
    else{
      profMngr.setPrecUnits(strPrecUnit);
    }
  }

  /**
   * Builds a multipart POST with account, device, profile, unit and notification fields and runs
   * it asynchronously through execute. The reply is only parsed, and parse errors are printed.
   */
  private void sendProfile() {
    UtilDevice device = new UtilDevice(this);
    UtilTime time = new UtilTime(this);
    UtilProf prof_util = new UtilProf(this);
    String serverUrl = "http://g.example/app/api_prof_submit.cgi";
    httpPostTask = new HttpPostMultipartTask(this, HttpPostMultipartTask.HpmtMode.HTTP, new HttpListener.OnHttpTaskListener() {

      @Override public void onStart() {    } // サーバーへのアクセス開始時

      @Override public void onFinish(HttpListener.HttpResult result_code, String reason) {    // サーバーへのアクセス終了時
        // The body is examined only when the task reports RES_OK and UtilText.isString accepts the
        // reply text.
        if (result_code == HttpListener.HttpResult.RES_OK && UtilText.isString(reason)) {
          try {
            JSONObject response = new JSONObject(reason);
            if ( UtilJson.getJSONObject(response, "status").getString("auth").equals("OK")) {
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });

    try {
      String url_prof_submit = serverUrl;
      httpPostTask.setStringValue("akey", profMngr.getAkey());
      httpPostTask.setStringValue("locale", Locale.getDefault().toString());
      httpPostTask.setStringValue("tz", time.getTimezoneID());
      httpPostTask.setStringValue("network", device.getSimOperator());
      httpPostTask.setStringValue("device", device.getModel());
      String userGmail = prof_util.getAccount(this);
      httpPostTask.setStringValue("gmail", userGmail);
      httpPostTask.setStringValue("carrier", device.getCarrier());
      httpPostTask.setStringValue("os_ver", device.getOsVer());
      httpPostTask.setStringValue("app_ver", prof_util.getVersionNumber(""));

      httpPostTask.setStringValue("name", prof_util.getNickname());
      httpPostTask.setStringValue("bio", prof_util.getBio());
      httpPostTask.setStringValue("birthday", prof_util.getBirthday());
      httpPostTask.setStringValue("gender", prof_util.getGender());

      // The unit codes are the ones just set by save_setting, e.g. "C", "KNT", "mm".
      httpPostTask.setStringValue("units", strTempUnit);
      httpPostTask.setStringValue("units_wind", strWindUnit);
      httpPostTask.setStringValue("units_prec", strPrecUnit);

      // The boolean notification setting is sent as "1" or "0".
      if (prof_util.getNotification()) {
        httpPostTask.setStringValue("notification", "1");
      } else {
        httpPostTask.setStringValue("notification", "0");
      }
      httpPostTask.setStringValue("since", prof_util.getSinceNotice());
      httpPostTask.setStringValue("till", prof_util.getTillNotice());
      // The URL is passed as the task's only execute argument.
      httpPostTask.execute(new String[] { url_prof_submit });
    } catch (Exception e) {
    }
  }

  /**
   * Maps stored codes to button statuses. For temperature, anything other than "C" selects F. For
   * wind, "MPH", "KPH" and "KNT" select their buttons and any other non-empty code selects MPS.
   * For precipitation, anything other than "mm" selects inch. An empty code only defaults the
   * field and leaves that group's statuses as the views already hold them.
   */
  private void setProfileValues(){
    strTempUnit = profMngr.getTempUnits();
    if(!TextUtils.isEmpty(strTempUnit)){
      if(strTempUnit.equals("C")){
        tempC.status = true;
        tempF.status = false;
      }else{
        tempC.status = false;
        tempF.status = true;
      }
    }else{
      strTempUnit = "F";
    }

    strWindUnit = profMngr.getWindUnits();
    if(!TextUtils.isEmpty(strWindUnit)){
      if(strWindUnit.equals("MPH")){
        windMile.status = true;
        windKiro.status = false;
        windMeter.status = false;
        windKnot.status = false;
      }else if(strWindUnit.equals("KPH")){
        windMile.status = false;
        windKiro.status = true;
        windMeter.status = false;
        windKnot.status = false;
      }else if(strWindUnit.equals("KNT")){
        windMile.status = false;
        windKiro.status = false;
        windMeter.status = false;
        windKnot.status = true;
      }else{
        windMile.status = false;
        windKiro.status = false;
        windMeter.status = true;
        windKnot.status = false;
      }
    }else{
      strWindUnit = "MPH";
    }

    strPrecUnit = profMngr.getPrecUnits();
    if(!TextUtils.isEmpty(strPrecUnit)){
      if(strPrecUnit.equals("mm")){
        measureIn.status = false;
        measureMm.status = true;
      }else {
        measureIn.status = true;
        measureMm.status = false;
      }
    }else{
      strPrecUnit = "in";
    }
  }

  /* ボタンの選択状態から各単位の値を格納する */
  @Override public void onCheckedChanged() {
    // Checked in fixed order, so the first selected button in a group wins; if none is selected,
    // the field keeps its previous code.
    if(tempF.status) strTempUnit = "F";
    else if(tempC.status) strTempUnit = "C";

    if(windMile.status) strWindUnit = "MPH";
    else if(windKiro.status) strWindUnit = "KPH";
    else if(windMeter.status) strWindUnit = "MPS";
    else if(windKnot.status) strWindUnit = "KNT";

    if(measureMm.status) strPrecUnit = "mm";
    else if(measureIn.status) strPrecUnit = "in";
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Any back press marks back_key. Only a changed side-menu session is intercepted: the prompt
    // consumes the event, and either answer exits through finishActivity with save_yn set
    // accordingly.
    if(keyCode == KeyEvent.KEYCODE_BACK){
      back_key = true;
      if(isChanged && sidemenu){
        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.confirm));
        alert.setMessage(getString(R.string.save_your_setting));
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            save_yn = true;
            finishActivity();
          }
        });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            save_yn = false;
            finishActivity();
          }
        });
        alert.show();

        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Outside the side-menu flow the options item is treated like back, so a later finishActivity
    // takes the back-key branch.
    if (!isFromSideMenu) {
      back_key = true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected int getLeftLogoResID() {
    // The side-menu flow shows the settings icon and every other entry shows a back arrow.
    return isFromSideMenu ? MenuType.SETTING.getIconResId() : R.drawable.navi_back;
  }
}
