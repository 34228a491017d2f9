/*
 * Draws a list row that holds two hexagon views and a separator, with three layouts: centre, left
 * only, and left plus right. init must run once after inflation so the children are found and
 * given their shared typeface, listeners and default background. For each bind the adapter calls
 * reset and then the set*Data methods. Each setter fills a hex and applies its layout, so the last
 * call decides visibility.
 */
package com.renvanix.sunnycomb.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.loader.data.RepoData;

public class TimelineHexLine extends FrameLayout
{
	private TimelineHexView hex_left;
	private TimelineHexView hex_right;
	private View separator_horizontal;

	public TimelineHexLine(Context context)						{	super(context);			}
	public TimelineHexLine(Context context, AttributeSet attrs)	{	super(context, attrs);	}

	public void init(Typeface tf, Bitmap bmpDefault, TimelineHexView.OnCacheListener cacheListener, TimelineAdapter.OnTimelineListener hexListener)
	{
		findViews();
		hex_left.init(tf, cacheListener, hexListener);
		hex_right.init(tf, cacheListener, hexListener);
		hex_left.setHexBg(bmpDefault);
		hex_right.setHexBg(bmpDefault);
	}

	private void findViews()
	{
        hex_left = (TimelineHexView)findViewById(R.id.hex_left);
        hex_right = (TimelineHexView)findViewById(R.id.hex_right);
        separator_horizontal = (View) findViewById(R.id.separator_horizontal);
	}

	public void reset()
	{
		// The null checks keep reset and the setters harmless if init has not found the children.
		if (hex_left != null)
			hex_left.clear();

		if (hex_right != null)
			hex_right.clear();

		// All three are GONE, so a row bound to no data shows nothing.
		setVisibilityLeft(View.GONE);
		setVisibilityRight(View.GONE);
		setVisibilityHoriSeparator(View.GONE);
	}

	private void setVisibilityLeft(int visibility)
	{
		if (hex_left != null)
			hex_left.setVisibility(visibility);
	}

	private void setVisibilityRight(int visibility)
	{
		if (hex_right != null)
			hex_right.setVisibility(visibility);
	}

	private void setVisibilityHoriSeparator(int visibility)
	{
		if (separator_horizontal != null)
			separator_horizontal.setVisibility(visibility);
	}

	private void setCenterLayout()
	{
		// The centre item is drawn by the left hex, and the right hex and separator are removed.
		setVisibilityLeft(View.VISIBLE);
		setVisibilityRight(View.GONE);
		setVisibilityHoriSeparator(View.GONE);
	}

	private void setLeftLayout()
	{
		setVisibilityLeft(View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps the right hex's space in the layout although nothing shows
		// there.
		setVisibilityRight(View.INVISIBLE);
		setVisibilityHoriSeparator(View.VISIBLE);
	}

	private void setLeftRightLayout()
	{
		setVisibilityLeft(View.VISIBLE);
		setVisibilityRight(View.VISIBLE);
		setVisibilityHoriSeparator(View.VISIBLE);
	}

	public void setCenterData(int index, RepoData repoData, String date)
	{
		if (hex_left != null)
			hex_left.setRepoData(index, repoData, date);

		setCenterLayout();
	}

	public void setRightData(int index, RepoData repoData, String date)
	{
		if (hex_right != null)
			hex_right.setRepoData(index, repoData, date);

		// Shows both hexes, so this must follow setLeftData, whose layout hides the right hex.
		setLeftRightLayout();
	}

	public void setLeftData(int index, RepoData repoData, String date)
	{
		if (hex_left != null)
			hex_left.setRepoData(index, repoData, date);

		setLeftLayout();
	}

}
