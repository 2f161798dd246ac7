// Stand-in for the player library's configuration repository (not served by any registry): written from its callers.
package com.bitmovin.player.service.config

import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.SourceConfiguration

/**
 * Holds the player's configuration. The object set is kept, not copied, so changes made to it
 * later (e.g. autoplay) are what the player reads. Without one set, a default is created.
 */
class ConfigRepository {
    private var config: PlayerConfiguration? = null

    fun setConfig(config: PlayerConfiguration) {
        this.config = config
    }

    fun getConfig(): PlayerConfiguration = config ?: PlayerConfiguration().also { config = it }

    /** The loaded source becomes the configuration's source, so `config.sourceItem` names it. */
    fun setSourceConfiguration(sourceConfiguration: SourceConfiguration) {
        getConfig().sourceConfiguration = sourceConfiguration
    }

    /** Drops the configuration; a later read gets a fresh default. */
    fun stop() {
        config = null
    }
}
