// Stand-in for the player library's metadata manager (not served by any registry): written from its callers.
// The player stand-ins (LocalPlayer, CastPlayer) read no metadata, so only the lifecycle is left here.
package com.bitmovin.player.service.metadata

import com.bitmovin.player.service.PlayerService

class MetadataManager : PlayerService()
