/*
 * Routes app-scheme links to screens. When launched with a VIEW Intent, it strips the scheme
 * prefix from the URI and picks a target Activity from keywords in the rest. It forwards any path
 * value as an extra, starts the target and finishes itself. Routing runs from onResume, after
 * onCreate has initialized ProfileManager, which the profile route needs.
 */
package com.renvanix.sunnycomb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.common.ProfileManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.debug.DebugMode2;
import com.renvanix.sunnycomb.gps.GpsLocation;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.mood.MoodActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.timeline.TimelineActivity;
import com.renvanix.sunnycomb.webview.WebViewActivity;

import java.util.HashMap;

public class SchemeActivity extends SunnycombActivityBase implements
		View.OnClickListener {
	SCFontStyle fontStyle = SCFontStyle.getInstance();

	private ProfileManager		profMngr;
	private GpsLocation gpsLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugMode2.update(this);
		isDebug = DebugMode2.isDebug();

		this.setContentView(R.layout.scheme_activity);

		profMngr = ProfileManager.getInstance();
		profMngr.init(this);

		gpsLocation = GpsLocation.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		transition();
	}

	private void transition() {
		Class<?> cls = null;
		HashMap<String, String> values = new HashMap<String, String>();
		boolean isSendreport = false;
		Intent intent = getIntent();
	    String action = intent.getAction();
	    // Any other action leaves cls null, so nothing is started and this screen stays open.
	    if (Intent.ACTION_VIEW.equals(action)) {
	    	String key = "";
	        Uri uri = intent.getData();
	        if (uri != null) {
		        key = uri.toString().replaceAll("sunnycomb://app.example/", "");
	        }

			// Keys are tested by substring in this order, and the first match wins; sendreport
			// must come before report because it contains it. Anything unmatched, including an
			// empty key, falls back to HexActivity.
			if(key.indexOf("hex") >= 0) {
				cls = HexActivity.class;
			}else if(key.indexOf("mood") >= 0) {
				cls = MoodActivity.class;
			}else if(key.indexOf("profile") >= 0) {
				cls = ProfileActivity.class;
				// profile/my sends the signed-in user's reporter ID as rid, while profile/42 sends
				// rid 42.
				String val = key.replace("profile/", "");
				if(val.equals("my")) {
					values.put("rid",profMngr.getReporterId());
				}else {
					values.put("rid",val);
				}
			}else if(key.indexOf("sendreport") >= 0) {
				cls = CameraActivity.class;
				isSendreport = true;
			}else if(key.indexOf("report") >= 0) {
				cls = ReportViewActivity.class;
				// For example, report/123 forwards repoid 123; the web branch below forwards its
				// remainder as url in the same way.
				String val = key.replace("report/", "");
				values.put("repoid",val);
			}else if(key.indexOf("web") >= 0) {
				cls = WebViewActivity.class;
				String val = key.replace("web/", "");
				values.put("url",val);
			}else if(key.indexOf("timeline") >= 0) {
				cls = TimelineActivity.class;
			}else {
				cls = HexActivity.class;
			}

	    }

		if(cls != null) {
			Intent send_intent = new Intent(this, cls);
			if (values != null) {
				for(String key : values.keySet()) {
					send_intent.putExtra(key, values.get(key));
				}
			}
			if(isSendreport) {
				send_intent.putExtra("IS_FROM_WEB", true);
			}
			startActivity(send_intent);
			// Finishing here keeps this routing screen from remaining in the back stack behind the
			// target.
			finishActivity();
			setActivityAnimSlideStart();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onWindowFocusChangedOnce() {
	}

	@Override
	protected void finishActivity() {
		this.finish();
	}

	@Override
	protected NaviBarAlpha getNaviBarAlpha() {
		return NaviBarAlpha.ALPHA_0;
	}

	@Override
	protected int getLeftLogoResID() {
		return R.drawable.appicon_nobadge;
	}

	
}
