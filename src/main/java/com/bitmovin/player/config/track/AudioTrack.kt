package com.bitmovin.player.config.track

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.json.AudioTrackAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * A class representing an audio track.
 *
 * @property language The track's language.
 */
@JsonAdapter(AudioTrackAdapter::class)
open class AudioTrack : Track {
    /**
     * JSON key is "lang", not the property name.
     */
    @SerializedName("lang")
    val language: String?

    @JvmOverloads
    constructor(
        url: String?,
        label: String? = null,
        id: String? = UUID.randomUUID().toString(),
        isDefault: Boolean = false,
        language: String? = null,
        roles: List<MediaTrackRole> = emptyList(),
    ) : super(url, TrackType.AUDIO, label, id, isDefault, roles) {
        this.language = language
    }

    /**
     * Language goes after all base fields because the private Parcel constructor calls super first
     * and then reads it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(language)
    }

    /**
     * Must consume the parcel in exactly the order writeToParcel produced, base fields first.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        language = parcel.readString()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrack> {
            // Only used to rebuild a parcelled AudioTrack; the type is read back from the parcel
            // with the other base fields.
            override fun createFromParcel(parcel: Parcel) = AudioTrack(parcel)

            override fun newArray(size: Int) = arrayOfNulls<AudioTrack>(size)
        }
    }
}
