/*
 * Converts a Thumbnail to and from a Gson JSON object. Deserialize reads the keys start, end, x,
 * y, w, h, url and text, and serialize writes those same keys, so each method's output matches
 * what the other reads. The integer fields go through JsonHelper, while the doubles and strings
 * use Gson directly.
 */
package com.bitmovin.player.json

import android.net.Uri
import com.bitmovin.player.config.Thumbnail
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ThumbnailAdapter : JsonSerializer<Thumbnail>, JsonDeserializer<Thumbnail> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Thumbnail {
        // Throws IllegalStateException if the element is not a JSON object. If a key below is
        // missing, the get returns null and the read that follows fails.
        val jsonObject = json.asJsonObject
        val start = jsonObject["start"].asDouble
        val end = jsonObject["end"].asDouble
        val x = JsonHelper.getInt(jsonObject, "x")
        val y = JsonHelper.getInt(jsonObject, "y")
        val w = JsonHelper.getInt(jsonObject, "w")
        val h = JsonHelper.getInt(jsonObject, "h")
        val url = Uri.parse(jsonObject["url"].asString)
        val text = jsonObject["text"].asString

        return Thumbnail(
            start = start,
            end = end,
            x = x,
            y = y,
            width = w,
            height = h,
            uri = url,
            text = text
        )
    }

    override fun serialize(src: Thumbnail, typeOfSrc: Type, context: JsonSerializationContext): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("start", src.start)
        jsonObject.addProperty("end", src.end)
        // The Uri is stored as its string form, which deserialize turns back into a Uri with
        // Uri.parse.
        jsonObject.addProperty("url", src.uri.toString())
        jsonObject.addProperty("text", src.text)
        JsonHelper.putInt(jsonObject, "x", src.x)
        JsonHelper.putInt(jsonObject, "y", src.y)
        JsonHelper.putInt(jsonObject, "w", src.width)
        JsonHelper.putInt(jsonObject, "h", src.height)
        return jsonObject
    }
}
