/*
 * Checks that VendPaxPlugin registers four method channels and two event channels on attach,
 * removes all of them on detach and registers them again on a later attach. The PAX SDK is not
 * present here, so every method call and every listen answers with an SDK_UNAVAILABLE error whose
 * message names the channel and, for method calls, the method too.
 */
package io.vend.pax

import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VendPaxPluginTest {
    private val messenger = DartMessenger()
    private val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
    /**
     * The exact set the plugin must register, compared against messenger.channels().
     */
    private val channels = setOf(
        "io.vend.pax/device", "io.vend.pax/payment", "io.vend.pax/printer", "io.vend.pax/mdb",
        "io.vend.pax/nfc", "io.vend.pax/mdb/bytes",
    )

    /**
     * Expects exactly one reply, delivered before invokeMethod returns.
     */
    private fun call(channel: String, method: String): List<Any?> {
        val replies = mutableListOf<List<Any?>>()
        MethodChannel(messenger.dart(), channel).invokeMethod(method, null, object : MethodChannel.Result {
            override fun success(result: Any?) { replies += listOf("success", result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                replies += listOf(errorCode, errorMessage)
            }
            override fun notImplemented() { replies += listOf("notImplemented") }
        })
        return replies.single()
    }

    /**
     * Expects exactly one event as soon as listening starts; here that event is the error.
     */
    private fun listen(channel: String): List<Any?> {
        val events = mutableListOf<List<Any?>>()
        EventChannel(messenger.dart(), channel).listen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += listOf("success", event) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                events += listOf(errorCode, errorMessage)
            }
            override fun endOfStream() { events += listOf("end") }
        })
        return events.single()
    }

    @Test
    fun everyChannelAnswersSdkUnavailableUntilDetached() {
        val plugin = VendPaxPlugin()
        plugin.onAttachedToEngine(binding)
        assertEquals(channels, messenger.channels())

        for (channel in listOf("io.vend.pax/device", "io.vend.pax/payment", "io.vend.pax/printer", "io.vend.pax/mdb")) {
            val reply = call(channel, "getInfo")
            assertEquals("SDK_UNAVAILABLE", reply[0])
            // The error message names the call as "(channel.method)".
            assert((reply[1] as String).contains("($channel.getInfo)")) { reply[1].toString() }
        }
        for (channel in listOf("io.vend.pax/nfc", "io.vend.pax/mdb/bytes")) {
            val event = listen(channel)
            assertEquals("SDK_UNAVAILABLE", event[0])
            // For event channels only the channel name appears in parentheses.
            assert((event[1] as String).contains("($channel)")) { event[1].toString() }
        }

        // After detach no handler is left; a second attach must register the same set again and
        // answer calls.
        plugin.onDetachedFromEngine(binding)
        assertEquals(emptySet<String>(), messenger.channels())
        plugin.onAttachedToEngine(binding)
        assertEquals(channels, messenger.channels())
        assertEquals("SDK_UNAVAILABLE", call("io.vend.pax/mdb", "open")[0])
    }
}
