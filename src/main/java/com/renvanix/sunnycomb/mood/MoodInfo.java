/*
 * Reads one mood entry from a ModJSONObject into fields that only have getters, using -1 for
 * missing numbers and null for missing strings.
 */
package com.renvanix.sunnycomb.mood;

import com.renvanix.libwnijson.ModJSONObject;

/**
 * MoodInfo <br>
 * モードの表示に使用する情報<br>
 *
 */
public class MoodInfo {
	private int tm;
	private int feelface;
	private String feeltext;
	private String moodtext;
	private String moodicon;

	public MoodInfo( ModJSONObject moodJson ) {
		// If any read throws, the error is printed. Fields read before the failure keep their
		// values, and the rest keep Java defaults: 0 for ints and null for strings.
		try {
			tm = moodJson.getInt( "tm", -1 );
			feelface = moodJson.getInt( "feelface", -1 );

			// A feelface of 999 is stored as 3, so getFeelface never returns 999.
			if( feelface == 999 ){
				feelface = 3;
			}

			feeltext = moodJson.getString( "feeltext", null );
			moodtext = moodJson.getString( "moodtext", null );	// 文言を入れる
			moodicon = moodJson.getString( "moodicon", null );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}


	public int getTm() {
		return tm;
	}


	public int getFeelface() {
		return feelface;
	}


	public String getFeeltext() {
		return feeltext;
	}


	public String getMoodtext() {
		return moodtext;
	}


	public String getMoodIcon() {
		return moodicon;
	}

}
