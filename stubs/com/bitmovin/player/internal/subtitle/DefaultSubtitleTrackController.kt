// Stand-in for the player library's default subtitle track controller (not served by any registry): written from its caller.
package com.bitmovin.player.internal.subtitle

import com.bitmovin.player.config.track.SubtitleTrackController

/**
 * The controller every SubtitleTrack gets; it holds no state.
 */
class DefaultSubtitleTrackController : SubtitleTrackController
