/*
 * Reads DataSource contents into byte arrays, either into one fixed-size buffer or into a buffer
 * grown in 2048-byte steps. It also supplies helpers for Long-to-Int narrowing and for flattening
 * headers.
 */
@file:JvmName("PreprocessHttpResponseLoaderKt")

package com.bitmovin.player.config.network

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource

private const val BUFFER_GROW_SIZE = 2048

private const val ERROR_MESSAGE_LIMIT_EXCEEDED = "overallBytesToRead must be <= 2147483647"

private fun maybeGrow(buffer: ByteArray, overallBytesRead: Int): ByteArray {
    if (buffer.size != overallBytesRead) {
        return buffer
    }

    // Grows by 2048 bytes only when the buffer is exactly full, keeping the bytes read and
    // zero-filling the new tail, so a body of 3000 bytes ends in a 4096-byte buffer.
    return buffer.copyOf(buffer.size + BUFFER_GROW_SIZE)
}

/**
 * Values inside the Int range narrow directly, so -1 stays -1, while 3000000000 calls block and
 * its result is used instead.
 */
internal fun Long.toIntOrDefault(block: () -> Int): Int {
    return if (this < Int.MIN_VALUE || this > Int.MAX_VALUE) {
        block()
    } else {
        this.toInt()
    }
}

/**
 * Returns the whole length-sized array even when input ends early, so any bytes that were never
 * delivered stay zero.
 */
internal fun readForSetLength(dataSource: DataSource, length: Int): ByteArray {
    val buffer = ByteArray(length)

    var overallBytesRead = 0
    while (overallBytesRead < length) {
        val bytesRead = dataSource.read(
            buffer,
            overallBytesRead,
            buffer.size - overallBytesRead,
        )

        if (bytesRead == C.RESULT_END_OF_INPUT) {
            break
        }

        overallBytesRead += bytesRead
    }

    return buffer
}

internal fun readForUnsetLength(dataSource: DataSource): ByteArray {
    var buffer = ByteArray(BUFFER_GROW_SIZE)

    var overallBytesRead = 0
    while (true) {
        val bytesRead = dataSource.read(
            buffer,
            overallBytesRead,
            buffer.size - overallBytesRead,
        )

        // Stops on end of input or on a zero-byte read.
        if (bytesRead == C.RESULT_END_OF_INPUT || bytesRead == 0) {
            break
        }

        overallBytesRead += bytesRead
        buffer = maybeGrow(buffer, overallBytesRead)
    }

    // Trims the spare capacity, returning exactly the bytes read, or an empty array if none were
    // read.
    return buffer.sliceArray(0 until overallBytesRead)
}

internal fun Map<String, List<String>>.toCommaSeparatedHeaders(): Map<String, String> {
    // Joins each header's values with commas, so Accept with values [a, b] becomes "a,b".
    return this.map {
        it.key to it.value.joinToString(",")
    }.toMap()
}
