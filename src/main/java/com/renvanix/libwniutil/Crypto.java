/*
 * Both directions build the AES key the same way in getKey, so the seed must match byte for byte
 * in UTF-8 for decrypt to accept what encrypt produced. encrypt draws a fresh IV on every call, so
 * encrypting the same text twice gives different hex. decrypt turns the hex back into bytes,
 * splits off the IV and lets the cipher verify the tag over the rest. hexToBytes reverses
 * BinaryHexConverter's output and also accepts upper-case digits.
 */
package com.renvanix.libwniutil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short texts (the stored login id and password) with a key made from a
 * seed. The key is the SHA-256 of the seed, the cipher AES/GCM with a random 12-byte IV, and the
 * result is the IV followed by the cipher text, as lower-case hex. GCM checks a tag, so decrypt
 * throws on any text that encrypt did not make with the same seed.
 */
public class Crypto {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	/**
	 * One generator is shared by every encrypt call and is used only to fill IVs.
	 */
	private static final SecureRandom random = new SecureRandom();

	public static String encrypt(String seed, String cleartext) throws Exception {
		if (cleartext == null) {
			throw new IllegalArgumentException("cleartext is null");
		}
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));

		// The output layout is the 12-byte IV, then the cipher text with the 16-byte GCM tag at
		// its end. A 5-byte text gives 12 + 5 + 16 = 33 bytes, or 66 hex characters.
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return BinaryHexConverter.bytesToHexString(out);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		if (encrypted == null) {
			throw new IllegalArgumentException("encrypted is null");
		}
		byte[] in = hexToBytes(encrypted);
		// The IV and a full tag must be there, even for an empty text.
		if (in.length < IV_LENGTH + TAG_BITS / 8) {
			// The check happens here, so a short input fails with this message rather than inside
			// the cipher. The minimum is 12 + 16 = 28 bytes, which is 56 hex characters.
			throw new GeneralSecurityException("too short");
		}

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is read in place from the first 12 bytes, and doFinal gets the cipher text plus
		// tag. doFinal throws AEADBadTagException when the seed or any byte differs.
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		if (seed == null) {
			throw new IllegalArgumentException("seed is null");
		}
		// SHA-256 always gives 32 bytes, so the key is AES-256 whatever the seed's length.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Throws on an odd length or on any character that is not a hex digit.
	 */
	private static byte[] hexToBytes(String hex) {
		int len = hex.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			// For example "a0" gives hi 10 and lo 0, so 0xa0, which the cast stores as -96.
			out[i / 2] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
