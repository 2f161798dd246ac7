// Stand-in for the player library's handler event dispatcher (not served by any registry): written from its callers.
package com.bitmovin.player.internal.event

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.service.event.EventDispatcher as ListenerRegistry

/**
 * Delivers events on the handler's thread: inline when dispatch is called there (so events keep
 * their order relative to the caller's own work), posted otherwise. Null listeners are ignored.
 */
class HandlerEventDispatcher(private val handler: Handler) : EventDispatcher {
    private val registry = ListenerRegistry()

    override fun addListener(listener: EventListener<*>?) {
        listener?.let { registry.addEventListener(it) }
    }

    override fun removeListener(listener: EventListener<*>?) {
        listener?.let { registry.removeEventListener(it) }
    }

    override fun dispatch(event: BitmovinPlayerEvent) {
        if (Looper.myLooper() == handler.looper) registry.emit(event) else handler.post { registry.emit(event) }
    }
}
