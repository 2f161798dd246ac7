/*
 * Event that hands a parsed DrmData value to listeners.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.drm.DrmData

class DrmDataParsedEvent(val data: DrmData) : BitmovinPlayerEvent()
