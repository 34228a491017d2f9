package com.renvanix.sunnycomb.common;

import com.renvanix.libwniutil.UtilColor;
import com.renvanix.sunnycomb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This class selects a correct color and changes it for all the memebers.
 */
public class ColorManager {
	/** onColorChangedListener */
	private 	List<ColorInfo> colorInfoList = new ArrayList<ColorInfo>();
	/**
	 * Target time zone in whole hours (9 for +09:00). It stays 0 until setSunrizeAndSunset(…,
	 * tzoff) is called.
	 */
	private int tzoff = 0;
	private boolean setSunriseSunset = false;
	
	/** Default wait time. */
	private final int MIN10 = 1000 * 60 * 10;
	/**
	 * MIN10 = 600000 ms and MIN50 = 3000000 ms. They set the asymmetric sunrise and sunset
	 * windows.
	 */
	private final int MIN50 = 1000 * 60 * 50;
	
	/** Transition duration */
	private final int TARNSITION_DURATION = 300;
	
	/* Colors */
	private final String COLOR_DAYTIME		= "2ebbdf";
	private final String COLOR_NIGHTTIME	= "142357";
	private final String COLOR_SUNRIZE		= "2e79df";
	private final String COLOR_SUNSET		= "ffa07a";
	
	/* Resources */
	private final int COLOR_RES_DAYTIME		= R.drawable.bg_daytime;
	private final int COLOR_RES_NIGHTTIME	= R.drawable.bg_nighttime;
	private final int COLOR_RES_SUNRIZE		= R.drawable.bg_sunrise;
	private final int COLOR_RES_SUNSET		= R.drawable.bg_sunset;
	
	/**
	 * Despite the name, the value is in milliseconds (3600000).
	 */
	private final long HOUR_SEC = 1000 * 60 * 60;

	/**
	 * Enum type. The type of color.
	 * */
	public static enum ColorOfTime {
		DAYTIME,
		NIGHTTIME,
		SUNRIZE,
		SUNSET 
	}

	/**
	 * The interface for OnColorChangedListener.
	 * */
	public interface OnColorChangedListener {
		public void onChanged(ColorOfTime colorOfTime, int duration, int clr, int res);
	}

	/** This class has only one instance.
	 * 
	 * You cannot create new instance of this class.
	 * */
	private static ColorManager instance = new ColorManager();
	
	/** Private constructor. */
	private ColorManager(){}

	/** Current color of time. */
	private ColorOfTime currentColorOfTime = ColorOfTime.DAYTIME;
	/**  Retrun Instance. */
	public static ColorManager getInstance(){
		// A single eagerly created instance shared by all callers.
		return instance;
	}
	
	/**
	 * OnColorChangeListener動作の判定用クラス.
	 * */
	public class ColorInfo{
		String tag = null;
		OnColorChangedListener onColorChangedListener = null;
		float alpha = 1; //# default
		
		public ColorInfo(String tag, float alpha, OnColorChangedListener l){
			this.tag = tag;
			this.onColorChangedListener = l;
			this.alpha = alpha;
		}
	}
	
	/** Add a listener. Set the color to the given listener immediately.
	 *   */
	public synchronized ColorInfo addOnColorChangedListener(String tag, OnColorChangedListener l){
			return this.addOnColorChangedListener(tag, 1, l);
	}
	
	/** Add a listener. Set the color to the given listener immediately.
	 *   */
	public synchronized ColorInfo addOnColorChangedListener(String tag, float alpha, OnColorChangedListener l){
		// The new listener is told the current color at once with duration 0, so it paints without
		// a transition.
		if(colorInfoList == null ) return null;
		int clr = 0;
		int colorRes = 0;
		
		ColorInfo info = new ColorInfo(tag, alpha, l);
		colorInfoList.add(info);
		
		// Info is never null here; only the listener can be.
		if( info == null ||  info.onColorChangedListener == null) return info; 
		clr = getColor(currentColorOfTime, alpha);
		colorRes = getColorRes( currentColorOfTime);
		info.onColorChangedListener.onChanged(currentColorOfTime, 0, clr, colorRes);
		return info;
	}

	/**
	 * Remove a listener.
	 * */
	public synchronized void removeOnColorChangedListener(ColorInfo colorInfo){
		if(colorInfoList == null || colorInfo == null ) return ;
		colorInfoList.remove(colorInfo);
	}
	
