package com.dorbeza.activities;

/**
 * Tracks the videos played from the article pager.
 */
public class LatVideoTracker {
}
