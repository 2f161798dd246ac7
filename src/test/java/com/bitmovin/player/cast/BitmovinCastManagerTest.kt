/*
 * Robolectric tests of the BitmovinCastManager singleton with the Cast framework replaced by
 * Mockito. CastContext.getSharedInstance is statically mocked to return a mock context, whose
 * session manager hands out mock sessions. reset clears the private singleton before and after
 * each test. connect re-initializes it with a receiver version, sets the current session and calls
 * updateContext. The tests cover receiver defaults and custom settings, the first initialize
 * winning, sending messages and metadata, passing received messages to added callbacks,
 * availability from cast state, the route dialog and disconnect.
 */
package com.bitmovin.player.cast

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.MockedStatic
import org.mockito.Mockito.any
import org.mockito.Mockito.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Google Play services is not here: Mockito plays CastContext, its SessionManager and the sessions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BitmovinCastManagerTest {
    private val castContext = mock(CastContext::class.java)
    private val sessionManager = mock(SessionManager::class.java)
    /**
     * Opened in setUp and closed in tearDown. A static mock left open stays active on this thread
     * and makes the next mockStatic for the class fail.
     */
    private lateinit var shared: MockedStatic<CastContext>

    /**
     * A session whose isConnected is fixed. Only connected sessions get sends and receive
     * callbacks in these tests.
     */
    private fun session(connected: Boolean) = mock(CastSession::class.java).also { `when`(it.isConnected).thenReturn(connected) }

    /** The singleton has no reset path, so each test starts from an uninitialized one. */
    private fun reset() = BitmovinCastManager::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, null) }

    /**
     * The session stub must be in place before updateContext, because that is where the current
     * session is examined.
     */
    private fun connect(version: GoogleCastReceiverVersion, current: CastSession?): BitmovinCastManager {
        reset()
        BitmovinCastManager.initialize(version)
        `when`(sessionManager.currentCastSession).thenReturn(current)
        return BitmovinCastManager.getInstance().apply { updateContext(RuntimeEnvironment.getApplication()) }
    }

    @Before
    fun setUp() {
        reset()
        shared = mockStatic(CastContext::class.java)
        // any() matches whatever context updateContext passes in.
        shared.`when`<CastContext> { CastContext.getSharedInstance(any()) }.thenReturn(castContext)
        `when`(castContext.sessionManager).thenReturn(sessionManager)
        // The state starts as NOT_CONNECTED, which reads as available once a listener is
        // registered.
        `when`(castContext.castState).thenReturn(CastState.NOT_CONNECTED)
    }

    @After
    fun tearDown() {
        shared.close()
        reset()
    }

    @Test
    fun defaultReceiversCustomIdAndFirstInitializeWins() {
        // The player reads the receiver version through getInstance, which initializes lazily with V2.
        BitmovinCastManager.getInstance().run {
            assertEquals(listOf("3BD10BE7", "urn:x-cast:com.bitmovin.player.cast2", GoogleCastReceiverVersion.V2),
                listOf(applicationId, messageNamespace, googleCastReceiverVersion))
        }
        reset()
        // Only the first of these two calls takes effect: the V3 defaults remain, and the custom
        // id, version and namespace are ignored.
        BitmovinCastManager.initialize(GoogleCastReceiverVersion.V3)
        BitmovinCastManager.initialize("ABCD1234", GoogleCastReceiverVersion.V2, "urn:x-cast:other")
        BitmovinCastManager.getInstance().run {
            assertEquals(listOf("FFE417E5", "urn:x-cast:com.bitmovin.player.caf", GoogleCastReceiverVersion.V3),
                listOf(applicationId, messageNamespace, googleCastReceiverVersion))
        }
        reset()
        // A null namespace stays null instead of falling back to the version's default.
        BitmovinCastManager.initialize("ABCD1234", GoogleCastReceiverVersion.V3, null)
        val manager = BitmovinCastManager.getInstance()
        assertEquals("ABCD1234", manager.applicationId)
        assertNull(manager.messageNamespace)
        // Without a namespace only messages naming their own namespace can go out.
        val session = session(true)
        `when`(sessionManager.currentCastSession).thenReturn(session)
        manager.updateContext(RuntimeEnvironment.getApplication())
        // With no namespace, a one-argument send returns false, while naming a namespace sends
        // through the connected session.
        assertFalse(manager.sendMessage("a"))
        assertTrue(manager.sendMessage("b", "urn:x-cast:other"))
        verify(session).sendMessage("urn:x-cast:other", "b")
    }

    @Test
    fun sendMessageAndMetadataNeedContextMessageAndValidSession() {
        BitmovinCastManager.initialize()
        // Sending before updateContext throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { BitmovinCastManager.getInstance().sendMessage("x") }

        val manager = connect(GoogleCastReceiverVersion.V2, null)
        // A null message throws IllegalArgumentException, even when there is no session.
        assertThrows(IllegalArgumentException::class.java) { manager.sendMessage(null) }
        // With no current session, the send returns false instead of throwing.
        assertFalse(manager.sendMessage("x"))
        val idle = session(false)
        `when`(sessionManager.currentCastSession).thenReturn(idle)
        // A session that is not connected also yields false.
        assertFalse(manager.sendMetadata(mapOf("title" to "T")))

        val v2 = session(true)
        `when`(sessionManager.currentCastSession).thenReturn(v2)
        assertTrue(manager.sendMessage("x"))
        assertTrue(manager.sendMetadata(mapOf("title" to "T")))
        verify(v2).sendMessage("urn:x-cast:com.bitmovin.player.cast2", "x")
        // V2 wraps metadata as JSON with numeric type 2 in its namespace. V3 below uses the string
        // type METADATA and its own namespace.
        verify(v2).sendMessage("urn:x-cast:com.bitmovin.player.cast2", """{"type":2,"data":{"title":"T"}}""")

        val v3 = session(true)
        assertTrue(connect(GoogleCastReceiverVersion.V3, v3).sendMetadata(mapOf("n" to 1)))
        verify(v3).sendMessage("urn:x-cast:com.bitmovin.player.caf", """{"type":"METADATA","data":{"n":1}}""")
    }

    @Test
    fun runningAndLaterSessionsDeliverMessagesToEveryAddedCallback() {
        val ns = "urn:x-cast:com.bitmovin.player.cast2"
        val running = session(true)
        val manager = connect(GoogleCastReceiverVersion.V2, running)
        val fromRunning = ArgumentCaptor.forClass(Cast.MessageReceivedCallback::class.java)
        // updateContext put a receive callback on the running session under the default namespace.
        // The captor keeps it so messages can be fired later.
        verify(running).setMessageReceivedCallbacks(eq(ns), fromRunning.capture())

        @Suppress("UNCHECKED_CAST")
        val listener = ArgumentCaptor.forClass(SessionManagerListener::class.java) as ArgumentCaptor<SessionManagerListener<CastSession>>
        // The manager also listens for new sessions. Starting one through that listener must
        // register the same kind of callback on it.
        verify(sessionManager).addSessionManagerListener(listener.capture(), eq(CastSession::class.java))
        val later = session(true)
        listener.value.onSessionStarted(later, "s2")
        val fromLater = ArgumentCaptor.forClass(Cast.MessageReceivedCallback::class.java)
        verify(later).setMessageReceivedCallbacks(eq(ns), fromLater.capture())

        val a = mock(Cast.MessageReceivedCallback::class.java)
        val b = mock(Cast.MessageReceivedCallback::class.java)
        val device = mock(CastDevice::class.java)
        manager.addMessageReceivedCallback(a)
        manager.addMessageReceivedCallback(b)
        // Each message goes to the callbacks added at that moment: a and b get m1, and only b gets
        // m2 after a is removed.
        fromRunning.value.onMessageReceived(device, ns, "m1")
        manager.removeMessageReceivedCallback(a)
        fromLater.value.onMessageReceived(device, ns, "m2")
        verify(a).onMessageReceived(device, ns, "m1")
        verify(b).onMessageReceived(device, ns, "m1")
        verify(b).onMessageReceived(device, ns, "m2")
        verify(a, never()).onMessageReceived(device, ns, "m2")

        // A session that is not connected at updateContext gets no callback.
        val idle = session(false)
        connect(GoogleCastReceiverVersion.V2, idle)
        // With any() arguments, this checks that no registration at all happened on the
        // disconnected session.
        verify(idle, never()).setMessageReceivedCallbacks(any(), any())
    }

    @Test
    fun castStateFromTheFrameworkDrivesAvailability() {
        BitmovinCastManager.initialize()
        val manager = BitmovinCastManager.getInstance()
        // Before updateContext no state listener exists, so availability reads false.
        assertFalse(manager.isCastAvailable)
        manager.updateContext(RuntimeEnvironment.getApplication())
        val listener = ArgumentCaptor.forClass(CastStateListener::class.java)
        verify(castContext).addCastStateListener(listener.capture())
        val states = mutableListOf(listOf(manager.isCastAvailable, manager.isConnecting, manager.isConnected))
        // Each state gives an available, connecting, connected triple. NOT_CONNECTED reads
        // available, CONNECTING adds connecting, CONNECTED swaps it for connected, and
        // NO_DEVICES_AVAILABLE clears all three.
        for (state in listOf(CastState.CONNECTING, CastState.CONNECTED, CastState.NO_DEVICES_AVAILABLE)) {
            listener.value.onCastStateChanged(state)
            states += listOf(manager.isCastAvailable, manager.isConnecting, manager.isConnected)
        }
        assertEquals(listOf(listOf(true, false, false), listOf(true, true, false), listOf(true, false, true),
            listOf(false, false, false)), states)
    }

    @Test
    fun dialogShowsTheFrameworkRoutesFromAnActivityAndDisconnectEndsTheSession() {
        // An empty selector is enough for the chooser dialog to be built.
        `when`(castContext.mergedSelector).thenReturn(MediaRouteSelector.EMPTY)
        val manager = connect(GoogleCastReceiverVersion.V3, null)
        // With only the application as context, showDialog shows nothing and returns false.
        assertFalse(manager.showDialog())

        // A fully set-up AppCompatActivity as context lets showDialog open a
        // MediaRouteChooserDialog.
        manager.updateContext(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        assertTrue(manager.showDialog())
        assertTrue(ShadowDialog.getLatestDialog() is MediaRouteChooserDialog)

        manager.disconnect()
        // The true argument of endCurrentSession asks the framework to stop casting on the
        // receiver too.
        verify(sessionManager).endCurrentSession(true)
    }
}
