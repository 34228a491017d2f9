/*
 * Image button that shows one of five feeling icons, with a selected variant chosen by press and
 * selection state. initWithFeelingCode must be called with a code from 1 to 5 after construction;
 * the constructor only makes the background transparent.
 */
package com.renvanix.sunnycomb.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import com.renvanix.sunnycomb.R;

public class FeelingButton extends ImageButton {

    private StateListDrawable states;

    public FeelingButton(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        getBackground().setAlpha(0);
    }

    public void initWithFeelingCode(int code) {

        // Codes outside 1–5 return before any drawable is built, leaving the button's current
        // image unchanged.
        if (code > 5 || code < 1) {
            return;
        }

        // Each call builds a fresh list that replaces any earlier one, so calling again changes
        // the icon.
        states = new StateListDrawable();

        // Entries match first to last, so pressed is tested before selected and the empty state
        // serves as the fallback.
        switch (code) {
        case 1:
            // For code 1, pressing shows the selected icon; codes 2–5 keep the plain icon while
            // pressed and switch only when selected.
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.feeling_in_1_selected));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.feeling_in_1_selected));
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.feeling_in_1));
            break;
        case 2:
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.feeling_in_2));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.feeling_in_2_selected));
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.feeling_in_2));
            break;
        case 3:
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.feeling_in_3));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.feeling_in_3_selected));
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.feeling_in_3));
            break;
        case 4:
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.feeling_in_4));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.feeling_in_4_selected));
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.feeling_in_4));
            break;
        case 5:
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.feeling_in_5));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.feeling_in_5_selected));
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.feeling_in_5));
            break;
        default:
            break;
        }
        setImageDrawable(states);
    }
}
