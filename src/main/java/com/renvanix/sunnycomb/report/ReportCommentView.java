/*
 * Binds one comment row of a report. init looks up the child widgets already inflated into this
 * layout, wires click and touch handlers and applies fonts. It also shows the edit button only
 * when the viewer's rid matches the comment author's rid. setParams, setComment and setThumbBmp
 * then fill those widgets, so they must be called after init. Clicks go to a single
 * OnCommentViewListener, chosen by comparing which view was clicked, while onTouch only swaps
 * pressed-state images, colors or background. setDeleteMode makes the whole row clickable only for
 * the owner of the report.
 */
package com.renvanix.sunnycomb.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.libwniview.layout.ModRelativeLayout;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

public class ReportCommentView extends ModRelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Callbacks receive the ids stored by init and the name and comment kept by setParams and
     * setComment, not values read back from the widgets.
     */
    public interface OnCommentViewListener {
        void onClickThumb(String rid, String name);
        void onClickTrans(String commentId);
        void onClickEdit(String commentId, String comment);
        void onClickComment(String commentId); // 削除
    }

    /**
     * The 80:92 thumbnail ratio is used both as the size passed to UtilBitmap and to derive the
     * on-screen height in adjustThumb.
     */
    private static final float ICON_W = 80.0f;
    private static final float ICON_H = 92.0f;

    private OnCommentViewListener onCommentViewListener = null;
    private ImageView image_thumb;
    private ImageView image_trans;
    private ImageView image_edit;
    private TextView  text_name;
    private TextView  text_date;
    private TextView  text_comment;
    private View      button_edit;
    private TextView  text_edit;
    private String    myRid = null;
    private String    rid = null;
    private String    name = null;
    private String    comment = null;
    private String    commentId = null;
    /**
     * Pressed color for the edit label; it is LTGRAY only until init replaces it with the
     * icon_over color resource.
     */
    private int       textColorOver = Color.LTGRAY;

    public ReportCommentView(Context con) {
        super(con);
    }
    public ReportCommentView(Context con, AttributeSet attrs) {
        super(con, attrs);
    }

    public void setOnCommentViewListener(OnCommentViewListener l) {
        onCommentViewListener = l;
    }

    /**
     * Must run after the child views exist, because initWidgets looks them up by id and every
     * later setter dereferences them; a missing widget makes setListener or setFont throw.
     */
    public void init(String myRid, String rid, String commentId) {
        this.myRid = myRid;
        this.rid = rid;
        this.commentId = commentId;

        initWidgets();
        setListener();
        setFont();

        // A null myRid never matches, so the edit button is hidden when no viewer rid is known.
        button_edit.setVisibility(isMyComment() ? View.VISIBLE : View.GONE);

        textColorOver = getColor(R.color.icon_over);
    }

    /**
     * The owner check compares the viewer against the report's rid, not the comment's; when it
     * fails both listeners are cleared, so taps on the row body reach neither onClick nor onTouch.
     */
    public void setDeleteMode(String myRid, String ridOfThisReport) {
        boolean isMyRepo = myRid != null ? myRid.equals(ridOfThisReport) : false;
        setOnClickListener(isMyRepo? this : null);
        setOnTouchListener(isMyRepo? this : null);
    }

    private boolean isMyComment() {
        return myRid == null ? false : myRid.equals(rid);
    }

    /**
     * Lets a caller find the row for a given comment id; a row initialised with a null id matches
     * nothing, not even a null argument.
     */
    public boolean isTargetComment(String comid) {
        return commentId == null ? false : commentId.equals(comid);
    }

    /**
     * The text is kept so that onClickEdit can hand back the current comment.
     */
    public void setComment(String comment) {
        this.comment = comment;
        text_comment.setText(comment);
    }

    private void initWidgets() {
        image_thumb     = (ImageView)findViewById(R.id.image_thumb);
        image_trans     = (ImageView)findViewById(R.id.image_trans);

        text_name       = (TextView)findViewById(R.id.text_name);
        text_date       = (TextView)findViewById(R.id.text_date);
        text_comment    = (TextView)findViewById(R.id.text_comment);

        button_edit     = findViewById(R.id.button_edit);
        image_edit      = (ImageView)findViewById(R.id.image_edit);
        text_edit       = (TextView) findViewById(R.id.text_edit);
    }

    /**
     * The thumbnail gets no touch listener, so it has a click callback but no pressed-state image.
     */
    private void setListener() {
        image_thumb.setOnClickListener(this);
        image_trans.setOnClickListener(this);
        image_trans.setOnTouchListener(this);
        button_edit.setOnClickListener(this);
        button_edit.setOnTouchListener(this);
    }

    private void setFont() {
        SCFontStyle fontStyle = SCFontStyle.getInstance();
        text_name   .setTypeface(fontStyle.getRegular());
        text_date   .setTypeface(fontStyle.getRegular());
        text_comment.setTypeface(fontStyle.getLight() );
        text_edit   .setTypeface(fontStyle.getRegular());
    }

    public void setParams(String name, String comment, String date) {
        this.name = name;
        text_name.setText(name);
        text_date.setText(date);
        setComment(comment);
    }

    public void setThumbBmp(Bitmap bmp) {
        /* サムネイルがnullの場合はdefaultを使う */
        if(bmp == null) bmp = BitmapFactory.decodeResource(getResources(), R.drawable.avator_default_s);

        UtilBitmap ubm = new UtilBitmap();
        // The given bitmap, or the decoded default, goes through resizeAndHexMask at the fixed 80
        // by 92 size; the size shown on screen is set separately by adjustThumb.
        image_thumb.setImageBitmap(ubm.resizeAndHexMask(bmp, ICON_W, ICON_H));

        adjustThumb();
    }

    private void adjustThumb() {
        /* サムネイルの幅を基準にして高さを決める */
        float w            = getDimen(R.dimen.dp35);
        // Height keeps the 80:92 ratio of the width: if dp35 resolves to 70 px, h = 92 * 70 / 80 =
        // 80.5, which the int cast below truncates to 80 px.
        float h            = ICON_H * w / ICON_W;
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int)w, (int)h);
        int   margin       = getDimen(R.dimen.dp10);
        // New layout params replace any rules from the XML, so the left alignment is added again
        // here; the bottom margin is zero.
        rllp.setMargins(margin, margin, margin, 0);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        image_thumb.setLayoutParams(rllp);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored.
        if(onCommentViewListener != null) {
            if(v == image_thumb) {
                onCommentViewListener.onClickThumb(rid, name);
            } else if(v == image_trans) {
                onCommentViewListener.onClickTrans(commentId);
            } else if(v == button_edit) {
                onCommentViewListener.onClickEdit(commentId, comment);
            } else {
                // Any view not matched above is the row itself, which only has this listener after
                // setDeleteMode found the viewer owns the report.
                onCommentViewListener.onClickComment(commentId);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isDown;
        // Only down, up and cancel change the look; cancel counts as a release, so a finger
        // sliding off does not leave the button shown as pressed.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isDown = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isDown = false;
            break;
        default:
            return false;
        }

        if(v == button_edit) {
            image_edit.setImageResource(isDown ? R.drawable.edit_btn_over :R.drawable.edit_btn);
            text_edit .setTextColor(isDown ? textColorOver : Color.WHITE);

        } else if(v == image_trans) {
            image_trans .setImageResource(isDown ? R.drawable.translation_btn_over :R.drawable.translation_btn );

        } else if(v == this) {
            // Row press overlay is translucent black while down and fully transparent on release.
            setBackgroundColor(isDown ? 0x44000000 : 0x00000000);
        }

        // Returning false lets the event continue to normal click handling, so onClick still
        // fires.
        return false;
    }
}
