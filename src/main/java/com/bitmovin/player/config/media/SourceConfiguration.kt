package com.bitmovin.player.config.media

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.Configuration
import com.bitmovin.player.json.SourceConfigurationAdapter
import com.google.gson.annotations.JsonAdapter

/**
 * Configuration for a single or multiple media representation.
 */
@JsonAdapter(SourceConfigurationAdapter::class)
@Deprecated("Use a SourceItem directly when loading a new source")
open class SourceConfiguration : Configuration, Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SourceConfiguration> = object : Parcelable.Creator<SourceConfiguration> {
            override fun createFromParcel(parcel: Parcel): SourceConfiguration {
                return SourceConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<SourceConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The number of seconds that the time position of the stream is offset to.
     */
    var startOffset: Double = 0.0

    /**
     * The reference point from where the offset value is calculated to obtain the final stream start position.
     */
    var startOffsetTimelineReference: TimelineReferencePoint? = null

    /**
     * The value that determines whether the media is treated as a {@link PlaybackType#SEQUENTIAL} or {@link PlaybackType#MUX}.
     * <p>
     * Will default to {@link PlaybackType#SEQUENTIAL} when unspecified.
     */
    var playbackType: PlaybackType = PlaybackType.SEQUENTIAL

    @get:Deprecated("Use {@link SourceConfiguration#isRepeatAll()} instead.")
    var repeatAll = false

    /**
     * Replaced wholesale when unparcelling, so it must stay a var.
     */
    private var sourceItems = mutableListOf<SourceItem>()

    val firstSourceItem: SourceItem?
        get() = sourceItems.firstOrNull()

    fun isRepeatAll(): Boolean {
        return repeatAll;
    }

    constructor()

    /**
     * Convenience method to append a source item created from a url.
     * @param url The url to load a source from.
     */
    fun addSourceItem(url: String) {
        addSourceItem(SourceItem(url))
    }

    /**
     * Appends a source item to the contents of the playlist this configuration represents.
     * @param sourceItem The item to add to the playlist.
     */
    fun addSourceItem(sourceItem: SourceItem) {
        sourceItems.add(sourceItem)
    }

    /**
     * Remove a source item from the contents of the playlist this configuration represents.
     * @param sourceItem The item to remove from the playlist.
     */
    fun removeSourceItem(sourceItem: SourceItem) {
        // Only the first equal item is removed when the list holds duplicates.
        if (sourceItems.contains(sourceItem)) {
            sourceItems.remove(sourceItem)
        }
    }

    protected constructor(parcel: Parcel) : this() {
        // Falls back to the default SEQUENTIAL when no playback type was parcelled.
        playbackType = parcel.readParcelable<PlaybackType>(PlaybackType::class.java.classLoader) ?: playbackType
        // Any non-zero byte means true, matching the 1 or 0 written by writeToParcel.
        repeatAll = parcel.readByte() != 0.toByte()

        // Starts from an empty list so readTypedList fills only parcelled items.
        sourceItems = mutableListOf()
        parcel.readTypedList(sourceItems, SourceItem.CREATOR)
    }

    /**
     * Field order here must match the parcel constructor: playback type, repeat flag, then items.
     * startOffset and startOffsetTimelineReference are not written, so they return to their
     * defaults after unparcelling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(playbackType, flags)
        dest.writeByte(if (repeatAll) 1 else 0)
        dest.writeTypedList(sourceItems)
    }

    override fun describeContents(): Int {
        return 0
    }
}
