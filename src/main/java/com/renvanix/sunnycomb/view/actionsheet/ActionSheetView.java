/*
 * A full-screen action sheet: a dim layer over the screen and a panel of ActionSheetButton rows
 * that slides up from the bottom. Buttons are added one at a time and numbered by the panel's
 * child count. A tap on a row is reported to OnActionSheetListener as the row's ActionType. close
 * reverses the animation and then empties the view.
 */
package com.renvanix.sunnycomb.view.actionsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModTranslateAnim;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class ActionSheetView extends ModRelativeLayout implements View.OnClickListener {

	private Context context;
    private Typeface tf = null;

	private FrameLayout zabuton;
    private RelativeLayout buttonArea;
    private OnActionSheetListener onActionSheetListener = null;

    private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
    private static final int ANIM_DURATION_OPEN = 200;
    private static final int ANIM_DURATION_CLOSE = 200;

	public ActionSheetView(Context context) {
		super(context);
		init(context);
	}

    public void setOnActionSheetListener(OnActionSheetListener l) {
        this.onActionSheetListener = l;
    }

    private void init(Context context) {
		this.context = context;
        setLayoutParams( new RelativeLayout.LayoutParams(MP, MP) );
        tf = SCFontStyle.getInstance().getRegular();
        createZabuton();
        createButtonArea();
    }

	private void createZabuton() {
        zabuton = new FrameLayout(context);
		zabuton.setVisibility(View.GONE);
        zabuton.setOnClickListener(this);
        // Setting a click listener on the dim layer makes it clickable, so it takes touches that
        // would otherwise reach views below. Its clicks reach onClick but are ignored there,
        // because the layer is not an ActionSheetButton.
        zabuton.setBackgroundColor(0x77000000);
        zabuton.setLayoutParams(new RelativeLayout.LayoutParams(MP, MP));
        addView(zabuton);
    }

    private void createButtonArea() {
        buttonArea = new RelativeLayout(context);
        buttonArea.setLayoutParams(new RelativeLayout.LayoutParams(MP, MP));
        buttonArea.setVisibility(View.GONE);
        addView(buttonArea);
    }

    public void addButtons(ActionType... args) {
        if(args != null) {
            for(int i = 0; i < args.length; i++) {
                addButton(args[i]);
            }
        }
    }

    private void addButton(ActionType actionType) {
        // The index comes from the current child count, so rows get ids 1000, 1001, and so on in
        // the order they are added, and the first row sits at the bottom.
        int index = buttonArea.getChildCount();
        ActionSheetButton asButton = new ActionSheetButton(context, tf, index, actionType);
        asButton.setOnClickListener(this);
        buttonArea.addView(asButton);
    }

    public void open() {
        // Posted so it runs after layout, when getHeight gives the real height used as the slide
        // distance.
        post(new Runnable() {

            @Override
            public void run() {
                zabuton.setVisibility(VISIBLE);
                buttonArea.setVisibility(VISIBLE);
                zabuton.startAnimation(new ModAlphaAnim(0, 1, 0, ANIM_DURATION_OPEN));
                // The panel starts one view-height below its place and decelerates up into
                // position.
                ModTranslateAnim trans = new ModTranslateAnim(0, 0, getHeight(), 0, 0, ANIM_DURATION_OPEN);
                trans.setInterpolator(new DecelerateInterpolator());
                buttonArea.startAnimation(trans);
            }
        });
    }

    public void close(final Runnable runnable) {
        zabuton.startAnimation(new ModAlphaAnim(1, 0, 0, ANIM_DURATION_CLOSE));
        // The panel slides down by the view's height while the dim layer fades out. Hiding,
        // removing children and the callback all wait for onAnimationEnd.
        ModTranslateAnim trans = new ModTranslateAnim(0, 0, 0, getHeight(), 0, ANIM_DURATION_CLOSE, new ModAnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                zabuton.setVisibility(GONE);
                buttonArea.setVisibility(GONE);
                // Removes the dim layer and the panel too, leaving this view empty. The fields
                // still refer to the detached views.
                removeAllViews();
                if (runnable != null) runnable.run();
            }
        });
        trans.setInterpolator(new AccelerateInterpolator());
        buttonArea.startAnimation(trans);
    }

    public interface OnActionSheetListener {
        void onClick(ActionType actionType);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ActionSheetButton) {
            ActionSheetButton asb = (ActionSheetButton) v;
            ActionType actionType = asb.getActionType();

            // Nothing is reported if no listener is set.
            if (onActionSheetListener != null && actionType != null) {
                onActionSheetListener.onClick(actionType);
            }
        }
    }
}
