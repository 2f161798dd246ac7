/*
 * Hosts the player's web-based control UI in a transparent WebView laid over the player view and
 * keeps it in step with the player. Player events arrive through fixed listeners and reflection
 * proxies, pass through dispatchEvent, and are either queued or sent to the page as fireEvent
 * JavaScript calls posted to the WebView's handler. The page reports back through its JavaScript
 * interface: uiReady marks it ready, applies any deferred style configuration and flushes queued
 * events, while setUiSizes stores the control heights used by the position getters. Setting player
 * moves listeners from the old player to the new one and reloads the page, and destroy tears
 * everything down.
 */
package com.bitmovin.player.ui

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.BitmovinPlayerView
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.api.event.data.ReadyEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener
import com.bitmovin.player.api.event.listener.OnAdBreakStartedListener
import com.bitmovin.player.api.event.listener.OnCastStartedListener
import com.bitmovin.player.api.event.listener.OnCastStoppedListener
import com.bitmovin.player.api.event.listener.OnCastWaitingForDeviceListener
import com.bitmovin.player.api.event.listener.OnConfigurationUpdatedListener
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.StyleConfiguration
import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.ui.internal.PlayerUIJavaScriptInterface
import com.bitmovin.player.util.AndroidVersion
import com.bitmovin.player.util.WebViewFactory
import com.bitmovin.player.util.WebViewFactoryProvider
import com.bitmovin.player.util.helpers.encode
import com.bitmovin.player.util.helpers.post
import com.google.android.gms.cast.framework.CastContext
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Collections
import java.util.UUID
import kotlin.reflect.KClass

/**
 *  This class takes care of setting up and integrating the default BitmovinPlayer UI.
 */
