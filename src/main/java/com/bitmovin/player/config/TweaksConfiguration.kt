package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.cache.Cache

/**
 * Holds rarely needed playback settings; only timeChangedInterval survives a Parcel round trip, so
 * every other field comes back at its default.
 */
class TweaksConfiguration : Configuration {

    companion object {

        /**
         * Required by Android to rebuild the object from a Parcel; reads must stay in the same
         * order as writeToParcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TweaksConfiguration> = object : Parcelable.Creator<TweaksConfiguration> {
            override fun createFromParcel(parcel: Parcel): TweaksConfiguration {
                return TweaksConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<TweaksConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Interval in *s*
         */
        const val DEFAULT_TIME_CHANGED_EVENT_INTERVAL = 0.2

        /**
         * Default weighting limit for the bandwidth estimate
         */
        const val DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT = DefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT
    }

    /**
     * Define a custom ExoPlayer Cache to store data in cache
     */
    @Transient
    var exoPlayerCache: Cache? = null

    /**
     * When playing a remote Linear DASH stream, we have to periodically refetch the mpd file in certain intervals to learn about the new segments.
     * This value is given by the mpd itself.
     * In very rare circumstances it might be necessary to force the local player to refetch the mpd more frequently to see new chunks
     * being added to the DASH livestream.
     * Please only use this feature if the manifest that is fetched does not get updated and always points to the very beginning of the stream.
     */
    var localDynamicDashWindowUpdateInterval: Double? = null

    /**
     * Interval when time changed (positive) events should be sent while playing.
     * More specifically: You will receive one [TimeChangedEvent]s after every n seconds passed.
     * *Default is 0.2 seconds (=200ms)*
     */
    var timeChangedInterval = DEFAULT_TIME_CHANGED_EVENT_INTERVAL

    /**
     * Value for [DefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT]
     */
    var bandwidthEstimateWeightLimit = DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT

    /**
     * Enable language property normalization, where the iso639-1 property is merged with the iso639-2 property.
     * Only affects [AudioTrack]s and [SubtitleTrack]s.
     */
    var languagePropertyNormalization = true

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(timeChangedInterval)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor() : super() {

    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order. Fields not read keep the
     * defaults set by the no-arg constructor.
     */
    constructor(parcel : Parcel) : this() {
        timeChangedInterval = parcel.readDouble()
    }
}
