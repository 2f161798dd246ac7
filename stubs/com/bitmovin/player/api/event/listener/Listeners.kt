// Stand-in for the player library's event listener interfaces (not served by any registry): written from their callers.
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.*

/**
 * Marker of every event listener. Each listener type has one method, named after the type without
 * "Listener" and with a lower-case first letter (PlayerUi builds reflection proxies by that name).
 */
interface EventListener<E : BitmovinPlayerEvent>

fun interface OnAdBreakFinishedListener : EventListener<AdBreakFinishedEvent> {
    fun onAdBreakFinished(event: AdBreakFinishedEvent)
}
fun interface OnAdBreakStartedListener : EventListener<AdBreakStartedEvent> {
    fun onAdBreakStarted(event: AdBreakStartedEvent)
}
fun interface OnAdClickedListener : EventListener<AdClickedEvent> {
    fun onAdClicked(event: AdClickedEvent)
}
fun interface OnAdErrorListener : EventListener<AdErrorEvent> {
    fun onAdError(event: AdErrorEvent)
}
fun interface OnAdFinishedListener : EventListener<AdFinishedEvent> {
    fun onAdFinished(event: AdFinishedEvent)
}
fun interface OnAdLinearityChangedListener : EventListener<AdLinearityChangedEvent> {
    fun onAdLinearityChanged(event: AdLinearityChangedEvent)
}
fun interface OnAdManifestLoadListener : EventListener<AdManifestLoadEvent> {
    fun onAdManifestLoad(event: AdManifestLoadEvent)
}
fun interface OnAdManifestLoadedListener : EventListener<AdManifestLoadedEvent> {
    fun onAdManifestLoaded(event: AdManifestLoadedEvent)
}
fun interface OnAdQuartileListener : EventListener<AdQuartileEvent> {
    fun onAdQuartile(event: AdQuartileEvent)
}
fun interface OnAdScheduledListener : EventListener<AdScheduledEvent> {
    fun onAdScheduled(event: AdScheduledEvent)
}
fun interface OnAdSkippedListener : EventListener<AdSkippedEvent> {
    fun onAdSkipped(event: AdSkippedEvent)
}
fun interface OnAdStartedListener : EventListener<AdStartedEvent> {
    fun onAdStarted(event: AdStartedEvent)
}
fun interface OnAudioAddedListener : EventListener<AudioAddedEvent> {
    fun onAudioAdded(event: AudioAddedEvent)
}
fun interface OnAudioChangedListener : EventListener<AudioChangedEvent> {
    fun onAudioChanged(event: AudioChangedEvent)
}
fun interface OnAudioDownloadQualityChangedListener : EventListener<AudioDownloadQualityChangedEvent> {
    fun onAudioDownloadQualityChanged(event: AudioDownloadQualityChangedEvent)
}
fun interface OnAudioPlaybackQualityChangedListener : EventListener<AudioPlaybackQualityChangedEvent> {
    fun onAudioPlaybackQualityChanged(event: AudioPlaybackQualityChangedEvent)
}
fun interface OnAudioQualityChangedListener : EventListener<AudioQualityChangedEvent> {
    fun onAudioQualityChanged(event: AudioQualityChangedEvent)
}
fun interface OnAudioRemovedListener : EventListener<AudioRemovedEvent> {
    fun onAudioRemoved(event: AudioRemovedEvent)
}
fun interface OnCastAvailableListener : EventListener<CastAvailableEvent> {
    fun onCastAvailable(event: CastAvailableEvent)
}
fun interface OnCastPausedListener : EventListener<CastPausedEvent> {
    fun onCastPaused(event: CastPausedEvent)
}
fun interface OnCastPlaybackFinishedListener : EventListener<CastPlaybackFinishedEvent> {
    fun onCastPlaybackFinished(event: CastPlaybackFinishedEvent)
}
fun interface OnCastPlayingListener : EventListener<CastPlayingEvent> {
    fun onCastPlaying(event: CastPlayingEvent)
}
fun interface OnCastStartListener : EventListener<CastStartEvent> {
    fun onCastStart(event: CastStartEvent)
}
fun interface OnCastStartedListener : EventListener<CastStartedEvent> {
    fun onCastStarted(event: CastStartedEvent)
}
fun interface OnCastStoppedListener : EventListener<CastStoppedEvent> {
    fun onCastStopped(event: CastStoppedEvent)
}
fun interface OnCastTimeUpdatedListener : EventListener<CastTimeUpdatedEvent> {
    fun onCastTimeUpdated(event: CastTimeUpdatedEvent)
}
fun interface OnCastWaitingForDeviceListener : EventListener<CastWaitingForDeviceEvent> {
    fun onCastWaitingForDevice(event: CastWaitingForDeviceEvent)
}
fun interface OnConfigurationUpdatedListener : EventListener<ConfigurationUpdatedEvent> {
    fun onConfigurationUpdated(event: ConfigurationUpdatedEvent)
}
fun interface OnCueEnterListener : EventListener<CueEnterEvent> {
    fun onCueEnter(event: CueEnterEvent)
}
fun interface OnCueExitListener : EventListener<CueExitEvent> {
    fun onCueExit(event: CueExitEvent)
}
fun interface OnDestroyListener : EventListener<DestroyEvent> {
    fun onDestroy(event: DestroyEvent)
}
fun interface OnDownloadFinishedListener : EventListener<DownloadFinishedEvent> {
    fun onDownloadFinished(event: DownloadFinishedEvent)
}
fun interface OnDrmDataParsedListener : EventListener<DrmDataParsedEvent> {
    fun onDrmDataParsed(event: DrmDataParsedEvent)
}
fun interface OnDroppedVideoFramesListener : EventListener<DroppedVideoFramesEvent> {
    fun onDroppedVideoFrames(event: DroppedVideoFramesEvent)
}
fun interface OnDvrWindowExceededListener : EventListener<DvrWindowExceededEvent> {
    fun onDvrWindowExceeded(event: DvrWindowExceededEvent)
}
fun interface OnErrorListener : EventListener<ErrorEvent> {
    fun onError(event: ErrorEvent)
}
fun interface OnFullscreenEnterListener : EventListener<FullscreenEnterEvent> {
    fun onFullscreenEnter(event: FullscreenEnterEvent)
}
fun interface OnFullscreenExitListener : EventListener<FullscreenExitEvent> {
    fun onFullscreenExit(event: FullscreenExitEvent)
}
fun interface OnLicenseValidatedListener : EventListener<LicenseValidatedEvent> {
    fun onLicenseValidated(event: LicenseValidatedEvent)
}
fun interface OnMetadataListener : EventListener<MetadataEvent> {
    fun onMetadata(event: MetadataEvent)
}
fun interface OnMetadataParsedListener : EventListener<MetadataParsedEvent> {
    fun onMetadataParsed(event: MetadataParsedEvent)
}
fun interface OnMutedListener : EventListener<MutedEvent> {
    fun onMuted(event: MutedEvent)
}
fun interface OnPausedListener : EventListener<PausedEvent> {
    fun onPaused(event: PausedEvent)
}
fun interface OnPictureInPictureAvailabilityChangedListener : EventListener<PictureInPictureAvailabilityChangedEvent> {
    fun onPictureInPictureAvailabilityChanged(event: PictureInPictureAvailabilityChangedEvent)
}
fun interface OnPictureInPictureEnterListener : EventListener<PictureInPictureEnterEvent> {
    fun onPictureInPictureEnter(event: PictureInPictureEnterEvent)
}
fun interface OnPictureInPictureExitListener : EventListener<PictureInPictureExitEvent> {
    fun onPictureInPictureExit(event: PictureInPictureExitEvent)
}
fun interface OnPlayListener : EventListener<PlayEvent> {
    fun onPlay(event: PlayEvent)
}
fun interface OnPlaybackFinishedListener : EventListener<PlaybackFinishedEvent> {
    fun onPlaybackFinished(event: PlaybackFinishedEvent)
}
fun interface OnPlayingListener : EventListener<PlayingEvent> {
    fun onPlaying(event: PlayingEvent)
}
fun interface OnReadyListener : EventListener<ReadyEvent> {
    fun onReady(event: ReadyEvent)
}
fun interface OnRenderFirstFrameListener : EventListener<RenderFirstFrameEvent> {
    fun onRenderFirstFrame(event: RenderFirstFrameEvent)
}
fun interface OnSeekListener : EventListener<SeekEvent> {
    fun onSeek(event: SeekEvent)
}
fun interface OnSeekedListener : EventListener<SeekedEvent> {
    fun onSeeked(event: SeekedEvent)
}
fun interface OnSourceLoadListener : EventListener<SourceLoadEvent> {
    fun onSourceLoad(event: SourceLoadEvent)
}
fun interface OnSourceLoadedListener : EventListener<SourceLoadedEvent> {
    fun onSourceLoaded(event: SourceLoadedEvent)
}
fun interface OnSourceUnloadedListener : EventListener<SourceUnloadedEvent> {
    fun onSourceUnloaded(event: SourceUnloadedEvent)
}
fun interface OnStallEndedListener : EventListener<StallEndedEvent> {
    fun onStallEnded(event: StallEndedEvent)
}
fun interface OnStallStartedListener : EventListener<StallStartedEvent> {
    fun onStallStarted(event: StallStartedEvent)
}
fun interface OnSubtitleAddedListener : EventListener<SubtitleAddedEvent> {
    fun onSubtitleAdded(event: SubtitleAddedEvent)
}
fun interface OnSubtitleChangedListener : EventListener<SubtitleChangedEvent> {
    fun onSubtitleChanged(event: SubtitleChangedEvent)
}
fun interface OnSubtitleRemovedListener : EventListener<SubtitleRemovedEvent> {
    fun onSubtitleRemoved(event: SubtitleRemovedEvent)
}
fun interface OnTimeChangedListener : EventListener<TimeChangedEvent> {
    fun onTimeChanged(event: TimeChangedEvent)
}
fun interface OnTimeShiftListener : EventListener<TimeShiftEvent> {
    fun onTimeShift(event: TimeShiftEvent)
}
fun interface OnTimeShiftedListener : EventListener<TimeShiftedEvent> {
    fun onTimeShifted(event: TimeShiftedEvent)
}
fun interface OnUnmutedListener : EventListener<UnmutedEvent> {
    fun onUnmuted(event: UnmutedEvent)
}
fun interface OnVRStereoChangedListener : EventListener<VRStereoChangedEvent> {
    fun onVRStereoChanged(event: VRStereoChangedEvent)
}
fun interface OnVRViewingDirectionChangeListener : EventListener<VRViewingDirectionChangeEvent> {
    fun onVRViewingDirectionChange(event: VRViewingDirectionChangeEvent)
}
fun interface OnVRViewingDirectionChangedListener : EventListener<VRViewingDirectionChangedEvent> {
    fun onVRViewingDirectionChanged(event: VRViewingDirectionChangedEvent)
}
fun interface OnVideoDownloadQualityChangedListener : EventListener<VideoDownloadQualityChangedEvent> {
    fun onVideoDownloadQualityChanged(event: VideoDownloadQualityChangedEvent)
}
fun interface OnVideoPlaybackQualityChangedListener : EventListener<VideoPlaybackQualityChangedEvent> {
    fun onVideoPlaybackQualityChanged(event: VideoPlaybackQualityChangedEvent)
}
fun interface OnVideoQualityChangedListener : EventListener<VideoQualityChangedEvent> {
    fun onVideoQualityChanged(event: VideoQualityChangedEvent)
}
fun interface OnVideoSizeChangedListener : EventListener<VideoSizeChangedEvent> {
    fun onVideoSizeChanged(event: VideoSizeChangedEvent)
}
fun interface OnWarningListener : EventListener<WarningEvent> {
    fun onWarning(event: WarningEvent)
}
