/*
 * Carries one helper screen across a Parcel: writeToParcel writes the fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.sollario.configlib.model

import android.os.Parcel
import android.os.Parcelable
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo

/**
 * One helper screen of the config's app.helperscreens; passed to its page fragment as a
 * Parcelable.
 */
data class HelperScreen(
    val color: String? = null,
    val description: String? = null,
    val largeLandscape: String? = null,
    val largePortrait: String? = null,
    val phone: String? = null,
    val textColor: String? = null,
    val title: String? = null,
    val topIcons: List<TopIcon>? = null,
    val video: TemplateVideo? = null
) : Parcelable {

    /**
     * Reads must mirror writeToParcel exactly: seven strings, then the icon list, then the video.
     * Reordering either side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(TopIcon.CREATOR),
        parcel.readValue(TemplateVideo::class.java.classLoader) as? TemplateVideo
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(description)
        parcel.writeString(largeLandscape)
        parcel.writeString(largePortrait)
        parcel.writeString(phone)
        parcel.writeString(textColor)
        parcel.writeString(title)
        // A null list is written as a count of -1, which createTypedArrayList reads back as null.
        parcel.writeTypedList(topIcons)
        // writeValue records the value's type along with it; on read, as? turns a null video back
        // into null.
        parcel.writeValue(video)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR, so it becomes the static CREATOR field that Parcelable
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<HelperScreen> {
        override fun createFromParcel(parcel: Parcel): HelperScreen = HelperScreen(parcel)

        override fun newArray(size: Int): Array<HelperScreen?> = arrayOfNulls(size)
    }
}
