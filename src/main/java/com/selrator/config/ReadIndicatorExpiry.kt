package com.selrator.config

/**
 * How long an article stays marked as read.
 */
class ReadIndicatorExpiry
