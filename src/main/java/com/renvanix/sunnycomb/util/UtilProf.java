/*
 * Keeps the signed-in user's profile, login credentials, unit choices, tutorial flags and push
 * registration id in one private SharedPreferences file, and offers typed getters and setters over
 * it. Every public accessor goes through the private getString/setString, getBoolean/setBoolean
 * and getInt/setInt helpers, which do nothing or return defaults when the preferences could not be
 * opened. Only the login id and password are encrypted on write and decrypted on read, and
 * checkEncrypted moves values saved before that rule into encrypted form. String and boolean
 * writes are logged through a small lock counter and status value. The class also sends the
 * registration id to a host on background threads, reads device accounts, and stores the user's
 * avatar image in the cache directory.
 */
package com.renvanix.sunnycomb.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvanix.libwniutil.Crypto;
import com.renvanix.sunnycomb.debug.DebugLog;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.loader.data.ProfileData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 内部データ保持クラス
 *
 */
public class UtilProf {
	
	/**
	 * Appended to the package name to form the preferences file name, so a package "a.b" uses the
	 * file "a.b_preferences".
	 */
	public static final String PREFERENCE_NAME = "_preferences";
	
	public static final String PREF_KEY_AKEY = "key_akey";
	public static final String PREF_KEY_GCM_REGID = "key_gcm_reg_id";
	public static final String PREF_KEY_REPORTER_ID = "key_reporter_id";
	public static final String PREF_KEY_LOGINID = "key_login_id";
	public static final String PREF_KEY_PASSWORD = "key_password";
	public static final String PREF_KEY_ACCOUNTTYPE = "key_account_type";
	public static final String PREF_KEY_NICKNAME = "key_nickname";
	public static final String PREF_KEY_BIO = "key_bio";
	public static final String PREF_KEY_BIRTHDAY = "key_birthday";
	public static final String PREF_KEY_BIRTH_VIS = "key_birth_vis";
	public static final String PREF_KEY_GENDER = "key_gender";
	public static final String PREF_KEY_GENDER_VIS = "key_gender_vis";
	public static final String PREF_KEY_TEMP_UNITS = "key_units";
	public static final String PREF_KEY_PREC_UNITS = "key_units_prec";
	public static final String PREF_KEY_WIND_UNITS = "key_units_wind";
	public static final String PREF_KEY_WXPROF_HOT = "key_wxprof_hot";
	public static final String PREF_KEY_WXPROF_COLD = "key_wxprof_cold";
	public static final String PREF_KEY_WXPROF_WIND = "key_wxprof_wind";
	public static final String PREF_KEY_WXPROF_RAIN = "key_wxprof_rain";
	public static final String PREF_KEY_WXPROF_HUMID = "key_wxprof_humid";
	public static final String PREF_KEY_WXPROF_SUNLIGHT = "key_wxprof_sunlight";
	public static final String PREF_KEY_NOTIFICATION = "key_notification";
	public static final String PREF_KEY_SINCE_NOTICE = "key_since_notice";
	public static final String PREF_KEY_TILL_NOTICE = "key_till_notice";
	public static final String PREF_KEY_AVATOR = "key_avator";
	public static final String PREF_KEY_ENCRYPTED = "key_encrypted";
	public static final String PREF_KEY_BADGE_COUNT = "key_badge_cnt";
	public static final String PREF_KEY_ACTION_AVL = "key_action_available";
	public static final String PREF_KEY_INTRO = "key_intro";
	public static final String PREF_KEY_SET_UNITS = "key_set_units";
	
	public static final String PREF_KEY_TUTORIAL_HEX_SHOWN = "key_tutorial_hex";
	public static final String PREF_KEY_TUTORIAL_LOCAL_ADJECTIVE_SHOWN = "key_tutorial_local_adjective";
	public static final String PREF_KEY_TUTORIAL_LOCAL_GRAPH_SHOWN = "key_tutorial_local_graph";
	public static final String PREF_KEY_TUTORIAL_REPORT_SHOWN = "key_tutorial_report";
	public static final String PREF_KEY_TUTORIAL_PROFILE_SHOWN = "key_tutorial_profile";
	
	
	private static final String defGcmRegid = "";
	
	private static final boolean defEncrypted = false;
	
	//------------------------------------------------------------------//
	//	Private
	//------------------------------------------------------------------//
	final String SAVE_DIR = "/Avator/";
	final String fileName = "avator";
	
	/**
	 * In seconds; sendRegid2Host multiplies it by 1000, giving 30000 ms for both the connect and
	 * the read timeout.
	 */
	final int TIME_OUT = 30;				//[sec]
	private static final String SEED = "wniqt";
	
