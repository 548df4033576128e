/*
 * Builds random strings of a requested length by drawing each character independently and
 * uniformly from a fixed alphabet, using one shared SecureRandom.
 */
package com.lorsadex.mobile.utils;

import java.security.SecureRandom;

/**
 * Random strings for generated accounts and passwords.
 */
public final class RandomUtils {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String NUMBERS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /** length characters from a-z. */
    public static String generateLowerString(int length) {
        return generate(LOWER, length);
    }

    /** length characters from 0-9. */
    public static String generateNumberString(int length) {
        return generate(NUMBERS, length);
    }

    private static String generate(String chars, int length) {
        // A zero or negative length gives capacity 0, and the loop never runs, so the result is
        // the empty string.
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            // nextInt(chars.length()) stays within 0 to length minus 1, so every index is valid.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
