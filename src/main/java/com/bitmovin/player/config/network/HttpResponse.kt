/*
 * Holds the outcome of one HTTP request: the request that produced it, the final URL, the status
 * code, the headers and the body bytes.
 */
package com.bitmovin.player.config.network

data class HttpResponse(
    val httpRequest: HttpRequest,
    val url: String,
    val status: Int,
    val headers: Map<String, String>,
    var body: ByteArray,
) {
    /**
     * Bodies are compared by content, because the data-class equality generated for an array
     * property would only compare array references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HttpResponse

        if (httpRequest != other.httpRequest) return false
        if (url != other.url) return false
        if (status != other.status) return false
        if (headers != other.headers) return false
        if (!body.contentEquals(other.body)) return false

        return true
    }

    /**
     * Combines each field using the usual multiplier of 31 and hashes the body by content, so it
     * stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = httpRequest.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + status
        result = 31 * result + headers.hashCode()
        result = 31 * result + body.contentHashCode()
        return result
    }
}
