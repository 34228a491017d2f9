/*
 * Debounces taps process-wide with one static timestamp, accepting a call only if a second has
 * passed since the last accepted one.
 */
package com.renvanix.sunnycomb.common;

public class ClickLimiter {
	private static final long CLICK_DELAY = 1000;
	private static long prevTime = 0;

    public static boolean isClickable() {
    	long time = System.currentTimeMillis();
    	
    	if(time - prevTime < CLICK_DELAY){
    		return false;
    	}
    	prevTime = time;
    	return true;
    }
}
