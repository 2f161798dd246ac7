/*
 * Lists the two delivery types; toString gives the lowercase constant name, such as "streaming".
 */
package com.bitmovin.player.model.advertising

enum class MediaFileDeliveryType {
    PROGRESSIVE, STREAMING;

    override fun toString(): String = name.lowercase()
}
