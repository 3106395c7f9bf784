package com.ixtania.android_google_analytics.common;

/**
 * The custom dimensions of the default site group.
 */
public class Tribune_CD implements ICustom_Dimensions {
}
