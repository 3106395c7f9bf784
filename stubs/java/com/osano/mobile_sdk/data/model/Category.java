/*
 * Stand-in (part A) for the consent SDK's category of consent (ESSENTIAL, ANALYTICS, MARKETING, PERSONALIZATION).
 */
package com.osano.mobile_sdk.data.model;

public class Category {

    private final String key;

    public Category(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
