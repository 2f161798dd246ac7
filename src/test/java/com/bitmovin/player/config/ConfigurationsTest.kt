/*
 * Checks that player configuration objects keep their values through an Android Parcel round trip,
 * and that fromJSON fills a configuration from JSON keys. Each round trip goes through the parcel
 * helper, which rebuilds the object with its class's own CREATOR and fails unless the reader
 * consumes exactly the bytes the writer produced. The tests then compare the copy field by field.
 * Some fields are not carried and come back as null or as defaults: callbacks that are not
 * Parcelable, the network configuration, startOffset, bandwidthEstimateWeightLimit and ClearKey
 * headers. The DRM builder test checks that only the Widevine UUID builds.
 */
package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.config.advertising.AdSource
import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.config.advertising.AdsManagerAvailableCallback
import com.bitmovin.player.config.advertising.AdvertisingConfiguration
import com.bitmovin.player.config.buffer.BufferConfiguration
import com.bitmovin.player.config.buffer.BufferMediaTypeConfiguration
import com.bitmovin.player.config.drm.ClearKeyConfiguration
import com.bitmovin.player.config.drm.ClearKeyConfigurationEntry
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.drm.DRMSystems
import com.bitmovin.player.config.drm.PrepareLicenseCallback
import com.bitmovin.player.config.drm.PrepareMessageCallback
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.live.LiveConfiguration
import com.bitmovin.player.config.live.LiveSynchronizationMethod
import com.bitmovin.player.config.live.LowLatencyConfiguration
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.PlaybackType
import com.bitmovin.player.config.media.PosterSource
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.network.NetworkConfiguration
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.MediaTrackRole
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.config.track.ThumbnailTrack
import com.bitmovin.player.config.track.Track
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import kotlinx.parcelize.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Implements both DRM callback interfaces and is itself Parcelable, so it shows which callbacks
 * survive parcelling: a Hook comes back equal by its id, while a plain callback comes back null.
 */
@Parcelize
private data class Hook(val id: Int) : PrepareLicenseCallback, PrepareMessageCallback, Parcelable

