// Stand-in for the player library's JSON converter and helper (not served by any registry): written from their callers.
package com.bitmovin.player.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

/**
 * The one Gson set-up used for the web UI, the cast messages and PlayerConfiguration.fromJSON;
 * classes pick their own format with @JsonAdapter.
 */
class JsonConverter private constructor() {
    private val gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    companion object {
        private val converter = JsonConverter()

        @JvmStatic
        fun getInstance(): JsonConverter = converter
    }
}

object JsonHelper {
    /**
     * A missing key is an error, as for the other required keys of an adapter.
     */
    @JvmStatic
    fun getInt(json: JsonObject, key: String): Int = (json[key] ?: throw JsonParseException("Missing key $key")).asInt

    @JvmStatic
    fun putInt(json: JsonObject, key: String, value: Int) = json.addProperty(key, value)
}
