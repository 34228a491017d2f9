/*
 * A mood icon that swaps between an unselected and a selected drawable chosen by index, and plays
 * a press-scale animation. init must run first to pick both drawables and set a square size.
 * Setting a click listener adds a touch listener that scales toward 0.8 on press and back to full
 * size on release or cancel.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvanix.libwnianim.ModScaleAnim;
import com.renvanix.sunnycomb.R;

/** ムードアイコンビュー */
public class MoodIconView extends ImageView
{
	private static final float ANIM_SCALE		= 0.8f;
	private static final int ANIM_DURATION		= 200;

	/** アイコン（未選択時） */
	private final int[] resIdListOff = {
		R.drawable.feeling_in_1
		, R.drawable.feeling_in_2
		, R.drawable.feeling_in_3
		, R.drawable.feeling_in_4
		, R.drawable.feeling_in_5
	};

	/** アイコン（選択時） */
	private final int[] resIdListOn = {
		R.drawable.feeling_in_1_selected
		, R.drawable.feeling_in_2_selected
		, R.drawable.feeling_in_3_selected
		, R.drawable.feeling_in_4_selected
		, R.drawable.feeling_in_5_selected
	};

	/** アイコンのリソースID（未選択時） */
	private int resIdOff = 0;

	/** アイコンのリソースID（選択時） */
	private int resIdOn = 0;

	public MoodIconView(Context context)
	{
		super(context);
	}

	public MoodIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void init(int index, int size)
	{
		// index must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
		this.resIdOff = resIdListOff[index];
		this.resIdOn = resIdListOn[index];

		// LinearLayout params suit the horizontal row the selector puts this view in.
		this.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		this.setImageResource(resIdOff);
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		super.setOnClickListener(l);

		this.setOnTouchListener
		(
			new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							// Press and release each build a new animation, 1 to 0.8 and 0.8 back
							// to 1, both over 200 ms.
							MoodIconView.this.startAnimation(
								new ModScaleAnim(1f, ANIM_SCALE, 0, ANIM_DURATION, true)
							);
							break;
						}

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						{
							MoodIconView.this.startAnimation(
								new ModScaleAnim(ANIM_SCALE, 1f, 0, ANIM_DURATION)
							);
							break;
						}
					}

					// false keeps the event unconsumed so the click still reaches the selector.
					return false;
				}
			}
		);
	}

	public void changeMoodIcon(boolean selected)
	{
		// Selection is not stored here; the shown image is the only state, set by the selector on
		// every click.
		this.setImageResource(selected ? resIdOn : resIdOff);
	}
}
