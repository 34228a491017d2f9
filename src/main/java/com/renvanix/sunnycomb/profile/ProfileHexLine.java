/*
 * Shows one row of a profile grid built from three hexagon cells (left, center, right), each with
 * an image, a tag, a date, a locale and comment and thanks counts. init must run first because it
 * looks up every child view that the other methods use. A caller then typically calls setLine to
 * pick the row layout and hide all text, fills cells through the set*HexInfo methods, starts image
 * loads with setData or setData2, and wires taps with setListener. Loaded bitmaps go through the
 * OnCacheListener handed to init and are read back from it before being shown with a fade-in.
 */
package com.renvanix.sunnycomb.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.libwnianim.ModAlphaAnim;
import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.libwnianim.UtilBitmap;
import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;
import com.renvanix.sunnycomb.loader.BlockingImageLoader;
import com.renvanix.sunnycomb.loader.data.RepoData;
import com.renvanix.sunnycomb.timeline.TimelineHexView;

import java.util.ArrayList;

/**
 * Hex interactive module
 */
public class ProfileHexLine extends FrameLayout {
	/**
	 * Always equal to pos after setData; the load callback tests both, so either reaching 0 routes
	 * the image to the center cell.
	 */
	private int repo_list_pos = 0 ;
	private int repo_list_pos2 = 0;
	/**
	 * Cell index from setData: position modulo 3, where 0 is center, 1 left and 2 right.
	 */
	private int pos;

	private OnProfileClickListener onProfileClickListener;

	private FrameLayout hex_img_center_area , hex_img_left_area, hex_img_right_area;
	private ImageView hex_img_center, hex_img_right, hex_img_left;
	private ImageView cmt_icon_center, cmt_icon_left, cmt_icon_right,thx_icon_center,thx_icon_left,thx_icon_right;

	private TextView thx_center,thx_left,thx_right,
	cmt_center, cmt_left, cmt_right,skyTag_center, skyTag_left,
	skyTag_right, hex_repo_date_center, hex_repo_date_left,
	hex_repo_date_right, hex_repo_loc_center, hex_repo_loc_left, hex_repo_loc_right;

	private LinearLayout hexlist_even, hexlist_odd;

	private View img_bottom_separator;

	/**
	 * Latest URL requested through setData; a finished load whose URL no longer matches is cached
	 * but not shown, so a reused row keeps the image of its newest request.
	 */
	private String thumbUrl;
	/**
	 * Same role as thumbUrl, but for setData2, which only feeds the right cell.
	 */
	private String thumbUrl2;

	private ArrayList<RepoData> repoData ;

	/**
	 * Null until init is called; while null nothing is cached and getCache returns null.
	 */
	private TimelineHexView.OnCacheListener onCacheListener = null;

	public ProfileHexLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called once before any other public method, since every other method reads the view
	 * fields set here; find runs before setFont because setFont styles those views.
	 */
	public void init(TimelineHexView.OnCacheListener listener)
	{
		// findViews
		find();

		// setfont
		setFont();

		// set cacheListener
		onCacheListener = listener;
	}

