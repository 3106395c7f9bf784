package com.sollario.configlib.model

/**
 * App rating prompt settings; the config carries none yet.
 */
class AppRatingConfig
