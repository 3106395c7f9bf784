package com.ixtania.android_google_analytics.common;

/**
 * The custom dimensions of the analytics reports of one site group.
 */
public interface ICustom_Dimensions {
}
