/*
 * Shows one hexagon-shaped sky photo thumbnail with a place name and date, preceded by an animated
 * loading hexagon. startLoading scales the loading image in and then cycles six frames on a timer
 * whose ticks are posted to the view's handler. A delayed stopLoading scales it out and reveals
 * the thumbnail and labels through showViews. The displayed bitmap in bmpTmp is owned here:
 * setImage and cleanUp recycle the previous one. Once loading is hidden, a click hands the bitmap
 * and its SkymatchData to the listener, choosing the weekly or observation callback from the index
 * given to init.
 */
package com.renvanix.sunnycomb.localweather.skymatching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.ColorManager;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.data.SkymatchData;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Skymatching View
 */
public class SkyMatchingView extends ModRelativeLayout {

    public interface OnSkyMatchClickListener {
        public void onClickFromObs(Bitmap bmpResized, int bmpOrgWidth, int bmpOrgHeight, int left, int top, SkymatchData data);

        public void onClickFromWeekly(Bitmap bmpResized, int index, int thumbWidth, int thumbHeight, SkymatchData data);
    }

    /**
     * Frame count of the loading cycle, matching drawables loading_w_01 to loading_w_06 through
     * getResId.
     */
    private final int MAX_ANIM_CNT = 6;
    private final int TIMER_PERIOD = 200;
    private final int DURATION1 = 400;
    private final int DURATION2 = 300;
    /**
     * Base delay before the loading scale-in; DELAY_OFFSET is added once per stagger step.
     */
    private final int DELAY_BADE = 300;
    private final int DELAY_OFFSET = 100;

    /**
     * Ids used by the relative-layout rules between the labels; they only need to be distinct
     * within this view.
     */
    private final int ID_SEPARATOR = 1000;
    private final int ID_LOCALE = 1001;

    private int index;
    private ImageView thumbImage;
    private ImageView hexLoading;
    private TextView textLocale;
    private TextView textDate;

    private UtilBitmap _utilBitmap = new UtilBitmap();
    /**
     * Created with the view, so timer ticks posted here run on the thread that built the view.
     */
    private Handler handler = new Handler();
    private String packageName = null;
    private int hexHeight;
    private int hexWidth;
    private Timer _timer = null;
    private int animCnt = 0;
    /**
     * Hex-masked bitmap currently displayed; while it is null, the labels stay hidden and clicks
     * do nothing.
     */
    private Bitmap bmpTmp = null;
    private SkymatchData data;
    private OnSkyMatchClickListener onSkyMatchClickListener = null;
    /**
     * Last URL passed to setSkyMatchFromLineWeather, kept so repeated loads of the same thumbnail
     * can be skipped.
     */
    private String thumbUrl = null;

    public SkyMatchingView(Context context) {
        super(context);
        // コンテキストからパッケージ名を取得する ( 画像表示用 )
        packageName = context.getPackageName();
    }

