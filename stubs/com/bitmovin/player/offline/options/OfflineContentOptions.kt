// Stand-in for the player library's offline content options (not served by any registry): written from their callers.
package com.bitmovin.player.offline.options

enum class OfflineOptionEntryAction { DOWNLOAD, DELETE }

enum class OfflineOptionEntryState { NOT_DOWNLOADED, DOWNLOADED }

/**
 * One rendition of the source: a variant stream ("video") or an alternative rendition (its HLS TYPE, lower
 * case), with its playlist [uri]. Set [action] to have the next process download or delete it.
 */
class OfflineOptionEntry(val id: String, val type: String, bitrate: Int, val uri: String) {
    var action: OfflineOptionEntryAction? = null
    var state = OfflineOptionEntryState.NOT_DOWNLOADED
}

/**
 * The renditions of a source item, in playlist order.
 */
class OfflineContentOptions(val entries: List<OfflineOptionEntry>)
