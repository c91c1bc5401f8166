/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 32-character lowercase hex form.
 */
package com.sysarix.baocms.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 小写十六进制的MD5
	 */
	public static String getMD5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes to 0 to 255, so byte -1 gives ff; %02x
				// keeps the leading zero, so 10 gives 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers do not have to handle
			// them.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
