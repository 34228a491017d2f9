/*
 * Process-wide singleton that holds the login session, follower counts, unit preferences, the
 * latest report's data and the time the app went to the background. init(Context) must run first:
 * it keeps the context, creates UtilProf and fills any empty fields from it. After that, many
 * setters write both the field and UtilProf, so a later init finds the same values. Background
 * timestamps go to a separate SharedPreferences file, and elapsedTimeStatus reads them back to
 * choose NO_CHANGE, RELOAD or GOTO_DOTOP. updateProfile fetches fresh ProfileData, stores it
 * through setProfileData and then hands the badge count to the listener.
 */
package com.renvanix.sunnycomb.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.ProfileDataLoader;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataMrf;
import com.renvanix.sunnycomb.loader.data.LocalWeatherDataObs;
import com.renvanix.sunnycomb.loader.data.ProfileData;
import com.renvanix.sunnycomb.util.UtilProf;

import java.util.Date;

public class ProfileManager {

    /**
     * Chooses which weather snapshot getWind reads: the one given to setObs or the one given to
     * setMrf.
     */
    public enum SELECT_DATA {
        OBS,
        MRF,
    }

    /**
     * Callback for updateProfile. Only onFinish is invoked there, and only when the loader
     * produced profile data.
     */
    public interface OnProfileProfileDataLoaderListener {
        void onStart ();
        void onFinish (int badge_cnt);
    }

    /**
     * Created eagerly when the class loads. The constructor does nothing, so init must run before
     * any method that touches act or utilProf.
     */
    private   static ProfileManager instance = new ProfileManager();

    private   Context act;
    private ProfileManager(){}

    private SharedPreferences _preference;

    //単一インスタンス
    public static ProfileManager getInstance() {
        return instance;
    }

    //classを初期化
    public void init(Context con)
    {
        // act is kept for later use by UtilProf, the preferences and AudioManager. initValues
        // needs utilProf, so it is created before that call.
        act = con;
        utilProf = new UtilProf(act);
        initValues();
    }

    private UtilProf utilProf = null;

    //初期値を毎回設定。取れなければNOに設定の意味
    public void initValues()
    {
        // Only empty fields are read from UtilProf, so values already set in this process, for
        // example by login, are kept.
        if(TextUtils.isEmpty(akey)){
            akey = utilProf.getAkey();
        }
        // isLogin follows akey alone: a non-empty key, whether current or stored, means logged in.
        if(!TextUtils.isEmpty(akey)){
            isLogin = true;
        }else{
            isLogin = false;
        }
        if(TextUtils.isEmpty(loginId)) loginId = utilProf.getLoginId();
        if(TextUtils.isEmpty(rid)) rid = utilProf.getReporterId();
        if(TextUtils.isEmpty(account)) account = utilProf.getAccountType();
        if(TextUtils.isEmpty(tempunits)) tempunits = utilProf.getUnits();
        if(TextUtils.isEmpty(windunits)) windunits = utilProf.getWindUnits();
        if(TextUtils.isEmpty(precunits)) precunits = utilProf.getPrecUnits();
        // Unlike the other fields, the badge count is reloaded from UtilProf on every call.
        badge_cnt = utilProf.getBadgeCount();
    }

    //ログイン状態を表すためのフラグ
    private boolean isLogin = false;
    //認証用トークンキー
    private String akey = "";
    //RID
    private String rid = "";
    private String loginId = "";
    private String	tempunits = "";
    private String	windunits = "";
    private String	precunits = "";
    private String fb_token = "";
    private String account = "";
    /**
     * Set by setProfileData and the setters below; initValues does not load these from UtilProf.
     */
    private int follower=0;
    private int following=0;
    /**
     * Highest message id accepted so far by showThisMsgId; it starts at 0.
     */
    private int msgId=0;
    private int badge_cnt = 0;

    /**
     * Set by setRepo and setRepoData and held in memory only.
     */
    private String latestRepoId = null;
    /**
     * 直近確定したリポートの写真
     */
    private String latestPhotoFilePath = null;
    /**
     * 直近（撮影時間）にとった写真の時間
     */
    private long latestPhotoTakenTime = 0;
    private boolean isChangedFollowing = false;
    private boolean isUnit=false;

