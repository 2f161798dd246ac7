// Stand-in for the player library's event classes (not served by any registry): written from their callers.
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.Configuration
import com.bitmovin.player.config.track.Cue
import com.bitmovin.player.model.advertising.AdBreak

/** Base of every player event; the timestamp is settable so a re-made event can keep the original one. */
open class BitmovinPlayerEvent {
    var timestamp: Long = System.currentTimeMillis()
}

/** Base of the events that belong to an ad break. */
open class AdBreakEvent(val adBreak: AdBreak?) : BitmovinPlayerEvent()

/** Device name and playback position while the player waits for a cast device. */
class CastPayload(val currentTime: Double, val deviceName: String?)

class PlayEvent(val time: Double) : BitmovinPlayerEvent()
class PausedEvent(val time: Double) : BitmovinPlayerEvent()
class PlayingEvent(val time: Double) : BitmovinPlayerEvent()
class TimeChangedEvent(val time: Double) : BitmovinPlayerEvent()
class SeekEvent(val position: Double, val seekTarget: Double) : BitmovinPlayerEvent()
class TimeShiftEvent(val position: Double, val target: Double) : BitmovinPlayerEvent()
class ErrorEvent(val code: Int, val message: String) : BitmovinPlayerEvent()
class WarningEvent(code: Int, message: String) : BitmovinPlayerEvent()
class VideoSizeChangedEvent(width: Int, height: Int, val aspectRatio: Float) : BitmovinPlayerEvent()
class CueEnterEvent(val cue: Cue) : BitmovinPlayerEvent()
class CueExitEvent(val cue: Cue) : BitmovinPlayerEvent()
class ConfigurationUpdatedEvent(val configuration: Configuration) : BitmovinPlayerEvent()
class CastStartedEvent(val deviceName: String?) : BitmovinPlayerEvent()
class PictureInPictureAvailabilityChangedEvent(val isPictureInPictureAvailable: Boolean) : BitmovinPlayerEvent()
class AdBreakStartedEvent : AdBreakEvent(null)
class AdBreakFinishedEvent : AdBreakEvent(null)

class CastWaitingForDeviceEvent(val castPayload: CastPayload) : BitmovinPlayerEvent() {
    constructor(deviceName: String?, currentTime: Double) : this(CastPayload(currentTime, deviceName))
}
