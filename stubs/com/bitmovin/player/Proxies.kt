// Stand-in for the player library's buffer, low-latency and VR proxies (not served by any registry): written from their callers.
package com.bitmovin.player

import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.PlayerAPI
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration
import com.bitmovin.player.config.vr.Vector3
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferType
import com.bitmovin.player.vr.VrRenderer
import com.bitmovin.player.vr.orientation.OrientationProvider

/** The player's buffer API: BitmovinPlayer picks the player that answers. */
class BufferProxy(private val player: BitmovinPlayer) : BufferApi {
    override fun getLevel(type: BufferType, media: MediaType) = player.bufferApiGetLevel(type, media)

    override fun setTargetLevel(type: BufferType, value: Double) = player.bufferApiSetTargetLevel(type, value)
}

/**
 * Base of the proxies: calls go to the cast player while casting, otherwise to the local one.
 * Once the player is destroyed, setters do nothing.
 */
abstract class PlayerProxy(
    private val localPlayer: LocalPlayer,
    private val castPlayer: () -> CastPlayer?,
    protected val isDestroyed: () -> Boolean,
    private val isCasting: () -> Boolean,
) {
    protected val player: PlayerAPI
        get() = castPlayer()?.takeIf { isCasting() } ?: localPlayer

    protected inline fun control(action: PlayerAPI.() -> Unit) {
        if (!isDestroyed()) player.action()
    }
}

/** Latencies read negative infinity once the player is destroyed. */
class LowLatencyProxy(
    localPlayer: LocalPlayer,
    castPlayer: () -> CastPlayer?,
    isDestroyed: () -> Boolean,
    isCasting: () -> Boolean,
) : PlayerProxy(localPlayer, castPlayer, isDestroyed, isCasting), LowLatencyApi {
    override val catchupConfiguration get() = player.catchupConfiguration
    override val fallbackConfiguration get() = player.fallbackConfiguration
    override val latency get() = if (isDestroyed()) Double.NEGATIVE_INFINITY else player.latency
    override val targetLatency get() = if (isDestroyed()) Double.NEGATIVE_INFINITY else player.targetLatency

    override fun setCatchupConfiguration(catchupConfiguration: LowLatencySynchronizationConfiguration?) =
        control { setCatchupConfiguration(catchupConfiguration) }

    override fun setFallbackConfiguration(fallbackConfiguration: LowLatencySynchronizationConfiguration?) =
        control { setFallbackConfiguration(fallbackConfiguration) }

    override fun setTargetLatency(latency: Double) = control { setTargetLatency(latency) }
}

/** The switches read false once the player is destroyed. */
class VrProxy(
    localPlayer: LocalPlayer,
    castPlayer: () -> CastPlayer?,
    isDestroyed: () -> Boolean,
    isCasting: () -> Boolean,
) : PlayerProxy(localPlayer, castPlayer, isDestroyed, isCasting), VrApi {
    override var isGyroscopeEnabled: Boolean
        get() = !isDestroyed() && player.isGyroscopeEnabled
        set(value) = control { if (value) enableGyroscope() else disableGyroscope() }
    override var isTouchControlEnabled: Boolean
        get() = !isDestroyed() && player.isTouchControlEnabled
        set(value) = control { if (value) enableTouchControl() else disableTouchControl() }
    override val gyroscopicOrientationProvider get() = player.gyroscopicOrientationProvider
    override val touchOrientationProvider get() = player.touchOrientationProvider
    override val viewingDirection get() = player.viewingDirection
    override val viewingDirectionChangeEventInterval get() = player.viewingDirectionChangeEventInterval
    override val viewingDirectionChangeThreshold get() = player.viewingDirectionChangeThreshold
    override val isStereo get() = !isDestroyed() && player.isStereo

    override fun moveViewingDirection(direction: Vector3) = control { moveViewingDirection(direction) }

    override fun setGyroscopicOrientationProvider(orientationProvider: OrientationProvider?) =
        control { setGyroscopicOrientationProvider(orientationProvider) }

    override fun setStereo(stereo: Boolean) = control { setStereo(stereo) }

    override fun setTouchOrientationProvider(orientationProvider: OrientationProvider?) =
        control { setTouchOrientationProvider(orientationProvider) }

    override fun setViewingDirection(viewingDirection: ViewingDirection) = control { setViewingDirection(viewingDirection) }

    override fun setViewingDirectionChangeEventInterval(interval: Double) =
        control { setViewingDirectionChangeEventInterval(interval) }

    override fun setViewingDirectionChangeThreshold(threshold: Double) = control { setViewingDirectionChangeThreshold(threshold) }

    override fun setVrRenderer(vrRenderer: VrRenderer?) = control { setVrRenderer(vrRenderer) }
}
