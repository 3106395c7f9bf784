package com.evrerel.flagship.content.notifications

import java.io.Serializable

/** A push topic the reader can subscribe to: its name shown and its key. */
data class SubscriptionTopicModel(val displayName: String?, val topicKey: String?) : Serializable
