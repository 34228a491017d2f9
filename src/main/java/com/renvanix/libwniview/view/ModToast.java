/*
 * Static helpers that show a short toast with a message, differing only in its placement on
 * screen.
 */
package com.renvanix.libwniview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ModToast {
	/**
	 * 中央にToastを表示する
	 * @param context コンテキスト
	 * @param msg 表示する文字列
	 */
	public static final void center(Context context, String msg) {
		Toast toast = null;

		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 中央上部にToastを表示する
	 * @param context コンテキスト
	 * @param msg 表示する文字列
	 */
	public static final void top(Context context, String msg) {
		Toast toast = null;

		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// TOP with CENTER keeps the toast at the top edge while centering it horizontally.
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 中央下部にToastを表示する
	 * @param context コンテキスト
	 * @param msg 表示する文字列
	 */
	public static final void bottom(Context context, String msg) {
		Toast toast = null;

		// No gravity is set, so the toast appears at the platform's default position.
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
