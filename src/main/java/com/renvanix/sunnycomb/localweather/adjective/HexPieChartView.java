/*
 * Draws one hexagonal tile that shows a percentage as a pie-chart wedge, with an adjective label
 * and a percentage caption; the tile can instead act as a free-text "enter your own" tile or as a
 * camera button. The wedge is drawn into a square bitmap, from twelve o'clock clockwise, and then
 * masked to a hexagon by `UtilBitmap`. `startAnim` scales the tile in after a delay of 800 ms per
 * draw order; `startTimer` then counts the wedge up from 0 by 3 points every 50 ms on the main
 * thread until it reaches the target. Clicks and focus go to an `OnAdjectiveClickListener`, which
 * receives "NO_AKEY" when `UtilProf` has no key. The flags `isEnterYourOwn` and `isCameraButton`
 * decide which child views are used and which branch each method takes.
 */
package com.renvanix.sunnycomb.localweather.adjective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniutil.UtilColor;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.camera.HexLineView;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.util.UtilProf;

import java.util.Timer;
import java.util.TimerTask;

public class HexPieChartView extends RelativeLayout {

    /**
     * Non-null only while the count-up runs; `startTimer` does nothing while one exists, and
     * `stopTimer` nulls it so a later start works.
     */
    private Timer _timer = null;
    /**
     * Created on the constructing thread, normally the UI thread, so the runnables posted from the
     * timer thread update views there.
     */
    private Handler handler = new Handler();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ModImageView imageHex;
    private TextView textAdjective;
    private EditText editableAdjective;

    private TextView textPercentage;

    private RectF rectf;

    /**
     * `color1` fills the wedge for the percentage; `color2` fills the remainder and also the plain
     * hexagon of the "enter your own" tile.
     */
    private int color1;
    private int color2;

    /**
     * Width of a hexagon whose circumscribed circle has diameter `hexHeight`, worked out in
     * `init`.
     */
    private int hexWidth;

    private int hexHeight;
    private UtilBitmap utilBitmap;
    private String adjective;
    /**
     * `currentPercentage` is the value drawn by the count-up; `targetPercentage` is where it
     * stops.
     */
    private int currentPercentage;
    private Context _context;

    private int targetPercentage;

    private final static int TIMER_PERIOD = 50;
    private OnClickListener clickListener;
    private boolean isEnterYourOwn;
    /**
     * True from a successful `startAnim` until the scale animation ends or `stopTimer` runs; while
     * it is true the touch listener consumes events, so taps do nothing.
     */
    private boolean isAnimating;

    private Context context;

    private boolean isCameraButton;

    private String feelingIconValue;

    private UtilProf utilProf;

    private AdjectiveView.OnAdjectiveClickListener onAdjectiveClickListener;

    /**
     * Cleared only by `hideTextPercentage`; it also stops the end-of-animation fade from showing
     * the caption again.
     */
    private boolean shouldShowTextPercentage = true;

