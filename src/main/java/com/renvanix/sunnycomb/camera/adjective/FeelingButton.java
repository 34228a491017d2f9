/*
 * An ImageViewTap given a 0.85 animation scale and a position index, which stays -1 until
 * AdjectiveButtonView assigns 0 to 4 and is reported as that index plus one.
 */
package com.renvanix.sunnycomb.camera.adjective;

import android.content.Context;
import android.util.AttributeSet;

import com.renvanix.sunnycomb.view.ImageViewTap;

/**
 * 感度ボタン
 *
 */
public class FeelingButton extends ImageViewTap {

    private static final float SCALE = 0.85f;
    private int index = -1;

    public FeelingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAnimScale(SCALE);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
