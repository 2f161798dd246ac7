// Stand-in for the player library's API interfaces declared in Kotlin (not served by any registry): written from their callers.
package com.bitmovin.player.api

import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration
import com.bitmovin.player.config.vr.Vector3
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType
import com.bitmovin.player.vr.VrRenderer
import com.bitmovin.player.vr.orientation.OrientationProvider

/**
 * The members of [PlayerAPI] that players override as Kotlin properties. Kotlin can override them
 * with `val` only when they are declared in Kotlin, while the functions of [PlayerAPI] are declared
 * in Java so that Kotlin callers may read them with property syntax (`player.duration`).
 */
interface PlayerProperties {
    val buffer: BufferApi
    val catchupConfiguration: LowLatencySynchronizationConfiguration
    val config: PlayerConfiguration?
    val fallbackConfiguration: LowLatencySynchronizationConfiguration
    val gyroscopicOrientationProvider: OrientationProvider
    val latency: Double
    val lowLatency: LowLatencyApi
    val targetLatency: Double
    val touchOrientationProvider: OrientationProvider
    val viewingDirection: ViewingDirection
    val viewingDirectionChangeEventInterval: Double
    val viewingDirectionChangeThreshold: Double
    val vr: VrApi
    val isGyroscopeEnabled: Boolean
    val isStereo: Boolean
    val isTouchControlEnabled: Boolean
}

/** Buffer levels per media type, and the target level per buffer type, in seconds. */
interface BufferApi {
    fun getLevel(type: BufferType, media: MediaType): BufferLevel
    fun setTargetLevel(type: BufferType, value: Double)
}

/** Latency of live streams, in seconds; a null configuration restores the default one. */
interface LowLatencyApi {
    val catchupConfiguration: LowLatencySynchronizationConfiguration
    val fallbackConfiguration: LowLatencySynchronizationConfiguration
    val latency: Double
    val targetLatency: Double
    fun setCatchupConfiguration(catchupConfiguration: LowLatencySynchronizationConfiguration?)
    fun setFallbackConfiguration(fallbackConfiguration: LowLatencySynchronizationConfiguration?)
    fun setTargetLatency(latency: Double)
}

/** Controls of 360° playback: where the view looks and what moves it. */
interface VrApi {
    var isGyroscopeEnabled: Boolean
    var isTouchControlEnabled: Boolean
    val gyroscopicOrientationProvider: OrientationProvider
    val touchOrientationProvider: OrientationProvider
    val viewingDirection: ViewingDirection
    val viewingDirectionChangeEventInterval: Double
    val viewingDirectionChangeThreshold: Double
    val isStereo: Boolean
    fun moveViewingDirection(direction: Vector3)
    fun setGyroscopicOrientationProvider(orientationProvider: OrientationProvider?)
    fun setStereo(stereo: Boolean)
    fun setTouchOrientationProvider(orientationProvider: OrientationProvider?)
    fun setViewingDirection(viewingDirection: ViewingDirection)
    fun setViewingDirectionChangeEventInterval(interval: Double)
    fun setViewingDirectionChangeThreshold(threshold: Double)
    fun setVrRenderer(vrRenderer: VrRenderer?)
}
