/*
 * Color helpers: parse a hex string into an ARGB int, and tint an ImageView gray or clear its
 * filter.
 */
package com.renvanix.libwniutil;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class UtilColor {

	synchronized public static int convertArgb(String color) {
		int a = 0xff, r = 0x00, g = 0x00, b = 0x00, ptr = 0;

		// Every '#' is removed, not only a leading one.
		if (color.indexOf("#") != -1) {
			color = color.replace("#", "");
		}

		// Only 6 hex digits (RRGGBB, made fully opaque) or 8 (AARRGGBB) are accepted; any other
		// length gives black.
		if (color.length() != 6 && color.length() != 8) {
			return Color.BLACK; // 色ないときの挙動
		}

		// alpha
		if (color.length() == 8) {
			// ptr advances by two after each pair, so "80FF0000" reads alpha 0x80, then red 0xFF,
			// green 0 and blue 0. Non-hex characters throw NumberFormatException.
			a = Integer.parseInt(color.substring(ptr, ptr += 2), 16);
		}

		r = Integer.parseInt(color.substring(ptr, ptr += 2), 16);
		g = Integer.parseInt(color.substring(ptr, ptr += 2), 16);
		b = Integer.parseInt(color.substring(ptr, ptr += 2), 16);

		int color_shifted = 0;
		color_shifted = Color.argb(a, r, g, b);
		return color_shifted;
	}

	synchronized public static void setGrayOut(ImageView img, boolean isGrayOut) {
		if (isGrayOut) {
			// SRC_IN replaces the drawn pixels with gray while keeping their alpha.
			img.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

		} else {
			img.setColorFilter(null);
		}
	}

}
