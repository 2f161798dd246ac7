/*
 * Event naming the source item being loaded; instances compare by that item.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.config.media.SourceItem

data class SourceLoadEvent(val source: SourceItem) : BitmovinPlayerEvent()
