package com.ixrovex.authentication.subscription.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validation class, containing simple validation check related helper methods.
 * <p/>
 */
public class Validation {

    /**
     * Checks whether an input string is valid e-mail address.
     *
     * @param input - string to check
     * @return whether input is valid e-mail address, or not
     */
    public static boolean email(String input) {
        boolean result = false;
        try {
            result = Patterns.EMAIL_ADDRESS.matcher(input)
                    .matches();
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Checks whether an input string contains 6 or more characters, both letters and digits.
     * After trimming the input string for white spaces/new lines, it shouldn't exceed
     * maximum length of 300 characters.
     *
     * @param input - string to check
     * @return whether input string contains 6 or more characters, both letters and digits
     */
    public static boolean password(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        Pattern passwordPattern = Pattern.compile("^(?=.*[\\d])(?=.*[A-Za-z])[\\S]{6,300}$");
        Matcher passwordMatcher = passwordPattern.matcher(input.trim());
        return passwordMatcher.matches();
    }
}
