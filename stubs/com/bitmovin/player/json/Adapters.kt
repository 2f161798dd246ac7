// Stand-in for the player library's Gson adapters named by @JsonAdapter (not served by any registry): written from their callers; each reads back what it writes.
package com.bitmovin.player.json

import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.config.advertising.AdSource
import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.PlaybackType
import com.bitmovin.player.config.media.PosterSource
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.media.SourceOptions
import com.bitmovin.player.config.track.AudioTrack
import com.bitmovin.player.config.track.MediaTrackRole
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.config.track.ThumbnailTrack
import com.bitmovin.player.config.track.Track
import com.bitmovin.player.config.vr.VRConfiguration
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

// Absent and JSON null read the same; null values are left out when written.
private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

private fun JsonObject.bool(key: String): Boolean = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

/**
 * The fields every track has: url, label, id, default and, when there are any, roles.
 */
private fun Track.toJson(context: JsonSerializationContext) = JsonObject().apply {
    addProperty("url", url)
    addProperty("label", label)
    addProperty("id", id)
    addProperty("default", isDefault)
    if (roles.isNotEmpty()) add("roles", context.serialize(roles.toTypedArray()))
}

private fun JsonObject.roles(context: JsonDeserializationContext): List<MediaTrackRole> =
    get("roles")?.let { context.deserialize<Array<MediaTrackRole>>(it, Array<MediaTrackRole>::class.java).toList() }
        ?: emptyList()

/**
 * Audio track: the track fields plus "lang".
 */
class AudioTrackAdapter : JsonSerializer<AudioTrack>, JsonDeserializer<AudioTrack> {
    override fun serialize(src: AudioTrack, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        src.toJson(context).apply { addProperty("lang", src.language) }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AudioTrack {
        val o = json.asJsonObject
        return AudioTrack(o.str("url"), o.str("label"), o.str("id"), o.bool("default"), o.str("lang"), o.roles(context))
    }
}

/**
 * Subtitle track: the track fields plus "lang", "mimeType" and "forced"; the controller is not
 * written, a read track gets a new one.
 */
class SubtitleTrackAdapter : JsonSerializer<SubtitleTrack>, JsonDeserializer<SubtitleTrack> {
    override fun serialize(src: SubtitleTrack, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        src.toJson(context).apply {
            addProperty("lang", src.language)
            addProperty("mimeType", src.mimeType)
            addProperty("forced", src.isForced)
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SubtitleTrack {
        val o = json.asJsonObject
        return SubtitleTrack(
            o.str("url"), o.str("mimeType"), o.str("label"), o.str("id"), o.bool("default"), o.str("lang"),
            o.bool("forced"), o.roles(context),
        )
    }
}

/**
 * Thumbnail track: the track fields (it has no roles).
 */
class ThumbnailTrackAdapter : JsonSerializer<ThumbnailTrack>, JsonDeserializer<ThumbnailTrack> {
    override fun serialize(src: ThumbnailTrack, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        src.toJson(context)

    @Suppress("DEPRECATION")
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ThumbnailTrack {
        val o = json.asJsonObject
        return ThumbnailTrack(o.str("url"), o.str("label"), o.str("id"), o.bool("default"))
    }
}

/**
 * A flat source object: the first source item's "hls", "title", "poster", "persistentPoster",
 * "thumbnailTrack", "vr" and "options", plus "playbackType" and "repeatAll". Without "hls" the
 * configuration has no item; further items are not written.
 */
class SourceConfigurationAdapter : JsonSerializer<SourceConfiguration>, JsonDeserializer<SourceConfiguration> {
    override fun serialize(src: SourceConfiguration, typeOfSrc: Type, context: JsonSerializationContext) =
        JsonObject().apply {
            src.firstSourceItem?.let { item ->
                addProperty("hls", item.hlsSource?.url)
                addProperty("title", item.title)
                addProperty("poster", item.posterSource?.url)
                addProperty("persistentPoster", item.isPosterPersistent)
                item.thumbnailTrack?.let { add("thumbnailTrack", context.serialize(it, ThumbnailTrack::class.java)) }
                add("vr", context.serialize(item.vrConfiguration))
                add("options", context.serialize(item.options))
            }
            addProperty("playbackType", src.playbackType.name)
            addProperty("repeatAll", src.isRepeatAll())
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
        SourceConfiguration().apply {
            val o = json.asJsonObject
            o.str("playbackType")?.let { playbackType = PlaybackType.valueOf(it) }
            repeatAll = o.bool("repeatAll")
            val hls = o.str("hls") ?: return@apply
            addSourceItem(SourceItem(HLSSource(hls)).apply {
                title = o.str("title")
                posterSource = o.str("poster")?.let { PosterSource(it) }
                isPosterPersistent = o.bool("persistentPoster")
                thumbnailTrack = o["thumbnailTrack"]?.let { context.deserialize<ThumbnailTrack>(it, ThumbnailTrack::class.java) }
                o["vr"]?.let { vrConfiguration = context.deserialize<VRConfiguration>(it, VRConfiguration::class.java) }
                o["options"]?.let { options = context.deserialize<SourceOptions>(it, SourceOptions::class.java) }
            })
        }
}

/**
 * The ad schedule as an array of {"position", "sources": [{"type", "tag"}]}; "type" uses the
 * AdSourceType JSON names ("ima", ...).
 */
class AdvertisingScheduleAdapter : JsonSerializer<Array<AdItem>>, JsonDeserializer<Array<AdItem>> {
    override fun serialize(src: Array<AdItem>, typeOfSrc: Type, context: JsonSerializationContext) =
        JsonArray().apply {
            src.forEach { item ->
                add(JsonObject().apply {
                    addProperty("position", item.position)
                    add("sources", JsonArray().apply {
                        item.sources.forEach { source ->
                            add(JsonObject().apply {
                                add("type", context.serialize(source.type, AdSourceType::class.java))
                                addProperty("tag", source.tag)
                            })
                        }
                    })
                })
            }
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
        json.asJsonArray.map { element ->
            val item = element.asJsonObject
            val sources = item["sources"]?.asJsonArray?.map {
                val source = it.asJsonObject
                AdSource(context.deserialize<AdSourceType>(source["type"], AdSourceType::class.java), source.str("tag") ?: "")
            }.orEmpty()
            AdItem(item.str("position") ?: "pre", *sources.toTypedArray())
        }.toTypedArray()
}