    /**
     * 初期化処理
     *
     * @param context
     */
    public void init(Context context, int idx, OnSkyMatchClickListener listener) {
        index = idx;
        onSkyMatchClickListener = listener;

        hexHeight = getDimen(R.dimen.hex_pie_chart_size);
        hexWidth = (int) (hexHeight / 2.0f * (float) Math.sqrt(3));

        // ローディング画像を表示するview
        hexLoading = new ImageView(context);
        // The loading image is added before the thumbnail, so the thumbnail draws above it.
        hexLoading.setLayoutParams(new LayoutParams(hexWidth, hexHeight));
        addView(hexLoading);
        // サムネイルのイメージを設定するview
        thumbImage = new ModImageView(context);
        thumbImage.setLayoutParams(new LayoutParams(hexWidth, hexHeight));
        // Stays hidden until loading ends and showViews runs.
        thumbImage.setVisibility(View.GONE);
        addView(thumbImage);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the loading hexagon is visible, and also when there is
                // no listener, bitmap or data.
                if (hexLoading.getVisibility() != View.VISIBLE) {
                    if (null == onSkyMatchClickListener) {
                        return;
                    }
                    if (null == bmpTmp) {
                        return;
                    }
                    if (null == data) {
                        return;
                    }
                    // Thumbnail and labels are hidden before the listener receives the bitmap, and
                    // they return only on a later showViews.
                    hideViews();
                    // An index of -1 selects the observation callback, which also receives this
                    // view's left and top margins; any other index goes to the weekly callback.
                    if (index != -1) {
                        onSkyMatchClickListener.onClickFromWeekly(bmpTmp, index, getWidth(), getHeight(), data);
                    } else {
                        LayoutParams lp = (LayoutParams) getLayoutParams();
                        onSkyMatchClickListener.onClickFromObs(bmpTmp, getWidth(), getHeight(), lp.leftMargin, lp.topMargin, data);
                    }
                }
            }
        });
        addTextView(context);
    }

    public void setLocale(String locale) {
        if (textLocale != null) {
            textLocale.setText(locale);
        }
    }

    public void setDate(String unixtime) {
        if (textDate != null) {
            // Only strings of whole seconds are formatted. An empty value or one containing a
            // decimal point hides the date, while a non-numeric one returns early and leaves the
            // previous text.
            if (!isEmpty(unixtime) && unixtime.indexOf(".") < 0) {
                final long utime;
                try {
                    // Converts seconds to milliseconds for Date.
                    utime = TimeUnit.SECONDS.toMillis(Long.valueOf(unixtime));
                } catch (NumberFormatException e) {
                    return;
                }
                Date date = new Date(utime);
                Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                cal.setTime(date);
                // Formatted in the device's default time zone and locale as a month abbreviation,
                // day and four-digit year.
                String text = DateFormat.format("MMM d, yyyy", cal).toString();
                textDate.setText(text);
            } else {
                textDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * テキストビューを作成する
     *
     * @param context
     * @param typeface
     * @param dimen
     * @return テキストビュー
     */
    private TextView createTextView(Context context, Typeface typeface, int dimen) {
        TextView textView = new TextView(context);
        // Text size is applied in raw pixels taken from the dimension.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(dimen));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setShadowLayer(1, 1, 1, Color.GRAY);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(true);
        // Labels start hidden; showViews reveals them only when a bitmap is present.
        textView.setVisibility(View.GONE);
        textView.setTypeface(typeface);
        return textView;
    }

    /**
     * テキストビューを追加する
     *
     * @param context
     */
    private void addTextView(Context context) {
        // 地名と日付の配置基準となるview
        View separator = new View(context);
        // A zero-size view at the centre gives the locale label a vertical anchor at the hexagon's
        // middle.
        LayoutParams separatorParams = new LayoutParams(0, 0);
        separatorParams.addRule(CENTER_IN_PARENT);
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.RED);

        separator.setId(ID_SEPARATOR);
        addView(separator);

        Typeface typeface = SCFontStyle.getInstance().getRegular();

        // 地名
        textLocale = createTextView(context, typeface, R.dimen.localweather_skymatch_text_locale);
        // Each label is one sixth of the hexagon's height; a 100 px hexagon gives 16 px labels.
        LayoutParams paramLocale = new LayoutParams(LayoutParams.MATCH_PARENT, hexHeight / 6);
        textLocale.setLayoutParams(paramLocale);
        textLocale.setId(ID_LOCALE);
        textLocale.setEllipsize(TextUtils.TruncateAt.END);
        // The rule is added after setLayoutParams, but it still applies because the same params
        // object is changed before addView.
        paramLocale.addRule(RelativeLayout.BELOW, ID_SEPARATOR);
        addView(textLocale);

        // 日付
        textDate = createTextView(context, typeface, R.dimen.localweather_skymatch_text_date);
        LayoutParams paramDate = new LayoutParams(LayoutParams.MATCH_PARENT, hexHeight / 6);
        // The date is held to the bottom edge and also placed below the locale label.
        paramDate.addRule(ALIGN_PARENT_BOTTOM);
        textDate.setLayoutParams(paramDate);
        paramDate.addRule(RelativeLayout.BELOW, ID_LOCALE);
        addView(textDate);
    }

    public void showViews() {
        if (thumbImage != null) {
            thumbImage.setVisibility(View.VISIBLE);
        }
        if (textLocale != null) {
            // Labels appear only with a photo; without one, only the thumbnail (the placeholder)
            // shows.
            textLocale.setVisibility((bmpTmp == null ? View.GONE : View.VISIBLE));
        }
        if (textDate != null) {
            textDate.setVisibility((bmpTmp == null ? View.GONE : View.VISIBLE));
        }
        if (hexLoading != null) {
            hexLoading.setVisibility(View.GONE);
        }
    }

    public void hideViews() {
        if (thumbImage != null) {
            thumbImage.setVisibility(View.GONE);
        }
        if (textLocale != null) {
            textLocale.setVisibility(View.GONE);
        }
        if (textDate != null) {
            textDate.setVisibility(View.GONE);
        }
        // Also hides the loading image, so after this call nothing in the view is visible.
        if (hexLoading != null) {
            hexLoading.setVisibility(View.GONE);
        }
    }

    public void setSkymatchData(SkymatchData data, ColorManager.ColorOfTime colorOfTime) {
        this.data = data;
        // Null data leaves the labels with their earlier text.
        if (data != null) {
            setLocale(data.getCity());
            setDate(data.getTm());
        }
        // Always swaps in the placeholder, so a photo must be set through setImage after this call
        // to stay on screen.
        setNoMatchImage(colorOfTime);
    }

    public void setNoMatchImage(ColorManager.ColorOfTime colorOfTime) {
        if (thumbImage != null) {
            int id = -1;
            // colorOfTime must be non-null, because switching on a null enum throws
            // NullPointerException; values not listed leave the current image.
            switch (colorOfTime) {
                case DAYTIME:
                    id = R.drawable.sm_nomatch_daytime;
                    break;
                case NIGHTTIME:
                    id = R.drawable.sm_nomatch_night;
                    break;
                case SUNRIZE:
                    id = R.drawable.sm_nomatch_sunrise;
                    break;
                case SUNSET:
                    id = R.drawable.sm_nomatch_sunset;
                    break;
                default:
                    break;
            }
            if (id != -1) {
                thumbImage.setImageResource(id);
            }
        }
    }

    public void setImage(Bitmap bmp) {
        // Releases the old bitmap before replacing it, so only one masked bitmap is held at a
        // time.
        recycle();
        bmpTmp = _utilBitmap.resizeAndHexMask(bmp, hexWidth, hexHeight);
        thumbImage.setImageBitmap(bmpTmp);
    }

    private void recycle() {
        if (thumbImage != null) {
            // The view is detached from the bitmap before recycling, so it never draws a recycled
            // bitmap.
            thumbImage.setImageBitmap(null);
        }
        if (bmpTmp != null && !bmpTmp.isRecycled()) {
            bmpTmp.recycle();
            bmpTmp = null;
        }
    }

    public void cleanUp() {
        recycle();
        // Also stops the frame timer and starts the scale-down, whose end handler calls showViews.
        stopLoading();
    }

    /**
     * ローディング画像のアニメーションを開始する delayCnt で上位の view から順番に
     * アニメーションを実行させるための調整をする
     *
     * @param delayCnt
     */
    public void startLoading(int delayCnt) {
        // Returns only while the frame timer exists; that timer starts after the scale-in finishes
        // and ends in stopTimer.
        if (_timer != null) {
            return;
        }

        animCnt = 0;
        hexLoading.setImageResource(getResId(animCnt));
        // ローディング時は表示しない
        hideViews();
        hexLoading.setVisibility(View.VISIBLE);
        // For delayCnt 2 this is 300 + 2·100 = 500 ms before the 400 ms scale-in starts.
        int delay = DELAY_BADE + (DELAY_OFFSET * delayCnt);
        ModScaleAnim anim = new ModScaleAnim(0.0f, 1.0f, delay, DURATION1, new ModAnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startTimer();
            }
        });
        hexLoading.startAnimation(anim);
        // The stop fires at delay + 6·200 + 400 ms (2100 ms for delayCnt 2), leaving about 1200 ms
        // of frame cycling after the scale-in, or six frames at 200 ms each.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        }, delay + (TIMER_PERIOD * 6) + DURATION1);
    }

    /**
     * ローディング画像を非表示 ( scale down )
     */
    private void stopLoading() {
        stopTimer();
        // Scales from full size to nothing over 300 ms with no delay; its end hides the loading
        // image and reveals the content.
        ModScaleAnim anim = new ModScaleAnim(1.0f, 0.0f, 0, DURATION2, new ModAnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hexLoading.setVisibility(View.GONE);
                showViews();
            }
        });
        hexLoading.startAnimation(anim);
    }

    /**
     * ローディング画像用のタイマーを停止する
     */
    private void stopTimer() {
        if (_timer != null) {
            // cancel stops future runs and purge drops the cancelled task; setting the field to
            // null lets startLoading run again.
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    /**
     * ローディング画像用のタイマーを実行する
     */
    private void startTimer() {
        // A daemon timer thread, so it does not keep the process alive.
        _timer = new Timer(true);
        _timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Ticks arrive on the timer thread, so each frame change is posted to the handler
                // to touch the view on its own thread.
                handler.post(new Runnable() {
                    public void run() {
                        schedule();
                    }
                });
            }
        }, 0, TIMER_PERIOD);
    }

    /**
     * タイマーで呼ばれてイメージを変更する
     */
    private void schedule() {
        hexLoading.setImageResource(getResId(animCnt));
        animCnt++;
        // Wraps the counter over 0–5, so the frames repeat loading_w_01 to loading_w_06.
        if (animCnt >= MAX_ANIM_CNT) {
            animCnt = 0;
        }
    }

    private int getResId(int index) {
        // Index 0 gives loading_w_01; getIdentifier returns 0 when no drawable has that name.
        String resourceName = String.format("loading_w_%02d", index + 1);
        return getResources().getIdentifier(resourceName, "drawable", packageName);
    }

    public void setNoMatchImage() {
        if (thumbImage != null) {
            thumbImage.setImageResource(R.drawable.sm_nomatch);
        }
    }

    public void setSkyMatchFromLineWeather(SkymatchData data, Bitmap bmp, String thumbUrl) {
        // A repeat of the same non-null URL is ignored, while a null URL always reloads.
        if (thumbUrl != null && thumbUrl.equals(this.thumbUrl)) {
            return;
        }
        this.thumbUrl = thumbUrl;
        this.data = data;
        hideViews();
        // Runs even for a null bitmap, so any earlier bitmap is recycled first.
        setImage(bmp);
        if (bmp == null) {
            setLocale(null);
            setDate(null);
            setNoMatchImage();
            if (thumbImage != null) {
                thumbImage.setVisibility(View.VISIBLE);
            }
        } else {
            // With a bitmap but no data, the labels keep their old text and stay hidden.
            if (data != null) {
                setLocale(data.getCity());
                setDate(data.getTm());
                showViews();
            }
        }
        // The thumbnail ends visible in every branch.
        thumbImage.setVisibility(View.VISIBLE);
    }

    public void move(int left, int top, int graphAreaH, int circleSize) {
        LayoutParams lp = new LayoutParams(hexWidth, hexHeight);
        // Centres the hexagon over the circle and puts its bottom edge at top: left 200,
        // circleSize 40 and hexWidth 86 give a left margin of 200 − 43 + 20 = 177.
        lp.setMargins(left - (hexWidth / 2) + (circleSize / 2), top - hexHeight, 0, 0);
        lp.addRule(ALIGN_PARENT_TOP);
        setLayoutParams(lp);
    }
}
