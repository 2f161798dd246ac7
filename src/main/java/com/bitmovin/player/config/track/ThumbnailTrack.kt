/*
 * Models a thumbnail track that adds no fields of its own, with each public constructor passing
 * TrackType.THUMBNAIL to the base. The preferred constructor takes only a URL, while a deprecated
 * one still accepts label, ID and default flag. Parcelling relies entirely on the base class.
 */
package com.bitmovin.player.config.track

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.json.ThumbnailTrackAdapter
import com.google.gson.annotations.JsonAdapter
import java.util.UUID

/**
 * A class representing a thumbnail track.
 */
@JsonAdapter(ThumbnailTrackAdapter::class)
open class ThumbnailTrack : Track {
    /**
     * Label, ID, default flag and roles come from the base defaults, so the ID is a random UUID.
     */
    constructor(url: String) : super(url, TrackType.THUMBNAIL)

    @Deprecated(
        message = "Use ThumbnailTrack(String) instead",
        replaceWith = ReplaceWith("ThumbnailTrack(url)"),
    )
    constructor(
        url: String?,
        label: String? = null,
        id: String? = UUID.randomUUID().toString(),
        isDefault: Boolean = false,
    ) : super(url, TrackType.THUMBNAIL, label, id, isDefault)

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThumbnailTrack> {
            override fun createFromParcel(parcel: Parcel): ThumbnailTrack {
                return ThumbnailTrack(parcel)
            }

            override fun newArray(size: Int): Array<ThumbnailTrack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
