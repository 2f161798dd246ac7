package com.bitmovin.player

import android.content.Context
import android.os.Handler
import android.view.Surface
import android.view.SurfaceHolder
import android.view.ViewGroup
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.PlayerAPI
import com.bitmovin.player.api.RemoteControlAPI
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.api.event.EventHandler
import com.bitmovin.player.api.event.data.DestroyEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.Thumbnail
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
import com.bitmovin.player.vr.VrRenderer
import com.bitmovin.player.vr.orientation.OrientationProvider
import com.bitmovin.player.injection.PlayerInjectorFactory
import com.bitmovin.player.injection.PlayerModules
import com.bitmovin.player.injection.qualifier.QualifierHolder
import com.bitmovin.player.service.ad.AdPlayer
import com.bitmovin.player.service.audio.AudioService
import com.bitmovin.player.service.buffer.BufferService
import com.bitmovin.player.service.cast.CastService
import com.bitmovin.player.service.cast.CastSessionHandler
import com.bitmovin.player.service.config.ConfigRepository
import com.bitmovin.player.service.error.ErrorHandler
import com.bitmovin.player.service.event.EventDispatcher
import com.bitmovin.player.service.latency.LatencyService
import com.bitmovin.player.service.metadata.MetadataManager
import com.bitmovin.player.service.playback.PlaybackService
import com.bitmovin.player.service.quality.audio.AudioQualityService
import com.bitmovin.player.service.quality.video.VideoQualityService
import com.bitmovin.player.service.source.SourceManager
import com.bitmovin.player.service.subtitle.SubtitleService
import com.bitmovin.player.service.thumbnail.ThumbnailService
import com.bitmovin.player.service.time.TimeService
import com.bitmovin.player.service.vr.VrService
import org.koin.core.module.Module
import org.koin.core.KoinApplication
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.android.ext.koin.androidContext

/**
 * The Bitmovin Player entry point.
 *
 * @param context The Android context.
 * @param playerConfiguration Configuration used of the player.
 * @param playerIntendedToUseCast Whether casting may be used when it is enabled in the configuration.
 */
