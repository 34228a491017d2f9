/*
 * Lays out five mood icons in a row, each square and a fifth of the display width, and keeps at
 * most one selected. A click on any icon shows that icon's selected image, resets all the others,
 * and records its one-based position for getMoodIconIndex.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvanix.sunnycomb.common.CommonParams;

/***********************************************************
 * <BR>[概  要] ムードを選択するためのWidget
***********************************************************/
public class MoodIconSelectorView extends LinearLayout
	implements View.OnClickListener
{
	/**
	 * -1 means nothing chosen; otherwise 1 to 5, e.g. tapping the third icon stores 3.
	 */
	private int moodIconIndex = -1;

	public MoodIconSelectorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void init(Context context)
	{
		this.setOrientation(LinearLayout.HORIZONTAL);
		moodIconIndex = -1;
		// Clearing the index and the children lets init be called again to reset the selector.
		this.removeAllViews();

		// Integer division: a 1082-pixel display gives 216-pixel icons with 2 pixels left over.
		int width = CommonParams.getInstance().getDispWidth()/5;
		for(int i = 0; i < 5; i++)
		{
			buttonMood[i] = new MoodIconView(context);
			buttonMood[i].init(i, width);
			this.buttonMood[i].setOnClickListener(this);
			this.addView(buttonMood[i]);
		}
	}

//------------------------------------------------------------------------
// OnClickListener Override
//------------------------------------------------------------------------
	public void onClick(View v)
	{
		// Needs init to have filled all five slots before any click arrives.
		for(int i = 0; i < buttonMood.length; i++)
		{
			MoodIconView button = buttonMood[i];
			boolean selected = button == v;
			button.changeMoodIcon(selected);
			if(selected) moodIconIndex = i + 1;
		}
	}

//------------------------------------------------------------------------
// Getter/Setter
//------------------------------------------------------------------------
	public int getMoodIconIndex() {return moodIconIndex;}

	/** ムードアイコン選択ボタン */
	private MoodIconView[] buttonMood = new MoodIconView[5];
}
