/*
 * Downloads a whole HTTP body from an HttpDataSource and wraps it, together with the source's URI,
 * status and headers, in an HttpResponse. A callback may then replace that response, and the final
 * body is served from memory. prepare must run first: it does the blocking download and fills the
 * in-memory stream, which read and close use afterwards.
 */
package com.bitmovin.player.config.network

import com.bitmovin.player.util.ScopeProvider
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.ByteArrayInputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class PreprocessHttpResponseLoader(
    private val httpRequest: HttpRequest,
    private val preprocessHttpResponseCallback: PreprocessHttpResponseCallback,
    private val dataSourceType: HttpRequestType,
    private val baseDataSource: HttpDataSource,
    private val scopeProvider: ScopeProvider,
    overallBytesToRead: Long,
) {
    /**
     * Converted once at construction. A value outside the Int range throws through
     * LimitExceededAction, while C.LENGTH_UNSET (-1) passes through and selects the open-ended
     * read.
     */
    private val overallBytesToRead = overallBytesToRead.toIntOrDefault(
        block = LimitExceededAction,
    )

    private var bufferedInputStream: ByteArrayInputStream? = null

    fun close() {
        bufferedInputStream?.close()
    }

    fun prepare(): Int {
        return createInputStream().available()
    }

    fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // Before prepare this yields C.RESULT_END_OF_INPUT, because no stream exists yet.
        return bufferedInputStream?.read(buffer, offset, readLength) ?: C.RESULT_END_OF_INPUT
    }

    private fun createInputStream(): ByteArrayInputStream {
        // Blocks the calling thread until the read, the response build and the callback have all
        // finished.
        return runBlocking {
            ByteArrayInputStream(
                maybePreprocessResponse(
                    createResponse(
                        readSource(
                            baseDataSource,
                        ),
                    ),
                ).body,
            ).also { bufferedInputStream = it }
        }
    }

    private fun createResponse(body: ByteArray): HttpResponse {
        val dataSourceUri = baseDataSource.uri?.toString() ?: throw IllegalStateException(
            "Uri in DataSource must not be null",
        )
        val status = baseDataSource.responseCode
        val headers = baseDataSource.responseHeaders.toCommaSeparatedHeaders()

        return HttpResponse(
            httpRequest,
            dataSourceUri,
            status,
            headers,
            body,
        )
    }

    private fun maybePreprocessResponse(response: HttpResponse): HttpResponse {
        // If the callback returns null, the unprocessed response is kept.
        return preprocessHttpResponseCallback.preprocessHttpResponse(dataSourceType, response)?.get() ?: response
    }

    suspend fun readSource(dataSource: DataSource): ByteArray {
        // The read runs in the jsScope context rather than on the caller's thread.
        return withContext(scopeProvider.jsScope.coroutineContext) {
            if (overallBytesToRead != C.LENGTH_UNSET) {
                readForSetLength(
                    dataSource = dataSource,
                    length = overallBytesToRead,
                )
            } else {
                readForUnsetLength(
                    dataSource = dataSource,
                )
            }
        }
    }
}
