/*
 * Message pairing a type value with a string-keyed data map.
 */
package com.bitmovin.player.cast.data

internal data class MetadataMessage(val type: Any, val data: Map<String, Any>)
