/*
 * Carries DRM data alongside an ordinary HTTP request, passing the url, headers, body and method
 * unchanged to HttpRequest.
 */
package com.bitmovin.player.config.network

import com.bitmovin.player.model.drm.DrmData

class DrmRequest(
    val drmData: DrmData,
    url: String,
    headers: Map<String, String>?,
    body: ByteArray?,
    httpMethod: String,
) : HttpRequest(
    url = url,
    headers = headers,
    body = body,
    httpMethod = httpMethod,
)
