// Stand-in for the player library's media type (not served by any registry): written from its callers.
package com.bitmovin.player.model

enum class MediaType { AUDIO, VIDEO }