	/**
	 * Set the argument of colorOfTime to every listener.
	 *	
	 *	@param ColorOfTime
	 */
	public synchronized void changeColor(ColorOfTime colorOfTime){
		if(colorInfoList == null) return ;
		// Listeners run synchronously under the manager lock. currentColorOfTime is updated only
		// after all of them return, so a listener that calls getCurrentColorOfTime during
		// onChanged still sees the old value.
		for(int i=0; i< colorInfoList.size(); i++ ){
			ColorInfo c = colorInfoList.get(i);
			int clr = getColor( colorOfTime, c.alpha );
			int colorRes = getColorRes( colorOfTime);
			c.onColorChangedListener.onChanged( colorOfTime, TARNSITION_DURATION, clr, colorRes );
		}
		//# set current color info.
		currentColorOfTime = colorOfTime;
	}
	
	
	/** receive a color */
	private int getColor(ColorOfTime colorOfTime, float alpha){
		String colotStr = COLOR_DAYTIME;
		switch(colorOfTime){
		case DAYTIME:
			colotStr = COLOR_DAYTIME;
			break;
		case NIGHTTIME:
			colotStr = COLOR_NIGHTTIME;
			break;
		case SUNRIZE:
			colotStr = COLOR_SUNRIZE ;
			break;
		case SUNSET:
			colotStr = COLOR_SUNSET ;
			break;
		}

		// Alpha 1 gives 255, "ff", "#ff2ebbdf". Alpha 0.5 gives 127, "7f". Zero or negative alpha
		// gives "00", fully transparent.
		String alphaStr = "00";
		if(alpha > 0 ){
			alphaStr = Integer.toHexString( (int)(255 * alpha) );	
		}
		
		// The string has the form "#AARRGGBB".
		return  UtilColor.convertArgb( String.format("#%s%s", alphaStr, colotStr)  );
	}
	
	/** 受信カラー(リソース)を取得 */
	private int getColorRes(ColorOfTime colorOfTime){
		int resId = COLOR_RES_DAYTIME;
		switch(colorOfTime){
		case DAYTIME:
			resId = COLOR_RES_DAYTIME;
			break;
		case NIGHTTIME:
			resId = COLOR_RES_NIGHTTIME;
			break;
		case SUNRIZE:
			resId = COLOR_RES_SUNRIZE ;
			break;
		case SUNSET:
			resId = COLOR_RES_SUNSET ;
			break;
		}
		return resId;
	}
	
	/**
	 *  Return current color.
     * @param	float	:	時の透過度（0:完全透明0%、1:完全不透明100%）
	 * 
	 * @return integer
	 */
	public int getCurrentColor(float alph){
		return getColor(currentColorOfTime, alph);
	}
	
	/**
	 *  Return current color.
	 * @return	int colorRes 背景color
	 */
	public int getCurrentColorRes(){
		return getColorRes(currentColorOfTime);
	}
	
	/**
	 *  Return current ColorOfTime.
	 * 
	 * @return ColorOfTime
	 */
	public ColorOfTime getCurrentColorOfTime(){
		return currentColorOfTime;
	}
	
	
    /**
     * 日出・日没情報設定
     * 
     * @param string	：日出時間（hh:mm形式）
     * @param string	：日没時間（hh:mm形式）
     * @param integer	：タイムゾーン（+09:00の場合、9が設定される）
     */
    public void setSunrizeAndSunset(String sunrise, String sunset, int tzoff){
    	// Null or empty sunrise or sunset forces DAYTIME whatever the current time. The times
    	// below are still computed but not used for the choice.
    	this.tzoff = tzoff;
    	if(sunrise == null || sunrise.length() <= 0 || sunset == null ||sunset.length() <= 0)
    		setSunriseSunset = false;
    	else
    		setSunriseSunset = true;
    	
    	// All three times are shifted by the same amount, so comparing them gives the same order
    	// as comparing wall-clock times in the target zone.
    	long currentTime = getUnixtime(tzoff, null);
    	long sunrizeTime = getUnixtime(tzoff, sunrise);
    	long sunsetTime = getUnixtime(tzoff, sunset);
    	
    	//TLの色決め
    	if (!setSunriseSunset) {
    		// The order of the checks matters. The sunrise window is tested before the sunset
    		// window, and both before plain daytime, so the windows take priority over the daytime
    		// range.
    		changeColor(ColorOfTime.DAYTIME);

    	} else if(isSunrize(currentTime, sunrizeTime)){
    		//日の出時刻の10分前から50分後までなら暁色
    		changeColor(ColorOfTime.SUNRIZE);
    		
    	} else if(isSunset(currentTime, sunsetTime)){
    		//日の入時刻の50分前から10分後までなら夕焼け色
    		changeColor(ColorOfTime.SUNSET);
    		
    	} else if(isDaytime(currentTime, sunrizeTime, sunsetTime)){
    		//日の出と日の入りの間なら昼色
    		changeColor(ColorOfTime.DAYTIME);
    		
    	} else {
    		//夜色
    		changeColor(ColorOfTime.NIGHTTIME);
    	}
    }
    
