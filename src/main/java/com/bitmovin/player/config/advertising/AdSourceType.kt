package com.bitmovin.player.config.advertising

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class AdSourceType : Parcelable {

    /**
     * Your Ad should be played with Interactive Media Ads SDK
     */
    @SerializedName("ima")
    IMA,
    /**
     * Type is unknown (this should never happen)
     */
    @SerializedName("unknown")
    UNKNOWN,
    /**
     * A direct videoElement media resource
     */
    @SerializedName("progressive")
    PROGRESSIVE;

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AdSourceType> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<AdSourceType> {
        override fun createFromParcel(source: Parcel): AdSourceType {
            // valueOf throws IllegalArgumentException for a name no constant has, and the null
            // check throws if no string was written.
            return AdSourceType.valueOf(source.readString()!!)
        }

        override fun newArray(size: Int): Array<AdSourceType?> {
            return arrayOfNulls(size)
        }
    }
}
