// Stand-in for the player library's offline download controller (not served by any registry): written from its
// callers. Stores the source's HLS playlists and the files they list (java.net, file: or http(s):) into location/id.
package com.bitmovin.player.offline.service

import android.content.Context
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.offline.DrmLicenseInformation
import com.bitmovin.player.offline.OfflineConfiguration
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerListener
import com.bitmovin.player.offline.OfflineSettings
import com.bitmovin.player.offline.OfflineSourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntry
import com.bitmovin.player.offline.options.OfflineOptionEntryAction.DELETE
import com.bitmovin.player.offline.options.OfflineOptionEntryAction.DOWNLOAD
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.util.helpers.hlsAttributes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

/**
 * Layout: location/id/index.m3u8 is the stored source playlist. A media playlist source keeps its files beside
 * it; a master playlist keeps each downloaded rendition in the subdirectory named by its entry id, and the stored
 * master lists only those. Stored files are named by their order in their playlist, which is rewritten to match.
 * Files are written under a temporary name first, so a resumed download skips the ones already complete.
 * While something is stored, source.m3u8 keeps the source playlist, and options and deletes read it instead.
 * Downloads follow [OfflineSettings.offlineConfiguration] as they start: its limits and its requirements.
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
    /**
     * The downloadService argument is ignored: downloads run in this coroutine scope, unlike the
     * library, whose downloads run in that Android download service.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val source get() = content.sourceItem
    /**
     * Only HLS sources can be stored in this stub, which throws for any other; the library also
     * stores DASH sources.
     */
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

    fun process(options: OfflineContentOptions) {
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
        val config = OfflineSettings.offlineConfiguration ?: OfflineConfiguration()
        job = work {
            previous?.join()
            val limit = config.maxSimultaneousDownloads
            downloadSlots.getOrPut(limit) { Semaphore(limit) }.withPermit { download(options, config) }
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
        val lines = sourceLines()
        val entries = if (lines.any { it.startsWith(STREAM_INF) }) {
            renditions(lines).mapIndexed { i, r -> OfflineOptionEntry("$i", r.type, r.bitrate, resolve(sourceUrl, r.uri)) }
        } else {
            listOf(OfflineOptionEntry("0", "video", 0, sourceUrl))
        }
        val states = storage.readStates(content)
        entries.forEach { e -> states[e.id]?.let { e.state = OfflineOptionEntryState.valueOf(it) } }
        return OfflineContentOptions(entries)
    }

    /** The stored copy of the source playlist, else the source playlist itself. */
    private fun sourceLines(): List<String> =
        File(storage.directory(content), SOURCE).let { if (it.isFile) it.readText() else fetch(sourceUrl) }.lines()

    private suspend fun download(options: OfflineContentOptions, config: OfflineConfiguration) {
        if (options.entries.any { it.action == DOWNLOAD }) holdUnlessMet(config)
        val root = storage.directory(content).apply { mkdirs() }
        val lines = sourceLines()
        val master = lines.takeIf { it.any { line -> line.startsWith(STREAM_INF) } }
        val states = storage.readStates(content)
        // Every chosen rendition's playlist is read first, so progress counts all files.
        val plans = options.entries.filter { it.action == DOWNLOAD }.map { entry ->
            val dir = if (master == null) root else File(root, entry.id)
            Triple(entry, dir, mediaPlan(entry.uri, fetch(entry.uri)))
        }
        val total = plans.sumOf { it.third.second.size }
        val done = AtomicInteger()
        val segmentSlots = Semaphore(config.maxSimultaneousSegmentDownloads)
        for ((entry, dir, plan) in plans) {
            dir.mkdirs()
            coroutineScope {
                for ((url, name) in plan.second) launch {
                    segmentSlots.withPermit {
                        holdUnlessMet(config)
                        save(url, File(dir, name))
                    }
                    listener.onProgress(source, 100f * done.incrementAndGet() / total)
                }
            }
            File(dir, INDEX).writeText(plan.first)
            File(root, SOURCE).writeText(lines.joinToString("\n"))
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
        if (states.isEmpty()) listOf(INDEX, SOURCE).forEach { File(root, it).delete() }
        else if (master != null) File(root, INDEX).writeText(storedMaster(master, states.keys))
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

    /**
     * While the device does not meet the configured requirements, the download is held as by [suspend] and
     * the listener gets an error naming the unmet ones as ExoPlayer's Requirements flags; [resume] retries.
     */
    private fun holdUnlessMet(config: OfflineConfiguration) {
        val notMet = config.requirements.getNotMetRequirements(context)
        if (notMet == 0) return
        if (!suspended) {
            suspend()
            listener.onError(source, ErrorEvent(OfflineContentManagerListener.ERROR_DOWNLOAD,
                "Offline content ${content.id} is held: requirements $notMet are not met"))
        }
        throw CancellationException("Requirements $notMet are not met")
    }

    private companion object {
        const val INDEX = "index.m3u8"
        const val SOURCE = "source.m3u8"
        const val STREAM_INF = "#EXT-X-STREAM-INF"
        const val TIMEOUT_MS = 15_000
        val URI_ATTRIBUTE = Regex("URI=\"([^\"]*)\"")

        /** Downloads running at once, by their limit maxSimultaneousDownloads, over all sources. */
        val downloadSlots = ConcurrentHashMap<Int, Semaphore>()
    }
}