	//------------------------------------------------------------------//
	//	Private
	//------------------------------------------------------------------//
	private Context context = null;
	private SharedPreferences pref = null;
	/**
	 * A counter, not a flag: callers add positive or negative amounts through setDiffLock, and any
	 * non-zero value counts as locked.
	 */
	private int isDiffLock = 0;
	synchronized public int isDiffLock(){
		return isDiffLock;
	}
	/**
	 * Adds val rather than assigning it, so paired calls such as +1 then -1 nest and bring the
	 * count back to 0, which means unlocked.
	 */
	synchronized public void setDiffLock(int val){
		isDiffLock += val;
		LOG(String.format("DiffLock:%s[%d]", (isDiffLock==0) ? "UNLOCK" : "LOCK", isDiffLock));
	}
	/**
	 * Only setStatus changes the value; the string and boolean setters set DIFF when the lock
	 * count is 0, and nowLog chooses its log prefix from it.
	 */
	private enum Status{
		INITIAL, DIFF, UPDATE
	}
	private Status status = Status.INITIAL;
	synchronized private Status getStatus(){ return status; }
	/**
	 * Stores the status first and then logs, so the log prefix nowLog picks reflects the new
	 * status.
	 */
	synchronized private void setStatus(Status sts, String logtag){
		status = sts;
		nowLog(logtag);
	}
	
	
	//------------------------------------------------------------------//
	//	Constractor
	//------------------------------------------------------------------//
	public UtilProf(Context context){
		this.context = context;
		if( context != null ){
			try{
				// Any failure here leaves pref null; after that getString returns "", getBoolean
				// and getInt return their defaults, and every setter returns false without
				// writing.
				pref = context.getSharedPreferences(context.getPackageName()+PREFERENCE_NAME, Context.MODE_PRIVATE);
			} catch(Exception e){
			}
		}
	}
	/**
	 * Each setter commits on its own, so a failure partway leaves earlier fields written. Wind and
	 * precipitation units are not copied here even though getProfileData reads them, so they keep
	 * whatever is already stored.
	 */
	public void setProfileData( ProfileData profdata ){
		setAkey(profdata.getAkey());
		setReporterId(profdata.getRid());
		setNickname(profdata.getName());
		setBio(profdata.getBio());
		setBirthday(profdata.getBirthday());
		setBirthVis(profdata.getBirthdayVisi());
		setGender(profdata.getGender());
		setGenderVis(profdata.getGenderVisi());
		setUnits(profdata.getTempUnits());
		setNotification(profdata.getNotification());
		setSinceNotice(profdata.getSince());
		setTillNotice(profdata.getTill());
		setBadgeCount(profdata.getBadgeCnt());
		setWxProfHot(profdata.getWxProfHot());
		setWxProfCold(profdata.getWxProfCold());
		setWxProfHumid(profdata.getWxProfHumid());
		setWxProfRain(profdata.getWxProfRain());
		setWxProfSunlight(profdata.getWxProfSunlight());
		setWxProfWind(profdata.getWxProfWind());
		setAvator(profdata.getProfPhoto());
	}
	/**
	 * Builds a new ProfileData from the stored values, so keys that were never written come back
	 * as each getter's default, for example temperature units "F".
	 */
	public ProfileData getProfileData(){
		ProfileData profdata = new ProfileData();
		profdata.setAkey(getAkey());
		profdata.setRid(getReporterId());
		profdata.setName(getNickname());
		profdata.setBio(getBio());
		profdata.setBirthday(getBirthday());
		profdata.setBirthdayVisi(getBirthVis());
		profdata.setGender(getGender());
		profdata.setGenderVisi(getGenderVis());
		profdata.setTempUnits(getUnits());
		profdata.setWindUnits(getWindUnits());
		profdata.setPrecUnits(getPrecUnits());
		profdata.setNotification(getNotification());
		profdata.setSince(getSinceNotice());
		profdata.setTill(getTillNotice());
		profdata.setBadgeCnt(getBadgeCount());
		profdata.setWxProfHot(getWxProfHot());
		profdata.setWxProfCold(getWxProfCold());
		profdata.setWxProfHumid(getWxProfHumid());
		profdata.setWxProfRain(getWxProfRain());
		profdata.setWxProfSunlight(getWxProfSunlight());
		profdata.setWxProfWind(getWxProfWind());
		profdata.setProfPhoto(getAvator());
		return profdata;
	}
	/**
	 * The order matters: clear wipes the stored profile and credentials, and the cached avatar
	 * file is removed, before the next screen starts.
	 */
	public void logout(Context ref){
		
		clear();
		deleteMyAvatorFile();
		
		//ログアウト後はイントロ画面を表示させる
		final Intent intent = new Intent(ref, HexActivity.class);
		// CLEAR_TOP finishes any activities above an existing HexActivity instance in the task,
		// and REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ref.startActivity(intent);
	}
	
