package com.bitmovin.player.config.track

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * The base class for all track types.
 *
 * @property url The track's URL.
 * @property type The track's type.
 * @property label The track's label.
 * @property id The track's ID.
 * @property isDefault Whether the track is the default track of its type.
 * @property roles [MediaTrackRole]s associated with the track.
 */
abstract class Track(
    val url: String?,
    val type: TrackType?,
    val label: String? = null,
    val id: String? = UUID.randomUUID().toString(),
    val isDefault: Boolean = false,
    val roles: List<MediaTrackRole> = emptyList(),
) : Parcelable {
    @Suppress("DEPRECATION")
    @Deprecated(
        message = "Use isDefault instead.",
        replaceWith = ReplaceWith("isDefault"),
    )
    /**
     * Alias kept only for callers of the old name; it always returns isDefault.
     */
    val default: Boolean
        get() = isDefault

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back in the same
     * order; subclasses append their own fields after these, so any change here must be mirrored
     * in the reader.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeParcelable(type, flags)
        parcel.writeString(label)
        parcel.writeString(id)
        // Stored as a single byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        parcel.writeByte(if (isDefault) 1 else 0)
        parcel.writeTypedList(roles)
    }

    override fun describeContents() = 0

    /**
     * A list read back from the parcel is copied with toList, so roles never shares the mutable
     * ArrayList used for reading.
     */
    protected constructor(parcel: Parcel) : this(
        url = parcel.readString(),
        type = parcel.readParcelable(TrackType::class.java.classLoader),
        label = parcel.readString(),
        id = parcel.readString(),
        isDefault = parcel.readByte() != 0.toByte(),
        roles = ArrayList<MediaTrackRole>().also { parcel.readTypedList(it, MediaTrackRole.CREATOR) }.toList(),
    )
}
