// Base of the stand-ins for the player library's services (not served by any registry): written from their callers.
package com.bitmovin.player.service

/**
 * A service that lives as long as its player (or its cast session). BitmovinPlayer stops every one
 * when it is destroyed or when it releases casting; a stopped service does no more work.
 */
abstract class PlayerService {
    var isStopped = false
        private set

    open fun stop() {
        isStopped = true
    }
}
