package com.evrerel.flagship.features.sections.model

import com.evrerel.flagship.json.CountryMedalItem
import java.io.Serializable

/**
 * The medal table of a section-front feature: its title and one entry a country, in table order.
 */
class OlympicsMedals(val title: String?, val data: Array<CountryMedalItem?>?) : Serializable
