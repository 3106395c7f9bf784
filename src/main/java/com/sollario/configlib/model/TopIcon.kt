/*
 * Holds an icon and its color, and lets Android move them between components inside a Parcel.
 */
package com.sollario.configlib.model

import android.os.Parcel
import android.os.Parcelable

data class TopIcon(val icon: String?,
                   val iconColor: String?): Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * icon is written before iconColor, and the Parcel constructor reads them in the same order,
     * so any new field must be added to both in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(iconColor)
    }

    override fun describeContents(): Int {
        // Returns zero because no file descriptors are held.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopIcon> {
        override fun createFromParcel(parcel: Parcel): TopIcon {
            return TopIcon(parcel)
        }

        override fun newArray(size: Int): Array<TopIcon?> {
            return arrayOfNulls(size)
        }
    }
}