internal class PlayerUi(
        private val playerView: BitmovinPlayerView
) : PlayerUIListener {

    private val webViewFactory: WebViewFactory = WebViewFactoryProvider.get()
    /**
     * Nullable because destroy removes and releases the view; every use goes through a null check.
     */
    private var wvControls: WebView? = webViewFactory.createWebView(playerView.context)
    /**
     * Listeners attached to the current player; built by createEventListeners and moved between
     * players by the player setter.
     */
    private val playerEventListeners: MutableList<EventListener<*>> = mutableListOf()
    /**
     * Proxy listeners registered on the player view rather than the player, so player changes
     * leave them in place and only destroy removes them.
     */
    private val uiEventListeners: MutableList<EventListener<*>> = mutableListOf()
    /**
     * Events waiting for the page to become ready, emitted first in, first out by flushEventQueue.
     */
    private val eventQueue = Collections.synchronizedList(mutableListOf<BitmovinPlayerEvent>())
    /**
     * Last CSS and JS values sent to the page; empty until a style configuration supplies values
     * that pass isValidUrl.
     */
    private var uiJs: String = ""
    private var uiCss: String = ""
    private var supplementalUiCss: String = ""
    /**
     * Set by uiReady and cleared when new UI JavaScript is loaded; while false, events queue and
     * style changes are deferred.
     */
    private var isUiReady = false
    /**
     * Holds only the latest style configuration received before the page was ready; an earlier one
     * is overwritten.
     */
    private var pendingStyleConfig: StyleConfiguration? = null

    /**
     * Heights of the top and bottom control bars as reported by the page through setUiSizes; 0
     * until reported, so the positions equal the WebView edges.
     */
    private var uiHeadHeight: Double = 0.0
    private var uiBottomHeight: Double = 0.0

    /**
     * Returns starting Y position of controls (BOTTOM CONTROLS)
     * 0 if non available, or not loaded
     */
    val uiBottomStartPosition: Double
        get() {
            val webView = wvControls

            return if (webView != null)
                // For example a WebView with top 0 and height 600 and a bottom bar of 80 gives
                // 520.
                webView.top + webView.height - uiBottomHeight
            else
                0.0
        }

    /**
     * Returns end Y position of controls (TOP CONTROLS)
     * 0 if non available, or not loaded
     */
    val uiHeadEndPosition: Double
        get() {
            val webView = wvControls

            return if (webView != null)
                webView.top + uiHeadHeight
            else
                0.0
        }

    /**
     * Returns true if webView is attached, and is Visible
     */
    val isUiVisible: Boolean
        get() {
            val webView = wvControls

            return webView != null && webView.visibility == View.VISIBLE
        }

    var player: BitmovinPlayer? = null
        set(value) {
            // Assigning the same player again does nothing, so listeners are not added twice and
            // the page is not reloaded.
            if (field == value) {
                return
            }

            // Listeners come off the previous player before the field changes, since
            // detachPlayerListeners reads the field.
            detachPlayerListeners()

            field = value

            value?.let {
                attachEventListeners()
                // When the new player is already casting, a cast-start event is dispatched
                // directly, using the current session's device name or remote device when none is
                // found.
                if (it.isCasting) {
                    val googleCastSession = CastContext.getSharedInstance(playerView.context).sessionManager.currentCastSession
                    val deviceName = googleCastSession?.castDevice?.friendlyName ?: "remote device"

                    dispatchEvent(CastStartedEvent(deviceName))
                }
            }

            // Runs even when the player is set to null, then loading the page with the CSS and JS
            // values kept from before.
            loadPlayerUi()
        }

    init {
        wvControls?.apply {
            this.background = null
            setBackgroundColor(Color.TRANSPARENT)
            // Fills the player view so the page covers the video; the transparent background keeps
            // the video visible beneath.
            layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            playerView.addView(this)

            with(settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
        }

        // Listeners must exist before the player assignment below, because its setter attaches
        // them to the player.
        createEventListeners()
        addUiEventListeners()

        // If the view has no player, the setter returns early because the value equals the null
        // field, so no page is loaded here.
        player = playerView.player
    }

    fun destroy() {
        // Listeners are removed while the WebView still exists; the player field itself stays set.
        detachPlayerListeners()
        removeUiEventListeners()
        isUiReady = false

        wvControls?.let {
            playerView.removeView(it)
            it.destroy()
            // From here on every WebView-dependent method does nothing because wvControls is null.
            wvControls = null
        }

        uiJs = ""
        uiCss = ""
        supplementalUiCss = ""
    }

    fun requestUiSizes() {
        // Asks the page to report its bar heights, which come back through setUiSizes.
        runJavascript("requestUiSizes();")
    }

    fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?) {
        wvControls?.let {
            // A null handler passes a null interface under the same name; the handler only gets
            // the WebView when it has an interface.
            it.replaceJavascriptInterface(customMessageHandler?.javascriptInterface, "BMPCustomMessageHandler")
            if (customMessageHandler?.javascriptInterface != null) {
                customMessageHandler.setWebView(it)
            }
        }
    }

    override fun setUiSizes(head: Double, bottom: Double) {
        uiHeadHeight = head
        uiBottomHeight = bottom
    }

    fun setUiVisible(isVisible: Boolean) {
        wvControls?.let {
            // Posted to the WebView's handler so the change runs on its thread.
            post(it.handler, SetWebViewVisibilityTask(it, isVisible))
        }
    }

    override fun uiReady() {
        // Marked ready before applying the deferred style so applyStyleConfig runs instead of
        // deferring again; if that style loads new JS, isUiReady turns false again and the flush
        // below leaves events queued until the next uiReady.
        isUiReady = true
        pendingStyleConfig?.let {
            applyStyleConfig(it)
            pendingStyleConfig = null
        }
        flushEventQueue()
        requestUiSizes()
    }

    private fun applyStyleConfig(styleConfig: StyleConfiguration) {
        // Before the page is ready only the latest configuration is kept, to be applied from
        // uiReady.
        if (!isUiReady) {
            pendingStyleConfig = styleConfig
            return
        }

        val newUiCss = styleConfig.playerUiCss
        val supplementalPlayerUiCss = styleConfig.supplementalPlayerUiCss ?: ""
        val newUiJs = styleConfig.playerUiJs
        // CSS is resent only for a valid URL that differs from the one already sent: stored a.css
        // and new b.css triggers an update, b.css twice does not.
        val shouldUpdateUiCss = newUiCss.isValidUrl() && newUiCss != uiCss
        // A missing supplemental CSS is treated as empty, and an empty value counts as a change
        // when something was set before, so stored x.css and null gives setUiCss with an empty
        // second argument.
        val shouldUpdateSupplementalCss = if (supplementalPlayerUiCss.isNotEmpty()) {
            supplementalPlayerUiCss.isValidUrl() && supplementalPlayerUiCss != supplementalUiCss
        } else {
            supplementalPlayerUiCss != supplementalUiCss
        }
        val shouldUpdateUiJs = newUiJs?.isValidUrl() == true && newUiJs != uiJs

        val js = StringBuilder()

        // Both CSS values are sent together, so the unchanged one is resent with its stored value.
        if (shouldUpdateUiCss || shouldUpdateSupplementalCss) {
            uiCss = if (shouldUpdateUiCss) newUiCss else uiCss
            supplementalUiCss = if (shouldUpdateSupplementalCss) supplementalPlayerUiCss else supplementalUiCss
            js.append("setUiCss('${uiCss}', '${supplementalUiCss}');")
        }
        if (shouldUpdateUiJs) {
            uiJs = newUiJs!!
            isUiReady = false // events are queued until uiReady() is called again
            js.append("setUiJs('${uiJs}');")
        }

        // Nothing changed, so no script is posted.
        if (js.isEmpty()) {
            return
        }

        runJavascript(js.toString())
    }

    private fun flushEventQueue() {
        // Does nothing while the page is not ready; events stay queued.
        if (isUiReady) {
            while (eventQueue.size > 0) {
                // Removing from the front keeps events in the order they were dispatched.
                emitEventToGui(eventQueue.removeAt(0))
            }
        }
    }

    private fun dispatchEvent(event: BitmovinPlayerEvent) {
        // queue the event while the UI is not ready or earlier events are still pending
        if (!isUiReady || eventQueue.size > 0) {
            eventQueue.add(event)
        } else {
            emitEventToGui(event)
        }
    }

    private fun runJavascript(js: String) {
        // View.getHandler is null while the WebView is not attached to a window, in which case the
        // script is dropped.
        wvControls?.handler?.let {
            post(it, object : Runnable {

                override fun run() {

                    // The WebView may have been destroyed between posting and running.
                    if (wvControls == null) {
                        logger.debug("runJavascript. webView is null, so the js can not be send")
                        return
                    }

                    wvControls?.let { webView ->
                        if (AndroidVersion.sdkInt() >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(js, null)
                        } else {
                            webView.loadUrl("javascript:$js")
                        }
                    }
                }
            })
        }
    }

    private fun createEventListeners() {
        // Clearing first keeps the lists free of duplicates if this runs again.
        playerEventListeners.clear()

        // Adds one proxy per listed listener interface that forwards its event unchanged to
        // dispatchEvent.
        registerListenerProxies(playerEventListeners, playbackEventListeners)

        // A cast-start event without a device name is replaced by one named remote device that
        // keeps the original timestamp, and a ReadyEvent is dispatched after it.
        playerEventListeners.add(OnCastStartedListener { originalEvent ->
            val adjustedEvent = originalEvent.deviceName?.let {
                originalEvent
            } ?: CastStartedEvent("remote device").also {
                it.timestamp = originalEvent.timestamp
            }

            dispatchEvent(adjustedEvent)
            dispatchEvent(ReadyEvent())
        })

        // Cast stop is likewise followed by a ReadyEvent.
        playerEventListeners.add(OnCastStoppedListener { event ->
            dispatchEvent(event)
            dispatchEvent(ReadyEvent())
        })

        // Same fallback name as for cast start, keeping the original current time and timestamp.
        playerEventListeners.add(OnCastWaitingForDeviceListener { originalEvent ->
            val adjustedEvent = originalEvent.castPayload.deviceName?.let {
                originalEvent
            } ?: CastWaitingForDeviceEvent("remote device", originalEvent.castPayload.currentTime).also {
                it.timestamp = originalEvent.timestamp
            }

            dispatchEvent(adjustedEvent)
        })

        // A full player configuration contributes its style part and a bare style configuration is
        // used directly; anything else, or a missing style part, is ignored.
        playerEventListeners.add(OnConfigurationUpdatedListener { event ->
            val styleConfiguration = when (val config = event.configuration) {
                is PlayerConfiguration -> config.styleConfiguration ?: return@OnConfigurationUpdatedListener
                is StyleConfiguration -> config
                else -> return@OnConfigurationUpdatedListener
            }
            applyStyleConfig(styleConfiguration)
        })

        // The controls are hidden during ad breaks with INVISIBLE, which keeps their layout, and
        // the finish listener shows them again.
        playerEventListeners.add(OnAdBreakStartedListener { event ->
            wvControls?.visibility = View.INVISIBLE
            dispatchEvent(event)
        })
        playerEventListeners.add(OnAdBreakFinishedListener { event ->
            wvControls?.visibility = View.VISIBLE
            dispatchEvent(event)
        })

        uiEventListeners.clear()
        // Fullscreen listeners go into the UI list, which is attached to the player view rather
        // than the player.
        registerListenerProxies(uiEventListeners, fullscreenEventListeners)
    }

    private fun addUiEventListeners() {
        for (listener in uiEventListeners) {
            playerView.addEventListener(listener)
        }
    }

    private fun loadPlayerUi() {
        // Only style values that pass isValidUrl replace the stored ones; an invalid or missing
        // value keeps the previous value.
        player?.let {
            it.config?.styleConfiguration?.let { styleConfig ->
                styleConfig.playerUiCss.takeIf { it.isValidUrl() }?.let { value ->
                    uiCss = value
                }

                styleConfig.supplementalPlayerUiCss.takeIf { it?.isValidUrl() == true }?.let { value ->
                    supplementalUiCss = value
                }

                styleConfig.playerUiJs.takeIf { it?.isValidUrl() == true }?.let { value ->
                    uiJs = value
                }
            }
        }

        wvControls?.let { webView ->
            val uiCssParam = "?uicss=${encode(uiCss)}"
            val uiJsParam = "&uijs=${encode(uiJs)}"
            val supplementalUiCssParam = "&supplementaluicss=${encode(supplementalUiCss)}"

            val url = "file:///android_asset/player-ui.html$uiCssParam$uiJsParam$supplementalUiCssParam"

            // Software rendering is forced on API 17 and below.
            if (AndroidVersion.sdkInt() <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }

            // The page calls back under the name Android; this object is passed as the listener so
            // uiReady and setUiSizes reach it.
            webView.replaceJavascriptInterface(
                    PlayerUIJavaScriptInterface(
                            player,
                            playerView,
                            this,
                            player
                    ),
                    "Android"
            )

            // The load is posted to the WebView's handler like the scripts.
            post(webView.handler, LoadWebViewUrlTask(webView, url))
        }
    }

    private fun detachPlayerListeners() {
        // Uses the current field, so it must run before the setter replaces the player.
        player?.let { player ->
            for (listener in playerEventListeners) {
                player.removeEventListener(listener)
            }
        }
    }

    private fun removeUiEventListeners() {
        for (listener in uiEventListeners) {
            playerView.removeEventListener(listener)
        }
    }

    private fun attachEventListeners() {
        player?.let { player ->
            for (listener in playerEventListeners) {
                player.addEventListener(listener)
            }
        }
    }

    /**
     * Builds a dynamic proxy for each listener interface so one handler serves every listed type
     * without a class per interface.
     */
    private fun registerListenerProxies(
            targetList: MutableList<EventListener<*>>,
            listenerList: List<KClass<out EventListener<*>>>
    ) {
        val classLoader = playerView.context.classLoader

        for (listenerInterface in listenerList) {
            val listenerMethodName = listenerInterface.getEventListenerMethodName()
            val handler = InvocationHandler { proxy, method, args ->

                val methodName = method.name
                when {
                    // The listener callback forwards its single event argument and returns null,
                    // as the callback returns nothing.
                    methodName == listenerMethodName -> {
                        val event = args[0] as BitmovinPlayerEvent
                        dispatchEvent(event)
                        null
                    }
                    methodName == "hashCode" -> UUID.randomUUID().hashCode()
                    // Equality is identity with the proxy itself.
                    methodName == "equals" -> proxy === args[0]
                    methodName == "toString" -> listenerMethodName
                    else -> null
                }
            }

            val proxy = Proxy.newProxyInstance(
                    classLoader,
                    arrayOf(listenerInterface.java),
                    handler
            )

            // Each proxy implements its listed listener interface, which is cast to EventListener
            // here.
            @Suppress("UNCHECKED_CAST")
            targetList.add(proxy as EventListener<*>)
        }
    }

    private fun emitEventToGui(event: BitmovinPlayerEvent) {

        // Builds a call of the form fireEvent('name', 'encodedJson'); from the event name and its
        // encoded JSON form.
        val eventName = "'${event.getEventName()}', "
        val eventJson = "'${encode(JsonConverter.getInstance().toJson(event))}');"
        val js = "fireEvent($eventName$eventJson"
        runJavascript(js)

        logger.debug("emitEventToGui. calling: $js with: ${JsonConverter.getInstance().toJson(event)}")
    }
}
