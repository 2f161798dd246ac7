// Stand-in for the player library's error exception (not served by any registry): written from its callers.
package com.bitmovin.player

import com.bitmovin.player.api.event.data.ErrorEvent

/** Thrown by a player stand-in that fails; BitmovinPlayer hands [errorEvent] to its error handler. */
class ErrorException(val errorEvent: ErrorEvent) : Exception("${errorEvent.code}: ${errorEvent.message}")
