package com.dorbeza.config

/**
 * The in-read video ads part of the app config.
 */
class MelsadexAds