@RunWith(RobolectricTestRunner::class)
class ConfigurationsTest {
    /** Writes [x] and reads it back through its class's CREATOR, which must consume exactly what was written. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Parcelable> parcel(x: T): T {
        // Parcels come from a pool, so the one taken here is handed back in the finally block even
        // when an assertion throws.
        val p = Parcel.obtain()
        try {
            x.writeToParcel(p, 0)
            // Rewinds to the start; without this, createFromParcel would begin reading at the end
            // of the written data.
            p.setDataPosition(0)
            // CREATOR is read reflectively as a static field of the runtime class, so the concrete
            // subclass's own creator rebuilds the object, not one chosen by the static type T.
            val back = (x.javaClass.getField("CREATOR").get(null) as Parcelable.Creator<T>).createFromParcel(p)
            // If a reader skips or over-reads any field, position and size differ and the round
            // trip fails here, even when the compared fields happen to match.
            assertEquals("parcel not read to its end", p.dataSize(), p.dataPosition())
            return back
        } finally {
            p.recycle()
        }
    }

    @Test
    fun playerConfigurationRoundTripsWithItsNestedConfigurations() {
        // The second item carries two sources, so the schedule comparison below also checks that
        // an item keeps more than one source, in order.
        val schedule = arrayOf(AdItem("pre", AdSource(AdSourceType.IMA, "https://ads/1")),
            AdItem("10", AdSource(AdSourceType.PROGRESSIVE, "https://ads/2"), AdSource(AdSourceType.IMA, "https://ads/3")))
        val config = PlayerConfiguration("key").apply {
            styleConfiguration = StyleConfiguration(isUiEnabled = false, playerUiCss = "ui.css")
            playbackConfiguration = PlaybackConfiguration(isAutoplayEnabled = true)
            licensingConfiguration = null
            sourceConfiguration = SourceConfiguration().apply {
                playbackType = PlaybackType.MUX
                repeatAll = true
                startOffset = 7.0
                addSourceItem(SourceItem("https://h/a.m3u8").apply { title = "A" })
                addSourceItem("https://h/b.m3u8")
            }
            advertisingConfiguration = AdvertisingConfiguration(*schedule)
                .apply { adsManagerAvailableCallback = object : AdsManagerAvailableCallback {} }
            remoteControlConfiguration = RemoteControlConfiguration(isCastEnabled = false)
            adaptationConfiguration = AdaptationConfiguration(800, 5000, allowRebuffering = false, preload = false)
            networkConfiguration = NetworkConfiguration()
            liveConfiguration = LiveConfiguration().apply {
                lowLatencyConfiguration = LowLatencyConfiguration(3.0)
                addSynchronizationEntry("a.example", LiveSynchronizationMethod.NTP)
                addSynchronizationEntry("b.example", LiveSynchronizationMethod.HTTP_HEAD)
                liveEdgeOffset = -5.0
                minTimeShiftBufferDepth = -100.0
            }
            tweaksConfiguration = TweaksConfiguration().apply { timeChangedInterval = 1.0; bandwidthEstimateWeightLimit = 9 }
            bufferConfiguration = BufferConfiguration()
                .apply { audioAndVideo = BufferMediaTypeConfiguration().apply { forwardDuration = null } }
        }
        val back = parcel(config)

        assertEquals("key", back.key)
        assertEquals(config.styleConfiguration, back.styleConfiguration)
        assertEquals(config.playbackConfiguration, back.playbackConfiguration)
        assertNull(back.licensingConfiguration)
        assertEquals(config.remoteControlConfiguration, back.remoteControlConfiguration)
        // Four fields go into one list so that a single assertion compares them together.
        back.adaptationConfiguration!!.run {
            assertEquals(listOf(800, 5000, false, false), listOf(startupBitrate, maxSelectableVideoBitrate, isAllowRebuffering, preload))
        }
        // Not parcelled: a new default comes back.
        assertNotSame(config.networkConfiguration, back.networkConfiguration)
        // The first item keeps its title. Removing it leaves the second item, which was added from
        // a bare URL, so both items and their order came through.
        back.sourceConfiguration!!.run {
            assertEquals(listOf(PlaybackType.MUX, true, 0.0), listOf(playbackType, repeatAll, startOffset))
            assertEquals(HLSSource("https://h/a.m3u8") to "A", firstSourceItem!!.run { hlsSource to title })
            removeSourceItem(firstSourceItem!!)
            assertEquals(HLSSource("https://h/b.m3u8"), firstSourceItem!!.hlsSource)
        }
        back.advertisingConfiguration!!.run {
            // Arrays compare by reference, so both schedules are turned into lists to compare them
            // item by item.
            assertEquals(schedule.toList(), this.schedule.toList())
            assertNull(adsManagerAvailableCallback)
        }
        back.liveConfiguration!!.run {
            assertEquals(config.liveConfiguration!!.lowLatencyConfiguration, lowLatencyConfiguration)
            assertEquals(config.liveConfiguration!!.synchronization, synchronization)
            assertEquals(listOf(-5.0, -100.0), listOf(liveEdgeOffset, minTimeShiftBufferDepth))
        }
        back.tweaksConfiguration!!.run {
            assertEquals(listOf(1.0, TweaksConfiguration.DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT), listOf(timeChangedInterval, bandwidthEstimateWeightLimit))
        }
        assertNull(back.bufferConfiguration!!.audioAndVideo!!.forwardDuration)
    }

    @Test
    fun drmConfigurationsRoundTripAndTheBuilderOnlyMakesWidevine() {
        val widevine = parcel(DRMConfiguration.Builder().uuid(DRMSystems.WIDEVINE_UUID).licenseUrl("https://lic")
            .putHttpHeader("a", "1").putHttpHeader("b", "2").build().apply {
                preferredSecurityLevel = "L3"
                shouldKeepDrmSessionsAlive = true
                prepareLicenseCallback = object : PrepareLicenseCallback {}
            })
        widevine.run {
            // The headers were put in the order a, b; Map equality ignores order, so only the keys
            // and values are checked.
            assertEquals(listOf("https://lic", DRMSystems.WIDEVINE_UUID, mapOf("a" to "1", "b" to "2"), true, "L3"),
                listOf(licenseUrl, uuid, httpHeaders, shouldKeepDrmSessionsAlive, preferredSecurityLevel))
            assertNull(prepareLicenseCallback)
        }
        // Each callback goes through the parcel when it is Parcelable itself, whatever the other one is.
        val plain = object : PrepareLicenseCallback, PrepareMessageCallback {}
        // Each pairing makes one callback a Hook and the other plain. The expected value is the
        // Hook or null: for the first pair, the license callback comes back as null and the
        // message callback as Hook(1).
        for ((license, message) in listOf(plain to Hook(1), Hook(2) to plain)) {
            parcel(WidevineConfiguration("https://lic").apply { prepareLicenseCallback = license; prepareMessageCallback = message }).run {
                assertEquals(listOf(license as? Hook, message as? Hook), listOf(prepareLicenseCallback, prepareMessageCallback))
            }
        }

        val clearKey = parcel(ClearKeyConfiguration(ClearKeyConfigurationEntry("k1", "id1"), ClearKeyConfigurationEntry("k2"))
            .apply { httpHeaders = mutableMapOf("a" to "1") })
        assertEquals(listOf("k1" to "id1", "k2" to null), clearKey.entries.map { it.key to it.kid })
        // The ClearKey UUID is never set explicitly; the type supplies it.
        assertEquals(DRMSystems.CLEARKEY_UUID, clearKey.uuid)
        // The headers were set before parcelling but come back null, so ClearKey headers are not
        // carried.
        assertNull(clearKey.httpHeaders)

        // The builder throws UnsupportedDrmException for the ClearKey UUID and for a null UUID
        // alike.
        for (uuid in listOf(DRMSystems.CLEARKEY_UUID, null)) {
            assertThrows(UnsupportedDrmException::class.java) { DRMConfiguration.Builder().uuid(uuid).licenseUrl("u").build() }
        }
    }

    @Test
    fun tracksRoundTripWithTheirOwnFields() {
        // Collects the fields every Track shares, so each subtype is compared on those fields plus
        // its own.
        fun Track.fields() = listOf(url, type, label, id, isDefault, roles)
        // The second role gives only its scheme id, so a role with its other values left out must
        // also round-trip.
        val rs = listOf(MediaTrackRole("urn:mpeg:dash:role:2011", "main", "r1"), MediaTrackRole("urn:x"))
        val audio = AudioTrack("https://h/a.m3u8", "Deutsch", "a1", true, "de", rs)
        parcel(audio).let { assertEquals(audio.fields() + audio.language, it.fields() + it.language) }
        val text = SubtitleTrack("https://h/s.vtt", "text/vtt", "English", "s1", true, "en", true, rs)
        parcel(text).let {
            assertEquals(text.fields() + listOf(text.language, text.mimeType, true),
                it.fields() + listOf(it.language, it.mimeType, it.isForced))
        }
        // A thumbnail track has only the shared fields to compare.
        val thumbs = ThumbnailTrack("https://h/t.vtt")
        assertEquals(thumbs.fields(), parcel(thumbs).fields())
    }

    @Test
    fun fromJsonReadsTheStylePlaybackAndSourceKeys() {
        // Nested objects under style, playback and source; the keys uiEnabled and autoplay map to
        // isUiEnabled and isAutoplayEnabled.
        val config = PlayerConfiguration.fromJSON("""{"key":"k","style":{"uiEnabled":false,"playerUiCss":"ui.css"},
            "playback":{"autoplay":true},"source":{"hls":"https://h/a.m3u8","title":"A","poster":"p.png","playbackType":"MUX"}}""")
        assertEquals("k", config.key)
        assertEquals(StyleConfiguration(isUiEnabled = false, playerUiCss = "ui.css"), config.styleConfiguration)
        assertEquals(PlaybackConfiguration(isAutoplayEnabled = true), config.playbackConfiguration)
        assertEquals(PlaybackType.MUX, config.sourceConfiguration!!.playbackType)
        // The flat source object becomes a single sourceItem, with hls and poster wrapped in
        // HLSSource and PosterSource.
        assertEquals(listOf(HLSSource("https://h/a.m3u8"), "A", PosterSource("p.png")),
            config.sourceItem!!.run { listOf(hlsSource, title, posterSource) })
        // Keys left out keep their defaults.
        assertEquals(-1.0, config.liveConfiguration!!.liveEdgeOffset, 0.0)
    }
}
