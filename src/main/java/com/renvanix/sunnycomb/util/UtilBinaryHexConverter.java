/*
 * Passes the array straight through, so results match libwniutil exactly, the null case included.
 */
package com.renvanix.sunnycomb.util;

import com.renvanix.libwniutil.BinaryHexConverter;

/**
 * The app's name for the hex converter; it hands on to libwniutil.BinaryHexConverter.
 */
public class UtilBinaryHexConverter {

	public static String bytesToHexString(byte[] bytes) {
		return BinaryHexConverter.bytesToHexString(bytes);
	}
}
