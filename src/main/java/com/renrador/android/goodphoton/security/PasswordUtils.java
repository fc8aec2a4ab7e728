package com.renrador.android.goodphoton.security;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class PasswordUtils {

    private static final String SALT_CHARS = "~!@#$%^&*+?<>/";

    public static String generateSalt(int minLen) {
        Random rnd = new SecureRandom();
        StringBuilder salt = new StringBuilder();
        for (int i = 0; i < minLen; i++) {
            salt.append(SALT_CHARS.charAt(rnd.nextInt(SALT_CHARS.length())));
        }

        return salt.toString();
    }

    public static String getHash(String password, String salt) {
        if (password == null) {
            return null;
        }

        String encrypted = password + salt;
        String encoded = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(encrypted.getBytes(), 0, encrypted.length());
            encoded = new BigInteger(1, messageDigest.digest()).toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encoded;
    }

}
