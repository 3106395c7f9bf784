package com.main.paywall.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Values shared by the paywall screens.
 */
public final class Common {

    private Common() {
    }

    public static final Pattern emailPattern = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    /**
     * How a subscriber's access was granted, by subscription provider (upper case).
     */
    public static final Map<String, String> AUTHORIZATION_MESSAGES;

    static {
        Map<String, String> messages = new HashMap<>();
        messages.put("GOOGLE", "Subscribed through Google Play");
        messages.put("NAVIGASUB", "Print or digital subscription");
        messages.put("MIGRATION", "Subscription carried over from the previous app");
        AUTHORIZATION_MESSAGES = Collections.unmodifiableMap(messages);
    }

    /**
     * Why the block screen is shown.
     */
    public enum BlockingViewType {
        LimitReached, SubscriberOnly, SpecialSection
    }
}
