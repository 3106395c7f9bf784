/*
 * Image metadata that can be passed either as Serializable or through an Android Parcel.
 * writeToParcel and CREATOR must stay in step, since a Parcel is read back in the exact order it
 * was written.
 */
package com.evrerel.flagship.features.sections.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Image(val title: String,
                 val url: String,
                 @SerializedName("aspect_ratio")
                 val aspectRatio: Float,
                 val type: String,
                 val height: Int,
                 val width: Int) : Serializable, Parcelable {

    override fun describeContents() = 0

    /**
     * Field order here is the contract for createFromParcel: three strings and a float, then
     * height before width.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(url)
        writeFloat(aspectRatio)
        writeString(type)
        writeInt(height)
        writeInt(width)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            // A null string read from the parcel becomes an empty string, because the constructor
            // takes non-null strings.
            override fun createFromParcel(source: Parcel): Image = Image(
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readFloat(),
                    source.readString() ?: "",
                    source.readInt(),
                    source.readInt()
            )
            // Array slots start as null.
            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