	/**
	 * ハッシュキーの取得
	 *
	 * @return ハッシュキー
	 */
	public String getAkey() {
		return getString(PREF_KEY_AKEY, null);
	}
	
	/**
	 * ハッシュキーの設定
	 *
	 * @param  value ハッシュキー
	 * @return 結果  true:設定成功 / false:設定失敗
	*/
	public boolean setAkey(final String value) {
		return setString(PREF_KEY_AKEY, value, "MailAddress");
	}
	/**
	 * GcmRegIdの取得
	 * @return GcmRegId
	*/
	public String getGcmRegId(){
		return getString(PREF_KEY_GCM_REGID, defGcmRegid);
	}
	/**
	 * GcmRegIdの設定
	 * @return 結果 true:設定成功 / false:設定失敗
	*/
	public boolean setGcmRegId(final String value){
		return setString(PREF_KEY_GCM_REGID, value, "GcmRegId");
	}
	
	/**
     * ReporterのIDの取得
     *
     * @return Reporterの一意のID
     */
    public String getReporterId() {
        return getString(PREF_KEY_REPORTER_ID, null);
    }

    /**
     * ReporterのIDの設定
     *
     * @param  value Reporterの一意のID
     * @return 結果  true:設定成功 / false:設定失敗
     */
    public boolean setReporterId(final String value) {
        return setString(PREF_KEY_REPORTER_ID, value, "Reporter ID");
    }
	
    /**
     * ログインIDの取得
     *
     * @return ユーザのログインID
     */
    public String getLoginId() {
        return getString(PREF_KEY_LOGINID, null);
    }
	
	/**
	 * ログインIDの設定
	 *
	 * @param  value ログインID
	 * @return 結果  true:設定成功 / false:設定失敗
	 */
	public boolean setLoginId(final String value) {
		return setString(PREF_KEY_LOGINID, value, "Login ID");
	}
	
	/**
	 * パスワードの取得
	 *
	 * @return パスワード
	 */
	public String getPassword() {
		return getString(PREF_KEY_PASSWORD, null);
	}
	
	/**
	 * パスワードの設定
	 *
	 * @param  value パスワード
	 * @return 結果  true:設定成功 / false:設定失敗
	 */
	public boolean setPassword(final String value) {
		return setString(PREF_KEY_PASSWORD, value, "Password");
	}
	
	/**
	 * アカウントタイプ
	*/
	public String getAccountType(){
		return getString(PREF_KEY_ACCOUNTTYPE, null);
	}
	public boolean setAccountType(final String value){
		return setString(PREF_KEY_ACCOUNTTYPE, value, "Account Type");
	}
	
