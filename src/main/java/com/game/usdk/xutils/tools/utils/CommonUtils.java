/*
 * MD5 helper.
 */
package com.game.usdk.xutils.tools.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

	/**
	 * @return 文本 UTF-8 编码的 MD5，大写十六进制
	 */
	public static String getMd5EncryptionStr(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two uppercase hex digits because %02X formats a byte as unsigned,
			// so byte -1 gives FF and the result is always 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
