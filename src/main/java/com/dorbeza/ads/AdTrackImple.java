package com.dorbeza.ads;

/**
 * The app's ad tracking; the controller keeps one.
 */
public class AdTrackImple {
}
