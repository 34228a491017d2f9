/*
 * Each byte is looked up as two four-bit halves in a sixteen-character table. The output is
 * therefore always exactly twice as long as the input.
 */
package com.renvanix.libwniutil;

/**
 * Turns bytes into hex text, two lower-case digits a byte (used for the MD5 ids).
 */
public class BinaryHexConverter {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * For example {0x0f, (byte)0xa0} gives "0fa0". A null array gives "".
	 */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift clears the sign bits that >> copies in for bytes of 0x80
			// and above, keeping the index in 0 to 15.
			sb.append(HEX[(b >> 4) & 0x0f]);
			sb.append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
