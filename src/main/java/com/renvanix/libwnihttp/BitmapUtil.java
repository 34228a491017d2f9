/*
 * Downloads an image from a URL and decodes it into a Bitmap with one static BitmapFactory.Options
 * whose preferred pixel format starts as RGB_565. The config overload writes that shared format
 * and then delegates to the plain overload. Both methods are synchronized on the class, so setting
 * the format and decoding with it cannot interleave with another call. The chosen format stays in
 * effect for later calls that pass no config.
 */
package com.renvanix.libwnihttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {
	
	public enum BU_Config{
		RGB565,
		ARGB8888,
		ARGB4444
	}
	
	private static BitmapFactory.Options opt = null;
	
	static {
		opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
	}


	public synchronized static Bitmap getBitmap(String url,BU_Config config) {
		switch(config){
			case ARGB8888:
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				break;
			case ARGB4444:
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				break;
			case RGB565:
			default:
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				break;
		}
		return getBitmap(url);
	}
	
	/**
	 * Returns null if opening the URL, reading or decoding fails; the exception is printed rather
	 * than thrown, and the stream is closed whenever it was opened.
	 */
	public synchronized static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		BufferedInputStream bis = null;
		try {
			Log.e("Http", "getBitmap : url = " + url );
			bis = new BufferedInputStream((InputStream) new URL(url).getContent());
			bitmap = BitmapFactory.decodeStream(bis , null, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ie) {
				}
			}
		}
		return bitmap;
	}

}
