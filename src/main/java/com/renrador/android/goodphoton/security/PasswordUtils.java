/*
 * Makes random salts and PBKDF2 password hashes as hex strings. generateSalt builds a salt from a
 * fixed alphabet of punctuation characters. getHash turns the password and salt into a 256-bit
 * derived key and returns it in hex. It returns null for a null password or when the key factory
 * fails. The methods share no state, so a caller must keep the salt it used in order to recompute
 * the same hash later.
 */
package com.renrador.android.goodphoton.security;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordUtils {

    /**
     * Salts are drawn only from these 14 characters, so a salt of length n has 14^n possible
     * values.
     */
    private static final String SALT_CHARS = "~!@#$%^&*+?<>/";

    /**
     * A length of zero or less skips the loop and returns an empty string.
     */
    public static String generateSalt(int length) {
        Random rnd = new SecureRandom();
        StringBuilder salt = new StringBuilder();
        for (int i = 0; i < length; i++) {
            salt.append(SALT_CHARS.charAt(rnd.nextInt(SALT_CHARS.length())));
        }

        return salt.toString();
    }

    public static String getHash(String password, String salt) {
        if (password == null) {
            return null;
        }

        // Stays null if the algorithm is missing or key derivation throws.
        String encoded = null;
        try {
            // salted PBKDF2 with many rounds; HMAC-SHA1 is its only form below API 26
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // String.valueOf turns a null salt into the text "null", and getBytes uses the
            // platform default charset; the key is derived with 10000 iterations and 256 bits.
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), String.valueOf(salt).getBytes(), 10000, 256);
            // BigInteger drops leading zero digits, so the hex text can be shorter than 64
            // characters when the key starts with zero bits.
            encoded = new BigInteger(1, keyFactory.generateSecret(keySpec).getEncoded()).toString(16);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return encoded;
    }

}
