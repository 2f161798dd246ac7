package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.config.adaptation.VideoAdaptation
import com.google.gson.annotations.SerializedName

/**
 * Configuration for quality switching.
 *
 * @constructor Creates a configuration with default values.
 */
class AdaptationConfiguration(
    startupBitrate: Int = -1,
    maxSelectableVideoBitrate: Int = DEFAULT_MAX_SELECTABLE_VIDEO_BITRATE,
    allowRebuffering: Boolean = true,
    preload: Boolean = DEFAULT_PRELOAD
) : Configuration() {

    /**
     * Defines the startup bitrate of the player.
     * Any negative value means it configures the player to automatically select the optimal bitrate on startup.
     * Any value larger or equal to 0 means it configures the player to start approximately at the specified bitrate.
     *  - The player will start at the closest bitrate that is available
     *  - If the provided bitrate is less than the smallest bitrate, the smallest will be selected
     *  - If the provided bitrate is greater than the maxBitrate, the maxBitrate will be selected
     *
     * **Default:** -1 (= auto)
     */
    var startupBitrate = startupBitrate

    /**
     * The maximum available bitrate that can be selected for video when DASH stream is used.
     * Any negative value will not constrain the max selectable video bitrate.
     * This parameter does not apply to HLS streams, but could be provided in a partially supported network
     * configuration that may contain both DASH and HLS sources.
     *
     * **Default:** [DEFAULT_MAX_SELECTABLE_VIDEO_BITRATE]
     */
    var maxSelectableVideoBitrate = maxSelectableVideoBitrate

    /**
     * Indicates whether the player may pause during buffering to load more segments and play with best available quality.
     * If set to `false`, then the player may play in low quality (audio continues uninterrupted) when the new segment did not download in time.
     *
     * **Default:** `true`
     */
    @SerializedName("allowRebuffering")
    var isAllowRebuffering = allowRebuffering

    /**
     * Activate/deactivate preloading data when the view becomes visible. Enabled by default.
     *
     * **Default:** `true`
     */
    var preload = preload

    /**
     * The companion object provides the static constants
     */
    companion object {
        /**
         * Used to disable any limitations on video bitrate. All video bitrates will be allowed.
         */
        @JvmStatic
        val DEFAULT_MAX_SELECTABLE_VIDEO_BITRATE = Int.MAX_VALUE

        /**
         * Default for preload; true, so data loads as soon as the view becomes visible unless
         * turned off.
         */
        @JvmStatic
        val DEFAULT_PRELOAD = true

        /**
         * Internally required by Android and used to reconstruct this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdaptationConfiguration?> = object : Parcelable.Creator<AdaptationConfiguration?> {
            // The four ints are read in the order writeToParcel writes them: startup bitrate, max
            // video bitrate, then the two flags encoded as 1 or 0, where any nonzero value reads
            // as true.
            override fun createFromParcel(source: Parcel) = AdaptationConfiguration(
                source.readInt(),
                source.readInt(),
                source.readInt() != 0,
                source.readInt() != 0
            )

            // Required by Parcelable.Creator; it creates an array of nulls of the given size.
            override fun newArray(size: Int) = arrayOfNulls<AdaptationConfiguration?>(size)
        }
    }

    /**
     * @property videoAdaptation Video adaptation configuration
     * @see VideoAdaptation
     */
    var videoAdaptation: VideoAdaptation? = null

    /**
     * Only these four values are parceled; videoAdaptation is not written, so after a round trip
     * it is null again.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.startupBitrate)
        dest.writeInt(this.maxSelectableVideoBitrate)
        // Booleans travel as ints, with 1 for true and 0 for false, to match the `!= 0` checks in
        // CREATOR.
        dest.writeInt(if (this.isAllowRebuffering) 1 else 0)
        dest.writeInt(if (this.preload) 1 else 0)
    }
}
