// Stand-in for the player library's error handler (not served by any registry): written from its callers.
package com.bitmovin.player.service.error

import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.service.PlayerService
import com.bitmovin.player.service.event.EventDispatcher

/**
 * Reports errors as [ErrorEvent]s on the player's dispatcher, where BitmovinPlayer and the
 * listeners react to them. Once stopped, errors are dropped.
 */
class ErrorHandler(private val eventEmitter: EventDispatcher) : PlayerService() {
    fun handle(errorEvent: ErrorEvent) {
        if (!isStopped) eventEmitter.emit(errorEvent)
    }
}
