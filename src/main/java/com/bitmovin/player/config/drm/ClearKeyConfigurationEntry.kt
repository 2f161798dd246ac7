/*
 * Pairs a ClearKey key with an optional key id and parcels them as two strings: the key first,
 * then the kid.
 */
package com.bitmovin.player.config.drm

import android.os.Parcel
import android.os.Parcelable

/**
 * ClearKey configuration entries for DRM protected videos.
 */
class ClearKeyConfigurationEntry(val key: String, val kid: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(kid)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ClearKeyConfigurationEntry> = object : Parcelable.Creator<ClearKeyConfigurationEntry> {
            override fun createFromParcel(source: Parcel): ClearKeyConfigurationEntry {
                // Reads the strings in the same order they were written. A null key makes the !!
                // throw, while a null kid is kept as null.
                return ClearKeyConfigurationEntry(source.readString()!!, source.readString())
            }

            override fun newArray(size: Int): Array<ClearKeyConfigurationEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
