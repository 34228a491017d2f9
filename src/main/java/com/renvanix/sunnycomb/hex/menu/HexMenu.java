package com.renvanix.sunnycomb.hex.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;

/**
 * ヘキサゴンメニュー
 * ヘキサゴンメニューのボタン群用Viewクラス
 */
public class HexMenu extends FrameLayout implements HexMenuButton.OnHexMenuButtonListener {
    private boolean isOpen = false;
    private boolean isAnimating = false;
    /**
     * hexMenuButton, iconTypes and degrees are matched by index and must stay the same length.
     */
    private HexMenuButton[] hexMenuButton = new HexMenuButton[5];
    private int badgeNum = -1;
    private FrameLayout closeFrame;
    private ImageView imageMenuBg;
    private final HexMenuButton.HexMenuIconType[] iconTypes = {
            HexMenuButton.HexMenuIconType.MOOD,
            HexMenuButton.HexMenuIconType.PHOTO,
            HexMenuButton.HexMenuIconType.PROFILE,
            HexMenuButton.HexMenuIconType.FEEDBACK,
            HexMenuButton.HexMenuIconType.MENU
    };
    private int[] degrees = {
            150,
            110,
            70,
            30,
            0
    };

    public HexMenu(Context context) {
        super(context);
    }

    public HexMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, final HexMenuButton.OnHexMenuListener listener) {
        // Children are added in this order: closeFrame, then the background, then the buttons.
        // FrameLayout draws later children on top, so taps on buttons reach them and taps
        // elsewhere hit closeFrame.
        createCloseFrame(context);
        createImageMenuBg(context);

        for(int i=0;i<hexMenuButton.length;i++) {
            hexMenuButton[i] = new HexMenuButton(context);
            hexMenuButton[i].init(context, iconTypes[i], degrees[i]);
            if(badgeNum != -1) {
                hexMenuButton[i].setBadge(context, badgeNum);
            }
            hexMenuButton[i].setOnHexMenuListener(listener);
            hexMenuButton[i].setOnHexMenuButtonListener(this);
            addView(hexMenuButton[i]);
        }

        ColorManager.getInstance().addOnColorChangedListener("HexMenu", new ColorManager.OnColorChangedListener() {
            @Override
            public void onChanged(ColorManager.ColorOfTime timing, int delay, int before, int after) {
                changeColorBg(timing);
                for(int i=0;i< hexMenuButton.length;i++) {
                    hexMenuButton[i].changeColor(timing);
                }
            }
        });
    }

    public void setBadge(Context context, int _badgeNum) {
        if(badgeNum != _badgeNum) {
            badgeNum = _badgeNum;

            for(int i=0;i<hexMenuButton.length;i++) {
                // Null check allows a badge count to arrive before init has created the buttons.
                if(hexMenuButton[i] != null) {
                    hexMenuButton[i].setBadge(context, badgeNum);
                }
            }
        }
    }

    // 開いているときメニュー以外の所をクリックしたら閉じる用の、フルサイズ透過View
    private void createCloseFrame(Context context) {
        closeFrame = new FrameLayout(context);
        closeFrame.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        closeFrame.setVisibility(GONE);
        closeFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(closeFrame);
    }

    private void createImageMenuBg(Context context) {
        imageMenuBg = new ImageView(context);

        LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;

        imageMenuBg.setLayoutParams(lp);
        imageMenuBg.setScaleType(ImageView.ScaleType.FIT_XY);
        imageMenuBg.setVisibility(GONE);

        addView(imageMenuBg);
    }

    private void changeColorBg(ColorManager.ColorOfTime timing) {
        int resId = R.drawable.hexmenu_back_daytime;
        switch(timing) {
            case NIGHTTIME:
                resId = R.drawable.hexmenu_back_nighttime;
                break;
            case SUNSET:
                resId = R.drawable.hexmenu_back_sunset;
                break;
            case SUNRIZE:
                resId = R.drawable.hexmenu_back_sunrise;
                break;
            case DAYTIME:
            default:
                resId = R.drawable.hexmenu_back_daytime;
                break;
        }
        imageMenuBg.setImageResource(resId);
    }

    private void startAnimMenuBg(boolean isOpen, int delay) {
        if(isOpen) {
            imageMenuBg.setVisibility(VISIBLE);
        } else {
            imageMenuBg.setVisibility(GONE);
        }
    }

    public boolean close() {
        return close(true);
    }

    public boolean close(boolean effect) {
        // Ignored while closed or mid-animation, returning false so callers know nothing happened.
        // isOpen changes only when a button reports back through onIconAnimEnd.
        if(!isOpen || isAnimating) {
            return false;
        }

        isAnimating = true;

        closeFrame.setVisibility(GONE);
        for(int i=0;i<hexMenuButton.length;i++) {
            // Indices run 3,2,1,0,-1, the reverse of the order used by open.
            hexMenuButton[i].close(3 - i, effect);
        }
        startAnimMenuBg(false, 0);
        return true;
    }

    private void open() {
        if(isOpen || isAnimating) {
            return;
        }

        isAnimating = true;

        closeFrame.setVisibility(VISIBLE);
        int delay = 0;
        for(int i=0;i<hexMenuButton.length;i++) {
            // Keeps the last non-zero delay any button returns.
            final int tmpDelay = hexMenuButton[i].open(i);
            if(tmpDelay != 0) {
                delay = tmpDelay;
            }
        }
        startAnimMenuBg(true, delay);
    }

    public void clickMenuButton() {
        if(isOpen) {
            close();
        } else {
            open();
        }
    }

    public void launchMenuButton() {
        show();
        for(int i=0;i<hexMenuButton.length;i++) {
            // Stops at the first button whose launch() returns true.
            if(hexMenuButton[i].launch()) {
                return;
            }
        }
    }

    @Override
    public void onIconAnimEnd(boolean _isOpen) {
        // Only place isAnimating is cleared. Every open or close must end with a button calling
        // this, or the menu ignores later clicks.
        isOpen = _isOpen;
        isAnimating = false;
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }
}
