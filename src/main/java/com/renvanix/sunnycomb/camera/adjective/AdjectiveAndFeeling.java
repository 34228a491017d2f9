/*
 * Holds an adjective with a 1-to-5 feeling score: it parses the score from text when needed, maps
 * it to a selected-state drawable and checks both values for validity.
 */
package com.renvanix.sunnycomb.camera.adjective;

import android.text.TextUtils;

import com.renvanix.sunnycomb.R;

/**
 * 形容詞＋感度を持ったクラス
 */
public class AdjectiveAndFeeling {

    private String adjective;
    private int feeling;

    public AdjectiveAndFeeling(String adjective, int feeling) {
        this.adjective = adjective;
        this.feeling = feeling;
    }

    /**
     * An empty or null string, or one that Integer.valueOf rejects such as "abc" or " 3", leaves
     * feeling at -1, which isValidFeeling reports as invalid; "4" gives 4.
     */
    public AdjectiveAndFeeling(String adjective, String feelingStr) {
        this.adjective = adjective;
        if(TextUtils.isEmpty(feelingStr)) {
            this.feeling = -1;
        } else {
            try {
                this.feeling = Integer.valueOf(feelingStr);
            } catch(NumberFormatException e) {
                // 数値でないので、-1
                this.feeling = -1;
            }
        }
    }

    public String getAdjective() {
        return adjective;
    }

    public int getFeeling() {
        return feeling;
    }

    /**
     * Gives "-1" when parsing failed.
     */
    public String getFeelingStr() {
        return String.valueOf(feeling);
    }

    /**
     * Any feeling outside 1 to 5, including the -1 parse fallback, falls through the switch and
     * returns -1 instead of a drawable id.
     */
    public int getResId() {
        int resId = -1;
        switch(feeling) {
            case 1:
                resId = R.drawable.feeling_in_1_selected;
                break;
            case 2:
                resId = R.drawable.feeling_in_2_selected;
                break;
            case 3:
                resId = R.drawable.feeling_in_3_selected;
                break;
            case 4:
                resId = R.drawable.feeling_in_4_selected;
                break;
            case 5:
                resId = R.drawable.feeling_in_5_selected;
                break;
        }
        return resId;
    }

    // 形容詞は以下の点を満たさないとNG
    // ・nullNG
    // ・空もNG
    public boolean isValidAdjective() {
        return !TextUtils.isEmpty(adjective);
    }

    // 感度は以下の点を満たさないとNG
    // ・1未満NG
    // ・5より上NG
    public boolean isValidFeeling() {
        return 1 <= feeling && feeling <= 5;
    }
}
