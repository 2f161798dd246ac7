// Stand-in for the player library's cast service and cast session handler (not served by any registry): written from their callers.
// The cast player stand-in (CastPlayer) keeps the session itself, so only the lifecycle is left here.
package com.bitmovin.player.service.cast

import com.bitmovin.player.cast.GoogleCastReceiverVersion
import com.bitmovin.player.service.PlayerService

/** The cast session's service, for the receiver app version the cast manager was set up with. */
class CastService(receiverVersion: GoogleCastReceiverVersion) : PlayerService()

class CastSessionHandler {
    var isReleased = false
        private set

    fun release() {
        isReleased = true
    }
}