    public HexPieChartView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
        this.context = context;
    }

    public HexPieChartView(Context context, AdjectiveView.OnAdjectiveClickListener onAdjectiveClickListener) {
        super(context);
        this.onAdjectiveClickListener = onAdjectiveClickListener;
        init(context);
        this.context = context;
    }

    public boolean isEnterYourOwn() {
        return isEnterYourOwn;
    }

    public int getHexWidth() {
        return hexWidth;
    }

    /**
     * Order matters here: `hexHeight` and `hexWidth` must be set before `initTextViews` builds
     * layout params from them, and both mode flags must be false at that point so that the label
     * and caption views are created.
     */
    private void init(Context context) {

        utilBitmap = new UtilBitmap();

        hexHeight = getDimen(R.dimen.hex_pie_chart_size);

        // Height times √3/2; for example, a 200 px dimension gives (int)(100 × 1.732…) = 173 px.
        hexWidth = (int)(hexHeight / 2.0f * (float)Math.sqrt(3.0));
        rectf = new RectF(0, 0, hexHeight, hexHeight);

        color1 = UtilColor.convertArgb("#7fffffff");
        color2 = UtilColor.convertArgb("#33ffffff");

        isEnterYourOwn = false;
        isCameraButton = false;
        initHexImage(context);
        initTextViews(context);

        // Setting both size and padding here means a parent sizes this tile to the hexagon's
        // bounding box.
        setPadding(1, 0, 1, 0);

        // セットするサイズは六角形の外接円のサイズ
        setLayoutParams(new ViewGroup.LayoutParams(hexWidth, hexHeight));

        utilProf = new UtilProf(context);

    }

    /**
     * Jumps straight to the final wedge and caption without animation, and stores the target so a
     * later `startAnim` or `startTimer` uses it.
     */
    public void repaint(int percent, String adjective) {

        targetPercentage = percent;

        this.adjective = adjective;

        setHexPieChart(percent);
        setTextPercentage(percent);

    }

    private void initHexImage(Context context) {

        imageHex = new ModImageView(context);

        // The image keeps only the full hexagon height; its width follows from whatever bitmap is
        // set on it.
        imageHex.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, hexHeight));

        //最初に表示したくないから作成の時点で非表示にしておく
        imageHex.setVisibility(View.INVISIBLE);

        addView(imageHex);

    }

    private void initTextViews(Context context) {

        _context = context;

        // Both flags are always false when `init` reaches here, so both text views are always
        // created; the other modes later hide `textPercentage` rather than remove it.
        if (!isEnterYourOwn && !isCameraButton) {

            textAdjective = createTextView(context);

            RelativeLayout.LayoutParams params
                    = new RelativeLayout.LayoutParams(hexWidth, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            textAdjective.setLayoutParams(params);

            // The top padding of a quarter of the height pushes the label into the hexagon's upper
            // area; the caption is lifted by a sixth from the bottom.
            textAdjective.setPadding(0, hexHeight / 4, 0, 0);

            textPercentage = createTextView(context);

            params = new RelativeLayout.LayoutParams(hexWidth, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_BOTTOM);
            textPercentage.setLayoutParams(params);
            textPercentage.setPadding(0, 0, 0, hexHeight / 6);

        }

    }

    private void setTextPercentage(int percent) {

        if (textPercentage != null) {
            textPercentage.setText(String.format("%d%%", percent));
            // A zero percentage hides the caption entirely instead of showing "0%".
            textPercentage.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
        }

    }

    public void hideTextPercentage() {
        shouldShowTextPercentage = false;
        // Assumes `initTextViews` has created the caption, which `init` always does.
        textPercentage.setVisibility(View.GONE);
    }

    // パーセントから角度を割り出す
    private float getAngle(int percentage) {
        // 3.6 degrees per percent, so 25 gives 90 degrees and 100 gives a full circle.
        return 3.6f * percentage;
    }

    private TextView createTextView(Context context) {

        SCFontStyle fontStyle = SCFontStyle.getInstance();
        TextView textView = new TextView(context);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.hex_pie_chart_font_size));
        textView.setTypeface(fontStyle.getLight());
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        // The view starts hidden; `startAnim` or `setTextPercentage` makes it visible later.
        textView.setVisibility(View.GONE);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);

        return textView;
    }

    private EditText createEditableTextView(Context context) {

        SCFontStyle fontStyle = SCFontStyle.getInstance();
        EditText editText = new EditText(context);

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimen(R.dimen.hex_pie_chart_font_size));
        editText.setTypeface(fontStyle.getLight());
        editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        editText.setTextColor(Color.WHITE);
        editText.setVisibility(View.GONE);
        editText.setMaxLines(2);
        editText.setBackgroundColor(getResources().getColor(R.color.invisible));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                SpannableStringBuilder builder
                        = (SpannableStringBuilder) editableAdjective.getText();

                String str = builder.toString();
                str = str.replaceAll("(\\r|\\r)", "");
                boolean ret = false;

                // Enterをおしたときにエンタタグが入らないようにする
                if (event != null) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        editText.clearFocus();
                        ret = true;
                    }

                }


                return ret;

            }

        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // Without a key, gaining focus does not open the keyboard; it reports focus
                    // cleared and forwards "NO_AKEY" to the listener instead.
                    if (utilProf.getAkey() == null) {

                        onAdjectiveClickListener.onEnterYourOwnFocusCleared();
                        onAdjectiveClickListener.onClickAdjective("NO_AKEY");

                    } else {

                        InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(editableAdjective, 0);
                        if (onAdjectiveClickListener != null) {
                            onAdjectiveClickListener.onClickEnterYourOwn();
                        }
                    }

                } else {

                    // Losing focus hides the soft keyboard through this view's window token and
                    // notifies the listener.
                    InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(editableAdjective.getWindowToken(), 0);
                    onAdjectiveClickListener.onEnterYourOwnFocusCleared();
                }

            }

        });
        addView(editText);

        return editText;
    }

    private int getDimen(int resId) {
        return (int)getResources().getDimension(resId);
    }

    /**
     * Ignored for the camera button; in "enter your own" mode only the text changes and the target
     * percentage is left as it was.
     */
    public void setAdjective(String adjective, int percentage) {

        if (isEnterYourOwn) {

            if (editableAdjective != null) {
                editableAdjective.setText(adjective);
            }

        } else if (!isCameraButton) {

            if (textAdjective != null) {
                textAdjective.setText(adjective);
            }

            this.targetPercentage = percentage;

        }

    }

    /**
     * Reads whichever view the current mode shows; it returns null only when that view has not
     * been created.
     */
    public String getAdjective() {

        String str = null;

        if (isEnterYourOwn) {

            if (editableAdjective != null) {
                str = editableAdjective.getText().toString();
            }

        } else {

            if (textAdjective != null) {
                str = textAdjective.getText().toString();
            }

        }

        return str;
    }

    /**
     * Turns this tile into a free-text tile; the edit field gets a first set of params, which are
     * then replaced by a hexagon-sized centred box, and its quarter top padding is reset to zero.
     * It starts unfocusable, so only a tap through the click listener below lets it take focus.
     */
    public void setEnterYourOwn(AdjectiveView adjectiveView) {

        isEnterYourOwn = true;
        textPercentage.setVisibility(View.GONE);

        editableAdjective = createEditableTextView(_context);

        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(hexWidth, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        editableAdjective.setLayoutParams(params);

        editableAdjective.setPadding(0, hexHeight / 4, 0, 0);

        params = new RelativeLayout.LayoutParams(hexWidth, hexHeight);
        params.addRule(CENTER_IN_PARENT);

        editableAdjective.setHint(getResources().getString(R.string.enter_your_own));
        editableAdjective.setHintTextColor(Color.WHITE);
        editableAdjective.setLayoutParams(params);
        editableAdjective.setPadding(0, 0, 0, 0);
        setUnFocus();
        editableAdjective.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setFocus();
            }

        });

    }

    /**
     * `index` becomes the value reported by `onClickCameraButton`, together with `iconValue`.
     */
    public void setCameraButton(String index, String iconValue) {
        adjective = index;
        feelingIconValue = iconValue;
        isCameraButton = true;
        textPercentage.setVisibility(View.GONE);
    }

    /**
     * アニメーションを開始します。
     * @param drawOrder 描画順
     * @return アニメーション終了までの時間
     */
    public int startAnim(int drawOrder) {

        // Each mode needs different views before it can animate; if they are missing, or an
        // animation is already running, it returns 0 without starting anything.
        boolean isPrepared;
        if (isEnterYourOwn) {
            isPrepared = imageHex != null && editableAdjective != null;
        } else if (isCameraButton) {
            isPrepared = true;
        } else {
            isPrepared = imageHex != null && textAdjective != null;
        }

        if (!isPrepared || isAnimating) {
            return 0;
        }

        isAnimating = true;

        // Tiles are staggered by 800 ms per draw order, e.g. order 2 starts after 1600 ms.
        int startOffset = 800 * drawOrder;

        ModAnimListener listener = null;

        if (isEnterYourOwn) {

            // The "enter your own" tile shows a plain hexagon in the remainder colour rather than
            // a wedge.
            imageHex.setImageBitmap(
                    utilBitmap.createHexBitmap(hexHeight, color2));

        } else if (isCameraButton) {

            // The camera button uses a drawable background and scales the whole tile, not only the
            // image, and returns before the label and image steps below.
            setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.camera_button_white));

            ModAnimListener modAnimListener = new ModAnimListener() {

                @Override
                public void onAnimationEnd(Animation anim) {
                    if (shouldShowTextPercentage) {
                        textPercentage.setVisibility(View.VISIBLE);
                        textPercentage.startAnimation(
                                new ModAlphaAnim(0, 1, 0, 300));
                    }
                    isAnimating = false;
                }

            };
            ModScaleAnim modScaleAnim = new ModScaleAnim(0, 1, startOffset, 800, modAnimListener);
            startAnimation(modScaleAnim);

            // The return value estimates when the count-up finishes: 3 points per 50 ms means 50 ×
            // target / 3 ms. For example, order 1 with 60% gives 800 + 1000 = 1800 ms.
            return startOffset + 50 * targetPercentage / 3;

        } else {
            // The full wedge is drawn at once; it stays invisible until `imageHex` is shown and
            // scaled in below.
            setHexPieChart(targetPercentage);
        }

        if (isEnterYourOwn) {

            editableAdjective.setVisibility(View.VISIBLE);
            editableAdjective.startAnimation(
                    new ModAlphaAnim(0, 1, startOffset, 500));

        } else {

            textAdjective.setVisibility(View.VISIBLE);
            textAdjective.startAnimation(
                    new ModAlphaAnim(0, 1, startOffset, 500));
        }

        imageHex.setVisibility(View.VISIBLE);
        // The caption is hidden while the tile scales in; the listener fades it in over 300 ms
        // once the scale ends.
        textPercentage.setVisibility(View.GONE);

        listener = new ModAnimListener(){

            @Override
            public void onAnimationEnd(Animation anim) {
                if (shouldShowTextPercentage) {
                    textPercentage.setVisibility(View.VISIBLE);
                    textPercentage.startAnimation(
                            new ModAlphaAnim(0, 1, 0, 300));
                }
                isAnimating = false;
            }

        };

        imageHex.startAnimation(
                new ModScaleAnim(0, 1, startOffset, 800, listener));

        return startOffset + 50 * targetPercentage / 3;

    }

    public void startTimer(){

        // Each start resets the count to 0, so the wedge grows from empty even if it was already
        // drawn at the target.
        if (_timer == null) {

            // 0からターゲットの数字までタイマーでセットし直す
            currentPercentage = 0;

            // A daemon timer firing every `TIMER_PERIOD` ms; it only posts to the handler, because
            // views may be touched only on the UI thread.
            _timer = new Timer(true);
            _timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            schedule();
                        }

                    });
                }

            }, 0, TIMER_PERIOD);

        }

    }

    public void stopTimer() {

        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }

        // Also clears the animation flag, so stopping the count-up re-enables touches even if the
        // scale animation is still running.
        isAnimating = false;

    }

    private void schedule() {

        // 3%ずつ増やしていく。
        currentPercentage += 3;

        // 指定されたパーセンテージより越えてたら終わり
        if (currentPercentage > targetPercentage) {

            setHexPieChart(targetPercentage);
            stopTimer();

        } else {

            setHexPieChart(currentPercentage);

        }

    }

    private void setHexPieChart(int percentage) {

        if (imageHex != null) {

            // The old bitmap is released through `cleanUp` before the new one is set; on failure
            // `createHexPieChart` returns null and the image is cleared.
            imageHex.cleanUp();
            imageHex.setImageBitmap(createHexPieChart(percentage));

            setTextPercentage(percentage);

        }

    }

    private Bitmap createHexPieChart(int percentage) {

        // 角度を求める
        float angle = getAngle(percentage);

        //-----------------
        // 処理開始
        //-----------------
        Bitmap bmpPieChart = null;

        try {

            bmpPieChart = Bitmap.createBitmap(hexHeight, hexHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpPieChart);

            paint.setColor(color1);
            // A start of -90 degrees is twelve o'clock and the sweep runs clockwise; `useCenter`
            // true makes a filled wedge. The remainder starts where the wedge ends and covers the
            // other 360 − angle degrees.
            canvas.drawArc(rectf, -90, angle, true, paint);

            paint.setColor(color2);
            canvas.drawArc(rectf, -90 + angle, 360 - angle, true, paint);

            return utilBitmap.resizeAndHexMask(bmpPieChart, hexWidth, hexHeight);

        } catch (Exception e) {

            return null;

        } finally {

            // The square source bitmap is recycled after masking, whether masking succeeded or
            // threw.
            if (bmpPieChart != null) {
                bmpPieChart.recycle();
            }

        }

    }

    /**
     * Wraps the caller's listener: without a key only "NO_AKEY" is reported and the caller's
     * listener never runs. With a key, the adjective or camera callback runs first and then the
     * caller's listener. This path assumes a non-null `onAdjectiveClickListener`, which only the
     * second constructor sets.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {

        clickListener = listener;

        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (utilProf.getAkey() == null) {
                    onAdjectiveClickListener.onClickAdjective("NO_AKEY");
                } else {

                    if (isCameraButton) {
                        onAdjectiveClickListener.onClickCameraButton(adjective, feelingIconValue);
                    } else {
                        onAdjectiveClickListener.onClickAdjective(getAdjective());
                    }

                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }

                }

            }

        });

        // Returning false lets the normal click still fire after the press feedback, which shrinks
        // the tile to 92% and back over 200 ms. During an animation every event is consumed, which
        // blocks clicks.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean ret = false;

                if (!isAnimating) {

                    notifyOnInterceptTouchEvent(event);

                    switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        startAnimation(new ModScaleAnim(1.0f, 0.92f, 0, 200, true));
                        break;

                    case MotionEvent.ACTION_UP:
                        startAnimation(new ModScaleAnim(0.92f, 1.0f, 0, 200, true));
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // This flag is set on any move while the tile is not animating.
                        isSwiping = true;
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        startAnimation(new ModScaleAnim(0.92f, 1.0f, 0, 200, true));
                        break;
                    }

                } else {
                    ret = true;
                }

                return ret;
            }

        });

    }

    boolean isSwiping = false;

    /**
     * Requires `setEnterYourOwn` to have created the edit field; it returns true only for
     * non-empty text.
     */
    public boolean isEditTextEdited() {

        if (editableAdjective.getText() != null
                && !editableAdjective.getText().toString().equals("")) {
            return true;
        }

        return false;
    }

    public String getEditedText() {
        return editableAdjective.getText().toString();
    }

    private HexLineView hexLineView;

    public void setHexLine() {

        if (!isCameraButton) {

            if (hexLineView == null) {

                // The line view is sized from the current measured width and height, so call this
                // after layout; its width is shrunk to 98.5%. It is created once and afterwards
                // only shown or hidden.
                hexLineView = new HexLineView(context, getWidth() * 0.985f, getHeight(), getHeight(), 0);
                hexLineView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params
                    = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.addRule(CENTER_IN_PARENT);
                hexLineView.setLayoutParams(params);
                addView(hexLineView);

                hexLineView.invalidate();
            } else {
                hexLineView.setVisibility(View.VISIBLE);
            }

        }

    }

    public void hideHexLine() {
        if (hexLineView != null) {
            hexLineView.setVisibility(View.GONE);
        }
    }

    public boolean isHexLined() {
        return hexLineView != null && hexLineView.getVisibility() == View.VISIBLE;
    }

    private void notifyOnInterceptTouchEvent(MotionEvent motionEvent) {
        if (onAdjectiveClickListener != null) {
            onAdjectiveClickListener.onInterceptTouchEvent(motionEvent);
        }
    }

    /**
     * Used in "enter your own" mode only: the field cannot take focus until `setFocus` enables it
     * and requests focus, which triggers the focus listener above.
     */
    public void setUnFocus() {
        editableAdjective.setFocusable(false);
        editableAdjective.setFocusableInTouchMode(false);
    }

    public void setFocus() {
        editableAdjective.setFocusable(true);
        editableAdjective.setFocusableInTouchMode(true);
        editableAdjective.requestFocus();
    }

}
