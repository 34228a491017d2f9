/*
 * Reads location, altitude, capture time and rotation from an image file's Exif block once, in the
 * constructor, and keeps them for the getters. The constructor runs the readers in turn on one
 * ExifInterface, and an exception in any of them stops the rest and leaves their fields at their
 * defaults. Each field marks missing data its own way: "-999" for latitude and longitude, null for
 * altitude and time, and 0 for rotation.
 */
package com.renvanix.sunnycomb.camera.exif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 画像ファイルのExif情報を読み取る
 */
public class ExifDataReader {
	/** エラーコード：文字列 */
	private static final String STRING_ERROR_CODE = "-999";
	/** エラーコード：数値 */
	private static final double DOUBLE_ERROR_CODE = -999;

	/** Exif Latitude */
	private String lat = null;
	/** Exif Longitude */
	private String lon = null;
	/** Exif Altitude */
	private String alt = null;
	/** Exif DateTime */
	private String time = null;
	/** Exif Thumbnail */
	private Bitmap thumb = null;
	/** Exif Orientation */
	private int degree = 0;

	/**-------------------------
	 * action：コンストラクタ
	 * @param imgPath：対象の画像ファイルフルパス
	 -------------------------*/
	public ExifDataReader(String imgPath){
		try{
			ExifInterface exif = new ExifInterface(imgPath);
			if(exif == null)
				return;
			readLatLon(exif);
			readAltitude(exif);
			readTime(exif);
			readOrientation(exif);
		}catch(Exception e){
			// The failure is only logged, so when the file cannot be opened the caller sees null
			// latitude and longitude rather than the "-999" marker.
			e.printStackTrace();
		}
	}

	/**-------------------------
	 * action：Exif座標（strLat/strLon）の取得
	 * @param exif：対象の画像ファイルExif情報
	 -------------------------*/
	private void readLatLon(ExifInterface exif){
		// getLatLong writes latitude to index 0 and longitude to index 1 in decimal degrees, and
		// returns false when the GPS tags are absent.
		float[] latlong = new float[2];
		boolean ret = exif.getLatLong(latlong);
		if(ret){
			// The float is turned into text with String.valueOf, so 35.5f becomes "35.5".
			lat = String.valueOf(latlong[0]);
			lon = String.valueOf(latlong[1]);
		}
		else{
			lat = STRING_ERROR_CODE;
			lon = STRING_ERROR_CODE;
		}
	}

	/**-------------------------
	 * action：Exif時刻（strDatetime）の取得
	 * @param exif：対象の画像ファイルExif情報
	 -------------------------*/
	private void readTime(ExifInterface exif){
		// The tag is null when the image has no capture time, and time then stays null.
		String exif_time = exif.getAttribute(ExifInterface.TAG_DATETIME);
		Date d = null;
		//EXIF日付のフォーマットである"yyyy:MM:dd HH:mm:ss"形式を指定
		SimpleDateFormat format = new SimpleDateFormat();
		// No time zone is set, so the zone-less Exif time is read as device-local time.
		format.applyPattern("yyyy:MM:dd HH:mm:ss");
		try {
			if(exif_time != null)
				d = format.parse(exif_time);
		} catch (ParseException e) {
			// On a parse error d stays null and time is left null. Otherwise time is whole seconds
			// since the epoch, which is the millisecond value divided by 1000.
			e.printStackTrace();
		}
		//通常のDate型からUnixTime形式にして格納
		if(d != null)
			time = String.valueOf((d.getTime() / 1000));
	}

	/**-------------------------
	 * action：Exif付加画像の取得
	 * @param exif：対象の画像ファイルExif情報
	 -------------------------*/
	private void readThumbnail(ExifInterface exif){
		byte[] data = exif.getThumbnail();
		if(data != null)
			thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**-------------------------
	 * action：Exif回転情報の取得
	 * @param exif：対象の画像ファイルExif情報
	 -------------------------*/
	private void readOrientation(ExifInterface exif){
		// A missing tag reads as 0, which falls through to 0 degrees below.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		   
		// Only the three pure rotations map to an angle, and flipped or transposed values also
		// give 0.
		if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
			degree = 90;
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
			degree = 180;
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
			degree = 270;
		else
			degree = 0;
	}

	/**-------------------------
	 * action：Exif座標（altitude）の取得
	 * @param exif：対象の画像ファイルExif情報
	 -------------------------*/
	private void readAltitude(ExifInterface exif){
		// getAltitude returns the given default when the tags are missing. The sentinel therefore
		// leaves alt null, and so would a real altitude of exactly -999.
		double double_alt = exif.getAltitude(DOUBLE_ERROR_CODE);
		if(double_alt != DOUBLE_ERROR_CODE)
			alt = String.valueOf(double_alt);
	}

	/**-------------------------
	 * action：Exif座標（strLat）を返す
	 * @return String：Exif座標（strLat）
	 -------------------------*/
	public String getExifLat(){
		return lat;
	}

	/**-------------------------
	 * action：Exif座標（strLon）を返す
	 * @return String：Exif座標（strLon）
	 -------------------------*/
	public String getExifLon(){
		return lon;
	}

	/**-------------------------
	 * action：Exif時刻（strDatetime）を返す
	 * @return String：Exif時刻（strDatetime）
	 -------------------------*/
	public String getExifTime(){
		return time;
	}

	/**-------------------------
	 * action：Exif座標（altitude）を返す
	 * @return String：Exif座標（altitude）
	 -------------------------*/
	public String getExifAlt(){
		return alt;
	}

	/**-------------------------
	 * action：Exif回転情報を返す
	 * @return int：Exif回転情報角度（0/90/180/270）
	 -------------------------*/
	public int getExifDegree(){
		// Always 0, 90, 180 or 270.
		return degree;
	}

}
