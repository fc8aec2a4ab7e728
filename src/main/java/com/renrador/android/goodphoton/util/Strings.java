/*
 * Null-safe string helpers, joining, URL coding and hex digests. isEmpty is the base test behind
 * optString and isNotEmpty. Every join overload ends in the Object[] form with three arguments;
 * the two-argument forms pass a null lastSeparator. getMD5 and getSHA1 wrap getHash and return
 * null on any failure. urlEncode, urlDecode and getHash all use the UTF8 charset name.
 */
package com.renrador.android.goodphoton.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class Strings {

	public static final String MD5 = "MD5";
	public static final String SHA1 = "SHA-1";
	
	/**
	 * Charset name shared by urlEncode, urlDecode and getHash; it is package-private and not
	 * final, so other code in the package can replace it.
	 */
	static String UTF8 = "utf-8";


	/**
	 * @param str
	 * @return "" if the param str is null or empty
	 */
	public static String optString(String str) {
		// Turns null into "" so callers can append or compare without a null check; non-empty
		// input is returned as the same instance.
		return isEmpty(str) ? "" : str;
	}

	/**
	 * @param cs
	 * @return true if the string is not empty
	 */
	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * @param cs
	 * @return true if the string is null or empty
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * join the objects together using the separator string, separator will not be
	 * added after the last element.
	 * @param collection
	 * @param separator
	 * @return
	 */
	public static <T> String join(Collection<T> collection, String separator) {
		return join(collection, separator, null);
	}

	/**
	 * join the objects together using the separator string, separator will not be
	 * added after the last element.
	 * @param array
	 * @param separator
	 * @return
	 */
	public static String join(Object[] array, String separator) {
		return join(array, separator, null);
	}

	/**
	 * join the objects together using the separator string, separator will not be
	 * added after the last element, but lastSeparator will be added after the last element.
	 * @param collection
	 * @param separator
	 * @param lastSeparator
	 * @return
	 */
	public static <T> String join(Collection<T> collection, String separator, String lastSeparator) {
		// The array is really an Object[] cast to T[]; this works because it is only passed on as
		// Object[], and it would fail if used as a concrete element type.
		T[] array = (T[])collection.toArray(new Object[collection.size()]);
		return join(array, separator, lastSeparator);
	}

	/**
	 * join the objects together using the separator string, separator will not be
	 * added after the last element, but lastSeparator will be added after the last element.
	 * @param array
	 * @param separator
	 * @param lastSeparator
	 * @return
	 */
	public static String join(Object[] array, String separator, String lastSeparator) {  
		// The initial capacity is only a sizing hint; the builder grows as needed. An empty array
		// returns "".
		StringBuilder builder = new StringBuilder(array.length * 2);  
		for (int i = 0; i < array.length; i++) {  
			builder.append(array[i]);
			// Example: ["a","b"] with separator "," and lastSeparator ";" gives "a,b;"; with a
			// null lastSeparator it gives "a,b". Null elements are written as "null".
			if (i < array.length - 1) {  
				builder.append(separator);
			} else if (lastSeparator != null && array.length > 0) {
				builder.append(lastSeparator);
			}
		}  
		return builder.toString(); 
	}  

	/**
	 * url encode the string
	 * @param str
	 * @return
	 */
	public static String urlEncode(String str) {
		try {
			// URLEncoder encodes a space as "+", not "%20".
			return URLEncoder.encode(str, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("failed to encode", e);
		}
	}

	/**
	 * url decode the string
	 * @param str
	 * @return
	 */

	public static String urlDecode(String str) {
		try {
			return URLDecoder.decode(str, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("failed to decode", e);
		}
	}

	/**
	 * A null key makes getHash throw a NullPointerException, which is caught here, so null input
	 * also returns null.
	 */
	public static String getMD5(String key) {
		try {
			return getHash(key, MD5);
		} catch (Exception err) {
			return null;
		}
	}

	public static String getSHA1(String key) {
		try {
			return getHash(key, SHA1);
		} catch (Exception err) {
			return null;
		}
	}

	/**
	 * key must not be null. The result is lowercase hex, always twice the digest length.
	 */
	public static String getHash(String key, String algorithm) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] bytes = key.getBytes(UTF8);
		MessageDigest md = MessageDigest.getInstance(algorithm);
		byte[] digest = md.digest(bytes);
		BigInteger bigInt = new BigInteger(1, digest);
		// toString(16) drops leading zeros; for example, a digest whose first byte is 0x0f yields
		// 31 characters for MD5 until the loop below pads it.
		String hashtext = bigInt.toString(16);

		// Now we need to zero pad it to the digest's full length: 32 chars for MD5, 40 for SHA-1.
		while (hashtext.length() < digest.length * 2 ) {
			hashtext = "0" + hashtext;
		}

		return hashtext;

	}

    /**
     * Null and empty strings come back unchanged. toUpperCase uses the default locale, so "abc"
     * becomes "Abc" in most locales.
     */
    public static String capsFirst(String str) {
        if (str != null && str.length() > 0) {
            return str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
        } else {
            return str;
        }
    }
}
