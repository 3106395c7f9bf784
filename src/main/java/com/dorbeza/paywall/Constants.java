package com.dorbeza.paywall;

/**
 * The account API's product code and pass phrase. The app's own values are not in this source;
 * these placeholders stand where they go.
 */
public final class Constants {

    private Constants() {
    }

    public static final String PRODUCT_CODE_VALUE = "YOUR_PRODUCT_CODE";
    public static final String PASS_PHRASE_VALUE = "YOUR_PASS_PHRASE";
}
