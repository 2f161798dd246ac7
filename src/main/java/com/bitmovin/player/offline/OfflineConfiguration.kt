package com.bitmovin.player.offline

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.Configuration
import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.google.android.exoplayer2.scheduler.Requirements

class OfflineConfiguration(
    /**
     * The maximum number of simultaneous downloads.
     */
    var maxSimultaneousDownloads: Int = 3,
    /**
     * The maximum number of simultaneous segment downloads of a single offline source item.
     */
    var maxSimultaneousSegmentDownloads: Int = 3,
    /**
     * The requirements which must be fulfilled in order to start and continue a download.
     */
    var requirements: Requirements = BitmovinDownloadService.DEFAULT_REQUIREMENTS,

    val tweaksConfiguration: OfflineTweaksConfiguration = OfflineTweaksConfiguration()

) : Configuration() {

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order;
     * adding, removing or reordering a field must change both together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maxSimultaneousDownloads)
        parcel.writeInt(maxSimultaneousSegmentDownloads)
        // The nested objects write themselves into the same parcel straight after the two
        // integers, with flags of 0.
        requirements.writeToParcel(parcel, 0)
        tweaksConfiguration.writeToParcel(parcel, 0)
    }

    class ParcelCreator : Parcelable.Creator<OfflineConfiguration> {

        /**
         * The two readInt calls fill the positional arguments in declaration order: the first
         * becomes maxSimultaneousDownloads and the second maxSimultaneousSegmentDownloads.
         */
        override fun createFromParcel(parcel: Parcel): OfflineConfiguration {
            return OfflineConfiguration(
                parcel.readInt(),
                parcel.readInt(),
                Requirements.CREATOR.createFromParcel(parcel),
                OfflineTweaksConfiguration.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<OfflineConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks up the creator
         * for a Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OfflineConfiguration> = ParcelCreator()
    }
}
