// Stand-in for the player library's ad schedule types (not served by any registry): written from their callers.
package com.bitmovin.player.config.advertising

import android.os.Parcel
import android.os.Parcelable

/**
 * One ad tag of the given type, e.g. an IMA VAST URL.
 */
data class AdSource(val type: AdSourceType, val tag: String)

/**
 * A scheduled ad: the position ("pre", "post" or a time) and the sources tried in order.
 */
class AdItem(val position: String, vararg val sources: AdSource) : Parcelable {
    /**
     * Position, source count, then type name and tag of each source; CREATOR reads the same.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(position)
        dest.writeInt(sources.size)
        sources.forEach {
            dest.writeString(it.type.name)
            dest.writeString(it.tag)
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?) =
        other is AdItem && other.position == position && other.sources.contentEquals(sources)

    override fun hashCode() = 31 * position.hashCode() + sources.contentHashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdItem> {
            override fun createFromParcel(source: Parcel) = AdItem(
                source.readString()!!,
                *Array(source.readInt()) { AdSource(AdSourceType.valueOf(source.readString()!!), source.readString()!!) },
            )

            override fun newArray(size: Int) = arrayOfNulls<AdItem>(size)
        }
    }
}

/**
 * Called once the ads manager exists; AdvertisingConfiguration parcels it only if it is Parcelable.
 */
interface AdsManagerAvailableCallback

/**
 * Called before the ads loader initializes; parcelled only if it is Parcelable.
 */
interface BeforeInitializationCallback
