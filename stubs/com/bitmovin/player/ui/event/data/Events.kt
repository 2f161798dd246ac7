// Stand-in for the player library's UI events  (not served by any registry): written from their callers.
package com.bitmovin.player.ui.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

class FullscreenDisabledEvent : BitmovinPlayerEvent()
class FullscreenEnabledEvent : BitmovinPlayerEvent()
