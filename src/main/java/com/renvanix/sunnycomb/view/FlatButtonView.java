/*
 * A frame that acts as a flat button. setBtnParam finds the child text view flat_btn_text, styles
 * its text and colour, and paints the frame background, remembering that colour as the released
 * one. setBtnParam needs the child already inflated, and the size and typeface overloads rely on
 * it having set btn_text first. Setting a click listener also installs a touch listener that
 * switches to the colour from setTouchColor on press and back on release or cancel.
 */
package com.renvanix.sunnycomb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.sunnycomb.R;
import com.renvanix.sunnycomb.common.SCFontStyle;

/***********************************************************
*  フラットボタン
***********************************************************/
public class FlatButtonView extends FrameLayout
{
	private TextView btn_text;

	/**
	 * White doubles as the "no press colour" mark: while bgColorOn stays WHITE the touch listener
	 * changes nothing, so pure white cannot serve as a pressed colour.
	 */
	private int bgColorOn = Color.WHITE;
	private int bgColorOff = Color.WHITE;

	public FlatButtonView(Context context)
	{
		super(context);
	}

	public FlatButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBtnParam(String text, int txtcolor, int bgcolor)
	{
		btn_text = (TextView)findViewById(R.id.flat_btn_text);
		btn_text.setTypeface(SCFontStyle.getInstance().getLight());
		btn_text.setText(text);
		btn_text.setTextColor(txtcolor);
		FlatButtonView.this.setBackgroundColor(bgcolor);
		bgColorOff = bgcolor;
	}

	public void setBtnParam(String text, String txtcolor, String bgcolor)
	{
		// Color.parseColor throws IllegalArgumentException for a string it cannot read.
		setBtnParam(text, Color.parseColor(txtcolor), Color.parseColor(bgcolor));
	}

	public void setBtnParam(String text, int txtcolor, int bgcolor, float textSize)
	{
		setBtnParam(text, txtcolor, bgcolor);
		btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public void setBtnParam(String text, int txtcolor, int bgcolor, float textSize, Typeface typeface)
	{
		setBtnParam(text, txtcolor, bgcolor);
		btn_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// This typeface replaces the light font set by the three-argument overload.
		btn_text.setTypeface(typeface);
	}

	public void setTouchColor(int bgColor)
	{
		// The touch listener reads this field on each event, so it may be set before or after
		// setOnClickListener.
		bgColorOn = bgColor;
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

					if(bgColorOn != Color.WHITE)
					{
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
							{
								FlatButtonView.this.setBackgroundColor(bgColorOn);
								break;
							}

							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
							{
								FlatButtonView.this.setBackgroundColor(bgColorOff);
								break;
							}
						}
					}

					// Returning false leaves the event unconsumed, so normal click handling still
					// fires the listener.
					return false;
				}
			}
		);
	}
}
