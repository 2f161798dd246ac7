// Stand-in for the player library's local playback engine (not served by any registry): written from its callers.
// It decodes no media and draws nothing; subtitles play as text. It reads the loaded HLS playlist for
// duration, live state, variants and renditions, keeps a playback clock on the main looper and emits
// the events a player emits.
package com.bitmovin.player

import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import com.bitmovin.player.api.event.data.*
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.config.TweaksConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.config.network.HttpRequest
import com.bitmovin.player.config.network.HttpRequestType
import com.bitmovin.player.config.network.PreprocessHttpResponseLoader
import com.bitmovin.player.config.network.readForUnsetLength
import com.bitmovin.player.config.quality.VideoQuality
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.Cue
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.service.ad.AdPlayer
import com.bitmovin.player.service.config.ConfigRepository
import com.bitmovin.player.service.event.EventDispatcher
import com.bitmovin.player.service.thumbnail.ThumbnailService
import com.bitmovin.player.util.ScopeProvider
import com.bitmovin.player.util.helpers.hlsAttributes
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.text.Subtitle
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.io.IOException
import java.net.URL
import kotlin.math.ceil

/**
 * Loading reads the playlist at once, on the caller's thread: a media playlist's `#EXTINF`
 * durations add up to the duration and `#EXT-X-ENDLIST` marks it as not live (a live one's
 * segments make up its time-shift window); a master playlist gives the video qualities and the
 * audio and subtitle renditions and is followed to its first variant. A source that cannot be read
 * fails the load with an [ErrorException]. While playing, the clock advances the position by the
 * elapsed time times the speed and emits a [TimeChangedEvent] every `timeChangedInterval` seconds
 * of the tweaks configuration; at the end it emits [PlaybackFinishedEvent] and stops.
 *
 * Subtitles play as text: the selected track's WebVTT (a file, or an HLS media playlist of WebVTT
 * segments) is read when it is selected, and [CueEnterEvent] and [CueExitEvent] follow the
 * position as the clock passes each cue's start and end.
 */
