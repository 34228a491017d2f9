/*
 * Reads mood results from JSON. When submitcount is below 7, both lists are set to null. Otherwise
 * one MoodInfo is built for each entry of the feel array, and the mood strings are collected from
 * the moodtrans object of the first entry only.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONArray;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.sunnycomb.mood.MoodInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ムードデータ
 */
public class MoodData {
	private List<MoodInfo> moodinfo = new ArrayList<MoodInfo>();
	private List<String> moodtrans = new ArrayList<String>();
	private int submitcount;

	/**
	 * コンストラクタ
	 * @param obj
	 */
	public MoodData(ModJSONObject obj) {
		submitcount = obj.getInt("submitcount", 0);
		// Callers must handle null lists here, not empty ones; a missing submitcount counts as 0
		// and also gives null.
		if (submitcount < 7) {
			moodinfo = null;
			moodtrans = null;
		} else {
			// Any exception ends parsing silently and keeps the entries already added, so the
			// lists can be partly filled.
			try {
				ModJSONArray ary = obj.getModJSONArray("feel");
				for (int i = 0; i < ary.length(); i++) {
					ModJSONObject feelObj = ary.getModJSONObject(i);
					moodinfo.add(new MoodInfo(feelObj));
					if (i == 0) {
						ModJSONObject moodtransobj = feelObj.getModJSONObject("moodtrans");
						// Values are added in the order the object's keys iterate; a missing
						// string value adds a null entry.
						Iterator<?> it = moodtransobj.keys();
						while (it.hasNext()) {
							String moodstr = moodtransobj.getString((String)it.next(), null);
							moodtrans.add(moodstr);
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * ムードの選択数
	 * 
	 * @return submitcount 選択数
	 */
	public int getSubmitcount() {
		return submitcount;
	}
	
	/**
	 * ムードの設定値
	 * 
	 * @return moodinfo
	 */
	public List<MoodInfo> getMoodInfo() {
		return moodinfo;
	}
	
	/**
	 * ムードの文字列
	 * 
	 * @return moodtrans
	 */
	public List<String> getMoodTrans() {
		return moodtrans;
	}
}
