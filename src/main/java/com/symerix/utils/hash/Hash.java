/*
 * Turns UTF-8 text into a lowercase hex digest. SHA1 and md5 only pick the algorithm name and
 * share one digest routine.
 */
package com.symerix.utils.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of UTF-8 text as lowercase hex.
 */
public class Hash {

    public static String SHA1(String text) {
        return digest("SHA-1", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two hex digits, negative bytes included, so a 20-byte SHA-1 digest
            // gives 40 characters and a 16-byte MD5 digest gives 32.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
