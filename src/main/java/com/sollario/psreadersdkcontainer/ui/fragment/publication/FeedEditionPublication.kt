package com.sollario.psreadersdkcontainer.ui.fragment.publication

/**
 * A publication of the "app"/"edition" kind as a tab: its editions, listed as a replica
 * publication's are.
 */
open class FeedEditionPublication : ReplicaEditionPublication()
