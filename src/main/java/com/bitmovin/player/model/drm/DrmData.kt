/*
 * Holds raw DRM bytes tagged with their type, of which PSSH_BOX is the only one.
 */
package com.bitmovin.player.model.drm

data class DrmData(val data: ByteArray, val type: Type) {
    enum class Type { PSSH_BOX }

    /**
     * Compares the byte arrays by content, because the data class equality that Kotlin generates
     * compares array references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DrmData

        if (!data.contentEquals(other.data)) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the array content so that instances equal under equals also hash alike.
        var result = data.contentHashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
