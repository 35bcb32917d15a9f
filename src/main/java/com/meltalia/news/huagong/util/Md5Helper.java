/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes. The digest is obtained once in the
 * constructor and reused by toMd5Hex, and main runs a self-check against a fixed expected value.
 */
package com.meltalia.news.huagong.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Helper {

	private MessageDigest digest;
	private String text;

	public Md5Helper(String text) {
		this.text = text;
		try {
			this.digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	public String toMd5Hex() {
		byte[] src = null;
		try {
			src = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			src = text.getBytes();
			e.printStackTrace();
		}

		byte[] digestMd5 = digest.digest(src);

		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < digestMd5.length; i++) {
			// Masking maps the signed byte to 0–255, and values below 16 get a leading zero, so
			// each byte yields two characters: -1 gives "ff" and 10 gives "0a", for 32 characters
			// in all.
			int value = ((int) digestMd5[i]) & 0xFF;

			if (value < 0x10) {
				strBuf.append("0");
			}

			strBuf.append(Integer.toHexString(value));
		}
		return strBuf.toString();
	}

	public static void main(String[] args) {
		Md5Helper ins = new Md5Helper("abc");
		String strMd5 = ins.toMd5Hex();
		System.out.println(strMd5);
		if (strMd5.equals("900150983cd24fb0d6963f7d28e17f72")) {
			System.out.println("true");
		} else {
			System.out.println("false");
		}
	}
}