	public String getNickname(){
		return getString(PREF_KEY_NICKNAME, null);
	}
	public boolean setNickname(final String value){
		return setString(PREF_KEY_NICKNAME, value, "NICKNAME");
	}
	public String getBio(){
		return getString(PREF_KEY_BIO, null);
	}
	public boolean setBio(final String value){
		return setString(PREF_KEY_BIO, value, "SelfIntroduction");
	}
	public String getBirthday(){
		return getString(PREF_KEY_BIRTHDAY, null);
	}
	public boolean setBirthday(final String value){
		return setString(PREF_KEY_BIRTHDAY, value, "Birthday");
	}
	public boolean getBirthVis(){
		return getBoolean(PREF_KEY_BIRTH_VIS, false);
	}
	public boolean setBirthVis(final boolean value){
		return setBoolean(PREF_KEY_BIRTH_VIS, value, "BrithdayVis");
	}
	public String getGender(){
		return getString(PREF_KEY_GENDER, null);
	}
	public boolean setGender(final String value){
		return setString(PREF_KEY_GENDER, value, "Gender");
	}
	public boolean getGenderVis(){
		return getBoolean(PREF_KEY_GENDER_VIS, false);
	}
	public boolean setGenderVis(final boolean value){
		return setBoolean(PREF_KEY_GENDER_VIS, value, "GenderVis");
	}
	/**
	 * The unit getters fall back to "F", "in" and "MPH" when the key is absent, which is also the
	 * state clear leaves behind because it writes null to these keys.
	 */
	public String getUnits(){
		return getString(PREF_KEY_TEMP_UNITS, "F");
	}
	public boolean setUnits(final String value){
		return setString(PREF_KEY_TEMP_UNITS, value, "Temp");
	}
	public String getPrecUnits(){
		return getString(PREF_KEY_PREC_UNITS, "in");
	}
	public boolean setPrecUnits(final String value){
		return setString(PREF_KEY_PREC_UNITS, value, "Prep");
	}
	public String getWindUnits(){
		return getString(PREF_KEY_WIND_UNITS,"MPH");
	}
	public boolean setWindUnits(final String value){
		return setString(PREF_KEY_WIND_UNITS, value, "Wind");
	}
	public boolean getNotification(){
		return getBoolean(PREF_KEY_NOTIFICATION, true);
	}
	public boolean setNotification(final boolean value){
		return setBoolean(PREF_KEY_NOTIFICATION, value, "Notification");
	}
	public String getSinceNotice(){
		return getString(PREF_KEY_SINCE_NOTICE, null);
	}
	public boolean setSinceNotice(final String values){
		return setString(PREF_KEY_SINCE_NOTICE, values, "PREF_KEY_START_NOTICE");
	}
	public String getTillNotice(){
		return getString(PREF_KEY_TILL_NOTICE, null);
	}
	public boolean setTillNotice(final String values){
		return setString(PREF_KEY_TILL_NOTICE, values, "PREF_KEY_END_NOTICE");
	}
	public int getBadgeCount(){
		return getInt(PREF_KEY_BADGE_COUNT, 0);
	}
	public boolean setBadgeCount(final int value){
		// Integer writes go through setInt, which neither logs nor changes the diff status, unlike
		// the string and boolean setters.
		return setInt(PREF_KEY_BADGE_COUNT, value);
	}
	public String getActionAvailable(){
		return getString(PREF_KEY_ACTION_AVL, null);
	}
	public boolean setActionAvailable(final String value){
		return setString(PREF_KEY_ACTION_AVL, value, "Temp");
	}
	public boolean getIntroStatus(){
		return getBoolean(PREF_KEY_INTRO, false);
	}
	public boolean setIntroStatus(final boolean value){
		return setBoolean(PREF_KEY_INTRO, value, "Encrypted");
	}
	public boolean getUnitsSettingStatus(){
		return getBoolean(PREF_KEY_SET_UNITS, false);
	}
	public boolean setUnitsSettingStatus(final boolean value){
		return setBoolean(PREF_KEY_SET_UNITS, value, "UnitsSetting");
	}
	//チュートリアル・クマ to ユーザーが取得
	public boolean setTutorialHexShown(){
		return setBoolean( PREF_KEY_TUTORIAL_HEX_SHOWN, true, "Encrypted" );
	}
	public boolean isTutorialHexShown(){
		return getBoolean(PREF_KEY_TUTORIAL_HEX_SHOWN, false);
	}
	//チュートリアル・クマ to 地域の気象・形容詞
	public boolean setTutorialLocalAdjectiveShown(){
		return setBoolean( PREF_KEY_TUTORIAL_LOCAL_ADJECTIVE_SHOWN, true, "Encrypted" );
	}
	public boolean isTutorialLocalAdjectiveShown(){
		return getBoolean(PREF_KEY_TUTORIAL_LOCAL_ADJECTIVE_SHOWN, false);
	}
	//チュートリアル・クマ to 地域の気象・1日の推移
	public boolean setTutorialLocalGraphShown(){
		return setBoolean( PREF_KEY_TUTORIAL_LOCAL_GRAPH_SHOWN, true, "Encrypted" );
	}
	public boolean isTutorialLocalGraphShown(){
		return getBoolean(PREF_KEY_TUTORIAL_LOCAL_GRAPH_SHOWN, false);
	}
	//チュートリアル・クマ to レポート
	public boolean setTutorialReportShown(){
		return setBoolean( PREF_KEY_TUTORIAL_REPORT_SHOWN, true, "Encrypted" );
	}
	public boolean isTutorialReportShown(){
		return getBoolean(PREF_KEY_TUTORIAL_REPORT_SHOWN, false);
	}
	//チュートリアル・クマ to プロフィール
	public boolean setTutorialProfileShown(){
		return setBoolean( PREF_KEY_TUTORIAL_PROFILE_SHOWN, true, "Encrypted" );
	}
	public boolean isTutorialProfileShown(){
		return getBoolean(PREF_KEY_TUTORIAL_PROFILE_SHOWN, false);
	}	
	public int getWxProfHot(){
		return getInt(PREF_KEY_WXPROF_HOT, 0);
	}
	public boolean setWxProfHot(final int value){
		return setInt(PREF_KEY_WXPROF_HOT, value);
	}
	public int getWxProfCold(){
		return getInt(PREF_KEY_WXPROF_COLD, 0);
	}
	public boolean setWxProfCold(final int value){
		return setInt(PREF_KEY_WXPROF_COLD, value);
	}
	public int getWxProfSunlight(){
		return getInt(PREF_KEY_WXPROF_SUNLIGHT, 0);
	}
	public boolean setWxProfSunlight(final int value){
		return setInt(PREF_KEY_WXPROF_SUNLIGHT, value);
	}
	public int getWxProfWind(){
		return getInt(PREF_KEY_WXPROF_WIND, 0);
	}
	public boolean setWxProfWind(final int value){
		return setInt(PREF_KEY_WXPROF_WIND, value);
	}
	public int getWxProfHumid(){
		return getInt(PREF_KEY_WXPROF_HUMID, 0);
	}
	public boolean setWxProfHumid(final int value){
		return setInt(PREF_KEY_WXPROF_HUMID, value);
	}
	public int getWxProfRain(){
		return getInt(PREF_KEY_WXPROF_RAIN, 0);
	}
	public boolean setWxProfRain(final int value){
		return setInt(PREF_KEY_WXPROF_RAIN, value);
	}
	public String getAvator(){
		return getString(PREF_KEY_AVATOR, null);
	}
	public boolean setAvator(final String value){
		return setString(PREF_KEY_AVATOR, value, null);
	}
	
