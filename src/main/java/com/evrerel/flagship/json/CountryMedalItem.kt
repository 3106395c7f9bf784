/*
 * Serializable holder for one country's medal-table row, with every field nullable.
 */
package com.evrerel.flagship.json

import java.io.Serializable

class CountryMedalItem(
    val rank : Int?,
    val icon : String?,
    val label : String?,
    val bronze : Int?,
    val silver : Int?,
    val gold : Int?
) : Serializable
