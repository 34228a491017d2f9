/*
 * Runs the startup sequence. When the window gains focus and a network check passes, it waits half
 * a second and ensures GCM registration. It then refreshes the profile in the background and
 * either sends a new user to the intro screen or asks the server for a launch message. A launch
 * message that is current and allowed to be shown appears as a dialog whose buttons choose the
 * next screen; otherwise the app goes straight to HexActivity. Every exit path finishes this
 * Activity.
 */
package com.renvanix.sunnycomb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwniutil.UtilTime;
import com.renvanix.sunnycomb.common.Key2Class;
import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.loader.OnDataLoaderListener;
import com.renvanix.sunnycomb.loader.ProfileDataLoader;
import com.renvanix.sunnycomb.loader.data.ProfileData;
import com.renvanix.sunnycomb.login.IntroActivity;
import com.renvanix.sunnycomb.util.UtilProf;

import java.util.Date;
import java.util.Locale;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends SunnycombActivityBase {
	private UtilProf utilProf;	
	private ProfileDataLoader	profileDataLoader;
	private ProfileManager		profMngr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugMode2.update(this);
		isDebug = DebugMode2.isDebug();
		this.setContentView(R.layout.splash_activity);
		utilProf = new UtilProf(this);

		profMngr = ProfileManager.getInstance();
		profMngr.init(this);

		// Counts one startup each time this Activity is created.
		countLog(LogCountTag.CountTag.STARTUP);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// 起動時の処理
			if(checkNetworkConnection()){
				// Nothing proceeds when checkNetworkConnection returns false; otherwise the
				// sequence starts 500 ms later through postDelayed.
				postDelayed( new splashHandler(), 500 );
			}
		}
	}

	class splashHandler implements Runnable {
		@Override
		public void run() {
			// GCM
			getRegistrationKey();
			// Runs after registration has been requested, without waiting for its result.
			checkLoginStatus();
		}
	}

	@Override
	protected void finishActivity() {
		this.finish();
	}

	private void getRegistrationKey() {
		// checkDevice and checkManifest throw when GCM is unavailable or the manifest lacks its
		// entries. The empty catch then skips registration without stopping startup.
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set
			GCMRegistrar.checkManifest(this);
			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(this);
			// regidの再取得 新しくインストールした場合や、デバイスを変えた場合にregidが変わる
			if( regId == null || regId.equals("") ){
	            // A fresh registration completes asynchronously, and GCMIntentService.onRegistered
	            // later stores and sends the resulting ID.
	            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");	// プロジェクトのプロジェクト番号
			}else{
                // Device is already registered on GCM
                utilProf.setGcmRegId(regId);
			}
			// Runs in both branches, so right after a fresh register call it receives the null or
			// empty ID.
			utilProf.sendRegId(regId);
        } catch (Exception ex) {
        }
	}

	private void checkLoginStatus() {
		updateProfile();

		// The intro screen opens only when there is no valid akey and getIntroStatus is false; in
		// every other case the launch message is requested.
		if (!utilProf.validAkey() && !utilProf
				.getIntroStatus()) {
			Intent intent = new Intent(this, IntroActivity.class);
			intent.putExtra("from", "startup");
			startActivityWithAlpha(intent);
			finish();
		}else{
			loadLaunchMessage();
		}
	}

	private void updateProfile() {
		// Skipped when there is no akey. Otherwise the load runs asynchronously, and a non-null
		// result is stored in ProfileManager whenever it finishes, independent of the navigation
		// that follows.
		if (!TextUtils.isEmpty(profMngr.getAkey())) {
			profileDataLoader = new ProfileDataLoader();
			profileDataLoader.setParam(null, profMngr.getAkey());

			profileDataLoader.start(this, new OnDataLoaderListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(boolean isError) {
					ProfileData profileData = profileDataLoader
							.getProfileData();

					if (profileData != null) {
						profMngr.setProfileData(profileData);
					}
				}
			});
		}
	}

	private void loadLaunchMessage(){
    	HttpGetTask httpGetTask = new HttpGetTask(getApplicationContext(), new HttpListener.OnHttpTaskListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String body) {
				// A null body, missing fields or non-JSON text all fall through to the HexActivity
				// transition below.
				if(body != null){
					try{
						JSONObject json = new JSONObject(body);
						long validuntil = json.getLong("valid-until");
						int msgId = json.getInt("message-id");

						Date d1 = new Date();
						long ut = d1.getTime();
						// valid-until is in seconds and the clock in milliseconds, hence the
						// factor 1000. For example, valid-until 100 shows the message only while
						// the clock reads under 100000 ms. showThisMsgId also has to allow this
						// message ID.
						if(ut < validuntil*1000 && profMngr.showThisMsgId(msgId) == true){
							// showLaunchMsgDialog always returns true, so the dialog's buttons
							// take over navigation and the Hex transition below is skipped.
							if( showLaunchMsgDialog(json) == true ){
								return;
							}
						}
					}catch(JSONException e){
					}
				}
				// Hex画面へ遷移
				gotoHexActivity(LogCountTag.CountTag.STARTUP);
				return;
			}
		});

        UtilTime utilTime = new UtilTime(this);
        // The query carries the account akey, the default locale and the device timezone ID.
        String	url_format = "http://api.example/app/api_launch_message.fcgi?carrier=GOOG&akey=%s&locale=%s&tz=%s";
        String	url = String.format(url_format, utilProf.getAkey(), Locale.getDefault().toString(), utilTime.getTimezoneID());

        httpGetTask.start(url);
	}

	private boolean showLaunchMsgDialog(JSONObject json) throws JSONException{
		// If any of these four fields is missing, JSONException is thrown before a dialog exists,
		// and the caller then goes to HexActivity.
		final String title = json.getString("title");
		final String message = json.getString("message");
		final String menu = json.getString("menu");
		final Class<?> openActivity = Key2Class.getClass(menu);
		final String args = json.getString("args");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		        // 遷移
				Intent open_intent = new Intent(SplashActivity.this, openActivity);
				// Extras use the same menu-key mapping as push notifications in GCMIntentService,
				// so target screens receive them under the same keys.
				if( menu.equals("REP") ){
					open_intent.putExtra("repoid", args);
				}else
		        if( menu.equals("WEB") ){
					open_intent.putExtra("url", args);
				}else
		        if( menu.equals("PRF") ){
					open_intent.putExtra("rid", args);
				}else
		        if( menu.equals("SND") ){
					open_intent.putExtra("IS_FROM_WEB", true);
				}
				open_intent.putExtra("title", title);
				open_intent.putExtra("msg", message);
				open_intent.putExtra("push", true);
				open_intent.putExtra("tag_from", LogCountTag.CountTag.POPUP_OPEN);

				startActivity(open_intent);
				finish();
				setActivityAnimAlphaStart();

				LogCountTag c = new LogCountTag(SplashActivity.this, null);
				c.countLog(LogCountTag.CountTag.POPUP_OPEN);
		    }
		});
		builder.setNegativeButton( "Close", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Close leads to HexActivity tagged as a popup close; both buttons record their
		    	// choice through LogCountTag.
		    	gotoHexActivity(LogCountTag.CountTag.POPUP_CLOSE);
		        dialog.cancel();

				LogCountTag c = new LogCountTag(SplashActivity.this, null);
				c.countLog(LogCountTag.CountTag.POPUP_CLOSE);
		    }
		});
		AlertDialog dlg = builder.create();
		dlg.show();

		return true;
	}

	private void gotoHexActivity(LogCountTag.CountTag tag){
		Intent intent = new Intent(this, HexActivity.class);
		intent.putExtra("tag_from", tag);
		startActivityWithAlpha(intent);
		finish();
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_0;
	}

	@Override
	protected void onWindowFocusChangedOnce() {
	}
	
	
	@Override
	protected int getLeftLogoResID() {
		return R.drawable.appicon_nobadge;
	}
}