	public boolean isAutoAccount(){
		final String mail = getLoginId();
		return ((mail != null)&&(!mail.equals(""))&&(mail.indexOf("@")==-1));
	}
	
	public boolean getEncrypted(){
		return getBoolean(PREF_KEY_ENCRYPTED, defEncrypted);
	}
	public boolean setEncrypted(boolean value){
		return setBoolean(PREF_KEY_ENCRYPTED, value, "Encrypted");
	}
	
	/**
	 * Runs only while the encrypted flag is false, so after the first complete pass it does
	 * nothing.
	 */
	public void checkEncrypted()
	{
		if( pref == null )
			return;
		
		boolean isEncrypted = getEncrypted();
		if(!isEncrypted)
		{
			// 平文のアカウント情報を暗号化
			String plainMail = pref.getString(PREF_KEY_LOGINID, null);
			if( !TextUtils.isEmpty(plainMail))
				setLoginId(plainMail);
			
			String plainPw = pref.getString(PREF_KEY_PASSWORD, null);
			if( !TextUtils.isEmpty(plainPw) )
				setPassword(plainPw);
			
			// The flag is set only after both values have been written back through the encrypting
			// setters, so the migration happens once per installation.
			setEncrypted(true);
		}
	}
	
	/**
	 * 暗号化
	 *
	 * @param  value 暗号化する文字列
	 * @return 暗号化した文字列 ※ 暗号化に失敗した場合はそのまま value を返す
	 */
	private String encrypt(final String value) {
		// Null and empty strings are stored as they are. If Crypto.encrypt throws, the plain value
		// is returned and stored without encryption.
		String encryptedValue;
		try {
			if (value == null || value.equals("")) {
				encryptedValue = value;
			}
			else {
				encryptedValue = Crypto.encrypt(SEED, value);
			}
		}
		catch (Exception e) {
			encryptedValue = value;
		}
		return encryptedValue;
	}
	
	/**
	 * 復号化
	 *
	 * @param  value 復号化する文字列
	 * @return 復号化した文字列 ※ 復号化に失敗した場合はそのまま value を返す
	 */
	private String decrypt(final String value) {
		String decryptedValue;
		try {
			// If Crypto.decrypt throws, the stored string is returned unchanged, so callers can
			// receive the raw stored text.
			decryptedValue = Crypto.decrypt(SEED, value);
		}
		catch (Exception e) {
			decryptedValue = value;
		}
		return decryptedValue;
	}
	
