/*
 * Carries a sub-topic id, label and selection flag across a Parcel.
 */
package com.dorbeza.model

import android.os.Parcel
import android.os.Parcelable

data class SubTopic(var subTopicId: String, var subTopic: String, var isSelected: Boolean) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subTopicId)
        parcel.writeString(subTopic)
        // The boolean is written as 1 or 0.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubTopic> {
        override fun createFromParcel(parcel: Parcel): SubTopic {
            // Reads the fields in writeToParcel's order; any nonzero int means selected.
            return SubTopic(parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SubTopic?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubTopic> = Creator()
    }
}
