/*
 * One row of an action sheet: a full-width TextView whose id, position, margins, background and
 * text all come from its index and ActionType. Rows are stacked bottom-up by id inside the parent
 * RelativeLayout. The view is its own touch listener and swaps the background between the normal
 * and pressed look.
 */
package com.renvanix.sunnycomb.view.actionsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;

public class ActionSheetButton extends TextView implements View.OnTouchListener {

    private static final int BASE_ID = 1000;

    private static final int COLOR_RES_MIDDLE_OFF = R.color.zabu_bg_off;
    private static final int COLOR_RES_MIDDLE_ON = R.color.zabu_bg_on;
    private static final int BG_RES_OFF = R.drawable.zabu_c7_white_solid;
    private static final int BG_RES_ON = R.drawable.zabu_c7_gray_solid;
    private static final int BG_RES_TOP_RADIUS_OFF = R.drawable.zabu_c7_white_solid_tltr;
    private static final int BG_RES_TOP_RADIUS_ON = R.drawable.zabu_c7_gray_solid_tltr;

    private static final int BG_RES_BOTTOM_RADIUS_OFF = R.drawable.zabu_c7_white_solid_blbr;
    private static final int BG_RES_BOTTOM_RADIUS_ON = R.drawable.zabu_c7_gray_solid_blbr;

    protected static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;

    private ActionType actionType = null;

    public ActionSheetButton(Context context) {
        super(context);
    }

    /**
     * actionType must be non-null, because init reads its title, colour and type to build the
     * layout and background.
     */
    public ActionSheetButton(Context context, Typeface tf, int index, ActionType actionType) {
        super(context);
        init(tf, index, actionType);
    }

    public int getBaseID() {
        return BASE_ID;
    }

    public ActionType getActionType() {
        return actionType;
    }

    private void init(Typeface tf, int index, ActionType actionType) {
        this.actionType = actionType;
        // The id is 1000 plus the index. setLayoutParams uses it to place this row above the row
        // with the previous id.
        final int id = index + getBaseID();
        final int textSize = getDimen(R.dimen.dp22);
        setId(id);
        setTypeface(tf);
        // This must come after actionType is stored, because the private overload reads it to
        // choose the margins.
        setLayoutParams(id);
        setBackground(true);
        setGravity(Gravity.CENTER);
        setText(actionType.getTitleResId());
        setTextColor(actionType.getTextColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        setOnTouchListener(this);
    }

    /**
     * Id 1000, the first row, is pinned to the parent's bottom. Any other id is placed above id -
     * 1, so index 2, id 1002, sits above id 1001. This only lines up if the rows share one parent
     * and their ids run without gaps.
     */
    private void setLayoutParams(int id) {
        int buttonHeight = getDimen(R.dimen.dp50);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(MP, buttonHeight);

        if (id == getBaseID()) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            rllp.addRule(RelativeLayout.ABOVE, id - 1);
        }

        int marginLeftRight = getDimen(R.dimen.dp10);
        int marginTop = getDimen(R.dimen.dp5);
        int marginBottom = getDimen(R.dimen.dp10);

        // The terms, privacy and license rows get little or no margin between them. Combined with
        // the top-rounded background on terms and the bottom-rounded background on license in
        // setBackground, they read as one block.
        if (actionType.isTermsOfUse()) {
            marginBottom = getDimen(R.dimen.dp05);
        } else if (actionType.isPrivacyPolicy()) {
            marginTop = 0;
            marginBottom = getDimen(R.dimen.dp05);
        } else if (actionType.isLicense()) {
            marginTop = 0;
        }

        rllp.setMargins(marginLeftRight, marginTop, marginLeftRight, marginBottom);

        setLayoutParams(rllp);
    }

    /**
     * isTapUp true gives the resting look, and false gives the pressed look.
     */
    private void setBackground(boolean isTapUp) {
        switch (getActionType()) {
            case TERMS_OF_USE:
                setBackgroundResource(isTapUp ? BG_RES_TOP_RADIUS_OFF : BG_RES_TOP_RADIUS_ON);
                break;
            case PRIVACY_POLICY:
                // The middle row of the block uses a plain colour, not a rounded drawable.
                int color = getColor(isTapUp ? COLOR_RES_MIDDLE_OFF : COLOR_RES_MIDDLE_ON);
                setBackgroundColor(color);
                break;
            case LICENSE:
                setBackgroundResource(isTapUp ? BG_RES_BOTTOM_RADIUS_OFF : BG_RES_BOTTOM_RADIUS_ON);
                break;
            default:
                setBackgroundResource(isTapUp ? BG_RES_OFF : BG_RES_ON);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackground(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(true);
                break;
        }
        // Returning false lets the normal click handling run, so the listener set in
        // setOnClickListener still fires.
        return false;
    }

    private int getDimen(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    private int getColor(int id) {
        return getResources().getColor(id);
    }
}
