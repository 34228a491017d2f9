package com.renvanix.sunnycomb.common;

import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.mood.MoodActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.timeline.TimelineActivity;
import com.renvanix.sunnycomb.webview.WebViewActivity;

/**
 * This class converts a key to the corresponding class.
 * */
public class Key2Class {
	/**
	 * Return Class corresponding to the given key.
	 * @param key : "HEX" or "MDF" or "PRF" or "REP" or "WEB" or "SND" or "TML"
	 * 
	 * @return Class
	 */
	public static Class<?> getClass(String key) {
		// A null or unmatched key falls back to HexActivity. Matching is a case-sensitive
		// substring test and the first hit wins, so a key containing both "REP" and "WEB" maps to
		// ReportViewActivity.
		Class<?> cls = HexActivity.class;
		if (key == null) {
			return HexActivity.class;
		}
		if(key.indexOf("HEX") >= 0){
			cls = HexActivity.class;
		} else if(key.indexOf("MDF") >= 0){
			cls = MoodActivity.class;
		} else if(key.indexOf("PRF") >= 0){
			cls = ProfileActivity.class;
		} else if(key.indexOf("REP") >= 0){
			cls = ReportViewActivity.class;
		} else if(key.indexOf("WEB") >= 0){
			cls = WebViewActivity.class;
		} else if(key.indexOf("SND") >= 0){
			cls = CameraActivity.class;
		} else if(key.indexOf("TML") >= 0){
			cls = TimelineActivity.class;
		}
	return cls;
	}
}
