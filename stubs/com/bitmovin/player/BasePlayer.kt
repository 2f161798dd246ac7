// Shared part of the player library's two player stand-ins (not served by any registry), written from
// their callers: LocalPlayer (the playback engine) and CastPlayer (the cast receiver). It keeps the
// state a player reports (source, position, volume, tracks, qualities, buffer, latency and VR
// settings) and emits the events that go with changing it; it decodes and draws nothing.
package com.bitmovin.player

import android.view.Surface
import android.view.SurfaceHolder
import android.view.ViewGroup
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.PlayerAPI
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.api.event.data.*
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.quality.AudioQuality
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.config.track.SubtitleTrackController
import com.bitmovin.player.config.vr.Vector3
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType
import com.bitmovin.player.service.ad.AdPlayer
import com.bitmovin.player.service.config.ConfigRepository
import com.bitmovin.player.vr.VrRenderer
import com.bitmovin.player.vr.orientation.OrientationProvider
import com.bitmovin.player.vr.orientation.OrientationProvider2

/**
 * Times are in seconds. A live source has an infinite duration; it is moved with [timeShift]
 * within its window instead of with [seek].
 */
abstract class BasePlayer(
    private val configRepository: ConfigRepository,
    private val adPlayer: AdPlayer?,
) : PlayerAPI, BufferApi, LowLatencyApi, VrApi {
    protected var source: SourceItem? = null
    protected var isReady = false
    protected var playing = false
    protected var time = 0.0
    protected var length = 0.0
    protected var live = false
    protected var window = 0.0
    protected var shift = 0.0
    protected var speed = 1f
    private var volumeLevel = 100
    private var muted = false
    private var maxBitrate = Int.MAX_VALUE
    protected var videoQualities = emptyList<VideoQuality>()
    private var videoQualityId: String? = null
    protected var audioTracks = emptyList<AudioTrack>()
    protected var audioTrack: AudioTrack? = null
    protected val subtitleTracks = mutableListOf<SubtitleTrack>()
    protected var subtitleTrack: SubtitleTrack? = null
    private val bufferTargets = mutableMapOf<BufferType, Double>()

    /** What is rendered into; nothing is drawn on it. */
    var surface: Surface? = null
        private set

    /** Sends an event to whoever listens to this player. */
    protected abstract fun emit(event: BitmovinPlayerEvent)

    /** Brings the position up to now (engines with a clock). */
    protected open fun advance() {}

    /** Called after playing, position or speed changed. */
    protected open fun clockChanged() {}

    override val config: PlayerConfiguration?
        get() = configRepository.getConfig()

    @Deprecated("Use load(SourceItem)")
    override fun load(sourceConfiguration: SourceConfiguration) =
        load(sourceConfiguration.firstSourceItem ?: throw ErrorException(ErrorEvent(ERROR_NO_SOURCE, "No source item to load")))

    /** The configuration's source, if it names one, replaces the loaded one. */
    @Suppress("DEPRECATION")
    override fun setup(playerConfiguration: PlayerConfiguration?) {
        playerConfiguration?.sourceConfiguration?.takeIf { it.firstSourceItem != null }?.let { load(it) }
    }

    /** Forgets the source without telling anyone. */
    protected fun reset() {
        playing = false
        clockChanged()
        source = null
        isReady = false
        live = false
        time = 0.0
        length = 0.0
        window = 0.0
        shift = 0.0
        videoQualities = emptyList()
        videoQualityId = null
        audioTracks = emptyList()
        audioTrack = null
        subtitleTracks.clear()
        subtitleTrack = null
        adPlayer?.clear()
    }

    override fun unload() {
        if (source == null) return
        reset()
        emit(SourceUnloadedEvent())
    }

    override fun destroy() = reset()

    override fun preload() {
        // Loading reads everything the stand-ins need at once, so nothing is left to fetch ahead.
    }

    override fun play() {
        if (!isReady || playing || isAd()) return
        // Playing again after the end starts over.
        if (!live && time >= length) time = 0.0
        // Content first starting runs the pre-roll; the content clock is held until it is over.
        if (adPlayer?.run("pre", ::play) == true) return
        emit(PlayEvent(time))
        playing = true
        clockChanged()
        emit(PlayingEvent(time))
    }

    override fun pause() {
        if (!playing) return
        advance()
        playing = false
        clockChanged()
        emit(PausedEvent(time))
    }

    override fun seek(time: Double) {
        if (!isReady || live) return
        advance()
        val target = time.coerceIn(0.0, length)
        emit(SeekEvent(this.time, target))
        this.time = target
        clockChanged()
        emit(SeekedEvent())
    }

    /** Moves a live source's playhead to [offset] seconds behind the live edge (within its window). */
    override fun timeShift(offset: Double) {
        if (!isReady || !live) return
        val target = offset.coerceIn(-window, 0.0)
        emit(TimeShiftEvent(shift, target))
        shift = target
        emit(TimeShiftedEvent())
    }

    override fun getCurrentTime() = time
    override fun getDuration() = length
    override fun getTimeShift() = shift
    override fun getMaxTimeShift() = if (live) -window else 0.0
    override fun isLive() = isReady && live
    override fun isPlaying() = playing
    override fun isPaused() = isReady && !playing

    // Nothing is fetched while playing, so playback never waits for data, and nothing is drawn,
    // so no frame is dropped.
    override fun isStalled() = false
    override fun getDroppedVideoFrames() = 0

    override fun getCurrentVideoFrameRate() = if (isReady) getVideoQuality()?.frameRate ?: 0f else 0f

    override fun getPlaybackSpeed() = speed

    /** Speeds of zero or less are ignored. */
    override fun setPlaybackSpeed(speed: Float) {
        if (speed <= 0f) return
        advance()
        this.speed = speed
        clockChanged()
    }

    override fun getVolume() = volumeLevel

    override fun setVolume(volume: Int) {
        volumeLevel = volume.coerceIn(0, 100)
    }

    override fun isMuted() = muted

    override fun mute() {
        if (muted) return
        muted = true
        emit(MutedEvent())
    }

    override fun unmute() {
        if (!muted) return
        muted = false
        emit(UnmutedEvent())
    }

    override fun setSurface(surface: Surface?) {
        this.surface = surface
    }

    override fun setSurface(surfaceHolder: SurfaceHolder?) {
        surface = surfaceHolder?.surface
    }

    // Ads go to the ad player; without one (cast-only) nothing is scheduled.
    override fun scheduleAd(adItem: AdItem) {
        adPlayer?.schedule(adItem)
    }

    override fun isAd() = adPlayer?.isPlayingAd ?: false

    override fun skipAd() {
        adPlayer?.skip()
    }

    override fun setAdViewGroup(adViewGroup: ViewGroup?) {
        adPlayer?.adViewGroup = adViewGroup
    }

    override fun getAvailableAudio() = audioTracks.toTypedArray()
    override fun getAudio() = audioTrack

    /** Unknown ids are ignored. */
    override fun setAudio(trackId: String?) {
        val track = audioTracks.firstOrNull { it.id == trackId } ?: return
        if (track == audioTrack) return
        audioTrack = track
        emit(AudioChangedEvent())
    }

    override fun getAvailableSubtitles() = subtitleTracks.toTypedArray()
    override fun getSubtitle() = subtitleTrack

    /** A null id switches subtitles off; unknown ids are ignored. */
    override fun setSubtitle(trackId: String?) {
        val track = subtitleTracks.firstOrNull { it.id == trackId }
        if (track == subtitleTrack || (track == null && trackId != null)) return
        subtitleTrack = track
        emit(SubtitleChangedEvent())
    }

    override fun addSubtitle(subtitle: SubtitleTrack): SubtitleTrackController? {
        subtitleTracks += subtitle
        emit(SubtitleAddedEvent())
        return subtitle.controller
    }

    override fun removeSubtitle(trackID: String) {
        val track = subtitleTracks.firstOrNull { it.id == trackID } ?: return
        if (track == subtitleTrack) setSubtitle(null)
        subtitleTracks -= track
        emit(SubtitleRemovedEvent())
    }

    override fun getAvailableVideoQualities() = videoQualities.toTypedArray()

    /** The chosen quality, or else the best one within the bitrate limit (the lowest if none is). */
    override fun getVideoQuality(): VideoQuality? = videoQualities.firstOrNull { it.id == videoQualityId }
        ?: videoQualities.filter { it.bitrate <= maxBitrate }.maxByOrNull { it.bitrate }
        ?: videoQualities.minByOrNull { it.bitrate }

    override fun getPlaybackVideoData() = getVideoQuality()

    /** "auto" or null lets the bitrate limit choose; unknown ids are ignored. */
    override fun setVideoQuality(qualityID: String?) {
        val id = qualityID?.takeUnless { it == "auto" }
        if (id != null && videoQualities.none { it.id == id }) return
        selectVideo { videoQualityId = id }
    }

    /** Zero or less lifts the limit. */
    override fun setMaxSelectableVideoBitrate(maxSelectableVideoBitrate: Int) =
        selectVideo { maxBitrate = if (maxSelectableVideoBitrate > 0) maxSelectableVideoBitrate else Int.MAX_VALUE }

    private inline fun selectVideo(change: () -> Unit) {
        val before = getVideoQuality()
        change()
        if (getVideoQuality() != before) emit(VideoQualityChangedEvent())
    }

    // HLS playlists give audio renditions no bitrate, so no audio qualities are known.
    override fun getAvailableAudioQualities() = emptyArray<AudioQuality>()
    override fun getAudioQuality(): AudioQuality? = null
    override fun getPlaybackAudioData(): AudioQuality? = null
    override fun setAudioQuality(qualityID: String?) {}

    override val buffer: BufferApi
        get() = this

    /**
     * Everything up to the end (a live source: up to the live edge) counts as buffered ahead, and
     * everything played as kept behind, each capped by its target level when one is set.
     */
    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        val target = bufferTargets[type]
            ?: config?.bufferConfiguration?.audioAndVideo?.forwardDuration?.takeIf { type == BufferType.FORWARD_DURATION }
            ?: -1.0
        val available = when {
            !isReady -> 0.0
            type == BufferType.BACKWARD_DURATION -> time
            live -> -shift
            else -> length - time
        }
        return BufferLevel(if (target >= 0) minOf(available, target) else available, target, media, type)
    }

    override fun setTargetLevel(type: BufferType, value: Double) {
        bufferTargets[type] = value
    }

    override fun getVideoBufferLength() = getLevel(BufferType.FORWARD_DURATION, MediaType.VIDEO).level
    override fun getAudioBufferLength() = getLevel(BufferType.FORWARD_DURATION, MediaType.AUDIO).level

    override val lowLatency: LowLatencyApi
        get() = this

    private var catchup = LowLatencySynchronizationConfiguration()
    private var fallback = LowLatencySynchronizationConfiguration()
    private var targetLatencyValue: Double? = null

    override val catchupConfiguration get() = catchup
    override val fallbackConfiguration get() = fallback

    /** How far behind the live edge playback is; zero for other sources. */
    override val latency get() = if (isLive()) -shift else 0.0

    /** The one set, else the live configuration's low-latency target. */
    override val targetLatency
        get() = targetLatencyValue ?: config?.liveConfiguration?.lowLatencyConfiguration?.targetLatency ?: 0.0

    override fun setCatchupConfiguration(catchupConfiguration: LowLatencySynchronizationConfiguration?) {
        catchup = catchupConfiguration ?: LowLatencySynchronizationConfiguration()
    }

    override fun setFallbackConfiguration(fallbackConfiguration: LowLatencySynchronizationConfiguration?) {
        fallback = fallbackConfiguration ?: LowLatencySynchronizationConfiguration()
    }

    override fun setTargetLatency(latency: Double) {
        targetLatencyValue = latency
    }

    override val vr: VrApi
        get() = this

    private var gyroscopeProvider: OrientationProvider = NoSensor
    private var touchProvider: OrientationProvider = OrientationProvider2()
    private var direction = ViewingDirection()
    private var directionInterval = 0.0
    private var directionThreshold = 0.0
    private var stereo = false

    /** Renders the 360° view; the stand-ins draw nothing themselves. */
    var vrRenderer: VrRenderer? = null
        private set

    override var isGyroscopeEnabled = false
    override var isTouchControlEnabled = false
    override val gyroscopicOrientationProvider get() = gyroscopeProvider
    override val touchOrientationProvider get() = touchProvider
    override val viewingDirection get() = direction
    override val viewingDirectionChangeEventInterval get() = directionInterval
    override val viewingDirectionChangeThreshold get() = directionThreshold
    override val isStereo get() = stereo

    override fun enableGyroscope() {
        isGyroscopeEnabled = true
    }

    override fun disableGyroscope() {
        isGyroscopeEnabled = false
    }

    override fun enableTouchControl() {
        isTouchControlEnabled = true
    }

    override fun disableTouchControl() {
        isTouchControlEnabled = false
    }

    /** A null provider restores the default one (no sensor for the gyroscope, touch for touch). */
    override fun setGyroscopicOrientationProvider(orientationProvider: OrientationProvider?) {
        gyroscopeProvider = orientationProvider ?: NoSensor
    }

    override fun setTouchOrientationProvider(orientationProvider: OrientationProvider?) {
        touchProvider = orientationProvider ?: OrientationProvider2()
    }

    override fun setViewingDirection(viewingDirection: ViewingDirection) {
        direction = viewingDirection.copy()
        emit(VRViewingDirectionChangedEvent())
    }

    /** Turns the view by [direction] degrees: x is added to pitch, y to yaw, z to roll. */
    override fun moveViewingDirection(direction: Vector3) =
        setViewingDirection(ViewingDirection(this.direction.pitch + direction.x, this.direction.roll + direction.z, this.direction.yaw + direction.y))

    override fun setViewingDirectionChangeEventInterval(interval: Double) {
        directionInterval = interval
    }

    override fun setViewingDirectionChangeThreshold(threshold: Double) {
        directionThreshold = threshold
    }

    override fun setStereo(stereo: Boolean) {
        if (stereo == this.stereo) return
        this.stereo = stereo
        emit(VRStereoChangedEvent())
    }

    override fun setVrRenderer(vrRenderer: VrRenderer?) {
        this.vrRenderer = vrRenderer
    }

    /** The gyroscope provider until one is set: no sensor turns the view. */
    private object NoSensor : OrientationProvider

    companion object {
        /** A load without any source item. */
        const val ERROR_NO_SOURCE = 3000

        /** A source whose playlist cannot be read. */
        const val ERROR_SOURCE_UNREADABLE = 3001

        /** A thumbnail track that cannot be read; playback goes on without thumbnails. */
        const val WARNING_THUMBNAILS_UNREADABLE = 3100

        /** A subtitle track that cannot be read; playback goes on without its cues. */
        const val WARNING_SUBTITLES_UNREADABLE = 3101
    }
}
