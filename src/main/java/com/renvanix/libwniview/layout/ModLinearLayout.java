/*
 * Linear layout base class offering subclasses MP and WC as short forms of MATCH_PARENT and
 * WRAP_CONTENT, plus a dimension lookup that yields whole pixels.
 */
package com.renvanix.libwniview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayoutの共通基底クラス
 *
 */
public class ModLinearLayout extends LinearLayout {
	protected static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	public ModLinearLayout(Context context) {
		super(context);
	}

	public ModLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * サイズリソースを取得します。
	 */
	protected int getDimen(int id) {
		// Casting truncates toward zero: a dimension of 15.9 pixels yields 15.
		return (int)getResources().getDimension(id);
	}
}
