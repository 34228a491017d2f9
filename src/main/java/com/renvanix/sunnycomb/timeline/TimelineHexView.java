/*
 * A RelativeLayout cell that shows one report as a hex image with a sky tag, a locale, a date and
 * an avatar, and reports taps to a timeline listener. init must run after the child views exist,
 * because it looks them up once and then applies the typeface and stores the cache and timeline
 * listeners. setRepoData records the index and image URLs and fills the texts. For each image it
 * asks the cache listener first; on a miss it queues a BlockingImageLoader download, whose
 * callback stores the bitmap through the cache listener and re-runs the setter only if the view
 * still holds that URL. Touches play a scale-down/up animation, while clicks go to onClickHex.
 */
package com.renvanix.sunnycomb.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;
import com.renvanix.sunnycomb.loader.data.RepoData;

/**
 * Timeline hex
 */
public class TimelineHexView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Passed as the last ModAlphaAnim argument when the main hex image is faded in; the constant
     * below is used the same way for the background.
     */
    private static final int ANIM_DUR_ALPHA_HEX = 500;
    private static final int ANIM_DUR_ALPHA_BG = 200;

    private ImageView image_hex;
    private ImageView image_hex_bg;
    private ImageView image_avatar;

    private TextView text_skytag;
    private TextView text_locale;
    private TextView text_date;
    private TextView separator_dot;

    /**
     * The URLs this cell currently wants. Loader callbacks compare against them, so a result that
     * arrives after the cell has been rebound to other data is not shown.
     */
    private String urlThumb = null;
    private String urlAvatar = null;

    /**
     * Sent back through onClickHex; it stays -1 until setRepoData runs.
     */
    private int dataIndex = -1;
    private TimelineAdapter.OnTimelineListener onTimelineListener = null;
    private OnCacheListener onCacheListener = null;

    /**
     * Cache interface
     */
    public interface OnCacheListener {
        /**
         * Receives the target height, which is this view's height for hex images and the avatar
         * view's height for avatars. This class ignores the returned bitmap and reads the image
         * back through getCache.
         */
        Bitmap setCache(String url, Bitmap bmp, int hexHeight);

        Bitmap getCache(String url);
    }

    public TimelineHexView(final Context context) {
        super(context);
    }

    public TimelineHexView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize
     * @param cacheListener
     * @param listener
     */
    public void init(final Typeface tf, final OnCacheListener cacheListener, final TimelineAdapter.OnTimelineListener listener) {
        // findViews must come first, since setTypeface skips any view that is still null.
        findViews();
        setTypeface(tf);
        onCacheListener = cacheListener;
        onTimelineListener = listener;
    }

    /**
     * Set on click listener
     * @param isSet
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListener(final boolean isSet) {
        // Both listeners are dropped for an empty cell, so an invisible cell neither animates nor
        // reports clicks.
        setOnClickListener(isSet ? this : null);
        setOnTouchListener(isSet ? this : null);
    }

    /**
     * Set typeface
     * @param tf
     */
    private void setTypeface(final Typeface tf) {
        // A null typeface leaves the default fonts in place.
        if (tf != null) {
            if (text_skytag != null) {
                text_skytag.setTypeface(tf);
            }
            if (text_locale != null) {
                text_locale.setTypeface(tf);
            }
            if (text_date != null) {
                text_date.setTypeface(tf);
            }
            if (separator_dot != null) {
                separator_dot.setTypeface(tf);
            }
        }
    }

    /**
     * Find views
     */
    private void findViews() {
        image_hex = (ImageView) findViewById(R.id.image_hex);
        image_hex_bg = (ImageView) findViewById(R.id.image_hex_bg);
        image_avatar = (ImageView) findViewById(R.id.image_avatar);

        text_skytag = (TextView) findViewById(R.id.text_skytag);
        text_locale = (TextView) findViewById(R.id.text_locale);
        text_date = (TextView) findViewById(R.id.text_date);

        separator_dot = (TextView) findViewById(R.id.separator_dot);
    }

    /**
     * Set repodata
     * @param dataIndex
     * @param repodata
     * @param strNomingDate
     */
    public void setRepoData(final int dataIndex, final RepoData repodata, final String strNomingDate) {

        setRepoData(dataIndex, repodata, strNomingDate, false);
    }

    /**
     * Set repodata
     * @param dataIndex
     * @param repodata
     * @param strNomingDate
     */
    public void setRepoData(final int dataIndex, final RepoData repodata, final String strNomingDate, final boolean isHeader) {

        this.dataIndex = dataIndex;

        // The URLs are reset before anything else, so a download still pending for the previous
        // data no longer matches. They stay null when repodata is null.
        this.urlThumb = null;
        this.urlAvatar = null;

        if (repodata == null) {
            setVisibility(View.INVISIBLE);
            setListener(false);
        } else {
            setVisibility(View.VISIBLE);
            setListener(true);
            setSkyTag(repodata.getAdjective());
            setLocaleAndDate(repodata.getCity(), strNomingDate);

            // The header shows the full photo and rows show the thumbnail. Both are stored in
            // urlThumb, so a click reports whichever URL was used.
            if (isHeader) {
                setHexImage(repodata.getPhoto());
            } else {
                setHexImage(repodata.getThumb());
            }

            setAvatarImage(repodata.getProf_photo());
        }
    }

    /*
     * Clear
     */
    public void clear() {
        // setLocaleAndDate with two nulls hides the locale, the dot and the date; the sky tag is
        // emptied but stays VISIBLE inside the hidden view.
        setHexBitmap(null);
        setAvatarBitmap(null);
        setSkyTag(null);
        setLocaleAndDate(null, null);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Set HEX large bitmap
     * @param bmp
     */
    public void setHexBitmap(final Bitmap bmp) {
        if (image_hex != null) {
            // 念のため.
            final Bitmap clone = (bmp != null && bmp.isRecycled()) ? null : bmp;
            image_hex.setImageBitmap(clone);
            image_hex.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DUR_ALPHA_HEX));
        }
    }

    public void setNoReport(final Bitmap bmp) {
        // Looks up the views itself, so this works on a cell whose init has not run, such as the
        // header before setHeaderValue.
        findViews();

        if (image_hex != null) {
            // 念のため.
            final Bitmap clone = (bmp != null && bmp.isRecycled()) ? null : bmp;
            image_hex.setImageBitmap(clone);
        }

        if (text_skytag != null) {
            text_skytag.setText(getResources().getString(R.string.timeline_no_report));
            // Allows the no-report message to wrap onto several lines.
            text_skytag.setSingleLine(false);
            text_skytag.setVisibility(View.VISIBLE);
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Set HEX background bitmap
     * @param bmp
     */
    public void setHexBg(final Bitmap bmp) {
        if (image_hex_bg != null) {
            // 念のため.
            if (bmp != null && bmp.isRecycled()) {
                return;
            }

            image_hex_bg.setImageBitmap(bmp);
            image_hex_bg.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DUR_ALPHA_BG));
        }
    }

    /**
     * Set avatar[big] bitmap
     * @param bmp
     */
    public void setAvatarBitmap(final Bitmap bmp) {

        if (image_avatar != null) {
            // 念のため.
            if (bmp != null && bmp.isRecycled()) {
                return;
            }
            image_avatar.setImageBitmap(bmp);
        }
    }

    public void setDefaultAvatar() {
        if (image_avatar != null) {
            image_avatar.setImageResource(R.drawable.avator_default_ss);
        }
    }

    /**
     * Set sky tag
     * @param text
     */
    private void setSkyTag(final String text) {
        if (text_skytag != null) {
            text_skytag.setText(text);
            text_skytag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set hex image
     * @param url
     */
    private void setHexImage(final String url) {
        // Stored before the cache lookup, so the loader callback compares against the latest
        // request.
        urlThumb = url;

        // キャッシュから取得.
        final Bitmap bmp = getCache(urlThumb);

        // On a miss, the downloaded bitmap is not shown directly. The callback caches it and calls
        // back in here, so what finally appears is whatever getCache returns.
        if (bmp == null) {
            // キャッシュに無い場合はダウンロード.
            loadHexImage();
        } else {
            // キャッシュから画像を設定します.
            setHexBitmap(bmp);
        }
    }

    /**
     * Set avatar image
     * @param url
     */
    private void setAvatarImage(final String url) {
        // The default is set first, so an empty URL or a pending download shows the default avatar
        // rather than the one from a previously bound row.
        urlAvatar = url;

        // 一応デフォを設定
        setDefaultAvatar();

        //URL が空文字の場合はデフォ画像.
        if (!TextUtils.isEmpty(url)) {
            // キャッシュから取得.
            final Bitmap bmp = getCache(urlAvatar);

            if (bmp == null) {
                // キャッシュに無い場合はダウンロード.
                loadAvatarImage();
            } else {
                // キャッシュから画像を設定します.
                setAvatarBitmap(bmp);
            }
        }
    }

    /**
     * Set locale and date
     * @param locale
     * @param date
     */
    private void setLocaleAndDate(final String locale, final String date) {
        if (text_locale != null && text_date != null && separator_dot != null) {
            // 地名が空の場合は地名も区切りも表示しない
            boolean isShowLocate = false;

            // An empty locale hides both the locale and the dot, while the date is shown or hidden
            // on its own. For example, locale "" with date "3/1" shows only the date.
            isShowLocate = !TextUtils.isEmpty(locale);
            text_locale.setVisibility(isShowLocate ? View.VISIBLE : View.GONE);
            separator_dot.setVisibility(isShowLocate ? View.VISIBLE : View.GONE);
            text_date.setVisibility(!TextUtils.isEmpty(date) ? View.VISIBLE : View.GONE);

            text_locale.setText(locale);
            text_date.setText(date);
        }
    }

    /**
     * Load large hex
     */
    private void loadHexImage() {
        // The callback can run after this view has been rebound, which is why onFinish checks
        // urlThumb before showing anything.
        BlockingImageLoader.addFirst(urlThumb, false, new BlockingImageLoader.BlockingImageLoaderListener() {
            @Override
            public void onStart(final String url) {
            }

            @Override
            public void onFinish(final BlockingImageLoader.ResultCode resultCode, final String url, final Bitmap bmp) {
                if (resultCode == BlockingImageLoader.ResultCode.OK && bmp != null) {
                    // 縮小版を生成してキャッシュさせる.
                    createHexAndSetCache(url, bmp, getHeight());

                    // Holder の URL チェック
                    if (urlThumb != null && urlThumb.equals(url)) {
                        setHexImage(url);
                    }
                }
            }
        });
    }

    /**
     * Load avatar bitmap
     */
    private void loadAvatarImage() {
        BlockingImageLoader.addFirst(urlAvatar, false, new BlockingImageLoader.BlockingImageLoaderListener() {
            @Override
            public void onStart(final String url) {
            }

            @Override
            public void onFinish(final BlockingImageLoader.ResultCode resultCode, final String url, final Bitmap bmp) {
                if (resultCode == BlockingImageLoader.ResultCode.OK && bmp != null) {
                    // 縮小版を生成してキャッシュさせる.
                    createHexAndSetCache(url, bmp, image_avatar.getHeight());

                    //ViewHolder の URL をチェック
                    if (urlAvatar != null && urlAvatar.equals(url)) {
                        setAvatarImage(url);
                    }
                }
            }
        });
    }

    /**
     * 縮小版画像を生成し、キャッシュさせます.
     * @param url
     * @param bmp
     * @param reqsize
     */
    private void createHexAndSetCache(final String url, final Bitmap bmp, final int reqsize) {
        // Without a cache listener nothing is stored, and getCache below returns null.
        if (onCacheListener != null) {
            onCacheListener.setCache(url, bmp, reqsize);
        }
    }

    /**
     * キャッシュから画像を取得してきます
     * @param url
     * @return
     */
    private Bitmap getCache(final String url) {
        return (onCacheListener == null) ? null : onCacheListener.getCache(url);
    }

    /*
     * HEX button
     */
    @Override
    public void onClick(final View view) {
        if (onTimelineListener != null) {
            // The header passes its full-photo URL here, and rows pass their thumbnail URL.
            onTimelineListener.onClickHex(dataIndex, urlThumb);
        }
    }

    /**
     * HEADER用のレイアウトパラメータを設定します.
     */
    public void setHeaderMode() {
        final Resources res = getResources();
        // Assumes the parent is a FrameLayout, as with the header layout. The params are changed
        // in place to the large-hex size and centered.
        final FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) getLayoutParams();
        fllp.width = res.getDimensionPixelSize(R.dimen.list_large_hex_width);
        fllp.height = res.getDimensionPixelSize(R.dimen.list_large_hex_height);
        fllp.gravity = Gravity.CENTER;

        //LAYOUT VIEW セット.
        final View layout_text_area = findViewById(R.id.layout_text_area);
        if (layout_text_area != null) {
            // レイアウト RULE をセット
            final RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) layout_text_area.getLayoutParams();
            rllp.addRule(RelativeLayout.ABOVE, -1);
            // Centers the text area inside the enlarged hex.
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        //SKY TAG セット.
        this.text_skytag = (TextView) findViewById(R.id.text_skytag);
        if (this.text_skytag != null) {
            final int size = res.getDimensionPixelSize(R.dimen.dp22);
            text_skytag.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        // The header stays hidden until setRepoData or setNoReport makes it visible.
        setVisibility(View.INVISIBLE);
    }

    /**
     * 画像をタッチしたようなアニメーションをさせる.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN shrinks the cell to 0.95; ACTION_UP or ACTION_CANCEL grows it back to 1.0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAnimation(new ModScaleAnim(1.0f, 0.95f, 0, 100, true));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAnimation(new ModScaleAnim(0.95f, 1.0f, 0, 100, true));
                break;
        }
        // Returning false leaves the event to normal handling, so onClick still fires after the
        // press animation.
        return false;
    }

}