public open class BitmovinPlayer protected constructor(
    private val context: Context,
    playerConfiguration: PlayerConfiguration,
    private val intendedToUseCast: Boolean,
) : PlayerAPI, EventHandler, RemoteControlAPI {

    /**
     * A null configuration is replaced by a default one, and casting is allowed. Only the
     * protected constructor can turn intendedToUseCast off.
     */
    @JvmOverloads
    public constructor(
        context: Context,
        playerConfiguration: PlayerConfiguration? = PlayerConfiguration(),
    ) : this(context, playerConfiguration ?: PlayerConfiguration(), true)

    /**
     * Compares the exact runtime class, so subclasses of CastBitmovinPlayer do not use the
     * cast-only module. In cast-only mode, adPlayer is null and no ad player is resolved.
     */
    private val usesCastOnlyKoin: Boolean = this::class == CastBitmovinPlayer::class

    private val injector: PlayerModules = PlayerInjectorFactory.createModules()
    private val koinModule: Module = if (usesCastOnlyKoin) injector.castOnlyModule() else injector.defaultModule()
    private val koinApplication: KoinApplication = PlayerInjectorFactory.createKoinApplication {
        androidContext(context)
        modules(koinModule)
    }

    private val mainHandler: Handler =
        koinApplication.koin.get()
    private val eventEmitter: EventDispatcher =
        koinApplication.koin.get()
    /**
     * The config is stored before any later initializer or init block reads it;
     * isCastEnabledInConfig depends on it in init.
     */
    private val configRepository: ConfigRepository =
        koinApplication.koin.get<ConfigRepository>().apply { setConfig(playerConfiguration) }
    private val errorHandler: ErrorHandler =
        koinApplication.koin.get()
    private val sourceManager: SourceManager =
        koinApplication.koin.get()
    private val adPlayer: AdPlayer? =
        if (usesCastOnlyKoin) null else koinApplication.koin.get()
    private val metadataManager: MetadataManager =
        koinApplication.koin.get()

    internal var destroyed = false
    internal var inBackground = false

    private val localPlayer: LocalPlayer =
        koinApplication.koin.get()
    internal var castPlayer: CastPlayer? = null
    private var castScope: CastScope? = null
    private var castModule: Module? = null

    private val bufferProxy: BufferApi = BufferProxy(this)
    /**
     * The lambdas read castPlayer and destroyed at call time, so the proxies follow cast attach
     * and release and see destroy without being rebuilt.
     */
    private val lowLatencyProxy: LowLatencyApi = LowLatencyProxy(localPlayer, { castPlayer }, { destroyed }, this::isCasting)
    private val vrProxy: VrApi = VrProxy(localPlayer, { castPlayer }, { destroyed }, this::isCasting)

    /**
     * The cast player is created only when casting is enabled in the config and the cast manager
     * is already initialized. Otherwise it is created later, in setup().
     */
    init {
        eventEmitter.subscribe(ErrorEvent::class, this::onError)
        if (isCastEnabledInConfig() && BitmovinCastManager.isInitialized()) {
            ensureCastPlayer()
        }
    }

    /**
     * Add an event listener that will be called when an event fires.
     *
     * @param listener The event listener that will be attached to the event emitter.
     */
    override fun addEventListener(listener: EventListener<*>?) {
        if (destroyed) return
        listener?.let { eventEmitter.addEventListener(listener) }
    }

    /**
     * Add a subtitle track to the player.
     *
     * @param subtitle The subtitle track to be added.
     * @return Controller for selecting/deselecting the subtitle
     */
    override fun addSubtitle(subtitle: SubtitleTrack): SubtitleTrackController? {
        return getPlayerForPlayback()?.addSubtitle(subtitle)
    }

    internal fun bufferApiGetLevel(type: BufferType, media: MediaType): BufferLevel {
        // With no player to ask, an unset level for the requested media and buffer type is
        // returned instead of null.
        return getPlayerForPlayback()?.buffer?.getLevel(type, media)
            ?: BufferLevel.createUnsetBufferLevel(media, type)
    }

    internal fun bufferApiSetTargetLevel(type: BufferType, value: Double) {
        getPlayerForControls()?.buffer?.setTargetLevel(type, value)
    }

    /**
     * End the current Google Cast session.
     */
    override fun castStop() {
        if (destroyed) return
        castPlayer?.castStop()
    }

    /**
     * Start casting the currently loaded source.
     */
    override fun castVideo() {
        if (destroyed) return
        castPlayer?.castVideo()
    }

    /**
     * Destroys all underlying components of the player used for playback and ad-playback.
     *
     * After calling this method, the player will not work and will ignore future calls of API functions.
     */
    override fun destroy() {
        releaseResources()
    }

    /**
     * Disables the gyroscopic controlled panning of 360° video playback
     */
    override fun disableGyroscope() {
        vr.isGyroscopeEnabled = false
    }

    /**
     * Disables the touch controlled panning of 360° video playback
     */
    override fun disableTouchControl() {
        vr.isTouchControlEnabled = false
    }

    /**
     * Enables the gyroscopic controlled panning of 360° video playback
     */
    override fun enableGyroscope() {
        vr.isGyroscopeEnabled = true
    }

    /**
     * Enables the touch controlled panning of 360° video playback
     */
    override fun enableTouchControl() {
        vr.isTouchControlEnabled = true
    }

    /**
     * Returns the audio track that is currently active or `null`.
     *
     * @return this player's currently active audio track.
     */
    override fun getAudio(): AudioTrack? {
        return getPlayerForPlayback()?.audio
    }

    /**
     * Returns the length of audio preloaded into the buffer in seconds.
     *
     * @return the length of audio preloaded into the buffer in seconds, or `Double.NEGATIVE_INFINITY` if the player has been destroyed
     */
    override fun getAudioBufferLength(): Double {
        // NEGATIVE_INFINITY here and in the other numeric getters marks the absence of a player,
        // which cannot happen before destroy.
        return getPlayerForPlayback()?.audioBufferLength ?: Double.NEGATIVE_INFINITY
    }

    /**
     * Returns the current audio quality, or `null`.
     *
     * @return the current audio quality, or `null`.
     */
    override fun getAudioQuality(): AudioQuality? {
        return getPlayerForPlayback()?.audioQuality
    }

    /**
     * Returns an array of available audio tracks.
     *
     * @return The audio tracks of the current stream or an empty array if none are available.
     */
    override fun getAvailableAudio(): Array<AudioTrack> {
        return getPlayerForPlayback()?.availableAudio ?: emptyArray()
    }

    /**
     * Returns the available audio qualities.
     *
     * @return Array of audio qualities or an empty array if none are available.
     */
    override fun getAvailableAudioQualities(): Array<AudioQuality> {
        return getPlayerForPlayback()?.availableAudioQualities ?: emptyArray()
    }

    /**
     * Returns an array of available subtitle tracks.
     *
     * @return list of available subtitles or an empty array if none are available.
     */
    override fun getAvailableSubtitles(): Array<SubtitleTrack> {
        return getPlayerForPlayback()?.availableSubtitles ?: emptyArray()
    }

    /**
     * Returns the available video qualities.
     *
     * @return Array of video qualities or an empty array if none are available.
     */
    override fun getAvailableVideoQualities(): Array<VideoQuality> {
        return getPlayerForPlayback()?.availableVideoQualities ?: emptyArray()
    }

    override val buffer: BufferApi
        get() = bufferProxy

    override val catchupConfiguration: LowLatencySynchronizationConfiguration
        get() = lowLatencyProxy.catchupConfiguration

    override val config: PlayerConfiguration?
        get() = if (destroyed) null else configRepository.getConfig()

    /**
     * The current playback position of the player in seconds.
     *
     * @return the position of the playhead in seconds, or `Double.NEGATIVE_INFINITY` if the player has been destroyed.
     */
    override fun getCurrentTime(): Double {
        return getPlayerForPlayback()?.currentTime ?: Double.NEGATIVE_INFINITY
    }

    /**
     * Returns the current video frame rate (FPS) of the video being played or 0 if this value can not be retrieved.
     *
     * @return the current video frame rate (FPS) of the video being played or 0 if this value can not be retrieved.
     */
    override fun getCurrentVideoFrameRate(): Float {
        return getPlayerForPlayback()?.currentVideoFrameRate ?: 0.0f
    }

    /**
     * Returns the number of dropped video frames.
     *
     * @return the number of dropped video frames, 0 if it can not be retrieved.
     */
    override fun getDroppedVideoFrames(): Int {
        return getPlayerForPlayback()?.droppedVideoFrames ?: 0
    }

    /**
     * The duration of the stream's source in seconds.
     *
     * @return the duration of the stream's source in seconds, or `Double.NEGATIVE_INFINITY` if the player has been destroyed.
     */
    override fun getDuration(): Double {
        return getPlayerForPlayback()?.duration ?: Double.NEGATIVE_INFINITY
    }

    override val fallbackConfiguration: LowLatencySynchronizationConfiguration
        get() = lowLatencyProxy.fallbackConfiguration

    override val gyroscopicOrientationProvider: OrientationProvider
        get() = vr.gyroscopicOrientationProvider

    override val latency: Double
        get() = lowLatencyProxy.latency

    override val lowLatency: LowLatencyApi
        get() = lowLatencyProxy

    /**
     * Returns the highest seekable time.
     *
     * @return the highest seekable time in seconds, or `Double.NEGATIVE_INFINITY` if the player has been destroyed.
     */
    override fun getMaxTimeShift(): Double {
        return getPlayerForPlayback()?.maxTimeShift ?: Double.NEGATIVE_INFINITY
    }

    /**
     * Returns information about the current audio quality.
     *
     * @return the current audio quality, or `null`.
     */
    override fun getPlaybackAudioData(): AudioQuality? {
        return getPlayerForPlayback()?.playbackAudioData
    }

    /**
     * The current playback speed.
     *
     * @return the current playback speed, or `Float.NEGATIVE_INFINITY` if the player has been destroyed.
     */
    override fun getPlaybackSpeed(): Float {
        return getPlayerForPlayback()?.playbackSpeed ?: Float.NEGATIVE_INFINITY
    }

    /**
     * Returns information about the current video quality.
     *
     * @return the current video quality, or `null`.
     */
    override fun getPlaybackVideoData(): VideoQuality? {
        return getPlayerForPlayback()?.playbackVideoData
    }

    /**
     * Returns the currently active subtitle track.
     *
     * @return the currently active subtitle track.
     */
    override fun getSubtitle(): SubtitleTrack? {
        return getPlayerForPlayback()?.subtitle
    }

    override val targetLatency: Double
        get() = lowLatencyProxy.targetLatency

    /**
     * Get thumbnail for specific time.
     *
     * @param time Time in seconds for which the thumbnail should be returned.
     * @return `Thumbnail` or `null` if no one exists.
     */
    override fun getThumbnail(time: Double): Thumbnail? {
        // Thumbnails always come from the local player, even while casting.
        if (destroyed) return null
        return localPlayer.getThumbnail(time)
    }

    /**
     * Returns the current time shift position of the player, or `Double.NEGATIVE_INFINITY`
     * if the player has been destroyed.
     */
    override fun getTimeShift(): Double {
        return getPlayerForPlayback()?.timeShift ?: Double.NEGATIVE_INFINITY
    }

    override val touchOrientationProvider: OrientationProvider
        get() = vr.touchOrientationProvider

    /**
     * Returns the duration of buffered video in seconds.
     *
     * @return the duration of buffered video in seconds, or `Double.NEGATIVE_INFINITY` if the player has been destroyed
     */
    override fun getVideoBufferLength(): Double {
        return getPlayerForPlayback()?.videoBufferLength ?: Double.NEGATIVE_INFINITY
    }

    /**
     * Returns the current video quality, or `null`.
     *
     * @return the current video quality, or `null`.
     */
    override fun getVideoQuality(): VideoQuality? {
        return getPlayerForPlayback()?.videoQuality
    }

    override val viewingDirection: ViewingDirection
        get() = vr.viewingDirection

    override val viewingDirectionChangeEventInterval: Double
        get() = vr.viewingDirectionChangeEventInterval

    override val viewingDirectionChangeThreshold: Double
        get() = vr.viewingDirectionChangeThreshold

    /**
     * The volume level.
     *
     * @return `Int.MIN_VALUE` if the player has been destroyed. The volume level otherwise
     */
    override fun getVolume(): Int {
        // Int.MIN_VALUE is returned only after destroy.
        return getPlayerForControls()?.volume ?: Int.MIN_VALUE
    }

    override val vr: VrApi
        get() = vrProxy

    /**
     * Returns `true` if the current playback video is an ad, otherwise `false`.
     *
     * @return `true` if the current playback video is an ad, otherwise `false`.
     */
    override fun isAd(): Boolean {
        return getPlayerForPlayback()?.isAd ?: false
    }

    override fun isCastAvailable(): Boolean {
        // Parsed as !destroyed && (castPlayer?.isCastAvailable() ?: false), so a null castPlayer
        // gives false.
        return !destroyed && castPlayer?.isCastAvailable() ?: false
    }

    /**
     * Find out if the player is currently casting to a Google Cast receiver.
     *
     * @return true if the player is currently casting, false otherwise.
     */
    override fun isCasting(): Boolean {
        return !destroyed && castPlayer?.isCasting() ?: false
    }

    override val isGyroscopeEnabled: Boolean
        get() = vr.isGyroscopeEnabled

    /**
     * Indicates if the currently loaded source is live.
     *
     * @return true if the currently loaded source is live, otherwise false.
     */
    override fun isLive(): Boolean {
        // Always read from the local player, even while casting.
        return !destroyed && localPlayer.isLive
    }

    /**
     * Indicates whether the audio is muted.
     *
     * @return `true` if the audio is muted, `false` otherwise.
     */
    override fun isMuted(): Boolean {
        return getPlayerForControls()?.isMuted ?: false
    }

    /**
     * Indicates whether the player is paused or not.
     *
     * @return `true` if the player currently is paused, `false` otherwise.
     */
    override fun isPaused(): Boolean {
        return getPlayerForControls()?.isPaused ?: false
    }

    /**
     * Indicates whether the player is currently playing or not.
     *
     * @return `true` if the player currently is playing, `false` otherwise.
     */
    override fun isPlaying(): Boolean {
        return getPlayerForControls()?.isPlaying ?: false
    }

    /**
     * Indicates if the player is currently stalled.
     *
     * @return true if the player is currently stalled, otherwise false.
     */
    override fun isStalled(): Boolean {
        return getPlayerForPlayback()?.isStalled ?: false
    }

    override val isStereo: Boolean
        get() = vr.isStereo

    override val isTouchControlEnabled: Boolean
        get() = vr.isTouchControlEnabled

    /**
     * Loads new source item by calling [load] with a transformed source configuration.
     *
     * @param sourceItem [SourceItem] that should be loaded.
     */
    override fun load(sourceItem: SourceItem) {
        // Start offset and its timeline reference are copied from the item's options into a
        // single-item configuration.
        val config = SourceConfiguration()
        config.startOffset = sourceItem.options.startOffset
        config.startOffsetTimelineReference = sourceItem.options.startOffsetTimelineReference
        config.addSourceItem(sourceItem)
        load(config)
    }

    /**
     * Loads the source configured in the given [SourceConfiguration] instance
     * on the local player and, if present, on the cast player.
     *
     * @param sourceConfiguration The [SourceConfiguration] object that contains the configuration for
     * one or more sources.
     */
    @Deprecated(message = "Use load(SourceItem) instead")
    override fun load(sourceConfiguration: SourceConfiguration) {
        if (destroyed) return
        // The source configuration is stored before loading, even if loading then throws.
        configRepository.setSourceConfiguration(sourceConfiguration)
        try {
            // The local player loads first. If it throws ErrorException, the cast player does not
            // load, and the error goes to the error handler instead of the caller.
            localPlayer.load(sourceConfiguration)
            castPlayer?.load(sourceConfiguration)
        } catch (e: ErrorException) {
            errorHandler.handle(e.errorEvent)
        }
    }

    override fun moveViewingDirection(direction: Vector3) {
        vr.moveViewingDirection(direction)
    }

    /**
     * Mute the currently active audio.
     */
    override fun mute() {
        getPlayerForControls()?.mute()
    }

    /**
     * Notifies the player about an 'onResume' event.
     */
    public fun onResume() {
        // Only onResume resumes the local player; onStart just clears the background flag.
        if (destroyed) return
        inBackground = false

        localPlayer.resume()
    }

    /**
     * Notifies the player about an 'onStart' event.
     */
    public fun onStart() {
        if (destroyed) return
        inBackground = false
    }

    /**
     * Notifies the player about an 'onPause' event.
     */
    public fun onPause() {
    }

    /**
     * Notifies the player about an 'onStop' event.
     */
    public fun onStop() {
        // Only the local player is paused, so a cast session keeps playing while the app is in the
        // background.
        if (destroyed) return
        inBackground = true

        // pause the local player only and leave casting state unchanged
        if (localPlayer.isPlaying) {
            localPlayer.pause()
        }
    }

    /**
     * Pause the playback.
     */
    override fun pause() {
        getPlayerForControls()?.pause()
    }

    /**
     * Start the playback.
     */
    override fun play() {
        getPlayerForControls()?.play()
    }

    /**
     * Preload the currently configured source.
     */
    override fun preload() {
        if (destroyed) return
        localPlayer.preload()
        castPlayer?.preload()
    }

    /**
     * Remove an event listener.
     *
     * @param listener The event listener to be removed from the event emitter.
     */
    override fun removeEventListener(listener: EventListener<*>?) {
        if (destroyed) return
        listener?.let { eventEmitter.removeEventListener(listener) }
    }

    /**
     * Remove a subtitle track from the player.
     *
     * @param trackID ID of the subtitle that should be removed.
     */
    override fun removeSubtitle(trackID: String) {
        if (destroyed) return
        // While casting, the track is removed on both players; otherwise only locally.
        if (isCasting()) {
            this.castPlayer?.removeSubtitle(trackID)
        }
        this.localPlayer.removeSubtitle(trackID)
    }

    /**
     * Schedule an ad for later playback.
     *
     * @param adItem [AdItem] to be scheduled.
     */
    override fun scheduleAd(adItem: AdItem) {
        getPlayerForPlayback()?.scheduleAd(adItem)
    }

    /**
     * Jump to a given playback position.
     *
     * @param time the playhead position to jump to in seconds.
     */
    override fun seek(time: Double) {
        getPlayerForControls()?.seek(time)
    }

    /**
     * Sets the view in which ads should be rendered.
     *
     * @param adViewGroup the viewgroup in which ads should be rendered.
     */
    override fun setAdViewGroup(adViewGroup: ViewGroup?) {
        if (destroyed) return
        localPlayer.setAdViewGroup(adViewGroup)
    }

    /**
     * Set the active audio track.
     *
     * @param trackId The ID of an [AudioTrack] that is part of the list of available tracks.
     */
    override fun setAudio(trackId: String?) {
        getPlayerForPlayback()?.setAudio(trackId)
    }

    /**
     * Set audio quality by quality id.
     *
     * @param qualityID quality id to be selected
     */
    override fun setAudioQuality(qualityID: String?) {
        getPlayerForPlayback()?.setAudioQuality(qualityID)
    }

    override fun setCatchupConfiguration(catchupConfiguration: LowLatencySynchronizationConfiguration?) {
        lowLatencyProxy.setCatchupConfiguration(catchupConfiguration)
    }

    override fun setFallbackConfiguration(fallbackConfiguration: LowLatencySynchronizationConfiguration?) {
        lowLatencyProxy.setFallbackConfiguration(fallbackConfiguration)
    }

    override fun setGyroscopicOrientationProvider(orientationProvider: OrientationProvider?) {
        vr.setGyroscopicOrientationProvider(orientationProvider)
    }

    /**
     * Set the maximum selectable video bitrate.
     *
     * @param maxSelectableVideoBitrate The maximum selectable video bitrate.
     */
    override fun setMaxSelectableVideoBitrate(maxSelectableVideoBitrate: Int) {
        if (destroyed) return
        // While casting, the limit goes to both players, so the local player keeps it after the
        // session ends.
        if (isCasting()) {
            castPlayer?.setMaxSelectableVideoBitrate(maxSelectableVideoBitrate)
        }
        localPlayer.setMaxSelectableVideoBitrate(maxSelectableVideoBitrate)
    }

    /**
     * Set the playback speed.
     *
     * @param speed One being the default.
     */
    override fun setPlaybackSpeed(speed: Float) {
        if (destroyed) return
        // Unlike bitrate, speed is sent to any attached cast player, casting or not.
        castPlayer?.setPlaybackSpeed(speed)
        localPlayer.setPlaybackSpeed(speed)
    }

    override fun setStereo(stereo: Boolean) {
        vr.setStereo(stereo)
    }

    /**
     * Set the active subtitle.
     *
     * @param trackId The ID of an [SubtitleTrack] that is part of the list of available subtitles.
     */
    override fun setSubtitle(trackId: String?) {
        getPlayerForPlayback()?.setSubtitle(trackId)
    }

    /**
     * Set the surface to render the player content into.
     *
     * @param surface The surface on which the content should be drawn.
     */
    override fun setSurface(surface: Surface?) {
        if (destroyed) return
        localPlayer.setSurface(surface)
    }

    /**
     * Set the surface holder to render the player content into.
     *
     * @param surfaceHolder The surface holder on which the content should be drawn.
     */
    override fun setSurface(surfaceHolder: SurfaceHolder?) {
        if (destroyed) return
        localPlayer.setSurface(surfaceHolder)
    }

    /**
     * Sets a target latency for low latency streams.
     *
     * @param latency low latency target.
     */
    override fun setTargetLatency(latency: Double) {
        lowLatencyProxy.setTargetLatency(latency)
    }

    override fun setTouchOrientationProvider(orientationProvider: OrientationProvider?) {
        vr.setTouchOrientationProvider(orientationProvider)
    }

    /**
     * Set video quality by quality id.
     *
     * @param qualityID quality id to be selected
     */
    override fun setVideoQuality(qualityID: String?) {
        getPlayerForPlayback()?.setVideoQuality(qualityID)
    }

    override fun setViewingDirection(viewingDirection: ViewingDirection) {
        vr.setViewingDirection(viewingDirection)
    }

    override fun setViewingDirectionChangeEventInterval(interval: Double) {
        vr.setViewingDirectionChangeEventInterval(interval)
    }

    override fun setViewingDirectionChangeThreshold(threshold: Double) {
        vr.setViewingDirectionChangeThreshold(threshold)
    }

    /**
     * Set the volume level.
     *
     * @param volume The volume level.
     */
    override fun setVolume(volume: Int) {
        getPlayerForControls()?.setVolume(volume)
    }

    override fun setVrRenderer(vrRenderer: VrRenderer?) {
        vr.setVrRenderer(vrRenderer)
    }

    /**
     * Setup the player with the provided [PlayerConfiguration].
     *
     * @param playerConfiguration The [PlayerConfiguration] used to configure the player.
     */
    override fun setup(playerConfiguration: PlayerConfiguration?) {
        if (destroyed) return
        // Null falls back to a default configuration, which is stored before the players are set
        // up, so the cast check below reads the new config.
        val config = playerConfiguration ?: PlayerConfiguration()
        this.configRepository.setConfig(config)
        try {
            localPlayer.setup(config)
            // When casting is allowed, the player is created on demand here, so a player built
            // without cast can pick it up on a later setup.
            if (isCastEnabledInConfig() && BitmovinCastManager.isInitialized()) {
                ensureCastPlayer().setup(config)
            } else {
                // Casting is not possible with this configuration: release a previously
                // attached CastPlayer and its scope.
                releaseCastResources()
            }
        } catch (e: ErrorException) {
            this.errorHandler.handle(e.errorEvent)
        }
    }

    /**
     * Skip a playing ad.
     */
    override fun skipAd() {
        getPlayerForPlayback()?.skipAd()
    }

    /**
     * Shift the playhead by a given offset.
     *
     * @param offset the offset in seconds to time shift the playhead.
     */
    override fun timeShift(offset: Double) {
        getPlayerForPlayback()?.timeShift(offset)
    }

    /**
     *  Unload the currently configured source on the local and the cast player.
     */
    override fun unload() {
        if (destroyed) return
        localPlayer.unload()
        castPlayer?.unload()
    }

    /**
     * Unmute the currently active audio.
     */
    override fun unmute() {
        getPlayerForControls()?.unmute()
    }

    // Controls go to the cast player as soon as a cast session is starting or active.
    private fun getPlayerForControls(): PlayerAPI? {
        return if (destroyed) {
            null
        } else if (isCastSessionActive()) {
            castPlayer
        } else {
            localPlayer
        }
    }

    // Playback information comes from the cast player only while casting.
    private fun getPlayerForPlayback(): PlayerAPI? {
        return if (destroyed) {
            null
        } else if (isCasting()) {
            castPlayer
        } else {
            localPlayer
        }
    }

    /**
     * False whenever intendedToUseCast is false or remoteControlConfiguration is null, whatever
     * isCastEnabled says.
     */
    private fun isCastEnabledInConfig(): Boolean =
        intendedToUseCast && configRepository.getConfig().remoteControlConfiguration?.isCastEnabled == true

    /**
     * Creates the cast module on first use and loads it into Koin if needed. After that it returns
     * the existing castPlayer; if none exists, it resolves a new player and scope and keeps both,
     * so repeated calls return the same instance. Callers check isCastEnabledInConfig and
     * BitmovinCastManager.isInitialized first, because this reads
     * BitmovinCastManager.getInstance().
     */
    private fun ensureCastPlayer(): CastPlayer {
        val module = castModule
            ?: injector.castModule(BitmovinCastManager.getInstance().googleCastReceiverVersion).also {
                castModule = it
            }
        // The module stays cached after releaseCastResources unloads it, so it has to be reloaded
        // here before the player can be resolved again.
        if (!module.isLoaded) {
            koinApplication.koin.loadModules(listOf(module))
        }
        return castPlayer ?: run {
            val player: CastPlayer = koinApplication.koin.get()
            // The scope is resolved with a provider wrapping this player, and is cancelled and
            // cleared together with castPlayer in releaseCastResources.
            val scope: CastScope = koinApplication.koin.get { parametersOf(ScopeParametersProvider(this)) }
            castScope = scope
            castPlayer = player
            player
        }
    }

    /**
     * A null castPlayer counts as no active session.
     */
    private fun isCastSessionActive(): Boolean =
        castPlayer?.let { player -> player.isCasting() || player.isCastSessionStarting() } ?: false

    private fun onError(event: ErrorEvent) {
        mainHandler.post {
            handleErrorEvent(event)
        }
    }

    /**
     * Runs on the main thread via onError. Every error unloads first; only codes 1016, 1017 and
     * 1018 go on to tear the player down. Any other code leaves the player alive with no source
     * loaded.
     */
    private fun handleErrorEvent(errorEvent: ErrorEvent) {
        unload()
        when (errorEvent.code) {
            // These errors destroy the player.
            1016, 1017, 1018 -> {
                // destroy() and releaseResources() both return at once when destroyed is already
                // true, so the second call only runs if destroy() has not set the flag. Error
                // events that arrive after teardown are therefore harmless.
                destroy()
                if (!destroyed) {
                    releaseResources()
                }
            }
        }
    }

    /**
     * Idempotent: the flag is set before any teardown step, so re-entrant calls return at once.
     * Once it is set, every public method that checks it becomes a no-op.
     */
    private fun releaseResources() {
        if (destroyed) return
        // Must be set before emitting DestroyEvent, so listeners that call back into the player
        // see it as destroyed and get the null, NEGATIVE_INFINITY or no-op answers.
        destroyed = true
        // Emitted before eventEmitter.stop() in stopPlaybackServices, while listeners can still
        // receive it.
        eventEmitter.emit(DestroyEvent())
        localPlayer.destroy()
        // Cast teardown runs before the default module is unloaded and the Koin application is
        // closed, because stopCastServices still resolves services from this Koin instance.
        releaseCastResources()
        stopPlaybackServices()
        // Services are stopped first because stopPlaybackServices resolves them through koin.get,
        // which needs the module to still be loaded.
        koinApplication.koin.unloadModules(listOf(koinModule))
        koinApplication.close()
    }

    /**
     * Also called from setup() when casting is not possible. It leaves castModule set, so a later
     * ensureCastPlayer reuses the same module instance and reloads it if needed.
     */
    private fun releaseCastResources() {
        castPlayer?.destroy()
        castPlayer = null
        castScope?.cancel()
        castScope = null
        // The stop calls resolve cast services through koin.get, so they must run while the module
        // is still loaded. The isLoaded check also makes a second call a no-op.
        castModule?.let { module ->
            if (module.isLoaded) {
                stopCastServices()
                koinApplication.koin.unloadModules(listOf(module))
            }
        }
    }

    private fun stopPlaybackServices() {
        koinApplication.koin.get<TimeService>().stop()
        koinApplication.koin.get<PlaybackService>().stop()
        koinApplication.koin.get<AudioService>().stop()
        koinApplication.koin.get<VideoQualityService>().stop()
        koinApplication.koin.get<SubtitleService>().stop()
        koinApplication.koin.get<AudioQualityService>().stop()
        koinApplication.koin.get<BufferService>().stop()
        koinApplication.koin.get<ThumbnailService>().stop()
        koinApplication.koin.get<LatencyService>().stop()
        koinApplication.koin.get<VrService>().stop()

        adPlayer?.stop()
        sourceManager.stop()
        metadataManager.stop()
        eventEmitter.stop()
        configRepository.stop()
        errorHandler.stop()
    }

    private fun stopCastServices() {
        koinApplication.koin.get<CastService>().stop()
        // getOrNull is used because the session handler may not be resolvable; the other cast
        // services are fetched with get, which expects them to be present.
        koinApplication.koin.getOrNull<CastSessionHandler>()?.release()
        koinApplication.koin.get<EventDispatcher>(named("CastEventEmitter")).stop()
        koinApplication.koin.get<PlaybackService>(QualifierHolder.CAST).stop()
        koinApplication.koin.get<TimeService>(QualifierHolder.CAST).stop()
        koinApplication.koin.get<AudioService>(QualifierHolder.CAST).stop()
        koinApplication.koin.get<SubtitleService>(QualifierHolder.CAST).stop()
        koinApplication.koin.get<VideoQualityService>(QualifierHolder.CAST).stop()
        koinApplication.koin.get<AudioQualityService>(QualifierHolder.CAST).stop()
        koinApplication.koin.get<BufferService>(QualifierHolder.CAST).stop()
    }
}