    /**
     * 
     * 日出・日没情報の有無取得
     * 
     * @return true：設定済み、false：未設定
    */
    public boolean getSunriseSunsetFlag() {
    	return setSunriseSunset;
    }
    
    /**
     * タイムゾーン取得
     * 
     * @return タイムゾーン（+09:00の場合、9）
    */
    public int getTzoff() {
    	return tzoff;
    }
    /**
     * Reuses the last tzoff given, or 0 if none was ever set.
     */
    public void setSunrizeAndSunset(String sunrise, String sunset){
    	setSunrizeAndSunset(sunrise, sunset, this.tzoff );
    }

    /**
     * ロケール時刻を Unix time に変更
     * 
     * @param	int		：タイムゾーン（+09:00の場合、9が設定される）  
     * @param	String	：時刻文字列（hh:mm形式、nullなら現在時刻から計算）
     * @return	Unix time
     */
    private long getUnixtime(int tzoff, String hour_min){
        // The current instant is shifted so that the device Calendar reads wall-clock time in the
        // target zone. With the device at UTC the shift is +9 h for tzoff 9; with the device at
        // +09:00 it is 0. The result is not a true Unix time, but it is consistent for
        // comparisons.
        Date cur = new Date();
        Calendar cal = Calendar.getInstance();

        //端末のタイムゾーンとの時差分戻した時刻と比較
        long cur_t = cur.getTime();	//現在のUnixtime取得
        TimeZone z = cal.getTimeZone();
        // The raw offset ignores daylight saving. Integer division truncates fractional zones:
        // +05:30 gives -5.
        int offset =  z.getRawOffset() * -1 / (60 * 60 * 1000) ;

        //下のifで時刻差し替えをしてるので、以下も加算するように
        long cur_local = cur_t + (((offset + tzoff) * 60 * 60 * 1000));
        
        if( hour_min != null ){
            cal.setTimeInMillis(cur_local);
            int sHour= -1;
            int sMinute= -1;
            // Only "hh:mm" is used. Any other number of parts leaves hour and minute at -1, which
            // the lenient Calendar rolls back to 22:59 of the previous day. A non-numeric part
            // throws NumberFormatException, which is not caught here.
            String[] splitVal = hour_min.split(":");
          	if(splitVal.length == 2){ 
                sHour = Integer.valueOf(splitVal[0]);
                sMinute = Integer.valueOf(splitVal[1]);
          	}
            // The date is today's in the shifted clock. Seconds and milliseconds are kept from the
            // current time.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 
            		sHour, sMinute);
            
            cur_local = cal.getTimeInMillis();
        }
        return cur_local;
    }
    
    /**
     * 現在時刻が日没時刻の前後かチェック
     * 
     * @param now	：現在時刻
     * @param target：日没時刻
     * @return 日没時刻前後かどうか
     */
    private boolean isSunset(long now, long target) {
		//target:日の入り時刻
		//now	：現在時刻  
    	//なるべく長い時間判定 パターン 
		if (( target - MIN50 <= now ) && ( now <= target + MIN10 )) {
			return true;
		}
		return false;
    }
    
    /**
     * 現在時刻が日出時刻の前後かチェック
     * 
     * @param now	：現在時刻
     * @param target：日出時刻
     * @return 日出時刻前後かどうか
     */
    private boolean isSunrize(long now, long target) {
		//target:日の出時刻
		//now	：現在時刻  
    	//なるべく長い時間判定 パターン 
		if (( target - MIN10 <= now ) && ( now <= target + MIN50 )) {
			return true;
		}
		return false;
	}
    
    /**
     * 現在時刻が日出・日没時間内かチェック
     * 
     * @param currentTime	：現在時刻
     * @param sunrizeTime	：日出時刻
     * @param sunsetTime	：日没時刻
     * @return 日出・日没時間内かどうか
     */
    private boolean isDaytime(long currentTime, long sunrizeTime, long sunsetTime) {
    	if (sunrizeTime <= currentTime && currentTime <= sunsetTime) {
    		return true;
    	}
    	return false;
    }
}
