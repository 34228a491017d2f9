/*
 * Holds one reputation entry (an adjective with its count, total and percentage), read from JSON
 * or given directly. reCalc adjusts the counts in place when the user selects or deselects an
 * adjective. Numbers missing from the JSON get the NODATA marker -999, and a null JSON object
 * leaves every field at its Java default.
 */
package com.renvanix.sunnycomb.loader.data;

import com.renvanix.libwnijson.ModJSONObject;

/**
 * 評判
 */
public class AdjectiveData {
	private String adjective; // 評判(形容詞1)
	private boolean isLined = false;		// 先頭行表享
	private int percentage; // パーセント(%)
	private int total; // トータル
	private int num; // 数
	private boolean isSelected;
	
	private static final int NODATA = -999;

	/**
	 * コンストラクタ
	 * @param obj
	 */
	public AdjectiveData(ModJSONObject obj) {
		if (obj != null) {
			adjective = obj.getString("adjective", null);
			percentage = obj.getInt("ratio", NODATA);
			total = obj.getInt("total", NODATA);
			num = obj.getInt("num", NODATA);
		}
	}

	public AdjectiveData(String tmpAdjective, int tmpPercentage, int tmpTotal, int tmpNum) {
		adjective = tmpAdjective;
		percentage = tmpPercentage;
		total = tmpTotal;
		num = tmpNum;
	}
	
	public boolean isLined() {
		return isLined;
	}

	public void setLined(boolean isLined) {
		this.isLined = isLined;
	}

	public String getAdjective() {
		return adjective;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getTotal() {
		return total;
	}

	public int getNum() {
		return num;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Every entry moves its total by one in the given direction. Only the entry whose adjective
	 * equals tgtAdjective also moves num and its selected flag. Percentage is then recomputed and
	 * truncated toward zero. Example: num 3, total 9, isField true on the matching entry gives
	 * 4/10, so percentage is 40.
	 */
	public void reCalc(String tgtAdjective, boolean isField) {
		String tmp = tgtAdjective;
		boolean isTgtData = false;
		if(tmp != null){
			isTgtData = tmp.equals(adjective);
		}
		if(isField){
			total += 1;
			if(isTgtData){
				num += 1;
				isSelected = true;
			}
		} else {
			total -= 1;
			if(isTgtData){
				num -= 1;
				isSelected = false;
			}
		}
		float tmpPercentage = (float)num/(float)total;
		percentage = (int)(100*tmpPercentage);
	}
}
