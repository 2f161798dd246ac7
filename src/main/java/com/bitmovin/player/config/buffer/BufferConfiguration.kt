/*
 * Wraps one optional buffer setting shared by audio and video, and carries it across Android
 * Parcels. writeToParcel stores audioAndVideo as a nested Parcelable. The Parcel constructor reads
 * it back using that class's class loader, so both sides must stay in step if fields are added.
 */
package com.bitmovin.player.config.buffer

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.config.Configuration

class BufferConfiguration : Configuration {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BufferConfiguration> = object : Parcelable.Creator<BufferConfiguration> {
            override fun createFromParcel(parcel: Parcel): BufferConfiguration {
                return BufferConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<BufferConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This is a convenience setting to define a fixed default buffer duration for audio and video.
     *
     * @see [BufferMediaTypeConfiguration.forwardDuration] for explanation
     */
    var audioAndVideo: BufferMediaTypeConfiguration? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(audioAndVideo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor() : super() {

    }

    constructor(parcel: Parcel) : this() {
        // A null written by writeParcelable reads back as null, which leaves the setting unset.
        audioAndVideo = parcel.readParcelable(BufferMediaTypeConfiguration::class.java.classLoader)
    }
}
