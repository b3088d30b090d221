/*
 * Hashing helpers built on MessageDigest. encryptMD5ToString turns the 16-byte digest into hex
 * characters by table lookup. md5 encodes a string as UTF-8, hashes it through that method and
 * lower-cases the result.
 */
package com.zenbelix.vesal.vesal.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    private EncryptUtils() {
    }

    /**
     * MD5 as 32 upper-case hex digits.
     */
    public static String encryptMD5ToString(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two hex characters, high nibble first. >>> with & 0x0f discards
                // the sign-extended bits; for example, byte 0xA7 (-89) yields 'A' then '7'.
                hex[i * 2] = HEX_DIGITS[(digest[i] >>> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null (no device id) gives "".
     */
    public static String md5(String string) {
        if (string == null) {
            return "";
        }
        try {
            return encryptMD5ToString(string.getBytes("UTF-8")).toLowerCase();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
