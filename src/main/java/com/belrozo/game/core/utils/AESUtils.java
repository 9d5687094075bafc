/*
 * Utility holder with a private constructor; its one static decode returns null for any content
 * and key.
 */
package com.belrozo.game.core.utils;

/**
 * AES text decoding. No decoder is provided in this program: decode always answers null
 * (callers treat null as "no content").
 */
public final class AESUtils {

    private AESUtils() {
    }

    public static String decode(String content, String key) {
        return null;
    }
}
