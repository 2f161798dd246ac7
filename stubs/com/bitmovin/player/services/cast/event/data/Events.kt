// Stand-in for the player library's cast service events (not served by any registry): written from their callers.
package com.bitmovin.player.services.cast.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

class GetAvailableAudioEvent : BitmovinPlayerEvent()
class GetAvailableAudioQualitiesEvent : BitmovinPlayerEvent()
class GetAvailableSubtitlesEvent : BitmovinPlayerEvent()
class GetAvailableVideoQualitiesEvent : BitmovinPlayerEvent()
class PlayerStateEvent : BitmovinPlayerEvent()
class RemoteAudioQualityChangedEvent : BitmovinPlayerEvent()
class RemoteVideoQualityChangedEvent : BitmovinPlayerEvent()
