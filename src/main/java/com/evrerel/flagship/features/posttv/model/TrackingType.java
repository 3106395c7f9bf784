/*
 * Enumerates the playback, ad, share, error and mute events that video tracking tells apart.
 */
package com.evrerel.flagship.features.posttv.model;

public enum TrackingType {
    ON_PLAY_STARTED,
    ON_PLAY_COMPLETED,
    ON_PLAY_STOPPED,
    ON_OPEN_FULL_SCREEN,
    ON_SHARE,
    VIDEO_PERCENTAGE_WATCHED,
    AD_PLAY_STARTED,
    AD_PLAY_COMPLETED,
    ON_ERROR_OCCURRED,
    ON_MUTE
}
