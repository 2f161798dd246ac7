// Stand-in for the player library's event handler interface (not served by any registry): written from its callers.
package com.bitmovin.player.api.event

import com.bitmovin.player.api.event.listener.EventListener

/** Something listeners can be added to and removed from; a null listener is ignored. */
interface EventHandler {
    fun addEventListener(listener: EventListener<*>?)
    fun removeEventListener(listener: EventListener<*>?)
}
