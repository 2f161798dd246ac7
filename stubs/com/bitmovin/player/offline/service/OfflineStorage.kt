// Stand-in for the player library's offline storage (not served by any registry): written from its callers.
package com.bitmovin.player.offline.service

import android.content.Context
import com.bitmovin.player.offline.OfflineContent
import java.io.File
import java.util.Properties

/**
 * Where offline copies live on disk: location/id, a relative location taken inside the app's files directory.
 * The state of each rendition is kept in a small properties file beside the media.
 */
class OfflineStorage(private val context: Context) {
    fun directory(content: OfflineContent): File =
        File(content.location).let { if (it.isAbsolute) it else File(context.filesDir, content.location) }.resolve(content.id)

    fun usedBytes(content: OfflineContent): Long =
        directory(content).walk().filter { it.isFile }.sumOf { it.length() }

    fun readStates(content: OfflineContent): MutableMap<String, String> {
        val file = File(directory(content), STATES)
        val properties = Properties()
        if (file.isFile) file.inputStream().use { properties.load(it) }
        return properties.stringPropertyNames().associateWithTo(mutableMapOf()) { properties.getProperty(it) }
    }

    fun writeStates(content: OfflineContent, states: Map<String, String>) {
        val dir = directory(content).apply { mkdirs() }
        File(dir, STATES).outputStream().use { out -> Properties().apply { putAll(states) }.store(out, null) }
    }

    fun delete(content: OfflineContent): Boolean = directory(content).deleteRecursively()

    private companion object {
        const val STATES = ".states"
    }
}