	//------------------------------------------------------------------//
	//	Original
	//------------------------------------------------------------------//
	private String getString(final String key, String def){
		String value = "";
		// When pref is null this returns "" whatever def is, so callers that test for null see a
		// non-null empty string.
		if( pref == null ){
			value = "";
		} else{
			value = pref.getString(key, def);
			// Decryption is also applied to the default, so a missing login id or password passes
			// null through decrypt.
			if( key.equals(PREF_KEY_LOGINID) || key.equals(PREF_KEY_PASSWORD) ){
	            value = decrypt(value);
			}
		}
		return value;
	}
	/**
	 * Returns the result of commit, which writes synchronously, so true means the value reached
	 * storage. A null value goes to putString, which removes the key, and later reads then return
	 * the getter's default.
	 */
	private boolean setString(final String key, String value, String logtag){
		boolean ret = false;
		if( pref != null ){
			// The log text shows "***" in place of the value for the login id and password, and
			// while the lock count is non-zero only a LOCK line is logged and the status is left
			// alone.
			final String _value;
			// ログインIDとパスワードは値をログに出さない
			if( isDiffLock() == 0 )
				setStatus(Status.DIFF, String.format("%s[%s]", logtag,
						(key.equals(PREF_KEY_LOGINID) || key.equals(PREF_KEY_PASSWORD)) ? "***" : value));
			else
				LOG("LOCK:"+logtag);
			// Only these two keys are encrypted; every other string is stored exactly as given.
			if( key.equals(PREF_KEY_LOGINID) || key.equals(PREF_KEY_PASSWORD) ){
				_value = encrypt(value);
			} else{
				_value = value;
			}
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(key, _value);
			ret = edit.commit();
		}
		return ret;
	}
	private boolean getBoolean( final String key, final boolean def ){
		return (pref != null) ? pref.getBoolean(key, def) : def;
	}
	/**
	 * Same logging and lock rules as setString, with the value logged as "true" or "false". The
	 * result is commit's success flag, or false when pref is null.
	 */
	private boolean setBoolean( final String key, final boolean value, String logtag ){
		boolean ret = false;
		if( pref != null ){
			if( isDiffLock() == 0 )
				setStatus(Status.DIFF, String.format("%s[%s]", logtag, value?"true":"false"));
			else
				LOG("LOCK:"+logtag);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(key, value);
			ret = edit.commit();
		}
		return ret;
	}
	private int getInt( final String key, final int def ){
		return (pref != null) ? pref.getInt(key, def) : def;
	}
	/**
	 * Writes without logging or touching the diff status, and returns false when pref is null.
	 */
	private boolean setInt( final String key, final int value ){
		boolean ret = false;
		if( pref != null ){
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(key, value);
			ret = edit.commit();
		}
		return ret;
	}
	
	/**
	 * Checks the lock count again, because it may have changed since the caller checked it.
	 */
	private void nowLog(final String logtag){
		if( isDiffLock() != 0 )
			LOG("LOCK:"+logtag);
		else{
			Status sts = getStatus();
			if( sts == Status.INITIAL )
				LOG("INITIAL:"+logtag);
			else if( sts == Status.DIFF )
				LOG("DIFF:"+logtag);
			else if( sts == Status.UPDATE )
				LOG("UPDATE:"+logtag);
		}
	}
	
	/**
	 * Every diagnostic line in this class goes through DebugLog.d.
	 */
	private void LOG(final String text){
		DebugLog.d(text);
	}
	
