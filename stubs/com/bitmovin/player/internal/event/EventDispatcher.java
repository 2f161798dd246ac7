// Stand-in for the player library's view-side event dispatcher (not served by any registry): written from its callers.
package com.bitmovin.player.internal.event;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.listener.EventListener;

/** Keeps event listeners and hands events to the ones registered for their type. */
public interface EventDispatcher {
    void addListener(EventListener<?> listener);

    void removeListener(EventListener<?> listener);

    void dispatch(BitmovinPlayerEvent event);
}
