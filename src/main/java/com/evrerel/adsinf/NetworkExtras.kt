/*
 * Pairs a mediation adapter class, AdMobAdapter by default, with its extras Bundle. @JvmOverloads
 * lets Java pass only the Bundle.
 */
package com.evrerel.adsinf

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.mediation.MediationAdapter

data class NetworkExtras @JvmOverloads constructor(
        val adapterClass: Class<out MediationAdapter>? = AdMobAdapter::class.java,
        val networkExtrasBundle: Bundle?
)
