// Stand-in for the player library's exceptions thrown by offline content (not served by any registry): written from their callers.
package com.bitmovin.player

/**
 * Base of the player's checked failures.
 */
open class PlayerException(message: String? = null) : Exception(message)

/** A download needs a network connection and there is none. */
class NoConnectionException(message: String? = null) : PlayerException(message)

/** The DRM licence of an offline source item has run out. */
class DrmLicenseKeyExpiredException(message: String? = null) : PlayerException(message)

/** The DRM system of a source is not supported here. */
class UnsupportedDrmException : PlayerException()
