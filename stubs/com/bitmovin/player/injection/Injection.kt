// Stand-in for the player library's dependency injection setup (not served by any registry): written from its callers.
package com.bitmovin.player.injection

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.CastPlayer
import com.bitmovin.player.CastScope
import com.bitmovin.player.LocalPlayer
import com.bitmovin.player.ScopeParametersProvider
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.cast.GoogleCastReceiverVersion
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
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Builds what a player resolves: each player gets its own modules and Koin application. */
object PlayerInjectorFactory {
    fun createModules() = PlayerModules()

    /** An isolated Koin application (not the global one), so players share nothing. */
    fun createKoinApplication(appDeclaration: KoinApplication.() -> Unit): KoinApplication = koinApplication(appDeclaration)
}

/**
 * The modules of one player. Every call makes a new module, so loading and unloading one player's
 * modules leaves other players alone.
 */
class PlayerModules {
    /** Everything a player with local playback and ads needs. */
    fun defaultModule(): Module = module {
        core()
        single { AdPlayer(get(), get()) }
        single { LocalPlayer(get(), get(), get(), get(), get<AdPlayer>()) }
    }

    /** The same without the ad player, for a player that only casts. */
    fun castOnlyModule(): Module = module {
        core()
        single { LocalPlayer(get(), get(), get(), get(), null) }
    }

    /** The cast player, its scope and services; loaded once casting is enabled. */
    fun castModule(receiverVersion: GoogleCastReceiverVersion): Module = module {
        single(CAST_EVENT_EMITTER) { EventDispatcher() }
        single { CastPlayer(get(), get(CAST_EVENT_EMITTER), get(), get(), get(), BitmovinCastManager.getInstance()) }
        factory { (parameters: ScopeParametersProvider) -> CastScope(parameters) }
        single { CastService(receiverVersion) }
        single { CastSessionHandler() }
        services(QualifierHolder.CAST)
    }

    private fun Module.core() {
        single { Handler(Looper.getMainLooper()) }
        single { EventDispatcher() }
        single { ConfigRepository() }
        single { ErrorHandler(get()) }
        single { SourceManager() }
        single { MetadataManager() }
        single { ThumbnailService() }
        single { LatencyService() }
        single { VrService() }
        services(null)
    }

    /** The services both players have, the cast player's under [QualifierHolder.CAST]. */
    private fun Module.services(qualifier: Qualifier?) {
        single(qualifier) { TimeService() }
        single(qualifier) { PlaybackService() }
        single(qualifier) { AudioService() }
        single(qualifier) { VideoQualityService() }
        single(qualifier) { SubtitleService() }
        single(qualifier) { AudioQualityService() }
        single(qualifier) { BufferService() }
    }

    private companion object {
        val CAST_EVENT_EMITTER = named("CastEventEmitter")
    }
}
