/*
 * Defines one headline icon type, SUBSCRIBER_ONLY, as the enum's only constant.
 */
package com.evrerel.flagship.features.pagebuilder;

public enum HeadlinesIconType {
    SUBSCRIBER_ONLY
}
