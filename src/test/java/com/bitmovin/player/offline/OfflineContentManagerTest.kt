/*
 * Checks OfflineContentManager against a local HLS source written into a temporary folder,
 * recording each listener callback as a string in events. OfflineSettings is process-wide, so it
 * is cleared before and after each test. Its dispatcher is set to Unconfined, so process, suspend
 * and resume have delivered their callbacks by the time they return. manager builds the source
 * files and a manager storing under store/clip, then calls getOptions and marks the first entry
 * for download. The tests then call process, suspend, resume or delete, and check the events and
 * files on disk.
 */
package com.bitmovin.player.offline

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.BatteryManager
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.google.android.exoplayer2.scheduler.Requirements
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.io.IOException

class FirstDownloadService : BitmovinDownloadService()
class OtherDownloadService : BitmovinDownloadService()

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineContentManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Progress values and state changes in the order they arrive, for example "50.0", "100.0",
     * "completed".
     */
    private val events = mutableListOf<String>()
    private var options: OfflineContentOptions? = null
    private var error = ""
    /**
     * Runs inside the first progress callback only; a test uses it to act in the middle of a
     * download.
     */
    private var onFirstProgress: () -> Unit = {}
    /**
     * Two segments of 1000 and 2000 bytes. Progress is expected at 50.0 after the first, so it
     * counts segments, not bytes, which would give about 33.
     */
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
        // Online as a device with a checked internet connection, which downloads require by default.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network the validated capability.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
    }

    @After
    fun tearDown() {
        clearSettings()
        // Restores the dispatcher to IO.
        OfflineSettings.dispatcher = Dispatchers.IO
    }

    /** The source is a media playlist, or with [master] a master playlist listing it twice. */
    private fun manager(master: Boolean = false): Pair<OfflineContentManager, File> {
        val src = tmp.newFolder("src")
        segments.forEachIndexed { i, bytes -> File(src, "seg$i.ts").writeBytes(bytes) }
        File(src, "index.m3u8").writeText("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\nseg0.ts\n#EXTINF:4,\nseg1.ts\n#EXT-X-ENDLIST\n")
        // With master set, the master playlist lists the same media playlist twice, which produces
        // two option entries; otherwise index.m3u8 itself is the source.
        val playlist = File(src, "master.m3u8").takeIf { master }?.apply {
            writeText("#EXTM3U\n" + "#EXT-X-STREAM-INF:BANDWIDTH=1000\nindex.m3u8\n".repeat(2))
        } ?: File(src, "index.m3u8")
        val listener = object : OfflineContentManagerListener {
            override fun onOptionsAvailable(sourceItem: SourceItem, options: OfflineContentOptions) {
                this@OfflineContentManagerTest.options = options
            }
            override fun onProgress(sourceItem: SourceItem, progress: Float) {
                events += "$progress"
                // Replaced with a no-op after the call, so resumed downloads do not trigger it
                // again.
                onFirstProgress().also { onFirstProgress = {} }
            }
            override fun onCompleted(sourceItem: SourceItem, options: OfflineContentOptions) { events += "completed" }
            override fun onSuspended(sourceItem: SourceItem) { events += "suspended" }
            override fun onResumed(sourceItem: SourceItem) { events += "resumed" }
            override fun onError(sourceItem: SourceItem, event: com.bitmovin.player.api.event.data.ErrorEvent) {
                events += "error ${event.code}"
                error = event.message
            }
        }
        val store = File(tmp.root, "store")
        val source = SourceItem(HLSSource(Uri.fromFile(playlist).toString()))
        val manager = OfflineContentManager.getOfflineContentManager(
            source, store.path, "clip", listener, RuntimeEnvironment.getApplication())
        manager.getOptions()
        val entry = options!!.entries[0]
        // A media playlist yields one entry of type video, pointing at the source URL and not yet
        // downloaded.
        if (!master) assertEquals(listOf("video", source.hlsSource!!.url, OfflineOptionEntryState.NOT_DOWNLOADED),
            listOf(entry.type, entry.uri, entry.state))
        entry.action = OfflineOptionEntryAction.DOWNLOAD
        return manager to File(store, "clip")
    }

    @Test
    fun downloadsTheSourceIntoTheLocationAndDeletesIt() {
        val (manager, dir) = manager()
        manager.process(options!!)
        // One progress event per segment of two, then completion.
        assertEquals(listOf("50.0", "100.0", "completed"), events)
        assertEquals(OfflineOptionEntryState.DOWNLOADED, options!!.entries[0].state)
        // Used storage matches the bytes on disk and exceeds the 3000 bytes of segments, since the
        // stored playlist counts too.
        assertEquals(dir.walk().filter { it.isFile }.sumOf { it.length() }, manager.getUsedStorage())
        assertTrue(manager.getUsedStorage() > 3000)

        // The offline source points at a file URI; its path is the playlist copied into the
        // content folder.
        val stored = File(Uri.parse(manager.getOfflineSourceItem().hlsSource!!.url).path!!)
        assertEquals(File(dir, "index.m3u8"), stored)
        // The non-comment lines of the stored playlist name the segments, and their bytes must
        // match the originals in order.
        val names = stored.readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        assertEquals(2, names.size)
        names.forEachIndexed { i, name -> assertArrayEquals(segments[i], File(dir, name).readBytes()) }
        manager.getOptions()
        assertEquals(OfflineOptionEntryState.DOWNLOADED, options!!.entries[0].state)

        manager.deleteAll()
        assertFalse(dir.exists())
        assertEquals(0L, manager.getUsedStorage())
        // Once deleted, there is no offline source item, and asking for one throws IOException.
        assertThrows(IOException::class.java) { manager.getOfflineSourceItem() }
    }

    @Test
    fun suspendStopsTheDownloadAndResumeContinuesIt() {
        val (manager, dir) = manager()
        // Suspends from inside the first progress callback, after the first segment has been
        // stored.
        onFirstProgress = { manager.suspend() }
        manager.process(options!!)
        assertEquals(listOf("50.0", "suspended"), events)
        // Only the first segment is on disk, and the playlist is not written until the download
        // completes.
        assertEquals(1000L, manager.getUsedStorage())
        assertFalse(File(dir, "index.m3u8").exists())

        manager.resume()
        // After resume, progress is reported again from 50.0, so the download goes on with the
        // second segment.
        assertEquals(listOf("50.0", "suspended", "resumed", "50.0", "100.0", "completed"), events)
        assertEquals(2, File(dir, "index.m3u8").readLines().count { it.endsWith(".ts") })
        assertTrue(manager.getUsedStorage() > 3000)
    }

    @Test
    fun aDownloadIsHeldUntilTheConfiguredRequirementsAreMet() {
        val app = RuntimeEnvironment.getApplication()
        OfflineContentManager.setOfflineConfiguration(app, OfflineConfiguration(requirements = Requirements(Requirements.DEVICE_CHARGING)))
        val (manager, dir) = manager()
        manager.process(options!!)
        // The download is suspended and then reported as an error, and nothing is written to the
        // content folder.
        assertEquals(listOf("suspended", "error ${OfflineContentManagerListener.ERROR_DOWNLOAD}"), events)
        assertTrue(error.endsWith("requirements ${Requirements.DEVICE_CHARGING} are not met"))
        assertFalse(dir.exists())

        // A sticky battery broadcast with status charging meets the requirement, so resume can
        // continue.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        manager.resume()
        // The first two events are the earlier suspension and error.
        assertEquals(listOf("resumed", "50.0", "100.0", "completed"), events.drop(2))
    }

    @Test
    fun anEmptySelectionOnAMasterIsRefused() {
        val (manager, _) = manager(master = true)
        // The master's only selected entry is cleared, so processing has nothing to download and
        // no offline source exists afterwards.
        options!!.entries[0].action = null
        manager.process(options!!)
        assertThrows(IOException::class.java) { manager.getOfflineSourceItem() }
    }

    @Test
    fun storedContentIsManagedWhileTheSourceIsUnreachable() {
        val (manager, dir) = manager(master = true)
        options!!.entries[1].action = OfflineOptionEntryAction.DOWNLOAD
        manager.process(options!!)
        // Removes the source, so the states below come from the stored content alone.
        File(tmp.root, "src").deleteRecursively()
        manager.getOptions()
        assertEquals(List(2) { OfflineOptionEntryState.DOWNLOADED }, options!!.entries.map { it.state })

        // Deleting one variant removes its folder and rewrites the top playlist to list only
        // 1/index.m3u8, and each process call reports completed once.
        options!!.entries[0].action = OfflineOptionEntryAction.DELETE
        manager.process(options!!)
        assertFalse(File(dir, "0").exists())
        assertEquals(listOf("1/index.m3u8"), File(dir, "index.m3u8").readLines().filter { !it.startsWith("#") })
        // The filter drops progress values, which start with a digit.
        assertEquals(listOf("completed", "completed"), events.filter { !it[0].isDigit() })
    }

    @Test
    fun serviceClassIsSetOnceAndConfigurationReloadsTheService() {
        // Setting the same class again is accepted; a different class afterwards throws
        // IllegalArgumentException.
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
        // The source has no DRM, so each of the three licence calls reports ERROR_DRM and no
        // remaining duration is known.
        manager.downloadLicense()
        manager.renewOfflineLicense()
        manager.releaseLicense()
        assertEquals(List(3) { "error ${OfflineContentManagerListener.ERROR_DRM}" }, events)
        assertNull(manager.getRemainingOfflineLicenseDuration())

        // After release, a licence call adds no event, so the count stays at 3.
        manager.release()
        manager.downloadLicense()
        assertEquals(3, events.size)
    }
}
