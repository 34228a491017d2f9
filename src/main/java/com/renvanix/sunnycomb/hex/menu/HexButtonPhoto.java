package com.renvanix.sunnycomb.hex.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.libwniview.layout.ModFrameLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;

/**
 * ヘキサゴンメニュー
 * 写真ボタン用Viewクラス
 */
public class HexButtonPhoto extends ModFrameLayout implements View.OnTouchListener, ColorManager.OnColorChangedListener {
    /**
     * Photo button whose background and icon follow the time-of-day colour and swap while pressed.
     */
    private final int resIdBgBase = R.drawable.hexmenu_button_base;// ボタン本体背景
    private final int resIdIconTouch = R.drawable.hexmenu_photo;// クリック時表示アイコン

    private ImageView buttonHex;
    private ImageView imageMenuIcon;

    private ColorManager.ColorOfTime colorOfTime = ColorManager.ColorOfTime.DAYTIME;

    public HexButtonPhoto(Context context) {
        super(context);

        init(context);
    }

    public HexButtonPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * No image is set here. Both ImageViews stay empty until the first colour change or touch. The
     * listener key is the same string HexMenu.init uses.
     */
    public void init(Context context) {
        buttonHex = new ImageView(context);
        imageMenuIcon = new ImageView(context);

        addView(buttonHex);
        addView(imageMenuIcon);

        ColorManager.getInstance().addOnColorChangedListener("HexMenu", this);
    }

    private int getResIdBgTouch() {
        switch(colorOfTime) {
        case SUNSET:
            return R.drawable.hexmenu_button_sunset;
        case SUNRIZE:
            return R.drawable.hexmenu_button_sunrise;
        case NIGHTTIME:
            return R.drawable.hexmenu_button_nighttime;
        case DAYTIME:
        default:
            return R.drawable.hexmenu_button_daytime;
        }
    }

    private int getResIdIcon() {
        switch(colorOfTime) {
            case SUNSET:
                return R.drawable.hexmenu_photo_sunset;
            case SUNRIZE:
                return R.drawable.hexmenu_photo_sunrise;
            case NIGHTTIME:
                return R.drawable.hexmenu_photo_nighttime;
            case DAYTIME:
            default:
                return R.drawable.hexmenu_photo_daytime;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The touch highlight is attached only while a click listener exists.
        setOnTouchListener(l == null ? null : this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressed state pairs the time-of-day background with the fixed touch icon.
                // Release reverses this, pairing the base background with the time-of-day icon.
                buttonHex.setImageResource(getResIdBgTouch());
                imageMenuIcon.setImageResource(resIdIconTouch);
                break;
            case MotionEvent.ACTION_CANCEL://キャンセル時もアップ時と同じ処理
            case MotionEvent.ACTION_UP:
                buttonHex.setImageResource(resIdBgBase);
                imageMenuIcon.setImageResource(getResIdIcon());
                break;
        }
        // Returns false so the event still reaches normal click handling.
        return false;
    }

    @Override
    public void onChanged(ColorManager.ColorOfTime timing, int delay, int before, int after) {
        colorOfTime = timing;

        buttonHex.setImageResource(resIdBgBase);
        imageMenuIcon.setImageResource(getResIdIcon());
    }
}
