/*
 * Models a text track on top of the base track fields, adding a language code, a MIME type and a
 * forced flag, plus a controller object created anew for each instance. The secondary constructors
 * fill in defaults and all funnel into the full constructor, which always passes TrackType.TEXT to
 * the base. Parcelling writes the base fields first, then language, MIME type and a forced byte.
 * The private parcel constructor reads them back in that same order. The controller is never
 * written, so a rebuilt track gets a fresh one.
 */
package com.bitmovin.player.config.track

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.internal.subtitle.DefaultSubtitleTrackController
import com.bitmovin.player.json.SubtitleTrackAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * A class representing a subtitle (text) track.
 *
 * @property language The track's language code.
 * @property mimeType The track's MIME type.
 * @property controller The [SubtitleTrackController] of this track.
 * @property isForced Whether the track is a forced track.
 */
@JsonAdapter(SubtitleTrackAdapter::class)
open class SubtitleTrack : Track {
    val controller: SubtitleTrackController = DefaultSubtitleTrackController()

    @SerializedName("lang")
    val language: String?

    val mimeType: String?

    val isForced: Boolean

    constructor(
        url: String?,
        mimeType: String? = null,
        label: String? = null,
        id: String? = UUID.randomUUID().toString(),
        isDefault: Boolean = false,
        language: String? = null,
        isForced: Boolean = false,
        roles: List<MediaTrackRole> = emptyList(),
    ) : super(url, TrackType.TEXT, label, id, isDefault, roles) {
        this.language = language
        this.mimeType = mimeType
        this.isForced = isForced
    }

    /**
     * Overload without a roles parameter; it delegates to the full constructor with an empty role
     * list.
     */
    constructor(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String? = UUID.randomUUID().toString(),
        isDefault: Boolean,
        language: String?,
        isForced: Boolean,
    ) : this(url, mimeType, label, id, isDefault, language, isForced, emptyList())

    /**
     * URL-only form: a random UUID id, no MIME type, label or language, and neither default nor
     * forced.
     */
    constructor(url: String?) : this(url, null, null, UUID.randomUUID().toString(), false, null, false)

    constructor(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String?,
        isDefault: Boolean,
        language: String?,
    ) : this(url, mimeType, label, id, isDefault, language, false)

    constructor(
        url: String?,
        label: String?,
        id: String?,
        isDefault: Boolean,
        language: String?,
    ) : this(url, null, label, id, isDefault, language, false)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(language)
        parcel.writeString(mimeType)
        // Forced is stored as one byte, 1 or 0; reading treats any non-zero byte as true.
        parcel.writeByte(if (isForced) 1 else 0)
    }

    /**
     * The base fields are consumed by super(parcel) first, so these reads must stay in exactly the
     * order writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        language = parcel.readString()
        mimeType = parcel.readString()
        isForced = parcel.readByte() != 0.toByte()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubtitleTrack> {
            override fun createFromParcel(parcel: Parcel) = SubtitleTrack(parcel)

            override fun newArray(size: Int) = arrayOfNulls<SubtitleTrack>(size)
        }
    }
}