    /**
     * 選曲したAdjectiveのコメント文字列
     */
    private String comment;
    /**
     * 選曲したAdjectiveの腔
     */
    private String adjective;

    private String feeling;

    private LocalWeatherDataObs obsData;
    private LocalWeatherDataMrf mrfData;

    /**
     * ログイン処理
     * @param loginId
     * @param pw
     */
    // Loginする
    public void login(String akey,String loginId,String pw,String account) {
        // akey is replaced before the check, so a rejected key still overwrites the in-memory
        // value while UtilProf keeps the old one.
        this.akey = akey;
        if(UtilText.isString(akey)) {
            isLogin = true;
            this.loginId = loginId;
            this.account = account;
            utilProf.setAkey(akey);
            utilProf.setLoginId(loginId);
            utilProf.setPassword(pw);
            utilProf.setAccountType(account);
            utilProf.sendRegId(null);
        }
        else {
            isLogin = false;
        }
    }

    /**
     * ログイン処理
     * @param akey
     * @param account
     */
    // Login
    public void login(String akey,String account) {
        // Like the four-argument login, but it stores no loginId or password and tests the key
        // with TextUtils rather than UtilText.
        this.akey = akey;
        if(!TextUtils.isEmpty(akey)) {
            isLogin = true;
            this.account = account;
            utilProf.setAkey(akey);
            utilProf.sendRegId(null);
            utilProf.setAccountType(account);
        }
        else {
            isLogin = false;
        }
    }

    //AkeyをProfManagerとUtilPrefの両方に保存
    public void setAkey(String akey) {
        this.akey=akey;
        utilProf.setAkey(akey);
    }

    // Logout
    public void logout()
    {
        isLogin = false;
        // Units, the account's id and login id are cleared too, so the next init takes the values
        // stored in UtilProf.
        akey = "";
        rid = "";
        loginId = "";
        account = "";
        tempunits = "";
        windunits = "";
        precunits = "";
        utilProf.logout(act);
    }

    // APIから取得したデータをprofileManagerとutilProfへ保存
    public void setProfileData(ProfileData profileData)
    {
		// Null data is ignored, so a failed load leaves the current values untouched.
		if(profileData==null) return;
        rid = profileData.getRid();
        tempunits = profileData.getTempUnits();
        windunits = profileData.getWindUnits();
        precunits = profileData.getPrecUnits();
        follower = profileData.getFollowing();
        following = profileData.getFollowed();
        badge_cnt = profileData.getBadgeCnt();
        // The whole object also goes to UtilProf, which is where getProfileData reads it back
        // from.
        utilProf.setProfileData(profileData);
    }

    public ProfileData getProfileData() {
        return utilProf.getProfileData();
    }

    //AkeyのGetter
    public String getAkey()
    {
        // An empty key is reported as null, so callers such as updateProfile see one "no key"
        // value.
        return !TextUtils.isEmpty(akey) ? akey : null;
    }

    //REPORTERIDのGetter
    public String getReporterId()
    {
        return !TextUtils.isEmpty(rid) ? rid: null;
    }

    //LoginIDのGetter
    public String getLoginId()
    {
        return UtilText.isString(loginId) ? loginId: null;
    }

    //ログイン状態のGetter
    public boolean getLoginStatus()
    {
        return isLogin;
    }

    /**
     * Any value other than exactly "C" counts as Fahrenheit, including empty or lowercase "c".
     */
    public boolean isFahrenheit() {
        return TextUtils.isEmpty(tempunits) || !tempunits.equals("C");
    }

