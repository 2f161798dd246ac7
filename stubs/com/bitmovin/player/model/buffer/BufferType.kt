// Stand-in for the player library's buffer type (not served by any registry): written from its callers.
package com.bitmovin.player.model.buffer

/** The buffer ahead of the playhead, or the one kept behind it. */
enum class BufferType { FORWARD_DURATION, BACKWARD_DURATION }
