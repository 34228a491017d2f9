/*
 * Lays out a full-screen panel whose horizontal row holds three fixed hexagon images, and slides
 * the whole panel in from the right. init must run after the layout's children exist, because it
 * looks up the row and the label by id and builds the hexagons from the display and dimension
 * values. After that, move can be called repeatedly with a progress value to reposition the panel.
 */
package com.renvanix.sunnycomb.localweather.skymatching;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.SCFontStyle;

/**
 * Skymatching Base View
 */
public class SkyMatchingBaseView extends ModRelativeLayout {

    /**
     * Drawables placed left to right in the row, one hexagon per entry, so the row's length
     * follows this array.
     */
    private int[] resIdList = new int[]{
            R.drawable.sm_sunrise,
            R.drawable.sm_daytime,
            R.drawable.sm_sunset,
    };
    private LinearLayout hexline;
    private int hexHeight;
    private int hexWidth;
    private int dispWidth;
    private int dispHeight;

    public SkyMatchingBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初期化処理
     *
     * @param context
     */
    public void init(Context context) {
        final CommonParams _commonParams = CommonParams.getInstance();
        dispWidth = _commonParams.getDispWidth();
        dispHeight = _commonParams.getDispHeight();

        hexline = (LinearLayout) findViewById(R.id.hexline);
        hexHeight = getDimen(R.dimen.hex_pie_chart_size);
        // Width of a regular hexagon standing on a vertex is its height times √3/2, truncated: a
        // height of 100 px gives 86 px.
        hexWidth = (int) (hexHeight / 2.0f * (float) Math.sqrt(3));

        TextView likelyToBe = (TextView) findViewById(R.id.likely_to_be);
        likelyToBe.setTypeface(SCFontStyle.getInstance().getRegular());

        for (int i = 0; i < resIdList.length; i++) {
            ImageView hex = new ImageView(context);
            hex.setLayoutParams(new RelativeLayout.LayoutParams(hexWidth, hexHeight));
            hex.setImageResource(resIdList[i]);
            hex.setScaleType(ImageView.ScaleType.FIT_XY);
            // One pixel on each side keeps adjacent hexagons apart.
            hex.setPadding(1, 0, 1, 0);
            hexline.addView(hex);
        }
    }

    public void move(float skymatchOffset) {
        // The params are rebuilt at display size on each call and pinned to the parent's right
        // edge, where a negative right margin pushes the panel past that edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dispWidth, dispHeight);
        if (skymatchOffset < 1) {
            // An offset of 0.5 on a 1080 px display gives 540 − 1080 = −540, so half the panel is
            // off-screen; an offset of 0 hides it fully, and 1 or more shows it flush.
            lp.rightMargin = (int) (dispWidth * skymatchOffset) - dispWidth;
        } else {
            lp.rightMargin = 0;
        }
        lp.addRule(ALIGN_PARENT_RIGHT);
        setLayoutParams(lp);
    }
}
