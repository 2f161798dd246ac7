/*
 * Checks that JsonConverter writes a Thumbnail with the short keys w, h and url and reads the same
 * JSON back into an equal object.
 */
package com.bitmovin.player.json

import android.net.Uri
import com.bitmovin.player.config.Thumbnail
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThumbnailAdapterTest {
    @Test
    fun thumbnailSurvivesJsonBothWays() {
        val thumbnail = Thumbnail(1.5, 3.0, 10, 20, 160, 90, Uri.parse("https://h/sprite.jpg"), "cue")
        val json = """{"start":1.5,"end":3.0,"x":10,"y":20,"w":160,"h":90,"url":"https://h/sprite.jpg","text":"cue"}"""
        val converter = JsonConverter.getInstance()
        // Both sides are parsed into trees, so key order and whitespace do not affect the
        // comparison.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(converter.toJson(thumbnail)))
        assertEquals(thumbnail, converter.fromJson(json, Thumbnail::class.java))
        assertThrows(JsonParseException::class.java) {
            // Renaming the key w to width makes fromJson throw JsonParseException, so the reader
            // does not accept the document without it.
            converter.fromJson(json.replace("\"w\"", "\"width\""), Thumbnail::class.java)
        }
    }
}
