/*
 * Checks extractMetadata for every event listener interface. Each must report, as its eventType,
 * the parameter type of its single handler, and its action must call that handler with the given
 * event. Interfaces are found by listing the class files of three packages on the test classpath.
 * Each is implemented by a Proxy that records calls, and a listener with no mapping must throw.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.PlayEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito
import java.io.File
import java.lang.reflect.Proxy

class EventListenerMetadataTest {
    /** Every listener interface of the three listener packages, found in the compiled classes. */
    private fun listenerTypes() = listOf("api/event/listener", "services/cast/event/listener", "ui/event/listener")
        .flatMap { pkg ->
            javaClass.classLoader.getResources("com/bitmovin/player/$pkg").toList()
                .flatMap { File(it.toURI()).listFiles()!!.toList() }
                .filter { it.name.endsWith(".class") && '$' !in it.name }
                .map { Class.forName("com.bitmovin.player.${pkg.replace('/', '.')}.${it.name.removeSuffix(".class")}") }
        }
        .filter { it.isInterface && it != EventListener::class.java && EventListener::class.java.isAssignableFrom(it) }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun everyListenerMapsToItsEventTypeAndHandlerAndUnknownOnesThrow() {
        val types = listenerTypes()
        // A floor of 82 means a scan that finds too few interfaces, or none, cannot pass silently.
        assertTrue("listener interfaces found: ${types.size}", types.size >= 82)
        for (type in types) {
            // The one handler declared on the type itself. Default and inherited methods are
            // excluded, and single fails if more than one remains.
            val handler = type.methods.single { !it.isDefault && it.declaringClass == type }
            val calls = mutableListOf<Pair<String, Any?>>()
            val listener = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                calls += method.name to args?.single()
                null
            } as EventListener<BitmovinPlayerEvent>
            val metadata = listener.extractMetadata()
            assertEquals(type.name, handler.parameterTypes.single(), metadata.eventType.java)
            // A Mockito mock of the parameter type stands in as the event without constructing
            // one.
            val event = Mockito.mock(handler.parameterTypes.single()) as BitmovinPlayerEvent
            metadata.action(event)
            assertEquals(type.name, handler.name, calls.single().first)
            assertSame(event, calls.single().second)
        }
        val unknown = object : EventListener<PlayEvent> {}
        assertThrows(Exception::class.java) { unknown.extractMetadata() }
    }
}
