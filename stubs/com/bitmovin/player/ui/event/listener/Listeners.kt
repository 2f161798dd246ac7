// Stand-in for the player library's UI listeners (not served by any registry): written from their callers.
package com.bitmovin.player.ui.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.ui.event.data.*

fun interface OnFullscreenDisabledListener : EventListener<FullscreenDisabledEvent> {
    fun onFullscreenDisabled(event: FullscreenDisabledEvent)
}
fun interface OnFullscreenEnabledListener : EventListener<FullscreenEnabledEvent> {
    fun onFullscreenEnabled(event: FullscreenEnabledEvent)
}
