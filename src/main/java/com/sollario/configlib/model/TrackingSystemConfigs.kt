package com.sollario.configlib.model

/**
 * The tracking systems of the config's "tracking" (or "analytics") array.
 */
class TrackingSystemConfigs : ArrayList<TrackingSystemConfig>()
