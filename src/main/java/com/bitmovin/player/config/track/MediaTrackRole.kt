package com.bitmovin.player.config.track

import android.os.Parcel
import android.os.Parcelable

/**
 * A class representing a media track role.
 *
 * @property schemeIdUri The role's scheme ID URI.
 * @property value The role's value.
 * @property id The role's ID.
 */
data class MediaTrackRole(
    val schemeIdUri: String,
    val value: String? = null,
    val id: String? = null,
) : Parcelable {
    /**
     * A null schemeIdUri in the parcel becomes an empty string, since the property is non-null.
     */
    constructor(parcel: Parcel) : this(
        schemeIdUri = parcel.readString() ?: "",
        value = parcel.readString(),
        id = parcel.readString(),
    )

    /**
     * Order must match the Parcel constructor: schemeIdUri, value, id.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(schemeIdUri)
        parcel.writeString(value)
        parcel.writeString(id)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaTrackRole> {
            override fun createFromParcel(parcel: Parcel) = MediaTrackRole(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MediaTrackRole>(size)
        }
    }
}
