/*
 * A single hexagonal tile in a honeycomb. It positions itself inside a FrameLayout from a centre
 * point and swaps between loading, empty and photo bitmaps. It animates changes to the photo,
 * place-name, adjective and temperature, and turns raw touch events into a confirmed tap index.
 * Touches go through tapAction to tapDown, tapMove and tapUp, which test the point against two
 * rectangles built in init and move the tile between the TapStatus states. The tile starts in
 * LOADING and ignores taps until rippleEffect's callbacks, resetForce or cancelAnimation set
 * NEUTRAL. Index 0 is the centre tile: only it creates a temperature label, and zoom and
 * showLabelLocale return early for it.
 */
package com.renvanix.sunnycomb.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModAnimListener;
import com.renvanix.libwnianim.ModAnimSet;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.libwniview.view.ModImageView;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.CommonParams;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.hex.HexStatus.TapStatus;
import com.renvanix.sunnycomb.view.TempTextView;

/**
 * Expected order is constructor, init (which binds the child views and sets layout params), then
 * setBmp; the methods that touch the child views need init to have run first.
 */
public class HexView extends ModRelativeLayout
{
    // 六角形タイルの幅
    private int hexWidth;

    // 現在何番目の、六角形タイルか
    private int hexIndex;

    // 登録画像のビットマップ
    private Bitmap bmpRepo = null;
    // 読み込み中表示画像のビットマップ
    private Bitmap bmpLoadingHex = null;
    // 画像が登録されていない六角形の画像ビットマップ
    private Bitmap bmpEmptyHex = null;

    // 地名ラベルを表示するかどうか
    private boolean isShowLocale = false;

    // HEX中の表示画像
    private ImageView hex_image_view;
    // HEX中の地名テキスト
    private TextView text_locale;
    // HEX中の天気代表文字
    private TextView text_adjective;

    // 実際にタップ判定させる箇所
    private Rect rect;
    // 正三角形の外接円をイメージしたタップ判定箇所
    private Rect rectAround;
    /**
     * Kept so setCenterHexInfo can build the temperature label lazily.
     */
    private Context context;
    /**
     * Builds the Animation objects this view starts on itself for press, release, reset,
     * temperature move, zoom, fade and landing.
     */
    private HexEffect hexEffect;
    // 現在のHEXステータスを保持
    private HexStatus.TapStatus tapStatus;

    /**
     * Used as the duration of the animation set in showLabelLocale.
     */
    private static int ANIM_SHAKE_DURATION = 500;

    /**
     * Halved to 107 and passed to createHexBitmap when updateLocale builds its placeholder
     * hexagon.
     */
    private static final int TRIM_SIZE = 214;
    /**
     * Created only for the centre tile, by setCenterHexInfo; updateTemp's callback, updateLocale's
     * callback and landingMyPhoto use it without a null check, so they rely on that call having
     * happened.
     */
    private TempTextView tempTextView = null;
    /**
     * Copies of updateTemp's arguments, read later by its animation callback.
     */
    private boolean isFahrenheitTmp;
    private int airtempTmp;
    /**
     * Photo waiting to become bmpRepo. It is set by setRepoBmp with isTmp or by updateRepo, and
     * moved into bmpRepo by the end callbacks of updateRepo or updateTemp.
     */
    private Bitmap tmpBmp = null;
    /**
     * Label texts staged by updateRepo and applied when its shrink animation ends.
     */
    private String tmpLocale = null;
    private String tmpAdjective = null;
    private HexViewAnimations hexViewAnimations = new HexViewAnimations();
    /**
     * Extra delay in ms. updateTemp sets it to whatever remains of 2000 ms since updateLocale, and
     * it is added to updateRepo's shrink delay and updateTemp's photo delay. It keeps its last
     * value when 2000 ms or more have passed.
     */
    private int mOffset = 0;
    /**
     * Set by updateLocale; updateTemp measures elapsed time from it.
     */
    private long timeStart;
    /**
     * Set at ACTION_DOWN to this tile's index or -1, and set to -1 by a move that leaves the inner
     * hit rectangle; a release only confirms a tap when its index matches.
     */
    private int clickIndex;

