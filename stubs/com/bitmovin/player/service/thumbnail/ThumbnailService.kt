// Stand-in for the player library's thumbnail service (not served by any registry): written from its callers.
package com.bitmovin.player.service.thumbnail

import android.net.Uri
import com.bitmovin.player.config.Thumbnail
import com.bitmovin.player.config.track.ThumbnailTrack
import com.bitmovin.player.service.PlayerService
import java.net.URL

/**
 * Thumbnails of the loaded source, read from its thumbnail track: a WebVTT file whose cues name an
 * image, optionally a region of a sprite (`sprite.jpg#xywh=0,0,160,90`), relative to the track.
 */
class ThumbnailService : PlayerService() {
    private var thumbnails = emptyList<Thumbnail>()

    /** Reads the track's cues (none for a null track); throws when the track cannot be read. */
    fun load(track: ThumbnailTrack?) {
        thumbnails = emptyList()
        val base = URL(track?.url ?: return)
        val lines = base.openStream().bufferedReader().use { it.readLines() }
        thumbnails = lines.indices.filter { "-->" in lines[it] && it + 1 < lines.size }.map { i ->
            val (start, end) = lines[i].split("-->").map { time(it.trim().substringBefore(' ')) }
            val text = lines[i + 1].trim()
            val xywh = text.substringAfter("#xywh=", "").split(',').map { it.trim().toIntOrNull() ?: 0 }
            val uri = Uri.parse(URL(base, text.substringBefore('#')).toString())
            Thumbnail(start, end, xywh.getOrElse(0) { 0 }, xywh.getOrElse(1) { 0 }, xywh.getOrElse(2) { 0 }, xywh.getOrElse(3) { 0 }, uri, text)
        }
    }

    /** The thumbnail whose cue covers [time], or null. */
    fun get(time: Double): Thumbnail? = thumbnails.firstOrNull { time >= it.start && time < it.end }

    fun clear() {
        thumbnails = emptyList()
    }

    override fun stop() {
        super.stop()
        clear()
    }

    /** "hh:mm:ss.mmm" or "mm:ss.mmm" in seconds. */
    private fun time(text: String) = text.split(':').fold(0.0) { total, part -> total * 60 + part.toDouble() }
}
