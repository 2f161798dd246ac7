/*
 * Holds one or more ClearKey entries for the ClearKey DRM system, with no license URL, and parcels
 * them as an entry count followed by each entry in order. The creator reads that count and then
 * that many entries, so both sides must keep this layout.
 */
package com.bitmovin.player.config.drm

import android.os.Parcel
import android.os.Parcelable

/**
 * ClearKey configuration object for DRM protected videos.
 */
class ClearKeyConfiguration (vararg val entries: ClearKeyConfigurationEntry) : DRMConfiguration(null, DRMSystems.CLEARKEY_UUID) {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ClearKeyConfiguration> = object : Parcelable.Creator<ClearKeyConfiguration> {
            override fun createFromParcel(source: Parcel): ClearKeyConfiguration {
                return ClearKeyConfiguration(
                        *Array(source.readInt()) {
                            ClearKeyConfigurationEntry.CREATOR.createFromParcel(source)
                        }
                )
            }

            override fun newArray(size: Int): Array<ClearKeyConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Wraps a single key and optional kid into one entry.
     */
    constructor(key: String, kid: String? = null) : this(ClearKeyConfigurationEntry(key, kid))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(entries.size)
        entries.forEach { it.writeToParcel(dest, 0) }
    }
}
