/*
 * Event carrying a loaded ad manifest's configuration, plus an optional ad break.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.model.advertising.AdBreak
import com.bitmovin.player.model.advertising.AdConfiguration

class AdManifestLoadEvent(val adConfiguration: AdConfiguration, adBreak: AdBreak? = null) :
    AdBreakEvent(adBreak)
