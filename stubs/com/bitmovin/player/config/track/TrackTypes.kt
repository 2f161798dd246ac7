// Stand-in for the player library's track kind, cue and subtitle controller types (not served by any registry): written from their callers.
package com.bitmovin.player.config.track

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class TrackType : Parcelable { AUDIO, TEXT, THUMBNAIL }

/**
 * A subtitle cue shown from [start] to [end] seconds; equal cues are interchangeable map keys.
 */
data class Cue(val start: Double, val end: Double, val text: String?)

/**
 * Control handle of a subtitle track.
 */
interface SubtitleTrackController
