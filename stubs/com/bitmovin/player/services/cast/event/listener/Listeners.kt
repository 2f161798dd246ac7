// Stand-in for the player library's cast service listeners (not served by any registry): written from their callers.
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.*

fun interface OnGetAvailableAudioListener : EventListener<GetAvailableAudioEvent> {
    fun onGetAvailableAudio(event: GetAvailableAudioEvent)
}
fun interface OnGetAvailableAudioQualitiesListener : EventListener<GetAvailableAudioQualitiesEvent> {
    fun onGetAvailableAudioQualities(event: GetAvailableAudioQualitiesEvent)
}
fun interface OnGetAvailableSubtitlesListener : EventListener<GetAvailableSubtitlesEvent> {
    fun onGetAvailableSubtitles(event: GetAvailableSubtitlesEvent)
}
fun interface OnGetAvailableVideoQualitiesListener : EventListener<GetAvailableVideoQualitiesEvent> {
    fun onGetAvailableVideoQualities(event: GetAvailableVideoQualitiesEvent)
}
fun interface OnPlayerStateListener : EventListener<PlayerStateEvent> {
    fun onPlayerState(event: PlayerStateEvent)
}
fun interface OnRemoteAudioQualityChangedListener : EventListener<RemoteAudioQualityChangedEvent> {
    fun onRemoteAudioQualityChanged(event: RemoteAudioQualityChangedEvent)
}
fun interface OnRemoteVideoQualityChangedListener : EventListener<RemoteVideoQualityChangedEvent> {
    fun onRemoteVideoQualityChanged(event: RemoteVideoQualityChangedEvent)
}
