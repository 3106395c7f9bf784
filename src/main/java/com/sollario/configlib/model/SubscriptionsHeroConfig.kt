/*
 * The subscriptions hero's landscape and portrait values; either may be null.
 */
package com.sollario.configlib.model

data class SubscriptionsHeroConfig(val landscape: String? = null, val portrait: String? = null)