    //Unitの設定
    public void setUnits(String temp, String wind, String prec) {
        this.tempunits = temp;
        this.windunits = wind;
        this.precunits = prec;
        // UtilProf is written with the same values, so the getters' UtilProf fallback and a later
        // init agree with the fields.
        utilProf.setUnits(temp);
        utilProf.setWindUnits(wind);
        utilProf.setPrecUnits(prec);
    }
    //Unitの設定
    public void setTempUnits(String units) {
        this.tempunits=units;
        utilProf.setUnits(units);
    }
    //Windの設定
    public void setWindUnits(String units) {
        this.windunits=units;
        utilProf.setWindUnits(units);
    }
    public void setPrecUnits(String units) {
        this.precunits=units;
        utilProf.setPrecUnits(units);
    }
    //Unitのゲッター
    public String getTempUnits(){
        // Falls back to UtilProf when the field is empty, for example after logout has cleared it.
        return !TextUtils.isEmpty(tempunits) ? tempunits : utilProf.getUnits();
    }
    public String getWindUnits(){
        return UtilText.isString(windunits) ? windunits : utilProf.getWindUnits();
    }
    public String getPrecUnits(){
        return UtilText.isString(precunits) ? precunits : utilProf.getPrecUnits();
    }

    //FB Tokenのプロフに対するセット
    public void setFbToken(String val) {
        // A null token is ignored, and the token is kept in memory only.
        if(val!=null) this.fb_token=val;
    }
    //Fb Tokenの取り出し
    public String getFbToken() {
        return fb_token;
    }
    //AccountTypeの取り出し
    public String getAccountType() {
        return account;
    }

    // 直近リポートの撮影時刻の取得
    public long getLatestPhotoTakenTime() {
        return this.latestPhotoTakenTime;
    }

    // 直近リポートの取得、ただし3分間しか有効としない
    public String getRepoBmpFilePath() {
        Date reportCreated = new Date();
        long current_time=reportCreated.getTime();
        // 撮影時より３分間以内に公開された写真だけを返す
        if((current_time-this.latestPhotoTakenTime)<= 180000) {
            return this.latestPhotoFilePath;
        }
        else {
            return null;
        }
    }

    //リポート作成時に写真に関するデータ（パス、リポID）をセット
    public void setRepo(String filepath, String repoid) {
        // Sets path, time and id together, whereas setRepoBmp sets only the path and time and
        // keeps the previous id.
        this.latestPhotoFilePath=filepath;
        Date reportCreated = new Date();
        this.latestPhotoTakenTime = reportCreated.getTime();
        this.latestRepoId = repoid;
    }

    //リポート作成時にAdjective、Mood、Commentをセット
    public void setRepoData(String repoid, String comment, String adjective, String feeling) {
        this.latestRepoId=repoid;
        this.comment=comment;
        this.adjective=adjective;
        this.feeling=feeling;
    }

    //リポートIDの取り出し
    public String getRepoId() {
        return this.latestRepoId;
    }

    //コメントの取り出し
    public String getComment() {
        return this.comment;
    }

    //Adjectiveの取り出し
    public String getAdjective() {
        return this.adjective;
    }

    //Moodの取り出し
    public String getFeeling() {
        return this.feeling;
    }

    //写真が撮り終わった直後、写真のみのデータをセット
    public void setRepoBmp(String filepath) {
        // Restarts the three-minute window that getRepoBmpFilePath checks.
        this.latestPhotoFilePath = filepath;
        Date reportCreated = new Date();
        this.latestPhotoTakenTime = reportCreated.getTime();

    }

    /**
     * Background に入った日時のキャッシュ
     */
    private long startHideTime = 0;

    /**
     * 環境設定のファイル名
     */
    private final String PREFERENCE_NAME = "PROF_PREFERENCE";
    /**
     * 環境設定エントリーキー
     */
    private final String PREF_SAVE_DATE = "GOTO_BACKGROUND_DATE";

    /**
     * Backgroundに戻った場合、この期間（msec）内だった場合リロード実施しない
     */
    private final long RELOAD_ELAPSED_TIME = 1000*60*8; // 8分以内なら何もしない
    /**
     * 10,800,000 ms. Together with RELOAD_ELAPSED_TIME (480,000 ms), it splits the hidden time
     * into the three bands used by elapsedTimeStatus.
     */
    private final long GOTO_DOTOP_ELAPSED_TIME = 1000*60*60*3; // 3時間以上の場合
    /**
     * 背景に移動したときの結果の列挙
     */
    public int NO_CHANGE = 0;
    public int RELOAD = 1;
    public int GOTO_DOTOP = 2;

