/*
 * Runnable that shows a WebView or hides it with GONE, removing it from layout.
 */
package com.bitmovin.player.ui

import android.view.View
import android.webkit.WebView

internal class SetWebViewVisibilityTask(
        private val webView: WebView,
        private val isVisible: Boolean
) : Runnable {

    override fun run() {
        webView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
