/*
 * Image button whose image follows its press and selection state. init must be called after
 * construction to pick the BLUE or WHITE variant, and until then the button has no image.
 */
package com.renvanix.sunnycomb.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.renvanix.sunnycomb.R;

public class CameraButton extends ImageButton {

    public enum CameraButtonType {
        BLUE, WHITE
    };

    private StateListDrawable states;

    public CameraButton(Context context) {
        super(context);

        // A white background with alpha 0 makes the button's own background fully transparent, so
        // only the state image shows.
        setBackgroundColor(Color.WHITE);
        getBackground().setAlpha(0);
    }

    public void init(CameraButtonType type) {
        switch (type) {
        case BLUE:

            /* カメラボタン */
            states = new StateListDrawable();
            // StateListDrawable uses the first entry whose states match, so pressed wins over
            // selected, and the empty-state entry must stay last as the fallback.
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.camera_button_blue));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.camera_button_white));
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.camera_button_blue));
            setImageDrawable(states);
            // Fixed 100 by 200 raw pixels, not density-scaled; it replaces any layout params set
            // before init.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(100, 200);
            this.setLayoutParams(params);

            break;

        case WHITE:

            states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.camera_button_blue));
            states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(R.drawable.camera_button_white));
            // Both variants share the pressed and selected images and differ only in this default
            // image.
            states.addState(new int[] {}, getResources().getDrawable(R.drawable.camera_button_white));
            setImageDrawable(states);
            ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(100, 200);
            this.setLayoutParams(params2);

            break;

        default:

            break;
        }
    }
}
