// Stand-in for the player library's live and low-latency configuration types (not served by any registry): written from their callers.
package com.bitmovin.player.config.live

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How the client clock is synchronized with the server (DASH UTCTiming schemes).
 */
enum class LiveSynchronizationMethod { HTTP_HEAD, NTP }

/**
 * Synchronization method used for sources whose URL matches [pattern].
 */
@Parcelize
data class SynchronizationConfigurationEntry(
    val pattern: String,
    val method: LiveSynchronizationMethod,
) : Parcelable

/**
 * Target latency in seconds; zero or less means low-latency mode is off.
 */
@Parcelize
data class LowLatencyConfiguration(var targetLatency: Double = 0.0) : Parcelable

/**
 * How the player gets back to the target latency.
 */
class LowLatencySynchronizationConfiguration