class LocalPlayer(
    private val eventEmitter: EventDispatcher,
    configRepository: ConfigRepository,
    private val handler: Handler,
    private val thumbnailService: ThumbnailService,
    adPlayer: AdPlayer?,
) : BasePlayer(configRepository, adPlayer) {
    private val tick = Runnable { onTick() }
    private var anchorTime = 0.0
    private var anchorMillis = 0L
    private var cueTrack: SubtitleTrack? = null
    private var cues = emptyList<Cue>()
    private var shownCues = emptyList<Cue>()
    private val cueTick = Runnable {
        advance()
        updateCues()
    }

    override fun emit(event: BitmovinPlayerEvent) = eventEmitter.emit(event)

    /**
     * The new configuration is announced (the view and its UI restyle from it); one with a source
     * is announced by loading it.
     */
    override fun setup(playerConfiguration: PlayerConfiguration?) {
        playerConfiguration?.takeIf { it.sourceItem == null }?.let { emit(ConfigurationUpdatedEvent(it)) }
        super.setup(playerConfiguration)
    }

    /**
     * Replaces the loaded source. It first announces the player's configuration, which now holds
     * the source (the view refreshes its render surface). On success it emits source loaded (and
     * the video size when the playlist tells it) and ready, then plays if autoplay is on. The start
     * offset counts from the start, or with [TimelineReferencePoint.END] back from the end (a live
     * source: a time shift within its window; without a reference point it starts at the live edge).
     */
    override fun load(sourceItem: SourceItem) {
        unload()
        source = sourceItem
        config?.let { emit(ConfigurationUpdatedEvent(it)) }
        emit(SourceLoadEvent(sourceItem))
        val url = sourceItem.hlsSource?.url
        val playlist = try {
            readPlaylist(URL(url ?: throw IOException("no HLS source")), true)
        } catch (e: Exception) {
            throw ErrorException(ErrorEvent(ERROR_SOURCE_UNREADABLE, "Cannot read the source $url: $e"))
        }
        live = playlist.live
        length = if (live) Double.POSITIVE_INFINITY else playlist.duration
        window = if (live) playlist.duration else 0.0
        val (offset, reference) = sourceItem.options
        val span = if (live) window else length
        val start = (if (reference == TimelineReferencePoint.END) span - offset else offset).coerceIn(0.0, span)
        if (!live) time = start else if (reference != null) shift = start - window
        videoQualities = playlist.qualities
        audioTracks = playlist.audio
        audioTrack = audioTracks.firstOrNull { it.isDefault } ?: audioTracks.firstOrNull()
        subtitleTracks += playlist.subtitles
        subtitleTrack = subtitleTracks.firstOrNull { it.isDefault }
        try {
            thumbnailService.load(sourceItem.thumbnailTrack)
        } catch (e: Exception) {
            emit(WarningEvent(WARNING_THUMBNAILS_UNREADABLE, "Cannot read the thumbnails: $e"))
        }
        isReady = true
        emit(SourceLoadedEvent())
        getVideoQuality()?.takeIf { it.width > 0 && it.height > 0 }?.let {
            emit(VideoSizeChangedEvent(it.width, it.height, it.width.toFloat() / it.height))
        }
        emit(ReadyEvent())
        config?.advertisingConfiguration?.schedule?.forEach(::scheduleAd)
        if (config?.playbackConfiguration?.isAutoplayEnabled == true) play()
    }

    override fun unload() {
        thumbnailService.clear()
        super.unload()
        updateCues()
    }

    override fun destroy() {
        thumbnailService.clear()
        super.destroy()
        updateCues()
    }

    override fun setSubtitle(trackId: String?) {
        super.setSubtitle(trackId)
        updateCues()
    }

    /** The host is back in the foreground: the clock picks up from now; playback stays as it was. */
    fun resume() {
        advance()
        clockChanged()
    }

    override fun getThumbnail(time: Double): Thumbnail? = if (isReady) thumbnailService.get(time) else null

    // The position is counted from the last change of playing, position or speed, so it does not
    // drift by adding up ticks.
    override fun advance() {
        if (playing) {
            time = anchorTime + (SystemClock.uptimeMillis() - anchorMillis).toDouble() / C.MILLIS_PER_SECOND * speed
            if (!live) time = time.coerceAtMost(length)
        }
    }

    override fun clockChanged() {
        anchorTime = time
        anchorMillis = SystemClock.uptimeMillis()
        schedule()
        updateCues()
    }

    /**
     * Reads the selected track's cues when the selection changed (an unreadable one gives a
     * warning and no cues), exits the shown cues that are no longer current, enters the current
     * ones not shown yet, and while playing wakes up at the next cue start or end.
     */
    private fun updateCues() {
        if (cueTrack != subtitleTrack) {
            cueTrack = subtitleTrack
            cues = try {
                subtitleTrack?.url?.let { readCues(URL(it)) }.orEmpty()
            } catch (e: Exception) {
                emit(WarningEvent(WARNING_SUBTITLES_UNREADABLE, "Cannot read the subtitles: $e"))
                emptyList()
            }
        }
        val current = cues.filter { time >= it.start && time < it.end }
        (shownCues - current).forEach { emit(CueExitEvent(it)) }
        (current - shownCues).forEach { emit(CueEnterEvent(it)) }
        shownCues = current
        handler.removeCallbacks(cueTick)
        val next = cues.flatMap { listOf(it.start, it.end) }.filter { it > time }.minOrNull() ?: return
        if (playing) handler.postDelayed(cueTick, ceil((next - time) * C.MILLIS_PER_SECOND / speed).toLong())
    }

    /** The cues of a WebVTT file, or of every WebVTT segment of an HLS media playlist. */
    private fun readCues(url: URL): List<Cue> {
        val bytes = open(url).use { it.readBytes() }
        val text = String(bytes)
        if (text.startsWith("#EXTM3U")) {
            return text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.flatMap { readCues(URL(url, it)) }
        }
        // The decoder gives the cues current at each event time; a cue runs from the event where
        // its text appears to the one where it goes.
        val subtitle = decodeWebvtt(bytes)
        val cues = mutableListOf<Cue>()
        val starts = mutableMapOf<String, Double>()
        for (i in 0 until subtitle.eventTimeCount) {
            val us = subtitle.getEventTime(i)
            val texts = subtitle.getCues(us).map { it.text.toString() }
            (starts.keys - texts).forEach { cues += Cue(starts.remove(it)!!, us.toDouble() / C.MICROS_PER_SECOND, it) }
            texts.forEach { starts.getOrPut(it) { us.toDouble() / C.MICROS_PER_SECOND } }
        }
        return cues
    }

    /** ExoPlayer's WebVTT decoder works on its own thread: one buffer in, its subtitle out. */
    private fun decodeWebvtt(bytes: ByteArray): Subtitle {
        val decoder = WebvttDecoder()
        try {
            decoder.queueInputBuffer(decoder.dequeueInputBuffer()!!.apply {
                ensureSpaceForWrite(bytes.size)
                data!!.put(bytes).flip()
            })
            while (true) decoder.dequeueOutputBuffer()?.let { return it } ?: Thread.sleep(1)
        } finally {
            decoder.release()
        }
    }

    private fun schedule() {
        handler.removeCallbacks(tick)
        if (playing) handler.postDelayed(tick, interval())
    }

    private fun interval(): Long {
        val seconds = config?.tweaksConfiguration?.timeChangedInterval ?: TweaksConfiguration.DEFAULT_TIME_CHANGED_EVENT_INTERVAL
        return (seconds * C.MILLIS_PER_SECOND).toLong().coerceAtLeast(1)
    }

    private fun onTick() {
        advance()
        emit(TimeChangedEvent(time))
        // A listener may have paused, unloaded or destroyed the player meanwhile.
        if (!playing) return
        if (!live && time >= length) {
            playing = false
            clockChanged()
            emit(PlaybackFinishedEvent())
        } else {
            schedule()
        }
    }

    /** What the engine learns from a playlist; [duration] is a live playlist's window. */
    private class Playlist(
        val duration: Double,
        val live: Boolean,
        val qualities: List<VideoQuality> = emptyList(),
        val audio: List<AudioTrack> = emptyList(),
        val subtitles: List<SubtitleTrack> = emptyList(),
    )

    /**
     * An http(s) playlist is read with ExoPlayer's HTTP source, through the configuration's
     * response callback if it has one.
     */
    private fun readText(url: URL): String {
        if (url.protocol != "http" && url.protocol != "https") return open(url).bufferedReader().use { it.readText() }
        val http = DefaultHttpDataSource.Factory().setConnectTimeoutMs(TIMEOUT_MS).setReadTimeoutMs(TIMEOUT_MS).createDataSource()
        try {
            val contentLength = http.open(DataSpec(Uri.parse(url.toString())))
            val callback = config?.networkConfiguration?.preprocessHttpResponseCallback
                ?: return String(readForUnsetLength(http))
            val loader = PreprocessHttpResponseLoader(HttpRequest(url.toString(), null, null, "GET"), callback,
                HttpRequestType.MANIFEST, http, ScopeProvider(), contentLength)
            return ByteArray(loader.prepare()).also { loader.read(it, 0, it.size) }.let(::String)
        } finally {
            http.close()
        }
    }

    /** Opens [url] with the engine's timeouts. */
    private fun open(url: URL) = url.openConnection().apply {
        connectTimeout = TIMEOUT_MS
        readTimeout = TIMEOUT_MS
    }.getInputStream()

    private fun readPlaylist(url: URL, followVariant: Boolean): Playlist {
        val text = readText(url)
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.firstOrNull() != "#EXTM3U") throw IOException("not an HLS playlist")
        val variants = lines.indices.filter { lines[it].startsWith("#EXT-X-STREAM-INF:") }
        if (variants.isEmpty()) {
            val duration = lines.filter { it.startsWith("#EXTINF:") }
                .sumOf { it.substringAfter(':').substringBefore(',').trim().toDouble() }
            return Playlist(duration, lines.none { it == "#EXT-X-ENDLIST" })
        }
        if (!followVariant) throw IOException("a variant is a master playlist")
        val first = lines.getOrNull(variants[0] + 1)?.takeUnless { it.startsWith("#") }
            ?: throw IOException("variant without URI")
        val media = readPlaylist(URL(url, first), false)
        val qualities = variants.mapIndexed { n, i ->
            val a = hlsAttributes(lines[i])
            val size = a["RESOLUTION"]?.split('x')?.map { it.toIntOrNull() ?: 0 }
            val height = size?.getOrNull(1) ?: 0
            VideoQuality("video-$n", if (height > 0) "${height}p" else null, a["BANDWIDTH"]?.toIntOrNull() ?: 0,
                a["CODECS"], a["FRAME-RATE"]?.toFloatOrNull() ?: 0f, size?.getOrNull(0) ?: 0, height)
        }
        val renditions = lines.filter { it.startsWith("#EXT-X-MEDIA:") }.map(::hlsAttributes)
        fun of(type: String) = renditions.filter { it["TYPE"] == type }
        val audio = of("AUDIO").mapIndexed { n, a ->
            AudioTrack(a["URI"]?.let { URL(url, it).toString() }, a["NAME"], "audio-$n", a["DEFAULT"] == "YES", a["LANGUAGE"])
        }
        val subtitles = of("SUBTITLES").mapIndexed { n, a ->
            SubtitleTrack(a["URI"]?.let { URL(url, it).toString() }, null, a["NAME"], "subtitle-$n",
                a["DEFAULT"] == "YES", a["LANGUAGE"], a["FORCED"] == "YES", emptyList())
        }
        return Playlist(media.duration, media.live, qualities, audio, subtitles)
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
