// Stand-in for the player library's subtitle service (not served by any registry): written from its callers.
// The player stand-ins (LocalPlayer, CastPlayer) do this work themselves, so only the lifecycle is left here.
package com.bitmovin.player.service.subtitle

import com.bitmovin.player.service.PlayerService

class SubtitleService : PlayerService()