	/**
	 * findViews
	 */
	private void find() {

		// The three area layouts share the same child ids, so each child below is looked up inside
		// its own area rather than from the row, where findViewById would return only the first
		// match.
		hex_img_center_area = (FrameLayout)findViewById(R.id.hex_img_center_area);
		hex_img_left_area = (FrameLayout)findViewById(R.id.hex_img_left_area);
		hex_img_right_area = (FrameLayout)findViewById(R.id.hex_img_right_area);

		hex_img_center = (ImageView)hex_img_center_area.findViewById(R.id.hex_img_center);
		// The right and left image views reuse the id hex_img_center; only the area they are
		// searched in tells them apart.
		hex_img_right = (ImageView)hex_img_right_area.findViewById(R.id.hex_img_center);
		hex_img_left = (ImageView)hex_img_left_area.findViewById(R.id.hex_img_center);

		hexlist_even = (LinearLayout)findViewById(R.id.hexlist_even);
		hexlist_odd = (LinearLayout)findViewById(R.id.hexlist_odd);

		thx_center = (TextView)hex_img_center_area.findViewById(R.id.thx_num);
		thx_left = (TextView)hex_img_left_area.findViewById(R.id.thx_num);
		thx_right = (TextView)hex_img_right_area.findViewById(R.id.thx_num);

		cmt_center = (TextView)hex_img_center_area.findViewById(R.id.cmt_num);
		cmt_left = (TextView)hex_img_left_area.findViewById(R.id.cmt_num);
		cmt_right = (TextView)hex_img_right_area.findViewById(R.id.cmt_num);

		hex_repo_date_center = (TextView)hex_img_center_area.findViewById(R.id.hex_repo_date);
		hex_repo_date_left = (TextView)hex_img_left_area.findViewById(R.id.hex_repo_date);
		hex_repo_date_right = (TextView)hex_img_right_area.findViewById(R.id.hex_repo_date);

		hex_repo_loc_center = (TextView)hex_img_center_area.findViewById(R.id.hex_repo_locale);
		hex_repo_loc_left = (TextView)hex_img_left_area.findViewById(R.id.hex_repo_locale);
		hex_repo_loc_right = (TextView)hex_img_right_area.findViewById(R.id.hex_repo_locale);

		skyTag_center = (TextView)hex_img_center_area.findViewById(R.id.sky_tag);
		// Tags are forced onto one line and cut with an ellipsis at the end so a long tag cannot
		// grow the cell.
		skyTag_center.setSingleLine(true);
		skyTag_center.setEllipsize(TextUtils.TruncateAt.END);

		skyTag_left = (TextView)hex_img_left_area.findViewById(R.id.sky_tag);
		skyTag_left.setSingleLine(true);
		skyTag_left.setEllipsize(TextUtils.TruncateAt.END);

		skyTag_right = (TextView)hex_img_right_area.findViewById(R.id.sky_tag);
		skyTag_right.setSingleLine(true);
		skyTag_right.setEllipsize(TextUtils.TruncateAt.END);

		thx_icon_left = (ImageView)hex_img_left_area.findViewById(R.id.thx_num_icon);
		thx_icon_right = (ImageView)hex_img_right_area.findViewById(R.id.thx_num_icon);
		thx_icon_center = (ImageView)hex_img_center_area.findViewById(R.id.thx_num_icon);

		cmt_icon_left = (ImageView)hex_img_left_area.findViewById(R.id.cmt_num_icon);
		cmt_icon_right = (ImageView)hex_img_right_area.findViewById(R.id.cmt_num_icon);
		cmt_icon_center = (ImageView)hex_img_center_area.findViewById(R.id.cmt_num_icon);
		img_bottom_separator = findViewById(R.id.img_bottom_separator);
	}
	/**
	 * setvisibility(4)
	 */
	public void setMute()
	{
		// Hides only the counts and their icons, leaving tags, dates and locales as they are,
		// unlike invisible, which also hides those.
		thx_icon_left.setVisibility(View.INVISIBLE);
		thx_icon_right.setVisibility(View.INVISIBLE);
		thx_icon_center.setVisibility(View.INVISIBLE);

		cmt_icon_left.setVisibility(View.INVISIBLE);
		cmt_icon_right.setVisibility(View.INVISIBLE);
		cmt_icon_center.setVisibility(View.INVISIBLE);

		thx_center.setVisibility(View.INVISIBLE);
		thx_left.setVisibility(View.INVISIBLE);
		thx_right.setVisibility(View.INVISIBLE);

		cmt_center.setVisibility(View.INVISIBLE);
		cmt_left.setVisibility(View.INVISIBLE);
		cmt_right.setVisibility(View.INVISIBLE);

	}

	/**
	 * set default font
	 */
	private void setFont()
	{
		// Every text view in the three cells gets the same light typeface from the shared style
		// instance.
		SCFontStyle fontStyle = SCFontStyle.getInstance();
        thx_center.setTypeface(fontStyle.getLight());
        thx_left.setTypeface(fontStyle.getLight());
        thx_right.setTypeface(fontStyle.getLight());

        cmt_center.setTypeface(fontStyle.getLight());
        cmt_left.setTypeface(fontStyle.getLight());
        cmt_right.setTypeface(fontStyle.getLight());

        hex_repo_date_center.setTypeface(fontStyle.getLight());
        hex_repo_date_left.setTypeface(fontStyle.getLight());
        hex_repo_date_right.setTypeface(fontStyle.getLight());

        hex_repo_loc_center.setTypeface(fontStyle.getLight());
		hex_repo_loc_left.setTypeface(fontStyle.getLight());
		hex_repo_loc_right.setTypeface(fontStyle.getLight());

        skyTag_center.setTypeface(fontStyle.getLight());
        skyTag_left.setTypeface(fontStyle.getLight());
        skyTag_right.setTypeface(fontStyle.getLight());
	}

