/*
 * Application object holding process-wide state: a persisted low-memory flag, a binding to
 * PressureSensorService and one shared Bitmap handed between screens. When the system trims memory
 * completely the flag is saved. The next process start clears it and reopens HexActivity in a new
 * task. The sensor service is bound at startup and is available through getPressureSensorService
 * once connected.
 */
package com.renvanix.sunnycomb;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.renvanix.sunnycomb.common.LogCountTag;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.service.PressureSensorService;

public class Sunnycomb extends Application {

	// プリファレンス定数
	public static final String PREFERENCE_NAME = "_preferences";
	public static final String PREFERENCE_KEY = "low_memory";

	private SharedPreferences preferences = null;

	protected PressureSensorService mPressureSensorService = null;
	protected boolean mIsBound = false;
	
	// 写真のカットをして伝播する Bitmap格納用変数
	private Bitmap photobmp = null;
	
	@Override
	public void onCreate() {
		// getLowMemoryFlag also opens the preferences file; saveLowMemoryFlag writes nothing until
		// that has happened.
		if (getLowMemoryFlag()) {
			// メモリ不足フラグを無効にする。
			saveLowMemoryFlag(false);

			// Hex画面を開くIntentを発行する。
			Intent intent = new Intent(this, HexActivity.class);
			// NEW_TASK is required because the Activity is started from an Application context
			// rather than an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("tag_from", LogCountTag.CountTag.BACKGROUD);
			startActivity(intent);
		}
		
		if(mPressureSensorService == null){
			doBindService();
		}
		
		
	}

	@Override
	public void onTerminate() {
		recycleBmp();	// 写真メモリの解放
		saveLowMemoryFlag(false);
		doUnbindService();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private boolean getLowMemoryFlag() {
		boolean result = false;

		if (preferences == null) {
			// The file name is the package name plus _preferences, opened private to the app.
			this.preferences = getSharedPreferences(getPackageName()
					+ PREFERENCE_NAME, MODE_PRIVATE);
		}
		if (this.preferences != null) {
			result = this.preferences.getBoolean(PREFERENCE_KEY, false);
		}
		return result;
	}

	private void saveLowMemoryFlag(boolean flag) {
		boolean result = false;

		if (preferences != null) {
			result = preferences.getBoolean(PREFERENCE_KEY, false);
		}

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(PREFERENCE_KEY, flag);
			editor.commit();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Only the most severe trim level sets the flag; lower levels leave it unchanged.
		if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
			saveLowMemoryFlag(true);
		}
	}
	// #############################################################################################
	///////// 気圧センサー /////////
	protected ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service is available only after this asynchronous callback; before it, and after
			// a disconnect, getPressureSensorService returns null.
			mPressureSensorService = ((PressureSensorService.PressureSensorServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mPressureSensorService = null;
		}
	};

	protected void doBindService() {
		bindService(new Intent(this, PressureSensorService.class), mConnection, Context.BIND_AUTO_CREATE);
		// The flag is set right after the bind request, so doUnbindService unbinds once and clears
		// it; a second call does nothing.
		mIsBound = true;
	}

	protected void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	public PressureSensorService getPressureSensorService() {
		return mPressureSensorService;
	}
	
	// #############################################################################################
	
	public void recycleBmp(){
		// Recycle failures are ignored, and the reference is cleared either way.
		if(photobmp != null && ! photobmp.isRecycled()){
			try{
				photobmp.recycle();
			}catch (Exception e) {
			}
		}
		photobmp = null;
	}
	
	// bmp に null が入ることもある
	public void setPhotoBmp(Bitmap bmp){
		// これまでの bmp の解放
		recycleBmp();
		// The old Bitmap was recycled just before this, so no holder of it may keep drawing it;
		// passing null simply clears the stored one.
		photobmp = bmp;
	}	
	public Bitmap getPhotoBmp(){
		return photobmp;
	}
	
}
