/*
 * Holds the current and target buffer levels for one media type and buffer type. A level of -1.0
 * marks it as not yet set.
 */
package com.bitmovin.player.model.buffer

import com.bitmovin.player.model.MediaType

class BufferLevel(
    var level: Double = -1.0,
    var targetLevel: Double = -1.0,
    var media: MediaType,
    var type: BufferType,
) {

    companion object {
        @JvmStatic
        fun createUnsetBufferLevel(media: MediaType, type: BufferType): BufferLevel {
            return BufferLevel(
                media = media,
                type = type,
            )
        }
    }
}
