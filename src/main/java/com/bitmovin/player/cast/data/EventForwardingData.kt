/*
 * Holds the names of events to forward. Equality and hash compare the array contents, so two
 * instances holding the same names are equal.
 */
package com.bitmovin.player.cast.data

data class EventForwardingData(val eventForwarding: Array<String>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as EventForwardingData

        if (!eventForwarding.contentEquals(other.eventForwarding)) return false

        return true
    }

    override fun hashCode(): Int {
        return eventForwarding.contentHashCode()
    }
}