	/**
	 * invisible all
	 */
	private void invisible()
	{
		// INVISIBLE rather than GONE keeps each view's space, so the cell layout does not shift
		// while text is hidden; only the set*HexInfo methods make these views visible again.
		thx_center.setVisibility(View.INVISIBLE);
		thx_left.setVisibility(View.INVISIBLE);
		thx_right.setVisibility(View.INVISIBLE);
		cmt_center.setVisibility(View.INVISIBLE);
		cmt_left.setVisibility(View.INVISIBLE);
		cmt_right.setVisibility(View.INVISIBLE);
		skyTag_center.setVisibility(View.INVISIBLE);
		skyTag_left.setVisibility(View.INVISIBLE);
		skyTag_right.setVisibility(View.INVISIBLE);

		hex_repo_date_center.setVisibility(View.INVISIBLE);
		hex_repo_date_left.setVisibility(View.INVISIBLE);
		hex_repo_date_right.setVisibility(View.INVISIBLE);

		hex_repo_loc_center.setVisibility(View.INVISIBLE);
		hex_repo_loc_left.setVisibility(View.INVISIBLE);
		hex_repo_loc_right.setVisibility(View.INVISIBLE);

		thx_icon_left.setVisibility(View.INVISIBLE);
		thx_icon_right.setVisibility(View.INVISIBLE);
		thx_icon_center.setVisibility(View.INVISIBLE);

		cmt_icon_left.setVisibility(View.INVISIBLE);
		cmt_icon_right.setVisibility(View.INVISIBLE);
		cmt_icon_center.setVisibility(View.INVISIBLE);
	}

	/**
	 * set default img backgroud before setting real image
	 */
	public void setDefaultHex()
	{
		// One hex bitmap of size 150 in the hex_bg color is created and the same instance is set
		// on all three cells as a placeholder.
		UtilBitmap utilbmp = new UtilBitmap();
		Bitmap bm = utilbmp.createHexBitmap(150, getResources().getColor(R.color.hex_bg));
		hex_img_center.setImageBitmap(bm);
		hex_img_right.setImageBitmap(bm);
		hex_img_left.setImageBitmap(bm);
	}

	/**
	 * set image, then apply hex mask
	 */
	public void setHexImg(Bitmap bm)
	{
		// The same bitmap is set on all three cells before hexMaskNoResize is applied to it.
		UtilBitmap utilbmp = new UtilBitmap();
		hex_img_center.setImageBitmap(bm);
		hex_img_right.setImageBitmap(bm);
		hex_img_left.setImageBitmap(bm);

		utilbmp.hexMaskNoResize(bm);
	}

	/**
	 * change line's layout depending on the position int the list
	 */
	public void setLine(int position ) {

		// Every call first hides all cell text, so cell info must be set again after each setLine.
		invisible();

		// Position 0 hides both hex lists and the separator, and -1 hides the lists but shows the
		// separator. A positive even position such as 4 shows hexlist_odd and an odd one such as 3
		// shows hexlist_even. A negative odd value other than -1, such as -3, gives -1 from % 2 in
		// Java, matches no branch and leaves visibilities as they were.
		if (position == 0) {
			hexlist_odd.setVisibility(View.GONE);
			hexlist_even.setVisibility(View.GONE);

			img_bottom_separator.setVisibility(View.GONE);
		} else if (position == -1) {
			hexlist_odd.setVisibility(View.GONE);
			hexlist_even.setVisibility(View.GONE);
			img_bottom_separator.setVisibility(View.VISIBLE);
		} else if (position % 2 == 0) {
			hexlist_odd.setVisibility(View.VISIBLE);
			hexlist_even.setVisibility(View.GONE);

			img_bottom_separator.setVisibility(View.GONE);
		} else if (position % 2 == 1) {
			hexlist_odd.setVisibility(View.GONE);
			hexlist_even.setVisibility(View.VISIBLE);
			img_bottom_separator.setVisibility(View.GONE);
		}
	}

