package com.bitmovin.player.offline

import android.app.Application
import android.net.Uri
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.service.BitmovinDownloadService
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException

class FirstDownloadService : BitmovinDownloadService()
class OtherDownloadService : BitmovinDownloadService()

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineContentManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val events = mutableListOf<String>()
    private var options: OfflineContentOptions? = null
    private var onFirstProgress: () -> Unit = {}
    private val segments = listOf(ByteArray(1000) { 1 }, ByteArray(2000) { 2 })

    private fun clearSettings() {
        // The chosen service class has no public reset; OfflineSettings is process-wide.
        OfflineSettings::class.java.getDeclaredField("selectedDownloadServiceClass").run { isAccessible = true; set(null, null) }
        OfflineSettings.offlineConfiguration = null
    }

    @Before
    fun setUp() {
        clearSettings()
        // Callbacks then run on the calling thread, in order.
        OfflineSettings.dispatcher = Dispatchers.Unconfined
    }

    @After
    fun tearDown() {
        clearSettings()
        OfflineSettings.dispatcher = Dispatchers.IO
    }

    private fun manager(): Pair<OfflineContentManager, File> {
        val src = tmp.newFolder("src")
        segments.forEachIndexed { i, bytes -> File(src, "seg$i.ts").writeBytes(bytes) }
        val playlist = File(src, "index.m3u8").apply {
            writeText("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\nseg1.ts\n#EXT-X-ENDLIST\n")
        }
        val listener = object : OfflineContentManagerListener {
            override fun onOptionsAvailable(sourceItem: SourceItem, options: OfflineContentOptions) {
                this@OfflineContentManagerTest.options = options
            }
            override fun onProgress(sourceItem: SourceItem, progress: Float) {
                events += "$progress"
                onFirstProgress().also { onFirstProgress = {} }
            }
            override fun onCompleted(sourceItem: SourceItem, options: OfflineContentOptions) { events += "completed" }
            override fun onSuspended(sourceItem: SourceItem) { events += "suspended" }
            override fun onResumed(sourceItem: SourceItem) { events += "resumed" }
            override fun onError(sourceItem: SourceItem, event: com.bitmovin.player.api.event.data.ErrorEvent) { events += "error ${event.code}" }
        }
        val store = File(tmp.root, "store")
        val source = SourceItem(HLSSource(Uri.fromFile(playlist).toString()))
        val manager = OfflineContentManager.getOfflineContentManager(
            source, store.path, "clip", listener, RuntimeEnvironment.getApplication())
        manager.getOptions()
        val entry = options!!.entries.single()
        assertEquals(listOf("video", source.hlsSource!!.url, OfflineOptionEntryState.NOT_DOWNLOADED),
            listOf(entry.type, entry.uri, entry.state))
        entry.action = OfflineOptionEntryAction.DOWNLOAD
        return manager to File(store, "clip")
    }

    @Test
    fun downloadsTheSourceIntoTheLocationAndDeletesIt() {
        val (manager, dir) = manager()
        manager.process(options!!)
        assertEquals(listOf("50.0", "100.0", "completed"), events)
        assertEquals(OfflineOptionEntryState.DOWNLOADED, options!!.entries[0].state)
        assertEquals(dir.walk().filter { it.isFile }.sumOf { it.length() }, manager.getUsedStorage())
        assertTrue(manager.getUsedStorage() > 3000)

        val stored = File(Uri.parse(manager.getOfflineSourceItem().hlsSource!!.url).path!!)
        assertEquals(File(dir, "index.m3u8"), stored)
        val names = stored.readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        assertEquals(2, names.size)
        names.forEachIndexed { i, name -> assertArrayEquals(segments[i], File(dir, name).readBytes()) }
        manager.getOptions()
        assertEquals(OfflineOptionEntryState.DOWNLOADED, options!!.entries[0].state)

        manager.deleteAll()
        assertFalse(dir.exists())
        assertEquals(0L, manager.getUsedStorage())
        assertThrows(IOException::class.java) { manager.getOfflineSourceItem() }
    }

    @Test
    fun suspendStopsTheDownloadAndResumeContinuesIt() {
        val (manager, dir) = manager()
        onFirstProgress = { manager.suspend() }
        manager.process(options!!)
        assertEquals(listOf("50.0", "suspended"), events)
        assertEquals(1000L, manager.getUsedStorage())
        assertFalse(File(dir, "index.m3u8").exists())

        manager.resume()
        assertEquals(listOf("50.0", "suspended", "resumed", "50.0", "100.0", "completed"), events)
        assertEquals(2, File(dir, "index.m3u8").readLines().count { it.endsWith(".ts") })
        assertTrue(manager.getUsedStorage() > 3000)
    }

    @Test
    fun serviceClassIsSetOnceAndConfigurationReloadsTheService() {
        OfflineContentManager.setDownloadServiceClass(FirstDownloadService::class.java)
        OfflineContentManager.setDownloadServiceClass(FirstDownloadService::class.java)
        assertThrows(IllegalArgumentException::class.java) {
            OfflineContentManager.setDownloadServiceClass(OtherDownloadService::class.java)
        }
        assertEquals(FirstDownloadService::class.java, OfflineSettings.downloadServiceClass)

        val app = RuntimeEnvironment.getApplication()
        val config = OfflineConfiguration(maxSimultaneousDownloads = 1)
        OfflineContentManager.setOfflineConfiguration(app, config)
        assertTrue(OfflineContentManager.getOfflineConfiguration() === config)
        val started = shadowOf(app).nextStartedService
        assertEquals(FirstDownloadService::class.java.name, started.component!!.className)
        assertEquals(BitmovinDownloadService.ACTION_RELOAD_CONFIGURATION, started.action)
    }

    @Test
    fun licenceCallsReportThatTheSourceHasNoDrmUntilReleased() {
        val (manager, _) = manager()
        manager.downloadLicense()
        manager.renewOfflineLicense()
        manager.releaseLicense()
        assertEquals(List(3) { "error ${OfflineContentManagerListener.ERROR_DRM}" }, events)
        assertNull(manager.getRemainingOfflineLicenseDuration())

        manager.release()
        manager.downloadLicense()
        assertEquals(3, events.size)
    }
}
