// Stand-in for the player library's offline download controller (not served by any registry): written from its
// callers. Stores the source's HLS playlists and the files they list (java.net, file: or http:) into location/id.
package com.bitmovin.player.offline.service

import android.content.Context
import android.net.Uri
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.offline.DrmLicenseInformation
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerListener
import com.bitmovin.player.offline.OfflineSourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntry
import com.bitmovin.player.offline.options.OfflineOptionEntryAction.DELETE
import com.bitmovin.player.offline.options.OfflineOptionEntryAction.DOWNLOAD
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.util.helpers.hlsAttributes
import com.google.android.exoplayer2.scheduler.Requirements
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.coroutines.coroutineContext

/**
 * Layout: location/id/index.m3u8 is the stored source playlist. A media playlist source keeps its files beside
 * it; a master playlist keeps each downloaded rendition in the subdirectory named by its entry id, and the stored
 * master lists only those. Stored files are named by their order in their playlist, which is rewritten to match.
 * Files are written under a temporary name first, so a resumed download skips the ones already complete.
 */
class OfflineDownloadController(
    private val content: OfflineContent,
    private val listener: OfflineContentManagerListener,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") downloadService: Class<out BitmovinDownloadService>,
    private val storage: OfflineStorage,
    private val licenseInformation: () -> DrmLicenseInformation?,
    dispatcher: CoroutineDispatcher,
    @Suppress("UNUSED_PARAMETER") flags: Int,
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val source get() = content.sourceItem
    private val sourceUrl get() = source.hlsSource?.url ?: throw IOException("The source item has no HLS source")
    private var job: Job? = null

    /** The options of the latest process call until they are done, so resume can continue them. */
    @Volatile
    private var pending: OfflineContentOptions? = null

    @Volatile
    private var suspended = false

    fun getOptions() {
        work { listener.onOptionsAvailable(source, readOptions()) }
    }

    @Throws(NoConnectionException::class)
    fun process(options: OfflineContentOptions) {
        checkConnection()
        pending = options
        if (!suspended) start(options)
    }

    fun getUsedStorage(): Long = storage.usedBytes(content)

    @Throws(IOException::class, DrmLicenseKeyExpiredException::class)
    fun getOfflineSourceItem(): OfflineSourceItem {
        val playlist = File(storage.directory(content), INDEX)
        if (!playlist.isFile) throw IOException("Nothing of ${content.id} is stored")
        licenseInformation()?.let {
            if (it.licenseDuration <= 0) throw DrmLicenseKeyExpiredException("The DRM licence of ${content.id} has expired")
        }
        return OfflineSourceItem(playlist).also { it.title = source.title }
    }

    /** Stops the running download; it continues at [resume]. */
    fun suspend() {
        if (suspended) return
        suspended = true
        scope.coroutineContext[Job]?.children?.forEach { it.cancel() }
        listener.onSuspended(source)
    }

    fun resume() {
        if (!suspended) return
        suspended = false
        listener.onResumed(source)
        pending?.let { start(it) }
    }

    fun deleteAll() {
        pending = null
        runBlocking { scope.coroutineContext[Job]?.children?.forEach { it.cancelAndJoin() } }
        storage.delete(content)
    }

    /** Later callbacks are dropped. */
    fun release() = scope.cancel()

    /** Runs after the previous download has ended, so two never write the same files. */
    private fun start(options: OfflineContentOptions) {
        val previous = job
        job = work {
            previous?.join()
            download(options)
            if (pending === options) pending = null
        }
    }

    private fun work(block: suspend () -> Unit) = scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            listener.onError(source, ErrorEvent(OfflineContentManagerListener.ERROR_DOWNLOAD, "Offline content ${content.id}: $e"))
        }
    }

    private fun readOptions(): OfflineContentOptions {
        val lines = fetch(sourceUrl).lines()
        val entries = if (lines.any { it.startsWith(STREAM_INF) }) {
            renditions(lines).mapIndexed { i, r -> OfflineOptionEntry("$i", r.type, r.bitrate, resolve(sourceUrl, r.uri)) }
        } else {
            listOf(OfflineOptionEntry("0", "video", 0, sourceUrl))
        }
        val states = storage.readStates(content)
        entries.forEach { e -> states[e.id]?.let { e.state = OfflineOptionEntryState.valueOf(it) } }
        return OfflineContentOptions(entries)
    }

    private suspend fun download(options: OfflineContentOptions) {
        val root = storage.directory(content).apply { mkdirs() }
        val master = fetch(sourceUrl).lines().takeIf { lines -> lines.any { it.startsWith(STREAM_INF) } }
        val states = storage.readStates(content)
        // Every chosen rendition's playlist is read first, so progress counts all files.
        val plans = options.entries.filter { it.action == DOWNLOAD }.map { entry ->
            val dir = if (master == null) root else File(root, entry.id)
            Triple(entry, dir, mediaPlan(entry.uri, fetch(entry.uri)))
        }
        val total = plans.sumOf { it.third.second.size }
        var done = 0
        for ((entry, dir, plan) in plans) {
            dir.mkdirs()
            for ((url, name) in plan.second) {
                save(url, File(dir, name))
                listener.onProgress(source, 100f * ++done / total)
            }
            File(dir, INDEX).writeText(plan.first)
            states[entry.id] = OfflineOptionEntryState.DOWNLOADED.name
            storage.writeStates(content, states)
            entry.action = null
            entry.state = OfflineOptionEntryState.DOWNLOADED
        }
        options.entries.filter { it.action == DELETE }.forEach { entry ->
            if (master != null) File(root, entry.id).deleteRecursively() else root.listFiles()?.forEach { it.deleteRecursively() }
            states.remove(entry.id)
            storage.writeStates(content, states)
            entry.action = null
            entry.state = OfflineOptionEntryState.NOT_DOWNLOADED
        }
        if (master != null) File(root, INDEX).writeText(storedMaster(master, states.keys))
        listener.onCompleted(source, options)
    }

    private class Rendition(val tagLine: Int, val uriLine: Int, val uri: String, val type: String, val bitrate: Int)

    /** A master playlist's renditions in order: each variant stream and each alternative rendition with a URI. */
    private fun renditions(lines: List<String>): List<Rendition> {
        val found = mutableListOf<Rendition>()
        var streamInf = -1
        lines.forEachIndexed { i, line ->
            when {
                line.startsWith(STREAM_INF) -> streamInf = i
                line.startsWith("#EXT-X-MEDIA:") -> hlsAttributes(line).let { a ->
                    a["URI"]?.let { found += Rendition(i, i, it, a["TYPE"]?.lowercase() ?: "audio", 0) }
                }
                streamInf >= 0 && line.isNotBlank() && !line.startsWith("#") -> {
                    val bitrate = hlsAttributes(lines[streamInf])["BANDWIDTH"]?.toIntOrNull() ?: 0
                    found += Rendition(streamInf, i, line.trim(), "video", bitrate)
                    streamInf = -1
                }
            }
        }
        return found
    }

    /** The master playlist with the stored renditions pointing at their copies and the others left out. */
    private fun storedMaster(lines: List<String>, stored: Set<String>): String {
        val replaced = mutableMapOf<Int, String?>()
        renditions(lines).forEachIndexed { i, r ->
            val local = "$i/$INDEX"
            if (r.tagLine == r.uriLine) {
                replaced[r.uriLine] = if ("$i" in stored) lines[r.uriLine].replace("\"${r.uri}\"", "\"$local\"") else null
            } else {
                if ("$i" !in stored) replaced[r.tagLine] = null
                replaced[r.uriLine] = if ("$i" in stored) local else null
            }
        }
        return lines.indices.mapNotNull { i -> if (i in replaced) replaced[i] else lines[i] }
            .filterNot { it.startsWith("#EXT-X-I-FRAME-STREAM-INF") }.joinToString("\n")
    }

    /**
     * A media playlist rewritten to local names, and the files it lists (URL to local name). The same URL
     * (byte ranges of one file) gets one name; URIs that are neither file: nor http(s): stay as they are.
     */
    private fun mediaPlan(base: String, text: String): Pair<String, Map<String, String>> {
        val files = linkedMapOf<String, String>()
        fun local(raw: String): String {
            val url = resolve(base, raw)
            if (url.substringBefore(':').lowercase() !in listOf("file", "http", "https")) return raw
            return files.getOrPut(url) {
                val ext = URI(url).path.orEmpty().substringAfterLast('/').substringAfterLast('.', "")
                if (ext.length in 1..5) "${files.size}.$ext" else "${files.size}"
            }
        }
        val rewritten = text.lines().joinToString("\n") { line ->
            when {
                line.isBlank() -> line
                !line.startsWith("#") -> local(line.trim())
                else -> URI_ATTRIBUTE.replace(line) { "URI=\"${local(it.groupValues[1])}\"" }
            }
        }
        return rewritten to files
    }

    private fun resolve(base: String, raw: String): String =
        try {
            URI(base).resolve(URI(raw)).toString()
        } catch (e: Exception) {
            raw
        }

    private fun open(url: String): InputStream {
        val connection = URL(url).openConnection().apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
        }
        if (connection is HttpURLConnection && connection.responseCode !in 200..299) {
            throw IOException("HTTP ${connection.responseCode} for $url")
        }
        return connection.getInputStream()
    }

    private fun fetch(url: String): String = open(url).use { it.readBytes().toString(Charsets.UTF_8) }

    private suspend fun save(url: String, target: File) {
        if (target.isFile) return
        val part = File(target.path + ".part")
        open(url).use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    coroutineContext.ensureActive()
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
            }
        }
        if (!part.renameTo(target)) throw IOException("Cannot store $target")
    }

    /** Files and the device itself (loopback) need no network; other hosts do. */
    private fun checkConnection() {
        val uri = Uri.parse(source.hlsSource?.url ?: return)
        val host = uri.host ?: return
        if (uri.scheme?.startsWith("http") != true || host == "localhost" || host.startsWith("127.") || host.contains("::1")) return
        if (!Requirements(Requirements.NETWORK).checkRequirements(context)) {
            throw NoConnectionException("No network connection for $host")
        }
    }

    private companion object {
        const val INDEX = "index.m3u8"
        const val STREAM_INF = "#EXT-X-STREAM-INF"
        const val TIMEOUT_MS = 15_000
        val URI_ATTRIBUTE = Regex("URI=\"([^\"]*)\"")
    }
}