	/****
	 * 通常時
	 ******/
	public void setCenterHexInfo(String sky_tag, String locale, String date, int cmt_num, int thx_num)
	{
		// Counts are shown as plain decimal text, so 12 comments becomes "12".
		skyTag_center.setText((sky_tag));
		cmt_center.setText(String.valueOf(cmt_num));
		thx_center.setText(String.valueOf(thx_num));

		skyTag_center.setVisibility(View.VISIBLE);

		cmt_icon_center.setVisibility(View.VISIBLE);
		thx_icon_center.setVisibility(View.VISIBLE);
		hex_repo_loc_center.setVisibility(View.VISIBLE);
		hex_repo_date_center.setVisibility(View.VISIBLE);
		cmt_center.setVisibility(View.VISIBLE);
		thx_center.setVisibility(View.VISIBLE);

		// With a non-empty locale the locale shows and the date gets a "・" prefix, so date "D"
		// reads "・D"; with a null or empty locale the locale view is removed with GONE and the
		// date shows bare.
		if(locale != null && locale.length() > 0)
		{
			hex_repo_loc_center.setText(String.format("%s", locale));
			hex_repo_date_center.setText(String.format("・%s", date));
		}
		else
		{
			hex_repo_loc_center.setVisibility(View.GONE);
			hex_repo_date_center.setText(date);
		}
	}

	/**
	 * Unlike the center cell, the locale is always shown and the date always gets the "・" prefix,
	 * whatever the locale holds.
	 */
	public void setRightHexInfo(String sky_tag, String locale, String date, int cmt_num, int thx_num)
	{
		skyTag_right.setText((sky_tag));
		cmt_right.setText(String.valueOf(cmt_num));
		thx_right.setText(String.valueOf(thx_num));

		skyTag_right.setVisibility(View.VISIBLE);

		cmt_icon_right.setVisibility(View.VISIBLE);
		thx_icon_right.setVisibility(View.VISIBLE);

		cmt_right.setVisibility(View.VISIBLE);
		thx_right.setVisibility(View.VISIBLE);
		hex_repo_loc_right.setVisibility(View.VISIBLE);
		hex_repo_date_right.setVisibility(View.VISIBLE);

		hex_repo_loc_right.setText(String.format("%s", locale));
		hex_repo_date_right.setText(String.format("・%s", date));
	}

	public void setLeftHexInfo(String sky_tag, String locale, String date, int cmt_num, int thx_num)
	{
		skyTag_left.setText((sky_tag));
		cmt_left.setText(String.valueOf(cmt_num));
		thx_left.setText(String.valueOf(thx_num));

		skyTag_left.setVisibility(View.VISIBLE);

		cmt_icon_left.setVisibility(View.VISIBLE);
		thx_icon_left.setVisibility(View.VISIBLE);

		cmt_left.setVisibility(View.VISIBLE);
		thx_left.setVisibility(View.VISIBLE);
		hex_repo_loc_left.setVisibility(View.VISIBLE);
		hex_repo_date_left.setVisibility(View.VISIBLE);

		hex_repo_loc_left.setText(String.format("%s", locale));
		hex_repo_date_left.setText(String.format("・%s", date));
	}