	/**
	*	Version情報
	*/
	public String getVersionNumber(String txt) {
		// Appends the installed versionName to the prefix txt, or "0" when the package lookup
		// fails. Uses the context from the constructor, so a null context fails here.
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);	
			txt += packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			txt += "0";
		}
		
		return  txt;
	}
	
	/**
	 * 端末に登録されているアカウント一覧を取得
	 *
	 * @param context
	 * @return アカウント[String]
	 */
	public String getAccountlist(Context con){
		String account = "";
		final String[] accounts = getAccounts(con);
		// Joins the names with commas and no spaces, so ["a@x", "b@y"] becomes "a@x,b@y". With no
		// matching accounts the result stays "".
		for( int i=0; i<accounts.length; ++i ){
			if( i > 0 )
				account += "," + accounts[i];
			else
				account = accounts[i];
		}
		return account;
	}
	
	/**
	 * 端末に登録されているアカウント一覧を取得
	 *
	 * @param context
	 * @return アカウント[String]
	 */
	public String[] getAccounts(Context con) {
		// Keeps only the names of accounts whose type equals "com.google", in the order
		// AccountManager returns them.
		ArrayList<String> accountsInfo = new ArrayList<String>();
		AccountManager acnt = AccountManager.get(con);
		Account[] a_list = acnt.getAccounts();
		for (Account account : a_list) {
			String email = account.name;
			if (account.type.equals("com.google")) {
				accountsInfo.add(email);
			}
		}

		String[] a = new String[accountsInfo.size()];
		accountsInfo.toArray(a);
		return a;
	}
	
	/**
	 * 端末に登録されているアカウントを取得
	 *
	 * @param context
	 * @return アカウント[String]
	 */
	public String getAccount(Context con) {
		ArrayList<String> accountsInfo = new ArrayList<String>();
		AccountManager acnt = AccountManager.get(con);
		Account[] a_list = acnt.getAccounts();
		for (Account account : a_list) {
			String email = account.name;
			if (account.type.equals("com.google")) {
				accountsInfo.add(email);
			}
		}

		String[] a = new String[accountsInfo.size()];
		accountsInfo.toArray(a);
		
		// Returns the first matching account name, or null when there is none. It repeats the
		// filtering in getAccounts instead of calling it.
		return (a.length <= 0) ? null : a[0];
	}
	
	/**
	 * 端末に登録されているアカウントのMD5を取得
	 *
	 * @param context
	 * @return MD5[String]
	 */
	public String getAccountMD5(Context con){
		// Returns "" when the device has no matching account, so callers cannot tell that case
		// apart from a missing MD5 algorithm.
		String account = getAccount(con);
		if( account == null )
			return "";

		try {
			MessageDigest md5 = null;
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. The 16-byte digest is turned into hex
			// text by UtilBinaryHexConverter.
			md5.update(account.getBytes());
			byte[] enclyptedHash = md5.digest();
			account = UtilBinaryHexConverter.bytesToHexString(enclyptedHash);
		} catch (NoSuchAlgorithmException e) {
			account = "";
			e.printStackTrace();
		}

		return account;
	}
	
	/**
	* Reg_IDの送信(有効・無効ユーザー)
	*/
	public void sendRegId(final String regid){
		// A null argument falls back to the stored registration id. A non-empty akey selects the
		// valid-user request, and otherwise the free-user request is sent.
		String _regid = (regid == null) ? getGcmRegId() : regid;
		if( !TextUtils.isEmpty(getAkey()) )
			sendValidUserRegId(_regid);
		else
			sendFreeUserRegId(_regid);
	}
	
	/**
	* Reg_IDの送信(有効ユーザー)
	*/
	public void sendValidUserRegId(final String regid){
		// The akey and regid are put into the query string with String.format and are not
		// URL-encoded.
		final String url = String.format("http://regid.service.example/svc/api_regid.fcgi?akey=%s&regid=%s", getAkey(), regid);
		// The request runs on a new thread because Android does not allow network access on the
		// main thread. The caller gets no result and no error back.
		Thread th = new Thread(new Runnable(){
			public void run(){
				try {
					sendRegid2Host(url);
				} catch (MalformedURLException e) {
				}
			}
		});
		th.start();
	}
	
	/**
	* Reg_IDの送信(無効ユーザー)
	*/
	public void sendFreeUserRegId(final String regid){
		String encodeMail = "";
		try {
			// The comma-joined account list is URL-encoded as UTF-8 so that '@' and ',' survive in
			// the query. If encoding fails the parameter stays "".
			encodeMail = URLEncoder.encode(getAccountlist(context), "UTF-8");
		} catch (Exception e) {
		}
		// Sends the account list, the regid and the default locale string, for example "en_US", as
		// query parameters.
		final String url = String.format("http://regid.service.example/svc/api_fregid.fcgi?gmail=%s&regid=%s&locale=%s", encodeMail, regid, Locale.getDefault().toString());
		
		Thread th = new Thread(new Runnable(){
			public void run(){
				try {
					sendRegid2Host(url);
				} catch (MalformedURLException e) {
				}
			}
		});
		th.start();
	}
	
	/**
	* RegisterIDをホストに送る
	*/
	public void sendRegid2Host(final String urlString) throws MalformedURLException {
		// Runs on the calling thread and blocks until the response has been read or a timeout
		// fires. All I/O errors are swallowed, so the caller never learns whether the host
		// accepted the id.
		InputStream in = null;
		try {
			URL url = new URL(urlString);
			URLConnection con = url.openConnection();
			
			con.setConnectTimeout(TIME_OUT*1000);
			con.setReadTimeout(TIME_OUT * 1000);

			in = con.getInputStream();
			byte buff[] = new byte[1024];
			int nb = 0;
			ByteArrayOutputStream dout = new ByteArrayOutputStream();
			// Reads the whole response in 1024-byte chunks until read returns -1. The bytes are
			// collected but never returned or parsed.
			nb = in.read(buff, 0, buff.length);
			while (-1 != nb) {
				dout.write(buff, 0, nb);
				nb = in.read(buff, 0, buff.length);
			}
		}
		catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * True only when the stored akey is non-null and non-empty. When pref is null getString gives
	 * "", so this is false.
	 */
	public boolean validAkey(){
		final String akey = getAkey();
		return (!TextUtils.isEmpty(akey));
	}
	
    /**
     * データクリア
     */
    public void clear(){    	
    	// Writing null removes each string key, and getters then return their defaults, while
    	// booleans and ints are set to explicit values. The encrypted flag and the tutorial flags
    	// are left as they are.
    	setString(PREF_KEY_AKEY, null, "akey");
    	setString(PREF_KEY_GCM_REGID, null, "GcmRegId");
        setString(PREF_KEY_REPORTER_ID, null, "Reporter ID");
        setString(PREF_KEY_LOGINID, null, "Login ID");
        setString(PREF_KEY_PASSWORD, null, "Password");
        
        setString(PREF_KEY_NICKNAME, null, "NICKNAME");
        setString(PREF_KEY_BIO, null, "SelfIntroduction");
        setString(PREF_KEY_BIRTHDAY, null, "Birthday");
        setBoolean(PREF_KEY_BIRTH_VIS, false, "BrithdayVis");
        setString(PREF_KEY_GENDER, null, "Gender");
        setBoolean(PREF_KEY_GENDER_VIS, false, "GenderVis");
        // Removing the unit keys makes the getters fall back to "F", "MPH" and "in".
        setString(PREF_KEY_TEMP_UNITS, null, "Temp");
        setString(PREF_KEY_WIND_UNITS, null, "Wind");
        setString(PREF_KEY_PREC_UNITS, null, "Prep");
        setInt(PREF_KEY_WXPROF_HOT, 0);
        setInt(PREF_KEY_WXPROF_COLD, 0);
        setInt(PREF_KEY_WXPROF_WIND, 0);
        setInt(PREF_KEY_WXPROF_SUNLIGHT, 0);
        setInt(PREF_KEY_WXPROF_HUMID, 0);
        setInt(PREF_KEY_WXPROF_RAIN, 0);
        setBoolean(PREF_KEY_NOTIFICATION, true, "Notification");
        setString(PREF_KEY_SINCE_NOTICE, null, "PREF_KEY_START_NOTICE");
        setString(PREF_KEY_TILL_NOTICE, null, "PREF_KEY_END_NOTICE");
        setString(PREF_KEY_ACTION_AVL, null, "Temp");
        
        setInt(PREF_KEY_BADGE_COUNT, 0);
        setBoolean(PREF_KEY_INTRO, false, "Encrypted");
        
        setString(PREF_KEY_ACCOUNTTYPE, null, "Account Type");
    }
    
	/**
	 * 自分のアバター画像を保持
	 * @param saveImage
	 */
	public void saveMyAvatorImage( Bitmap saveImage ){
		// The 90 is the JPEG quality passed to UtilBitmapStorage.saveBitmap, and fileName "avator"
		// names the file.
		UtilBitmapStorage.saveBitmap(
				context, saveImage, true, fileName, Bitmap.CompressFormat.JPEG, 90);
	}
	
	/**
	 * 自分のアバター画像保持先
	 * @return ファイルパス
	 */
	public String getMyAvatorFilePath(){
		// Builds cacheDir + "/avator.JPEG", because CompressFormat.JPEG.toString() gives the enum
		// name "JPEG". getMyAvatorImage and deleteMyAvatorFile both use this path.
		return String.format( "%s/%s.%s", 
				context.getCacheDir(),
				fileName, Bitmap.CompressFormat.JPEG.toString() );
	}

	/**
	 * 自分のアバター画像を取得
	 * @return 画像 ※ 取得できない場合は null
	 */
	public Bitmap getMyAvatorImage(){
		Bitmap bm = null;
		try{
			// decodeFile returns null when the file is missing or cannot be decoded, and any
			// exception is also turned into null.
			bm = BitmapFactory.decodeFile( getMyAvatorFilePath() );
		} catch( Exception e ){
			bm = null;
		}
		return bm;
	}
	
	/**
	 * 自分のアバター画像を破棄
	 * @return
	 */
	public boolean deleteMyAvatorFile(){
		boolean ret = false;
		try{
			// The boolean returned by File.delete is ignored, so this returns true even when no
			// file existed. It returns false only when a SecurityException is thrown.
			new java.io.File(getMyAvatorFilePath()).delete();
			ret = true;
		} catch( SecurityException e ){
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
}
