package com.bitmovin.player.config.buffer

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.config.Configuration

/**
 * Buffer settings for one media type; the duration is in seconds, for example the default of 50.0.
 */
class BufferMediaTypeConfiguration : Configuration {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BufferMediaTypeConfiguration> = object : Parcelable.Creator<BufferMediaTypeConfiguration> {
            override fun createFromParcel(parcel: Parcel): BufferMediaTypeConfiguration {
                return BufferMediaTypeConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<BufferMediaTypeConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * In Android Native and ExoPlayer forwardDuration means “How much should be buffered at least before the player starts”. Normally the player stops buffering once there is more than this duration buffered.
     */
    var forwardDuration: Double? = 50.0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used because forwardDuration is nullable; writeDouble could not write
        // null.
        parcel.writeValue(forwardDuration)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor() : super() {

    }

    constructor(parcel: Parcel) : this() {
        // readValue returns null when null was written, so an explicitly cleared duration stays
        // null instead of returning to 50.0.
        forwardDuration = parcel.readValue(Double::class.java.classLoader) as? Double
    }
}