	/**
	 * Sets click and touch listeners; with no second report only the center and left hexes react.
	 */
	public  void setListener(ViewGroup topLayout, String rid1, String rid2,boolean islast, final  int position,OnProfileClickListener onProfileClickListener )
	{
		// The click handlers read this field when tapped, not when wired, so a later call that
		// replaces the listener also redirects taps on areas wired earlier.
		this.onProfileClickListener = onProfileClickListener;

		// With no second id the center and left areas get handlers. The right image is hidden when
		// islast is true and shown otherwise.
		if(rid2 == null)
		{
			if(islast)
			{
				hex_img_right.setVisibility(View.GONE);
			}
			else
			{
				hex_img_right.setVisibility(View.VISIBLE);
			}

			setTouchListener(hex_img_center_area);

			hex_img_center_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(ProfileHexLine.this.onProfileClickListener != null)
					{
						ProfileHexLine.this.onProfileClickListener.onCenterHexClick(position);
					}
				}
			});

			setTouchListener(hex_img_left_area);

			hex_img_left_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(ProfileHexLine.this.onProfileClickListener != null)
					{
						ProfileHexLine.this.onProfileClickListener.onLeftHexClick(position);
					}
				}
			});
		}
		else
		{
			// With a second id the left and right areas get handlers and the right image is always
			// shown.
			hex_img_right.setVisibility(View.VISIBLE);

			setTouchListener(hex_img_left_area);

			hex_img_left_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(ProfileHexLine.this.onProfileClickListener != null)
					{
						ProfileHexLine.this.onProfileClickListener.onLeftHexClick(position);
					}
				}
			});

			setTouchListener(hex_img_right_area);

			hex_img_right_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(ProfileHexLine.this.onProfileClickListener != null)
					{
						// The right cell reports the next position, so with position 6 a tap calls
						// onRightHexClick(7) while the left cell reports 6.
						ProfileHexLine.this.onProfileClickListener.onRightHexClick(position+1);
					}
				}
			});
		}
	}

	/**
	 * Callbacks for taps on the three cells; each gets the position computed in setListener.
	 */
	public interface OnProfileClickListener
	{
		// cl in center hex
		public abstract void onCenterHexClick(int position);

		//cl in left hex
		public abstract void onLeftHexClick(int position);

		//cl in right hex
		public abstract void onRightHexClick(int position);
	}

	/**
	 * Hands the loaded bitmap and the row height to the cache listener; with no listener the
	 * bitmap is dropped.
	 */
	private void createHexAndSetCache(String url, Bitmap bmp, int hexHeight)
	{
		if(onCacheListener != null)
		{
			onCacheListener.setCache(url, bmp, hexHeight);
		}
	}

	/**
	 * The image shown is always read back from the cache rather than the raw loaded bitmap, so
	 * with no cache listener the cell is given a null bitmap.
	 */
	private Bitmap getCache(String url)
	{
		return (onCacheListener == null) ? null : onCacheListener.getCache(url);
	}


	/**
	 * Loads an image for the right cell only, whatever posi is; posi is stored in repo_list_pos2.
	 */
	public void setData2(final ArrayList<RepoData> ReportData,final String url, final int posi)
	{
		this.thumbUrl2 = url;
		this.repoData = ReportData;
		this.repo_list_pos2 = posi;

		// The request is queued at the front with addFirst, so newer rows load before older queued
		// ones.
		BlockingImageLoader.addFirst(thumbUrl2, false, new BlockingImageLoader.BlockingImageLoaderListener() {

			@Override
			public void onStart(String url) {
			}
			@Override
			public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bmp) {
				// Failed loads and null bitmaps change nothing: no cache entry and no image
				// update.
				if(resultCode == BlockingImageLoader.ResultCode.OK && bmp != null)
				{
					// getHeight is read when the load finishes; if the row has not been laid out
					// yet it is 0.
					createHexAndSetCache(url, bmp, getHeight());

					// Skips the display when this row has since been given a different URL, while
					// still keeping the cache entry.
					if(thumbUrl2 != null && thumbUrl2.equals(url))
					{
							hex_img_right.setImageBitmap(getCache(url));
							hex_img_right.startAnimation(new ModAlphaAnim(0f, 1f, 0, 500));
					}
				}
			}
		});
	}

	/**
	 * Picks the cell from posi modulo 3: posi 7 gives 1, the left cell, and posi 9 gives 0, the
	 * center cell. A negative posi such as -1 gives -1, which matches no cell, so the image is
	 * cached but never shown.
	 */
	public void setData(final ArrayList<RepoData> reportData, final String url, final int posi)
	{
		this.repoData = reportData;
		this.thumbUrl = url;
		this.pos = posi %3;
		this.repo_list_pos = pos ;

		BlockingImageLoader.addFirst(thumbUrl, false, new BlockingImageLoader.BlockingImageLoaderListener() {

			@Override
			public void onStart(String url) {
			}
			@Override
			public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bmp) {
				if(resultCode == BlockingImageLoader.ResultCode.OK && bmp != null)
				{
					createHexAndSetCache(url, bmp, getHeight());

					if(thumbUrl != null && thumbUrl.equals(url))
					{
						// Shows the image with a 0-to-1 alpha animation in the matching cell; each
						// later load on the same row can replace it.
						if(repo_list_pos == 0 || pos == 0)
						{
							hex_img_center.setImageBitmap(getCache(url));
							hex_img_center.startAnimation(new ModAlphaAnim(0f, 1f, 0, 500));
						}
						else if(pos == 1)
						{
							hex_img_left.setImageBitmap(getCache(url));
							hex_img_left.startAnimation(new ModAlphaAnim(0f, 1f, 0, 500));
						}
						else if(pos == 2)
						{
							hex_img_right.setImageBitmap(getCache(url));
							hex_img_right.startAnimation(new ModAlphaAnim(0f, 1f, 0, 500));
						}
					}
				}
			}
		});
	}

	/**
	 * ボタン押下エフェクト
	 *
	 */
	private void setTouchListener(final View v)
	{
		// On press the cell starts a scale animation from 1 to 0.95, and on release or cancel it
		// scales back from 0.95 to 1.
		v.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.startAnimation(new ModScaleAnim(1f, 0.95f, 0, 100, true));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.startAnimation(new ModScaleAnim(0.95f, 1f, 0, 100, true));
						break;
					default:
						break;
				}

				// Returning false leaves the touch unconsumed, so the click listener set on the
				// same view still gets the tap.
				return false;
			}
		});
	}
}
