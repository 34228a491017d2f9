/*
 * Holds process-wide shared values in a single eagerly created instance. These are the display
 * size and the -999 "no data" marker. The size getters return 0 until some caller stores values
 * through the setters. getMenuClass maps a menu key to the Activity class that should be started
 * for it.
 */
package com.renvanix.sunnycomb.common;

import com.renvanix.sunnycomb.camera.CameraActivity;
import com.renvanix.sunnycomb.hex.HexActivity;
import com.renvanix.sunnycomb.login.SettingUnitsActivity;
import com.renvanix.sunnycomb.mood.MoodActivity;
import com.renvanix.sunnycomb.profile.ProfileActivity;
import com.renvanix.sunnycomb.report.ReportViewActivity;
import com.renvanix.sunnycomb.timeline.TimelineActivity;
import com.renvanix.sunnycomb.webview.WebViewActivity;

public class CommonParams {
	private static CommonParams instance = new CommonParams();
	public static final int nodata = -999;
	
	private int dispWidth;
	private int dispHeight;

	/** Private constructor. */
	private CommonParams(){}
	
	  /**  Return Instance. */
    public static CommonParams getInstance(){
        return instance;
    }

    public int getNodata(){
    	return nodata;
    }

    public int getDispWidth(){
    	return dispWidth;
    }
    public int getDispHeight(){
    	return dispHeight;
    }
    public void setDispWidth(int w){
    	dispWidth = w;
    }
    public void setDispHeight(int h){
    	dispHeight = h;
    }
    
    /**
     * Return Class corresponding to the given menu key.
     * @param key : "hex", "mood", "profile" or a key containing "sendreport", "report", "web", "units" or "timeline"
     * 
     * @return Class, or null if no class matches
     */
    public Class<?> getMenuClass(String key) {
    	// Returns null when nothing matches, for example with the key "settings".
    	Class<?> cls = null;
    	
    	// The first three keys must match exactly, and the rest only need to appear as substrings.
    	// A null key throws NullPointerException.
    	if(key.equals("hex")){
    		cls = HexActivity.class;
    	} else if(key.equals("mood")){
    		cls = MoodActivity.class;
    	} else if(key.equals("profile")){
    		cls = ProfileActivity.class;
    	} else if(key.indexOf("sendreport") >= 0){
    		cls = CameraActivity.class;	
        } else if(key.indexOf("report") >= 0){
    		cls = ReportViewActivity.class;	
		} else if(key.indexOf("web") >= 0){
    		cls = WebViewActivity.class;
        } else if(key.indexOf("units") >= 0){
        	cls = SettingUnitsActivity.class;
        } else if(key.indexOf("timeline") >= 0){
                cls = TimelineActivity.class;
        }
    	
    	return cls;
    }
}
