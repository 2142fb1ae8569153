/*
 * Hashes a string for request signing: its UTF-8 bytes are digested with MD5 and printed as 32
 * lowercase hex digits, with an empty string on failure.
 */
package com.obdera.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *	MD5 工具类，用于请求参数签名
 */
public class MD5util {

	/**
	 * 计算字符串（UTF-8）的MD5，返回32位小写十六进制字符串
	 */
	public static String encode(String source) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(source.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking with 0xFF gives 0 to 255 instead of a negative value; 0x0A becomes "a"
				// and is padded to "0a".
				String hex = Integer.toHexString(b & 0xFF);
				if (hex.length() < 2)
					builder.append('0');
				builder.append(hex);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			LogUtils.e(e);
			return "";
		}
	}

}
