/*
 * Produces lowercase hex SHA-1 digests of strings: sha1 hashes the text's ISO-8859-1 bytes, and
 * convertToHex formats the 20 digest bytes as 40 characters.
 */
package com.galtetra.utils;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	@SuppressLint("DefaultLocale")
	public static String hashString(String phrase){
		String result = null;
		
		try {
			result = sha1(phrase).replace("-", "").toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Emits two characters per byte, high nibble first and then low, as the loop runs twice; e.g.
	 * byte 0xAF gives "a" then "f". The mask after >>> 4 clears the sign-extended bits of negative
	 * bytes.
	 */
	private static String convertToHex(byte[] data) {
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) {
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do {
	            buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
	            halfbyte = b & 0x0F;
	        } while (two_halfs++ < 1);
	    }
	    return buf.toString();
	}

	private static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    // ISO-8859-1 encodes one byte per char, so text.length() equals the byte count.
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    byte[] sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}

	
}
