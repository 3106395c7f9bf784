package com.ixtania.android_google_analytics.common;

/**
 * The custom dimensions of the "mng" site group.
 */
public class MNG_CD implements ICustom_Dimensions {
}
