/*
 * Runnable that loads a given URL into a WebView when run.
 */
package com.bitmovin.player.ui

import android.webkit.WebView

internal class LoadWebViewUrlTask(
        private val webView: WebView,
        private val url: String
) : Runnable {

    override fun run() {
        webView.loadUrl(url)
    }
}
