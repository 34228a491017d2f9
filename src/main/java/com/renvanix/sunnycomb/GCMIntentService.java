/*
 * Receives GCM push events. A new registration ID is stored and sent on through UtilProf, and an
 * incoming message becomes a status-bar notification whose tap opens the screen named by the
 * message's menu key. onMessage checks and defaults the payload fields, then hands them to
 * sendMessage. sendMessage builds the target Intent, the notification and its sound, vibration and
 * light settings. Errors and unregistration are only logged.
 */
package com.renvanix.sunnycomb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.renvanix.libwniutil.UtilText;
import com.renvanix.sunnycomb.common.Key2Class;
import com.renvanix.sunnycomb.debug.DebugLog;
import com.renvanix.sunnycomb.util.UtilProf;

public class GCMIntentService extends GCMBaseIntentService {
	// GoogleAPIで作成した アプリのプロジェクト番号
	
	private UtilProf utilProf = null;
	/**
	 * Reassigned on every sendMessage call, so it holds the Intent of the most recent
	 * notification.
	 */
	private Intent intent;
	
	public GCMIntentService(){
		// The base class receives the sender ID it registers with.
		super("YOUR_GCM_SENDER_ID");
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
	 */
	@Override
	public void onRegistered(Context context, String registrationId) {
		setRegId(context, registrationId);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// GCM ::: unregistered
		DebugLog.e("GCM ::: unregistered");
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
	 */
	@Override
	public void onError(Context context, String errorId) {
		DebugLog.e("GCM ::: catch error : id = " + errorId);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Any exception while reading the payload or building the notification is logged and not
		// rethrown.
		try {
			// Push通知の表示
			// バナー
			String msg = intent.getStringExtra("message");
			String menu = intent.getStringExtra("menu");	// 遷移先画面を示す文字列
			// A notification is shown only when both menu and message pass UtilText.isString;
			// otherwise the push is ignored. A missing title falls back to the app name, and
			// missing args, pop, nid and sound get fixed defaults. badge is passed as received and
			// may be null.
			if( UtilText.isString(menu) && UtilText.isString(msg) ){
				String title = intent.getStringExtra("title");
				if(!UtilText.isString(title)){
					title = this.getString(R.string.app_name);
				}
				String args = intent.getStringExtra("args");
				if(!UtilText.isString(args)){
					args = "";
				}
				// ポップアップしない場合
				String isPop = intent.getStringExtra("pop");
				if(!UtilText.isString(isPop)){
					isPop = "false";
				}
				String nid = intent.getStringExtra("nid");	// ID
				if(!UtilText.isString(nid)){
					nid = "";
				}
				String badge = intent.getStringExtra("badge");	// badge
				String sound = intent.getStringExtra("sound");	// sound
				if(!UtilText.isString(sound)){
					sound = "0";
				}
				// 表示
				this.sendMessage(context, menu, title, msg, isPop, sound, args, nid, badge);
			}
		} catch (Exception e) {
			DebugLog.e("BGMIntentService : catch Exception : " + e);
		}
	}
	
	// RegIdを保存する
	private void setRegId(Context context, String regId) {
		// UtilProf is created on the first registration and reused after that.
		if (utilProf == null) {
			utilProf = new UtilProf(context);
		} 
		utilProf.setGcmRegId(regId);
		utilProf.sendRegId(regId);
	}
	
	// 通知を表示する
	private void sendMessage(Context con, String menu, String title, String msg, String isPop, String sound, String inurl, String nid, String badge){
		// The same constant serves as the notification ID and the PendingIntent request code. Each
		// new push therefore replaces the previous notification, and FLAG_UPDATE_CURRENT swaps in
		// the new extras.
		final int notify_code = 2462;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Key2Class maps the menu key to the Activity class the tap opens.
        intent = new Intent(this, Key2Class.getClass(menu));
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("notifyid", notify_code);
		// The args string goes under a key that depends on menu: repoid for REP, url for WEB, rid
		// for PRF. SND sets IS_FROM_WEB instead, and any other menu drops args.
		if( menu.equals("REP") ){
	        intent.putExtra("repoid", inurl);
		}else
        if( menu.equals("WEB") ){
	        intent.putExtra("url", inurl);
		}else
        if( menu.equals("PRF") ){
	        intent.putExtra("rid", inurl);
		}else
        if( menu.equals("SND") ){
	        intent.putExtra("IS_FROM_WEB", true);
		}
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("push", true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notify_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = this.getResources();
        
        Notification n = new NotificationCompat.Builder(con)
				.setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
				.setTicker(msg)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(msg)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
        
        
 	    // get instance of audio manager
 	    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
 	    final int ringerMode = am.getRingerMode();
 	    
 	    // Vibrate and silent modes get neither the default sound nor the custom vibration; normal
 	    // mode and any other value get both.
 	    switch (ringerMode) {
 	    case AudioManager.RINGER_MODE_VIBRATE:
 	    case AudioManager.RINGER_MODE_SILENT:
 	      break;
 	    case AudioManager.RINGER_MODE_NORMAL:
 	    default:
 	      // 通知音とバイブレートの設定
 	      n.defaults |= Notification.DEFAULT_SOUND;
 	      // Durations in milliseconds alternate off and on: no delay, then three 200 ms buzzes
 	      // separated by 100 ms pauses.
 	      long pattern[] = { 0, 200, 100, 200, 100, 200 };
 	      n.vibrate = pattern;
 	    }
 	    // Red light that blinks 300 ms on and 1000 ms off.
 	    n.ledARGB = 0xffff0000; //ライトカラー
 	    n.ledOnMS = 300; //点灯時間   
 	    n.ledOffMS = 1000;//消灯時間  
 	    
 	    n.flags |= Notification.FLAG_SHOW_LIGHTS;
 	    	
 	    n.defaults |= Notification.DEFAULT_LIGHTS;
 	    n.flags |= Notification.FLAG_AUTO_CANCEL;
 	    
        nm.notify(notify_code, n);
 	    
 	    
 	    isPop.equals("true");
	}
}
