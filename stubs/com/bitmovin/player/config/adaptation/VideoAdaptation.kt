// Stand-in for the player library's video adaptation hook type (not served by any registry): written from its caller, which only holds it.
package com.bitmovin.player.config.adaptation

/**
 * Custom video adaptation logic; AdaptationConfiguration only keeps a reference to it.
 */
interface VideoAdaptation
