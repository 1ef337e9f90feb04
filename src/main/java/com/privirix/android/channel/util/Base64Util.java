/*
 * Converts text to standard Base64 of its UTF-8 bytes; NO_WRAP leaves out the line breaks that the
 * DEFAULT flag would insert every 76 characters.
 */
package com.privirix.android.channel.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {
    /**
     * Standard Base64 of the UTF-8 bytes, on one line (used for header values).
     */
    public static String stringToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
