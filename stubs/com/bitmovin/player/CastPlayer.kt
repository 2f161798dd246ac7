// Plain stand-in for the player library's cast player, the player on a Google Cast receiver (not served by any registry): written from its callers.
// No receiver is reached: a session starts on the main looper's next turn after castVideo().
package com.bitmovin.player

import android.os.Handler
import com.bitmovin.player.api.RemoteControlAPI
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.CastStartEvent
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.service.config.ConfigRepository
import com.bitmovin.player.service.event.EventDispatcher

/**
 * The receiver takes the sources the player loads and keeps the state the controls set; it has no
 * clock and reads no playlist. Its events reach the player's listeners ([eventEmitter]) only while
 * casting, otherwise they go to the cast event emitter. When a session starts, the receiver takes
 * over the local player's position and playing state (the local player pauses); when it ends, the
 * local player seeks to where the receiver was.
 */
class CastPlayer(
    private val eventEmitter: EventDispatcher,
    private val castEventEmitter: EventDispatcher,
    configRepository: ConfigRepository,
    private val handler: Handler,
    private val localPlayer: LocalPlayer,
    private val castManager: BitmovinCastManager,
) : BasePlayer(configRepository, null), RemoteControlAPI {
    private var casting = false
    private var starting = false
    private val sessionStart = Runnable { startSession() }

    override fun emit(event: BitmovinPlayerEvent) = (if (casting) eventEmitter else castEventEmitter).emit(event)

    /** Silent: the local player has already told the listeners about the new source. */
    override fun load(sourceItem: SourceItem) {
        reset()
        source = sourceItem
        isReady = true
        if (casting) takeOver()
    }

    override fun getThumbnail(time: Double): Thumbnail? = null

    override fun isCastAvailable() = castManager.isCastAvailable()

    override fun isCasting() = casting

    /** True from castVideo() until the session has started. */
    fun isCastSessionStarting() = starting

    override fun castVideo() {
        if (casting || starting) return
        starting = true
        eventEmitter.emit(CastStartEvent())
        handler.post(sessionStart)
    }

    private fun startSession() {
        starting = false
        casting = true
        takeOver()
        eventEmitter.emit(CastStartedEvent(null))
    }

    /** The receiver goes on from where the local player is, and the local player pauses. */
    private fun takeOver() {
        time = localPlayer.getCurrentTime()
        length = localPlayer.getDuration()
        live = localPlayer.isLive()
        val wasPlaying = localPlayer.isPlaying()
        localPlayer.pause()
        playing = isReady && wasPlaying
    }

    override fun castStop() {
        if (!casting && !starting) return
        handler.removeCallbacks(sessionStart)
        val wasCasting = casting
        starting = false
        casting = false
        playing = false
        if (wasCasting) localPlayer.seek(time)
        eventEmitter.emit(CastStoppedEvent())
    }

    override fun destroy() {
        castStop()
        super.destroy()
    }
}
