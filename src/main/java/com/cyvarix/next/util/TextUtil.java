/*
 * Small string helpers for curling quotes, replacing a single character, capitalizing the first
 * letter and checking email addresses.
 */
package com.cyvarix.next.util;

import android.text.TextUtils;
import android.util.Patterns;

public class TextUtil {

    public static String curlQuotes(String input) {
        int[] quote = { 0x201C, 0x201D };
        int quoteIndex = 0;

        String output = input;

        for (int i = 0; i < output.length(); i++) {
            char c = output.charAt(i);

            if (c == '"') {
                // The replacement keeps the length, so i stays valid. Quotes alternate, so a"b"c
                // gets U+201C and then U+201D, and an odd count leaves the last quote as U+201C.
                output = replaceCharAt(output, i, (char) quote[quoteIndex]);

                if (quoteIndex == 0) {
                    quoteIndex = 1;
                } else {
                    quoteIndex = 0;
                }
            }
        }

        return output;
    }

    public static String replaceCharAt(String input, int index, char replacement) {
        StringBuilder sb = new StringBuilder(input);
        try {
            // An out-of-range index leaves the string unchanged instead of throwing.
            sb.setCharAt(index, replacement);
        } catch (IndexOutOfBoundsException ioobe) {}

        return sb.toString();
    }

    public static String capitalize(String target) {
        String capitalized = target;

        if (!TextUtils.isEmpty(target)) {
            // toUpperCase uses the default locale; only the first character changes and the rest
            // is kept.
            capitalized = target.substring(0, 1).toUpperCase() + target.substring(1);
        }

        return capitalized;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        if ((email != null) && (!TextUtils.isEmpty(email)) && (Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            isValid = true;
        }

        return isValid;
    }

}
