// Stand-in for the player library's event dispatcher (not served by any registry): written from its callers.
package com.bitmovin.player.service.event

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.extractMetadata
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * Delivers events synchronously, on the emitting thread, to every registration whose event type
 * the event is an instance of. Registrations are kept in order and compared by identity, since
 * listeners (for example reflection proxies) may not have a usable equals or hashCode.
 */
class EventDispatcher {
    private class Entry(val key: Any, val eventType: KClass<*>, val action: (BitmovinPlayerEvent) -> Unit)

    // Iteration works on a snapshot, so listeners may add or remove listeners while an event is delivered.
    private val entries = CopyOnWriteArrayList<Entry>()

    /** Registers an action for events of eventClass (and its subclasses). */
    @Suppress("UNCHECKED_CAST")
    fun <E : BitmovinPlayerEvent> subscribe(eventClass: KClass<E>, action: (E) -> Unit) {
        entries.add(Entry(action, eventClass, action as (BitmovinPlayerEvent) -> Unit))
    }

    /** Registers a listener once; extractMetadata gives its event type and method (and throws for unknown types). */
    @Suppress("UNCHECKED_CAST")
    fun addEventListener(listener: EventListener<*>) {
        if (entries.any { it.key === listener }) return
        val metadata = (listener as EventListener<BitmovinPlayerEvent>).extractMetadata()
        entries.add(Entry(listener, metadata.eventType, metadata.action))
    }

    fun removeEventListener(listener: EventListener<*>) {
        entries.removeAll { it.key === listener }
    }

    /** A registration removed by an earlier listener of the same event is skipped. */
    fun emit(event: BitmovinPlayerEvent) {
        for (entry in entries) {
            if (entry.eventType.isInstance(event) && entries.contains(entry)) entry.action(event)
        }
    }

    /** Drops every registration; later events reach no one. */
    fun stop() {
        entries.clear()
    }
}
