// Stand-in for the player library's HTTP request types and network configuration (not served by any registry): written from their callers.
package com.bitmovin.player.config.network

import java.util.Objects
import java.util.concurrent.Future

/**
 * An HTTP request as the player makes it; body compares by content.
 */
open class HttpRequest(
    val url: String,
    val headers: Map<String, String>?,
    val body: ByteArray?,
    val httpMethod: String,
) {
    override fun equals(other: Any?) = other is HttpRequest && other.javaClass == javaClass &&
        other.url == url && other.headers == headers && other.body contentEquals body && other.httpMethod == httpMethod

    override fun hashCode() = Objects.hash(url, headers, body?.contentHashCode(), httpMethod)
}

/**
 * What a request is for.
 */
enum class HttpRequestType { MANIFEST }

/**
 * May replace a response before the player uses it; a null result (or a null value of the
 * future) keeps the original response.
 */
fun interface PreprocessHttpResponseCallback {
    fun preprocessHttpResponse(type: HttpRequestType, response: HttpResponse): Future<HttpResponse>?
}

/**
 * HTTP settings; PlayerConfiguration neither parcels nor serializes it.
 */
class NetworkConfiguration {
    /** Sees each playlist the player reads over http(s) and may replace it. */
    var preprocessHttpResponseCallback: PreprocessHttpResponseCallback? = null
}
