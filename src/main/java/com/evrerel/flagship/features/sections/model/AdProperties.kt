/*
 * Carries ad targeting values as optional strings, each read by Gson from the JSON key named in
 * its annotation, and is Serializable so it can travel inside AdItem.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The keys mix case and use a hyphen, so field names do not always match them; only pos also
 * accepts an alternate key, Pos, and a key absent from the JSON leaves its field null.
 */
class AdProperties(
    @SerializedName("arena")
    val arena: String?,
    @SerializedName("pp0")
    val pp0: String?,
    @SerializedName("pp1")
    val pp1: String?,
    @SerializedName("adpg")
    val adpg: String?,
    @SerializedName(
        value = "pos",
        alternate = ["Pos"]
    )
    val pos: String?,
    @SerializedName("SLT-APP")
    val slt_app: String?,
    @SerializedName("ptype")
    val ptype: String?,
    @SerializedName("design")
    val design: String?,
    @SerializedName("csnd")
    val csnd: String?,
    @SerializedName("Pgtype")
    val Pgtype: String?,
    @SerializedName("Section")
    val Section: String?,
    @SerializedName("Subsection")
    val Subsection: String?,
    @SerializedName("Logstat")
    val Logstat: String?
) : Serializable
