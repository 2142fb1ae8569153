/*
 * Reversible string encryption with DES in CBC mode and PKCS5 padding: encrypt turns UTF-8 text
 * into cipher bytes stored as a hex string, and decrypt reverses it, each building a fresh Cipher
 * from the fixed KEY and IV through cipher(mode).
 */
package com.obdera.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 *	DES 加解密（CBC/PKCS5Padding），用于本地加密存储用户信息。
 *	密文以十六进制字符串保存，decrypt(encrypt(s)) 还原 s。
 */
public class DES2 {

	private static final byte[] KEY = "0bD3rA#7".getBytes();
	private static final byte[] IV = "M4iH4h4!".getBytes();

	/**
	 * 加密，null 仍返回 null（不保存）
	 */
	public static String encrypt(String plain) {
		if (plain == null)
			return null;
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
			return SPUtils.bytesToHexString(data);
		} catch (Exception e) {
			LogUtils.e(e);
			// Any failure in encoding or encryption yields null, the same value as a null input.
			return null;
		}
	}

	/**
	 * 解密，空串（未保存的字段）返回空串
	 */
	public static String decrypt(String cipherText) {
		// Null and empty input come back unchanged, without touching the cipher.
		if (cipherText == null || cipherText.length() == 0)
			return cipherText;
		try {
			byte[] data = SPUtils.StringToBytes(cipherText);
			if (data == null)
				return null;
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(IV));
		return cipher;
	}

}