    public HexView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        hexEffect = new HexEffect();
        // LOADING makes tapDown, tapUp, tapMove, resetPosition and showLabelLocale return early
        // until rippleEffect's callbacks, resetForce or cancelAnimation set NEUTRAL.
        setStatus(TapStatus.LOADING);
    }

    /**
     * Binds the three children of the inflated layout; the image view is cast to ModImageView.
     */
    private void find()
    {
        hex_image_view = (ModImageView) findViewById(R.id.hex_image_view);
        text_locale = (TextView) findViewById(R.id.text_locale);
        text_adjective = (TextView) findViewById(R.id.text_adjective);
    }

    /**
     * 初期化
     *
     * @param hexWidth 円形登録マークサイズ（幅）
     * @param hexHeight 円形登録マークサイズ（高さ）
     * @param centerPos 円形登録マークを表示する座標
     */
    public void init(final int hexIndex, final int hexWidth, final int hexHeight, final Point centerPos)
    {
        // インデックスを保持
        this.hexIndex = hexIndex;

        // 登録画像の幅を保持
        this.hexWidth = hexWidth;

        // Must run before the image view's layout params are set below; setBmp also does nothing
        // until these fields are bound.
        find();

        // 六角形の左上の座標を計算
        int x = centerPos.x - hexWidth / 2;
        // Example: centre (200, 300), width 100, height 115 gives x = 150 and y = 300 - 57 = 243.
        // These become the left and top margins, so the hit rectangles below share the parent's
        // coordinates, and tapAction's event coordinates must be in that space too.
        int y = centerPos.y - hexHeight / 2;

        // レイアウトパラメータを作成
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(hexWidth, hexHeight);

        // 六角形の中心の座標 - (Viewサイズ) / 2 で、適切な座標へ描画
        fllp.setMargins(x, y, 0, 0);

        // hexViewの配置角を決める
        fllp.gravity = Gravity.TOP;

        // HexViewに、適用
        HexView.this.setLayoutParams(fllp);

        // image_viewのサイズを、適用
        hex_image_view.setLayoutParams(new RelativeLayout.LayoutParams(hexWidth, hexHeight));

        // 明らかに、誤判定な部分をカット（左右は幅の1/20、上下は高さの1/6 を、カット）
        final int offsetX = hexWidth / 20;
        // With the same numbers offsetX = 5 and offsetY = 19, so the inner rectangle is (155, 262)
        // to (245, 339).
        final int offsetY = hexHeight / 6;

        // 判定用のRect作成：六角形サイズから、上下左右を縮めてタップ対応させる
        rect = new Rect((x + offsetX), y + offsetY, x + hexWidth - offsetX, y + hexHeight - offsetY);

        // 判定用のRect作成：六角形サイズから、正三角形の外接円の大きさをイメージして作成
        int x_around = x - hexHeight / 2;
        // The outer square has a side of twice the height, starting half a height above and left
        // of the tile's corner: here (93, 186) to (323, 416). Touches inside it but outside rect
        // get only the DOWN_AROUND effect and never yield an index.
        int y_around = y - hexHeight / 2;
        rectAround = new Rect(x_around, y_around, x_around + hexHeight * 2, y_around + hexHeight * 2);
    }

    /**
     * ロード中画像、空画像を保持
     *
     * @param bmpLoadingHex 読み込み中を表す画像
     * @param bmpEmptyHex 空画像
     */
    public void setBmp(final Bitmap bmpLoadingHex, final Bitmap bmpEmptyHex)
    {
        // Before init binds the image view, the bitmaps are neither shown nor stored, so
        // changeToRepoImage, setEmptyHex and cleanUp never release them.
        if (hex_image_view != null)
        {
            hex_image_view.setImageBitmap(bmpLoadingHex);
            // hexViewにbmpを登録
            this.bmpLoadingHex = bmpLoadingHex;
            this.bmpEmptyHex = bmpEmptyHex;
        }
    }

    /**
     * アップロード写真設定
     *
     * @param bmpRepo アップロード写真
     */
    public void setRepoBmp(final Bitmap bmpRepo, final boolean isTmp)
    {
        // With isTmp the new photo only waits in tmpBmp. bmpRepo stays on the image view and is
        // released later by the call that replaces it there: updateLocale's placeholder, or
        // updateTemp promoting tmpBmp.
        if (isTmp)
        {
            tmpBmp = bmpRepo;
            return;
        }
        // Releases the previous photo; while bmpRepo is null the tile counts as empty in
        // isEmptyHex and tapAction.
        recycleBmpRepo();
        this.bmpRepo = bmpRepo;

        // 未タップ状態だったら、完了した画像を表示する
        if (tapStatus.isNeutral())
        {
            // Outside NEUTRAL the photo is only stored; changeToRepoImage, run from rippleEffect
            // or cancelAnimation, displays it later.
            hex_image_view.setImageBitmap(bmpRepo);
            hex_image_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * アップロードした写真の更新
     *
     * @param bmp 最新の画像
     * @param locale クチコミ場所
     * @param adjective 天気説明
     */
    public void updateRepo(Bitmap bmp, String locale, String adjective)
    {
        // Staged because the old photo and labels stay on screen until the first shrink finishes.
        tmpBmp = bmp;
        tmpLocale = locale;
        tmpAdjective = adjective;

        // offset is 0 to 1000 ms in 50 ms steps, so tiles updated together do not all start at
        // once. The locale fade delay drops by the same amount, from 3000 to 2000 ms.
        final int offset = rand(0, 20) * 50;
        final int delay = 3000 - offset;

        // Chain: anim1 shrinks the tile and swaps its content, anim2 grows it back, and anim3 then
        // fades the locale label and hides it. Example: offset 400 and mOffset 0 start the shrink
        // after 700 ms and give the fade a 2600 ms delay.
        ModAlphaAnim anim3 = new ModAlphaAnim(1f, 0f, delay, 600, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                text_locale.setVisibility(View.GONE);
            }
        });

        ModScaleAnim anim2 = new ModScaleAnim(0f, 1f, 0, 400, new ModAnimListener()
        {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                text_locale.startAnimation(anim3);
            }
        });

        ModScaleAnim anim1 = new ModScaleAnim(1f, 0f, offset + mOffset + 300, 300, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The swap happens while the tile is scaled to zero, so the old photo is released
                // and replaced out of sight; tmpBmp still refers to the new photo afterwards.
                recycleBmpRepo();
                bmpRepo = tmpBmp;
                text_locale.setVisibility(View.VISIBLE);
                text_locale.setText(tmpLocale);
                text_locale.setShadowLayer(1.0f, 1.0f, 1.0f, Color.DKGRAY);
                text_adjective.setText(tmpAdjective);
                // Raised above the other tiles so the regrowing tile is not covered.
                bringToFront();
                hex_image_view.setVisibility(View.VISIBLE);
                hex_image_view.setImageBitmap(bmpRepo);
                startAnimation(anim2);
            }
        });
        anim1.setInterpolator(new AccelerateInterpolator());
        startAnimation(anim1);
    }

    /**
     * アップロードした写真の気温更新
     *
     * @param airtemp 直近の気温
     * @param isFahrenheit 華氏表示かどうか
     */
    public void updateTemp(int airtemp, boolean isFahrenheit)
    {
        // Only the centre tile shows a temperature.
        if (hexIndex != 0)
        {
            return;
        }

        isFahrenheitTmp = isFahrenheit;
        airtempTmp = airtemp;

        // Example: called 500 ms after updateLocale, mOffset becomes 1500. The locale label then
        // starts shrinking after 1500 ms, and the photo returns 3500 ms after the temperature
        // label finishes growing.
        long timeEnd = System.currentTimeMillis();
        long time = timeEnd - timeStart;
        if (time < 2000)
        {
            mOffset = (int) (2000 - time);
        }
        // Shrinks the locale label, then shows and grows the temperature, and after a further 2000
        // + mOffset ms fades in tmpBmp as the new photo.
        ModScaleAnim anim1 = new ModScaleAnim(1f, 0f, mOffset, 300, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                text_locale.setVisibility(View.GONE);
                tempTextView.setVisibility(View.VISIBLE);
                tempTextView.setFahrenheit(isFahrenheitTmp);
                tempTextView.setTemp(airtempTmp, false);

                ModScaleAnim anim = new ModScaleAnim(0f, 1f, 100, 300, new ModAnimListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Clearing tmpBmp after the move means a later promotion cannot
                                // reassign the bitmap that recycleBmpRepo has just released.
                                recycleBmpRepo();
                                bmpRepo = tmpBmp;
                                hex_image_view.setVisibility(View.VISIBLE);
                                hex_image_view.setImageBitmap(bmpRepo);
                                tmpBmp = null;
                                hex_image_view.startAnimation(new ModAlphaAnim(0, 1, 0, 500));
                            }
                        }, 2000 + mOffset);

                    }
                });
                anim.setInterpolator(new DecelerateInterpolator());
                tempTextView.startAnimation(anim);
            }
        });
        anim1.setInterpolator(new AccelerateInterpolator());
        text_locale.startAnimation(anim1);
    }

    /**
     * アップロードした写真の地名更新
     *
     * @param locale クチコミ地名
     */
    public void updateLocale(final String locale)
    {
        // The new text is set while hidden; the label reappears only after the tile has shrunk and
        // its image has been replaced.
        text_locale.setText(locale);
        text_locale.setVisibility(View.GONE);
        // Start time for updateTemp's 2000 ms minimum gap.
        timeStart = System.currentTimeMillis();
        ModScaleAnim anim1 = new ModScaleAnim(1f, 0f, 0, 300, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The old photo is released and replaced by a new placeholder hexagon in the
                // hex_bg colour. Storing it in bmpRepo means the next photo swap or cleanUp
                // recycles it, and the tile is not treated as empty meanwhile.
                recycleBmpRepo();
                UtilBitmap utilBitmap = new UtilBitmap();
                Bitmap bmpLoadingHex = utilBitmap.createHexBitmap(TRIM_SIZE / 2, getResources().getColor(R.color.hex_bg));
                hex_image_view.setImageBitmap(bmpLoadingHex);
                bmpRepo = bmpLoadingHex;
                text_locale.setVisibility(View.VISIBLE);
                // tempTextView must already exist here, so this path serves the centre tile after
                // setCenterHexInfo.
                tempTextView.setVisibility(View.GONE);
                text_locale.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                ModScaleAnim anim = new ModScaleAnim(0f, 1f, 0, 300);
                anim.setInterpolator(new DecelerateInterpolator());
                startAnimation(anim);
            }
        });

        anim1.setInterpolator(new AccelerateInterpolator());

        startAnimation(anim1);
    }

    /**
     * 一番、中心のHEXに表示する、気温、地名をセットする
     *
     * @param airtemp 最新気温
     * @param isFahrenheit どっちの単位表示か
     * @param locale 場所
     */
    public void setCenterHexInfo(int airtemp, boolean isFahrenheit, String locale)
    {
        // Only index 0 shows a temperature; the label view is created once and reused on later
        // calls.
        if (hexIndex == 0)
        {
            if (tempTextView == null)
            {
                tempTextView = new TempTextView(context);
                HexView.this.addView(tempTextView);
            }

            tempTextView.setFahrenheit(isFahrenheit);
            tempTextView.setTemp(airtemp, false);
            tempTextView.setVisibility(View.VISIBLE);
        }

        // With a locale, the temperature label is hidden again and the place name is set in its
        // place; without one the temperature stays visible.
        if (hexIndex == 0 && locale != null)
        {
            if (tempTextView != null)
            {
                tempTextView.setVisibility(View.GONE);
            }
            final Typeface typeFaceRegular = SCFontStyle.getInstance().getRegular();
            setTextLocale(locale, typeFaceRegular);
        }
    }

    /**
     * 中心のHEXに表示中の気温を移動させる
     *
     * @param aniReset アニメーション終了時の処理
     * @return 移動したかどうか
     */
    public boolean moveTempView(ModAnimListener aniReset)
    {
        // Non-centre tiles, and a centre tile before setCenterHexInfo, return false without
        // animating.
        if (tempTextView == null)
        {
            return false;
        }

        this.bringToFront();
        hex_image_view.setVisibility(View.GONE);

        int margin = getDimen(R.dimen.local_weather_temp_margin);
        int wxTextHeight = getDimen(R.dimen.local_weather_text_height);
        float fontSizeCenterHexTemp = getDimen(R.dimen.temp_text_size);

        // The dimension values are handed to HexEffect to build the move animation, and aniReset
        // is passed along as its listener.
        startAnimation(hexEffect.moveTemp(margin, wxTextHeight, fontSizeCenterHexTemp, aniReset));

        return true;
    }

    /**
     * 文字列表示：場所
     *
     * @param tempText 地名文字列
     */
    public void setTextLocale(String tempText, Typeface typeface)
    {
        if (text_locale != null)
        {
            // The typeface is set before measuring because getTextWidth reads it from the label.
            text_locale.setTypeface(typeface);
            text_locale.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);

            // Names that fit are set as they are. Longer ones are split at spaces: words are
            // appended while the text built so far is no wider than hexWidth, and the remainder
            // goes on a second line. A name with no space at all stays on one line.
            if (getTextWidth(tempText) >= hexWidth)
            {
                String text = "";

                // String別名保持
                String tmpText = tempText;

                // HEXの幅を超えるまで空白区切りで連結し、残りは改行して表示する
                for (int i = 0; i < 20; i++)
                {
                    // Example, for "New York City" too wide overall: "New " is appended from an
                    // empty start, then "York " if "New " fits. Then no space is left, so the
                    // result is "New York " followed by a newline and "City".
                    int index = tmpText.indexOf(" ");
                    if (index != -1 && getTextWidth(text) <= hexWidth)
                    {
                        tempText = tmpText.substring(0, index + 1);
                        text = text + tempText;
                        tmpText = tmpText.substring(index + 1, tmpText.length());
                    }
                    else
                    {
                        if (text.length() == 0)
                        {
                            text = tmpText;
                        }
                        else
                        {
                            text = String.format("%s\n%s", text, tmpText);
                        }
                        break;
                    }
                }

                text_locale.setText(text);
            }
            else
            {
                text_locale.setText(tempText);
            }
        }
    }

    /**
     * 文字列の表示幅を計算する
     *
     * @param text 文字列
     */
    private int getTextWidth(String text)
    {
        // Measures with the label's current text size and typeface, building a new Paint on every
        // call.
        Paint tmpPaint = new Paint();
        tmpPaint.setColor(Color.WHITE);
        tmpPaint.setTextSize(text_locale.getTextSize());
        tmpPaint.setAntiAlias(true);
        tmpPaint.setTypeface(text_locale.getTypeface());

        return (int) tmpPaint.measureText(text);
    }

    /**
     * 文字列表示：天気代表文字
     *
     * @param tempText 天気代表文字列
     */
    public void setTextAdjective(String tempText, Typeface typeface)
    {
        if (text_adjective != null)
        {
            // The adjective is stored hidden; showAdjective fades it in during a press.
            text_adjective.setTypeface(typeface);
            text_adjective.setText(tempText);
            text_adjective.setVisibility(View.GONE);
        }
    }

    /**
     * 天気文字列の、タップ反応による表示、非表示
     *
     * @param isShow 表示のフラグ
     * @param offset アニメーション開始までの遅延
     * @param duration アニメーション時間
     */
    public void showAdjective(final boolean isShow, int offset, int duration)
    {
        // 地名表示中、または既に非表示で非表示要求の場合は何もしない
        if (text_adjective == null || text_locale.getVisibility() == View.VISIBLE
                || (text_adjective.getVisibility() == View.GONE && !isShow))
        {
            // The adjective is never shown over a visible locale label, and a hide request on an
            // already hidden label starts no animation.
            return;
        }

        // Fades from 0 to 1 when showing and from 1 to 0 when hiding. The label is made visible
        // before a fade-in and set GONE only after a fade-out ends.
        int fmAlpha = isShow ? 0 : 1;
        int toAlpha = isShow ? 1 : 0;

        if (isShow)
        {
            text_adjective.setVisibility(View.VISIBLE);
        }

        ModAlphaAnim anim = new ModAlphaAnim(fmAlpha, toAlpha, offset, duration, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (!isShow)
                {
                    text_adjective.setVisibility(View.GONE);
                }
            }
        });

        text_adjective.startAnimation(anim);
    }

    /**
     * タップ時生じる、アクション処理
     *
     * @param e タッチイベント
     * @return タップが確定したHEXのインデックス、なければ-1
     */
    public int tapAction(MotionEvent e)
    {
        int index = -1;
        if (e != null)
        {
            final Point tapPos = new Point((int) e.getX(), (int) e.getY());
            switch (e.getAction())
            {
            // Remembers where the press started: this tile's index, or -1 when it began outside
            // the inner rectangle or while loading or already pressed.
            case MotionEvent.ACTION_DOWN:
                clickIndex = tapDown(tapPos);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like a release, so the outcome depends only on where the finger
            // was.
            case MotionEvent.ACTION_CANCEL:
                index = tapUp(tapPos);
                // An empty tile other than the centre never confirms a tap. Otherwise a release
                // inside the inner rectangle counts only when the press also began there and never
                // left it. A release inside after a press elsewhere snaps the tile back with
                // resetForce(false) and returns -1.
                if (!isEmptyHex() || hexIndex == 0)
                {
                    if (clickIndex != index)
                    {
                        if (index != -1)
                        {
                            resetForce(false);
                        }
                        index = -1;
                    }
                }
                else
                {
                    index = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tapIndex = tapMove(tapPos);
                if (clickIndex != tapIndex)
                {
                    clickIndex = -1;
                }
                break;
            }
        }
        return index;
    }

    /**
     * 指で触れた時に行う
     *
     * @param tapPos 指座標
     */
    public int tapDown(final Point tapPos)
    {
        int index = -1;
        // A second press while already pressed, or any press before loading finishes, is ignored.
        if (tapStatus.isDown() || tapStatus.isLoading())
        {
            return index;
        }

        if (hitTest(tapPos))
        {
            tapDownEffect(0.92f);
            index = hexIndex;
        }
        else if (hitTestAround(tapPos))
        {
            tapDownAroundEffect(0.96f);
        }
        return index;
    }

    /**
     * 指を離した時に行う
     *
     * @param tapPos 指座標
     */
    public int tapUp(final Point tapPos)
    {
        int index = -1;
        // A release only counts after a press has put the tile into DOWN or DOWN_AROUND.
        if (tapStatus.isNeutral() || tapStatus.isLoading())
        {
            return index;
        }

        if (hitTest(tapPos))
        {
            // Empty non-centre tiles are sprung back here, while others keep their pressed
            // animation state. Either way the status becomes NEUTRAL and the index is returned;
            // tapAction then drops it for empty tiles.
            if (isEmptyHex() && hexIndex != 0)
            {
                // 未登録HEXだったら、タップ演出を戻す
                tapUpEffect(false);
            }
            setStatus(TapStatus.NEUTRAL);
            index = hexIndex;
        }
        else if (hitTestAround(tapPos))
        {
            tapUpEffect(true);
        }
        return index;
    }

    /**
     * 移動時
     *
     * @return 指がHEX上にあればそのインデックス、なければ-1
     */
    public int tapMove(final Point tapPos)
    {
        int index = -1;
        if (tapStatus.isLoading())
        {
            return index;
        }

        // Moving back over the inner or outer area re-applies the press effects, which do nothing
        // if the tile is already in that state; leaving both while pressed springs the tile back.
        if (hitTest(tapPos))
        {
            tapDownEffect(0.92f);
            index = hexIndex;
        }
        else if (hitTestAround(tapPos))
        {
            tapDownAroundEffect(0.96f);
        }
        else if (tapStatus.isDown() || tapStatus.isDownAround())
        {
            tapUpEffect(true);
        }
        return index;
    }

    /**
     * リセット
     */
    public void resetPosition()
    {
        // Only a pressed tile is animated back; the adjective fades out over 1200 ms.
        if (tapStatus.isLoading() || tapStatus.isNeutral())
        {
            return;
        }
        startAnimation(hexEffect.reset());
        setStatus(TapStatus.NEUTRAL);
        showAdjective(false, 0, 1200);
    }
    
    public void resetForce(boolean tgt)
    {
        // With tgt, a non-centre tile plays the zoom in reverse; otherwise a scale animation from
        // 1 to 1 replaces whatever view animation is running.
        if (hexIndex != 0 && tgt)
        {
            zoom(true, null);
        }
        else
        {
            startAnimation(new ModScaleAnim(1.0f, 1.0f));
        }
        setStatus(TapStatus.NEUTRAL);
        showAdjective(false, 0, 1200);
        // The locale label returns only when showLabelLocale last asked for it.
        if (isShowLocale)
        {
            text_locale.setVisibility(View.VISIBLE);
        }
        hex_image_view.setVisibility(View.VISIBLE);
    }

    public void cancelAnimation()
    {
        // Stops both the property animator and the view animations, resets the scale directly, and
        // restores the photo or empty image through changeToRepoImage before setting the label
        // visibility.
        this.animate().cancel();
        clearAnim();
        setStatus(TapStatus.NEUTRAL);
        text_adjective.setVisibility(View.GONE);
        text_locale.setVisibility(View.GONE);
        setScaleX(1.0f);
        setScaleY(1.0f);
        changeToRepoImage();
        
        if (isShowLocale)
        {
            text_locale.setVisibility(View.VISIBLE);
        }
        else
        {
            text_locale.setVisibility(View.GONE);
        }
        hex_image_view.setVisibility(View.VISIBLE);
    }

    /**
     * 指タッチ時の演出
     *
     * @param scale 拡大率
     */
    private void tapDownEffect(final float scale)
    {
        // The state check stops the press animation from restarting on every ACTION_MOVE inside
        // the inner rectangle.
        if (!tapStatus.isDown())
        {
            setStatus(TapStatus.DOWN);
            startAnimation(hexEffect.tapDown());
            showAdjective(true, 0, 300);
        }
    }

    /**
     * HEXの周辺をタッチした時の演出
     *
     * @param scale 拡大率
     */
    private void tapDownAroundEffect(final float scale)
    {
        // Same guard for the outer area, so repeated moves inside it do not restart the animation.
        if (!tapStatus.isDownAround())
        {
            setStatus(TapStatus.DOWN_AROUND);
            startAnimation(hexEffect.tapDownAround());

            // Aroundは、Downと違い、天気文字を表示しない
        }
    }

    /**
     * 指をタップ状態から離した時の演出。即時アニメーション開始
     *
     * @param isAround アニメーションの判定、localとAroundで初期値が違う
     */
    private void tapUpEffect(final boolean isAround)
    {
        // Does nothing in NEUTRAL. tapUp and tapMove reach this only from DOWN or DOWN_AROUND, and
        // isAround picks which release animation HexEffect builds.
        if (!tapStatus.isNeutral())
        {
            setStatus(TapStatus.NEUTRAL);
            startAnimation(hexEffect.tapUp(isAround));
            showAdjective(false, 600, 800);
        }
    }

    /**
     * 未登録HEXの設定
     */
    private void setEmptyHex()
    {
        // HEXの幅から、HexViewの縦幅を導出できる
        int hexHeight = (int) ((double) hexWidth / Math.sqrt(3f) * 2f);

        // 未登録のHEXはちょっと小さめに表示する
        int w = (int) (hexWidth * 0.98f);
        // Example: hexWidth 100 gives a height of 100 / 1.732 * 2 = 115.47, truncated to 115;
        // scaled by 0.98, the empty image is 98 by 112.
        int h = (int) (hexHeight * 0.98f);

        // 未登録
        // - 空画像をImageViewに適用
        // - Layout位置の中心に
        RelativeLayout.LayoutParams newLp = new RelativeLayout.LayoutParams(w, h);

        // HEXの中心部に未登録HEXを表示
        newLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        hex_image_view.setLayoutParams(newLp);

        // 登録画像を空にセット
        hex_image_view.setImageBitmap(null);

        // 読み込み中画像のメモリ解放
        recycleBmpLoadingHex();

        // The image view drops its bitmap before the loading bitmap is recycled, so the view never
        // holds a recycled bitmap while the empty image is applied.
        hex_image_view.setImageBitmap(bmpEmptyHex);
    }

    private boolean isEmptyHex()
    {
        // Emptiness follows bmpRepo alone, so recycleBmpRepo makes a tile empty until a new photo
        // is stored.
        return (bmpRepo == null);
    }

    /**
     * 中心のHEXを中心に、波紋状に広がるHEXの盛り上がりアニメーション。 引数に、発生遅延のオーダーを入れるだけ
     *
     * @param delayOrder 遅延の順番
     * @return アニメーション時間
     */
    public int rippleEffect(int delayOrder)
    {
        // Non-centre tiles return the duration given by HexViewAnimations. The centre tile returns
        // 0; it hides itself and, after the delay from calcParams, shows its image and runs the
        // centre animation.
        int effectTime = 0;

        // 中心以外の六角形アニメーション
        if (delayOrder > 0)
        {
            effectTime = hexViewAnimations.startRippleAnim(this, delayOrder, new HexViewAnimations.OnHexViewAnimationListener()
            {
                @Override
                public void callback(int msg)
                {
                    // Callback codes: 1 hides the locale label, 2 swaps in the photo or empty
                    // image, and 3 sets NEUTRAL so taps are accepted.
                    switch (msg)
                    {
                    case 1:
                        // Hexagonの変化を開始
                        text_locale.setVisibility(View.GONE);
                        break;
                    case 2:
                        // 登録画像へ切り替え
                        changeToRepoImage();
                        break;
                    case 3:
                        // アニメーション終了
                        setStatus(TapStatus.NEUTRAL);
                        break;
                    }
                }
            });
        }
        else
        // 中心のHexagonアニメーション
        {
            this.setVisibility(View.GONE);

            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    changeToRepoImage();
                    HexView.this.setVisibility(View.VISIBLE);
                    hexViewAnimations.startCenterAnimation(HexView.this, new HexViewAnimations.OnHexViewAnimationListener()
                    {
                        @Override
                        public void callback(int msg)
                        {
                            // 中心のアニメーション終了
                            if (msg == 4)
                            {
                                setStatus(TapStatus.NEUTRAL);
                            }
                        }
                    });
                }
            }, hexViewAnimations.calcParams(delayOrder));
        }
        return effectTime;
    }

    /**
     * ローディング画像から、登録画像に切り替え。
     */
    private void changeToRepoImage()
    {
        // Restoring the image also shows the centre tile's temperature label whenever one exists.
        if (hexIndex == 0 && tempTextView != null)
        {
            tempTextView.setVisibility(View.VISIBLE);
        }
        // An empty centre tile keeps its current image instead of the smaller empty hexagon.
        if (isEmptyHex())
        {
            // 未登録画像 -> 空画像を使用
            // 中心のHEXは未登録の状態でも表示したい。
            if (hexIndex != 0)
            {
                setEmptyHex();
            }
        }
        else
        {
            hex_image_view.setImageBitmap(bmpRepo);
            hex_image_view.setVisibility(View.VISIBLE);
            // Once a photo is shown, the loading and empty bitmaps are released.
            recycleBmpLoadingHex();
            recycleBmpEmptyHex();
        }
    }

    /**
     * HEXをフェードアウトさせる
     *
     * @return 演出終了までの時間
     */
    public int fadeOut()
    {
        // offset is 0 to 1000 ms in 20 ms steps. The return value tells the caller when the fade
        // ends; for example, offset 340 returns 840.
        int offset = rand(0, 50) * 20;
        int duration = 500;

        this.setVisibility(View.VISIBLE);

        Animation anim = hexEffect.fadeOut(offset, duration, hexIndex <= 12, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                HexView.this.setVisibility(View.GONE);
            }
        });
        startAnimation(anim);
        return offset + duration;
    }

    /**
     * ランダムな数値を返す
     *
     * @param min 最小値
     * @param max 最大値
     */
    public int rand(int min, int max)
    {
        // Both bounds are inclusive: rand(0, 20) scales Math.random() by 21 and floors the result,
        // giving 0 to 20.
        return (int) Math.floor(Math.random() * (max - min + 1)) + min;
    }

    /**
     * viewを全部無くする
     */
    public void cleanUp()
    {
        // Order matters: the image view drops its bitmap before the held bitmaps are recycled, and
        // the children are removed last.
        clearAnim();

        // ImageViewのBitmapをnull化
        if (hex_image_view != null)
        {
            hex_image_view.setImageBitmap(null);
        }

        // 読み込み中の画像を、必ず解放。
        recycleBmpLoadingHex();

        // 空のHEXアイコン、登録HEX画像のnull化
        recycleBmpEmptyHex();
        recycleBmpRepo();

        // 子Viewをすべて無くす。
        removeAllViews();
    }

    public void showLabelLocale(boolean isShowLocale)
    {
        // The centre tile and a still-loading tile keep their label state; isShowLocale changes
        // only after this check.
        if (tapStatus.isLoading() || hexIndex == 0)
        {
            return;
        }

        this.isShowLocale = isShowLocale;

        // Start delay is 100 to 1100 ms in 50 ms steps. fromAlpha also serves as the start scale,
        // so the label grows in from 0 or shrinks out from 1.
        int offset = rand(0, 20) * 50 + 100;
        int fromAlpha = isShowLocale ? 0 : 1;
        int to = isShowLocale ? 1 : 0;

        text_locale.setVisibility(View.VISIBLE);
        ModAnimSet set = new ModAnimSet(true, offset, ANIM_SHAKE_DURATION, new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (!isShowLocale)
                    text_locale.setVisibility(View.GONE);
            }
        });
        set.addAnimation(new ModAlphaAnim(fromAlpha, to));
        set.addAnimation(new ModScaleAnim(fromAlpha, to));

        text_locale.startAnimation(set);
    }

    private void clearAnim()
    {
        text_adjective.clearAnimation();
        text_locale.clearAnimation();
        this.clearAnimation();
    }

    public void zoom(boolean reverse, ModAnimListener l)
    {
        // The centre tile never zooms.
        if (hexIndex == 0)
        {
            return;
        }

        text_adjective.setVisibility(View.GONE);
        text_locale.setVisibility(View.GONE);
        clearAnim();

        // 表示倍率計算
        final CommonParams commonParams = CommonParams.getInstance();
        // The cast relies on the FrameLayout params set in init.
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) getLayoutParams();

        float dispWidth = commonParams.getDispWidth() * 0.8f;
        float repoWidth = hexWidth;
        // 表示位置計算
        int centerPointX = commonParams.getDispWidth() / 2;
        int centerPointY = getDimen(R.dimen.signup_top_separator);

        // Example: a 1080 px display and hexWidth 100 give a scale of 864 / 100 = 8.64. With
        // leftMargin 150 the x shift is 540 - 150 - 50 = 340, moving the tile's centre to the
        // middle of the display width.
        float scaleX = dispWidth / repoWidth;

        int x = centerPointX - fllp.leftMargin - hexWidth / 2;
        int y = centerPointY - fllp.topMargin;

        bringToFront();
        startAnimation(hexEffect.zoomRepo(x, y, scaleX, reverse, l));
    }

    /**
     * 気温を設定する
     */
    public void setTemp(int temp, boolean isFahrenheit)
    {
        if (tempTextView != null)
        {
            tempTextView.setFahrenheit(isFahrenheit);
            tempTextView.setTemp(temp, false);
        }
    }

    /**
     * 登録した画像のサムネイル
     */
    public Bitmap getThumbBmp()
    {
        // Returns the live bitmap, which this view recycles when it is replaced or in cleanUp.
        return bmpRepo;
    }

    // ステータスの切り替え

    /**
     * 現在のHEXタイルが未タップ状態かを確認する。
     *
     * @return 未タップ状態かどうか
     */
    public boolean isNeutral()
    {
        return tapStatus.isNeutral();
    }

    private void setStatus(TapStatus status)
    {
        this.tapStatus = status;
    }

    /**
     * 現在のHEXタイルのインデックスを取得する
     *
     * @return 現在のHEXタイルのインデックス
     */
    public int getHexIndex()
    {
        return hexIndex;
    }

    /**
     * HEXタイル上を指が移動した際に判定される場所
     *
     * @param tapPos 指座標
     * @return 判定
     */
    private boolean hitTest(final Point tapPos)
    {
        // The point is compared with the margin-based rectangle built in init.
        return rect.contains(tapPos.x, tapPos.y);
    }

    /**
     * HEXタイルから外接円分の範囲内で、指を移動した場合に、拡大傾向などのエフェクトを生じさせるための判定
     *
     * @param tapPos 指座標
     * @return 判定
     */
    private boolean hitTestAround(final Point tapPos)
    {
        return rectAround.contains(tapPos.x, tapPos.y);
    }

    /**
     * アップロード写真のメモリ解放
     */
    private void recycleBmpRepo()
    {
        // The field is set to null only when a live bitmap was recycled here; the two methods
        // below follow the same rule.
        if (bmpRepo != null && !bmpRepo.isRecycled())
        {
            bmpRepo.recycle();
            bmpRepo = null;
        }
    }

    /**
     * ローディングHEX画像のメモリ解放
     */
    private void recycleBmpLoadingHex()
    {
        if (bmpLoadingHex != null && !bmpLoadingHex.isRecycled())
        {
            bmpLoadingHex.recycle();
            bmpLoadingHex = null;
        }
    }

    /**
     * 空のHEX画像のメモリ解放
     */
    private void recycleBmpEmptyHex()
    {
        if (bmpEmptyHex != null && !bmpEmptyHex.isRecycled())
        {
            bmpEmptyHex.recycle();
            bmpEmptyHex = null;
        }
    }

    /**
     * 写真クチコミ登録後の着地アニメーション
     */
    public void landingMyPhoto()
    {
        this.bringToFront();
        // tempTextView is used without a null check, so this serves the centre tile after
        // setCenterHexInfo; the label comes back with a 400 ms fade once the landing animation
        // ends.
        tempTextView.setVisibility(View.GONE);
        hex_image_view.setVisibility(View.VISIBLE);
        hex_image_view.setImageBitmap(bmpRepo);
        startAnimation(hexEffect.landingMyPhoto(new ModAnimListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                tempTextView.setVisibility(View.VISIBLE);
                tempTextView.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 400));

            }
        }));
    }

}
