/*
 * Makes ConsentElements passable through an Android Parcel: writeToParcel writes a presence flag,
 * the map size, each key and value, then consentType, and Creator reads them back in that same
 * order. CREATOR exposes a Creator so Android can rebuild instances.
 */
package com.sollario.configlib.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ConsentElements(
    @SerializedName("consentData") val consentData: Map<String, Any>? = null,
    @SerializedName("consentType") val consentType: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing 0 or 1 first lets the reader tell a null map from an empty one.
        consentData.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeValue(value)
                }
            }
        }
        parcel.writeString(consentType)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<ConsentElements> {
        override fun createFromParcel(parcel: Parcel): ConsentElements {
            // A leading 0 marks a null map, otherwise the size and the entries follow
            val consentData = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written.
                val map = LinkedHashMap<String?, Any?>(size)
                repeat(size) {
                    map[parcel.readString()] = parcel.readValue(ConsentElements::class.java.classLoader)
                }
                @Suppress("UNCHECKED_CAST")
                map as Map<String, Any>
            }
            // consentType is read after the map because it was written last.
            return ConsentElements(consentData, parcel.readString())
        }

        override fun newArray(size: Int) = arrayOfNulls<ConsentElements>(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ConsentElements> = Creator()
    }
}
