/*
 * Holds a row of three hexagon thumbnail views and forwards per-slot calls to them by index. init
 * must run first: it creates the children, sizes them, and gives each its slot index and the
 * shared click listener. Until then the indexed setters and startAnim fail on the empty slots,
 * while showViews and cleanUp skip them. Indexes outside 0–2 throw ArrayIndexOutOfBoundsException.
 */
package com.renvanix.sunnycomb.localweather.skymatching;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvanix.libwniview.layout.ModLinearLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.loader.data.SkymatchData;

/**
 * Skymatching Frame
 */
public class SkyMatchingFrame extends ModLinearLayout {

    private int hexHeight;
    private int hexWidth;

    /**
     * The slot position becomes the child's index; since it is never -1, clicks on these children
     * go through onClickFromWeekly.
     */
    private SkyMatchingView[] skyMatchingView = new SkyMatchingView[3];

    public SkyMatchingFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初期化処理
     *
     * @param context
     */
    public void init(Context context, SkyMatchingView.OnSkyMatchClickListener listener) {
        hexHeight = getDimen(R.dimen.hex_pie_chart_size);
        // Uses the same height·√3/2 width as each child computes internally, so the params given
        // here match the child's own content size.
        hexWidth = (int) (hexHeight / 2.0f * (float) Math.sqrt(3));

        for (int i = 0, len = skyMatchingView.length; i < len; i++) {
            skyMatchingView[i] = new SkyMatchingView(context);
            skyMatchingView[i].setLayoutParams(new LinearLayout.LayoutParams(hexWidth, hexHeight));
            skyMatchingView[i].init(context, i, listener);
            addView(skyMatchingView[i]);
        }
    }

    public void setImage(int index, Bitmap bmp) {
        skyMatchingView[index].setImage(bmp);
    }

    public void setSkymatchData(int index, SkymatchData data, ColorManager.ColorOfTime colorOfTime) {
        skyMatchingView[index].setSkymatchData(data, colorOfTime);
    }

    public void setNoMatchImage(int index, ColorManager.ColorOfTime colorOfTime) {
        skyMatchingView[index].setNoMatchImage(colorOfTime);
    }

    public void startAnim() {
        for (int i = 0; i < skyMatchingView.length; i++) {
            // Passing the slot index staggers the start: slots 0, 1 and 2 begin their scale-in
            // after 300, 400 and 500 ms.
            skyMatchingView[i].startLoading(i);
        }
    }

    public void showViews() {
        if (skyMatchingView == null) {
            return;
        }
        for (int i = 0; i < skyMatchingView.length; i++) {
            // Slots stay null until init, so calls made before it do nothing here.
            if (skyMatchingView[i] == null) {
                continue;
            }
            skyMatchingView[i].showViews();
        }
    }

    public void cleanUp() {
        if (skyMatchingView == null) {
            return;
        }
        for (int i = 0; i < skyMatchingView.length; i++) {
            if (skyMatchingView[i] == null) {
                continue;
            }
            skyMatchingView[i].cleanUp();
        }
    }

}
