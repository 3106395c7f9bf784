/*
 * Stand-in (part A) for the push SDK's application configuration.
 */
package com.pushly.android.models;

public class PNApplicationConfig {
    private final String appKey;

    public PNApplicationConfig(String appKey) {
        this.appKey = appKey;
    }
}
