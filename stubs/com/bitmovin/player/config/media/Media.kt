// Stand-in for the player library's source item and media types (not served by any registry): written from their callers.
package com.bitmovin.player.config.media

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.track.ThumbnailTrack
import com.bitmovin.player.config.vr.VRConfiguration
import kotlinx.parcelize.Parcelize

data class HLSSource(val url: String)

/**
 * Poster shown before playback; BitmovinPlayerView reads [url] from the app's assets when it is an
 * asset path (or a file:///android_asset/ URL), otherwise from the URL (http(s), file:).
 */
data class PosterSource(val url: String)

@Parcelize
enum class PlaybackType : Parcelable { SEQUENTIAL, MUX }

/**
 * Where a start offset is counted from: the start, or back from the end.
 */
enum class TimelineReferencePoint { START, END }

/**
 * One playable source (an HLS playlist) with its poster, thumbnails, VR settings and options.
 */
open class SourceItem : Parcelable {
    var hlsSource: HLSSource?
    var posterSource: PosterSource? = null
    var isPosterPersistent = false
    var vrConfiguration = VRConfiguration()
    var thumbnailTrack: ThumbnailTrack? = null
    var options = SourceOptions()
    var title: String? = null

    constructor(hlsSource: HLSSource) {
        this.hlsSource = hlsSource
    }

    /**
     * Only HLS is played, so the URL's path must end in .m3u8.
     */
    constructor(url: String) : this(HLSSource(url)) {
        // This stub rejects URLs whose path does not end in .m3u8, unlike the library, whose URL
        // constructor also accepts DASH, Smooth and progressive sources by extension.
        require(url.substringBefore('?').endsWith(".m3u8", ignoreCase = true)) { "Not an HLS source: $url" }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected constructor(parcel: Parcel) {
        hlsSource = parcel.readString()?.let { HLSSource(it) }
        posterSource = parcel.readString()?.let { PosterSource(it) }
        isPosterPersistent = parcel.readByte() != 0.toByte()
        vrConfiguration = parcel.readParcelable<VRConfiguration>(VRConfiguration::class.java.classLoader) ?: VRConfiguration()
        thumbnailTrack = parcel.readParcelable<ThumbnailTrack>(ThumbnailTrack::class.java.classLoader)
        options = parcel.readParcelable<SourceOptions>(SourceOptions::class.java.classLoader) ?: SourceOptions()
        title = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hlsSource?.url)
        dest.writeString(posterSource?.url)
        dest.writeByte(if (isPosterPersistent) 1 else 0)
        dest.writeParcelable(vrConfiguration, flags)
        dest.writeParcelable(thumbnailTrack, flags)
        dest.writeParcelable(options, flags)
        dest.writeString(title)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SourceItem> {
            override fun createFromParcel(parcel: Parcel) = SourceItem(parcel)

            override fun newArray(size: Int) = arrayOfNulls<SourceItem>(size)
        }
    }
}