    /**
     * Listener from the most recent updateProfile call.
     */
    OnProfileProfileDataLoaderListener onProfileProfileDataLoaderListener = null;

    /**
     * Backgroud に移動した時刻をキャッシュする
     */
    public void setHideStartTime() {
        Date date = new Date();
        startHideTime = date.getTime();

        // The preferences are opened here on first use, with the context from init.
        // elapsedTimeStatus can only read them once this method or stopHideTime has opened them.
        initPreference(act);
        SharedPreferences.Editor editor = _preference.edit();
        // elapsedTimeStatus reads this persisted value, not startHideTime.
        editor.putLong(PREF_SAVE_DATE, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 非表示開始時間をリセットする
     */
    public void stopHideTime() {
        startHideTime = 0;

        initPreference(act);
        SharedPreferences.Editor editor = _preference.edit();
        // Writes 0, which elapsedTimeStatus treats as "not hidden" and answers with NO_CHANGE.
        editor.putLong(PREF_SAVE_DATE, startHideTime);
        editor.commit();
    }

    /**
     * バックグランド復帰時、何もしないか、リロードするか、ドットップに戻るかのstatus
     */
    public int elapsedTimeStatus() {
        int ret = NO_CHANGE;
        startHideTime = 0;
        // If neither setHideStartTime nor stopHideTime has opened the preferences in this process,
        // the time stays 0 and the result is NO_CHANGE.
        if (_preference != null) {
            startHideTime = _preference.getLong(PREF_SAVE_DATE, 0);
        }
        if(startHideTime==0) {
            ret = NO_CHANGE;
        } else {
            Date nowDate = new Date();
            long ut = nowDate.getTime();
            // The longest band is checked first, and both tests are strict. Hidden 4 hours gives
            // GOTO_DOTOP. Hidden 10 minutes (600,000 ms) is not above 10,800,000 but is above
            // 480,000, so it gives RELOAD. Hidden 5 minutes, or exactly 480,000 ms, gives
            // NO_CHANGE.
            if (ut - startHideTime > GOTO_DOTOP_ELAPSED_TIME) {
                ret = GOTO_DOTOP;
            } else if (ut - startHideTime > RELOAD_ELAPSED_TIME) {
                ret = RELOAD;
            } else {
                ret = NO_CHANGE;
            }
        }
        return ret;
    }


    public boolean showThisMsgId(int item_id) {
        // An id is accepted only if it is greater than every id accepted before. Example: with
        // msgId 5, id 5 returns false, id 7 returns true and raises msgId to 7, and id 6 then
        // returns false.
        if(item_id<=this.msgId) {
            return false;
        } else {
            this.msgId = item_id;
            return true;
        }
    }

    // Setter/Getters

    public void setFollower(int val) {
        // Negative values are ignored and the current count is kept.
        if(val<0) return;
        this.follower = val;
    }
    public int getFollower() {
        return this.follower;
    }
    public void minusFollower() {
        // Has no lower bound, unlike setFollower.
        this.follower--;
    }
    public void plusFollower() {
        this.follower++;
    }
    public void setFollowing(int val){
        if(val<0) return;
        this.following = val;
    }
    public int getFollowing() {
        return this.following;
    }
    // フォロワー数に増減があった時
    public void setNewFollowing() {
        this.isChangedFollowing=true;
    }
    public boolean getChangedFollowing() {
        // Read and clear: the flag set by setNewFollowing is reported once, then false until it is
        // set again.
        boolean ret = this.isChangedFollowing;
        this.isChangedFollowing=false;
        return ret;
    }
    public int getBadgeCount() {
        return this.badge_cnt;
    }

    /**
     * Obs Setter
     * @param data
     */
    public void setObs(LocalWeatherDataObs data) {
        this.obsData = data;
    }

    /**
     * Mrf Setter
     * @param data
     */
    public void setMrf(LocalWeatherDataMrf data) {
        this.mrfData = data;
    }

    /**
     *
     * @param sd
     * @return
     */
    public float getWind(SELECT_DATA sd) {
        float ret = 0.0f;
        // The field is chosen by the windunits code (the same strings as Units.WIND_MPH, WIND_KPH
        // and WIND_KN) and the snapshot by sd. Any other code, MPS included, returns the plain
        // getWndSpd value. The chosen snapshot must already have been given to setObs or setMrf.
        if(this.windunits.equals("MPH")) {
            ret = sd == SELECT_DATA.OBS ? this.obsData.getWndSpd_mph() : this.mrfData.getWndSpd_mph();
        } else if(this.windunits.equals("KPH")) {
            ret = sd == SELECT_DATA.OBS ? this.obsData.getWndSpd_kph() : this.mrfData.getWndSpd_kph();
        } else if(this.windunits.equals("KNT")) {
            ret = sd == SELECT_DATA.OBS ? this.obsData.getWndSpd_kts() : this.mrfData.getWndSpd_kts();
        } else {
            ret = sd == SELECT_DATA.OBS ? (float)this.obsData.getWndSpd() : this.mrfData.getWndSpd();
        }
        return ret;
    }

    public float getPrec() {
        float ret = 0.0f;
        // Reads only the obs snapshot: "in" selects the inch value, and any other code selects the
        // plain getPrec value.
        if(this.precunits.equals("in")) {
            ret = this.obsData.getPrec_in();
        } else {
            ret = this.obsData.getPrec();
        }
        return ret;
    }

    /**
     * 音量保存用
     */
    private int volume;
    //音量保存
    public int getMediaVolume() {
        AudioManager audio = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
        // Saves the current music-stream volume in volume, which setMediaVolume compares against
        // and returnMediaVolume restores.
        volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        return volume;
    }
    //音量を元に戻すメソッド
    public boolean returnMediaVolume() {
        AudioManager audio = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
        // Restores the volume saved by the last getMediaVolume call, so that call must come first.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        return true;
    }
    //動画なかを一瞬だけ、音量を変えるメソッド
    public boolean setMediaVolume(int vol,boolean flag) {
        AudioManager audio = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
        // Compared with the saved volume, not the live one. Example: with 10 saved, vol 3 and flag
        // false leaves the volume as it is, vol 3 and flag true sets 3, and vol 12 sets 12
        // whatever the flag.
        if(volume>vol) {
            //ボリューム下げる場合
            if(flag) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC,vol,0);
            } else {
                //ボリューム下げる場合はTapされた音以外変えない
            }
        } else {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC,vol,0);
        }
        return true;
    }

    /**
     * 各画面でUnits::determineUnitsを処理したかどうかのフラグ
     * @param flag
     */
    public void setUnitFlag(boolean flag) {
        this.isUnit=flag;
    }
    public boolean getUnitFlag() {
        return this.isUnit;
    }

    /**
     * プロフィールの更新
     * @param con
     * @param l
     */
    public void updateProfile(Context con, OnProfileProfileDataLoaderListener l) {
        onProfileProfileDataLoaderListener = l;
        // Without a key nothing is loaded and the listener is never called.
        if(!TextUtils.isEmpty(this.getAkey())) {
            profileDataLoader = new ProfileDataLoader();
            profileDataLoader.setParam(null, this.getAkey());
            // The loader is kept in a field so the callback can read its result.
            profileDataLoader.start(con, new OnDataLoaderListener() {

                @Override
                public void onStart() { }

                @Override
                public void onFinish(boolean result) {
                    ProfileData data = profileDataLoader.getProfileData();
                    if(data!=null) {
                        setProfileData(data);
                        // The listener receives the badge count that setProfileData has just
                        // stored.
                        onProfileProfileDataLoaderListener.onFinish(getBadgeCount());
                    }
                }
            });
        }
    }
    private ProfileDataLoader profileDataLoader;

    //環境設定を取得
    private void initPreference(Context con) {
        // Opened once and reused; the file name is the package name followed by PROF_PREFERENCE.
        if (_preference == null) {
            _preference = con.getSharedPreferences(con.getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }
}
