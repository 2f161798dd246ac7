/*
 * Checks a loader that reads a whole HTTP response body from an HttpDataSource and passes it, with
 * its request type, to a callback that may return a replacement. The loader then serves the body
 * through read. The mocked source hands out its body in chunks and reports a fixed URI, status
 * code and headers. load drives the call order under test: read before prepare reports end of
 * input, prepare returns the body length, one read returns all of it, and a further read reports
 * end of input.
 */
package com.bitmovin.player.config.network

import android.net.Uri
import com.bitmovin.player.util.ScopeProvider
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreprocessHttpResponseLoaderTest {
    private val request = HttpRequest("https://h/a.m3u8", mapOf("h" to "v"), null, "GET")

    /** An HTTP source that serves [body] in reads of at most 1000 bytes. */
    private fun source(body: ByteArray): HttpDataSource = mock(HttpDataSource::class.java).also { s ->
        var pos = 0
        // Arguments are buffer, offset and length. For a 5000-byte body, each read returns
        // min(1000, length, remaining), so five reads of 1000 bytes come before
        // RESULT_END_OF_INPUT.
        doAnswer { call ->
            val n = minOf(1000, call.getArgument<Int>(2), body.size - pos)
            if (n == 0) C.RESULT_END_OF_INPUT else n.also { body.copyInto(call.getArgument(0), call.getArgument(1), pos, pos + n); pos += n }
        }.`when`(s).read(any(), anyInt(), anyInt())
        `when`(s.uri).thenReturn(Uri.parse("https://cdn/a.m3u8"))
        `when`(s.responseCode).thenReturn(206)
        `when`(s.responseHeaders).thenReturn(mapOf("Set-Cookie" to listOf("a", "b")))
    }

    /**
     * The default callback returns null, and the tests expect the source body to be served
     * unchanged in that case.
     */
    private fun load(source: HttpDataSource, length: Long, callback: PreprocessHttpResponseCallback = PreprocessHttpResponseCallback { _, _ -> null }): ByteArray {
        val loader = PreprocessHttpResponseLoader(request, callback, HttpRequestType.MANIFEST, source, ScopeProvider(), length)
        // Before prepare nothing is loaded, so a read reports end of input.
        assertEquals(C.RESULT_END_OF_INPUT, loader.read(ByteArray(1), 0, 1))
        val out = ByteArray(loader.prepare())
        assertEquals(out.size, loader.read(out, 0, out.size))
        assertEquals(C.RESULT_END_OF_INPUT, loader.read(out, 0, 1))
        loader.close()
        return out
    }

    @Test
    fun servesTheSourceBodyOfSetOrUnsetLength() {
        val body = ByteArray(5000) { it.toByte() }
        // The source ends early: the rest of the set length stays zero.
        assertArrayEquals(body.copyOf(6000), load(source(body), 6000))
        // Unknown length: the buffer grows past its first 2048 bytes.
        assertArrayEquals(body, load(source(body), C.LENGTH_UNSET.toLong()))
        // A length of Int.MAX_VALUE + 1 does not fit a ByteArray size, and the loader throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { load(source(body), Int.MAX_VALUE + 1L) }
    }

    @Test
    fun handsTheResponseToTheCallbackAndServesItsBody() {
        var seen: Pair<HttpRequestType, HttpResponse>? = null
        val served = load(source("original".toByteArray()), C.LENGTH_UNSET.toLong()) { type, response ->
            seen = type to response
            // Returns an already completed future, so the replacement body is available as soon as
            // prepare asks for it.
            CompletableFuture.completedFuture(response.copy(body = "replaced".toByteArray()))
        }
        assertEquals("replaced", String(served))
        // The URL is the source's URI, not the request's. The two Set-Cookie values a and b are
        // joined into "a,b", and the 206 is passed through.
        val response = HttpResponse(request, "https://cdn/a.m3u8", 206, mapOf("Set-Cookie" to "a,b"), "original".toByteArray())
        assertEquals(HttpRequestType.MANIFEST to response, seen)
    }
}
