/*
 * Relative layout base class with size constants and helpers that read dimension, string and
 * colour resources and look up resource IDs by name. Each constructor takes the app package name
 * from the context and keeps it for those name lookups.
 */
package com.renvanix.libwniview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * RelativeLayoutの共通基底クラス
 *
 */
public class ModRelativeLayout extends RelativeLayout {
	protected static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private String packageName;

	public ModRelativeLayout(Context context) {
		super(context);
		packageName = context.getPackageName();
	}

	public ModRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		packageName = context.getPackageName();
	}

	/**
	 * サイズリソースを取得します。
	 */
	protected int getDimen(int id) {
		// Rounds to the nearest pixel, and a nonzero size never becomes 0; for example, 10.6 gives
		// 11.
		return getResources().getDimensionPixelSize(id);
	}

	/**
	 * 文字列リソースを取得します。
	 */
	protected String getString(int id) {
		return getResources().getString(id);
	}

	/**
	 * 色リソースを取得します。
	 */
	protected int getColor(int id) {
		return getResources().getColor(id);
	}

	/**
	 * リソースIDを取得します。
	 */
	protected int getId(String defType, String name) {
		// Searches only this app's package; the result is 0 when no resource of that type and name
		// exists.
		return getResources().getIdentifier(name, defType, packageName);
	}

	/**
	 * Nullまたは長さ0の文字列かを評価します。
	 */
	protected boolean isEmpty(String value) {
		// Null and "" both count as empty; a string of spaces does not.
		if ((value == null) || (value.length() == 0)) {
			return true;
		}
		return false;
	}
}
