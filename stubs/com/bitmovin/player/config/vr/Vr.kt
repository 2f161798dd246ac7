// Stand-in for the player library's VR configuration and direction types (not served by any registry): written from their callers.
package com.bitmovin.player.config.vr

import com.bitmovin.player.config.Configuration
import kotlinx.parcelize.Parcelize

/**
 * VR settings of a source: the yaw in degrees the view starts at.
 */
@Parcelize
data class VRConfiguration(var startPosition: Double = 0.0) : Configuration()

/**
 * An offset or direction in three axes (JSON {"x","y","z"}).
 */
data class Vector3(var x: Double = 0.0, var y: Double = 0.0, var z: Double = 0.0)

/**
 * Where the VR view looks, in degrees (JSON {"pitch","roll","yaw"}).
 */
data class ViewingDirection(var pitch: Double = 0.0, var roll: Double = 0.0, var yaw: Double = 0.0)
