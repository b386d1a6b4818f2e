/*
 * Drives the plugin through its device, mdb, nfc and mdb_commands channels and checks the effect
 * on CtMDB and CtCL. These classes keep static state the test can set and read: the open port, the
 * config, sent responses, queued commands, the card in the field, power and the poll count. Method
 * calls answer synchronously, while the two streams post their events from a worker thread to the
 * paused main looper, so stream tests wait with await. Each test starts from reset statics and a
 * newly attached plugin on the shared messenger.
 */
package io.vend.castles

import CTOS.CtCL
import CTOS.CtMDB
import android.os.Looper
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VendCastlesPluginTest {
    private val messenger = DartMessenger()
    private val ok = mapOf("ok" to true)

    @Before
    fun attachFreshPlugin() {
        // The statics outlive a test, so they are cleared before the plugin is attached.
        CtMDB.reset()
        CtCL.reset()
        VendCastlesPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
    }

    private fun call(method: String, args: Any? = null, channel: String = "io.vend.castles/device"): Any? {
        // Stays "no reply" if the handler has not answered by the time invokeMethod returns;
        // errors are turned into [code, message].
        var reply: Any? = "no reply"
        MethodChannel(messenger.dart(), channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = listOf(errorCode, errorMessage) }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    private fun failed(code: Int, error: String) = mapOf("ok" to false, "code" to code, "error" to error)

    private fun listen(channel: String, events: MutableList<Any?>) = EventChannel(messenger.dart(), channel).apply {
        listen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { events.add(listOf(errorCode, errorMessage)) }
            override fun endOfStream() { events.add("end") }
        })
    }

    /** Lets the worker thread run and the paused main looper deliver what it posted, until done (5 s at most). */
    private fun await(done: () -> Boolean) {
        // The loop always runs at least once and gives up after five seconds, leaving the caller's
        // assertion to report what did arrive.
        val end = System.currentTimeMillis() + 5000
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        } while (!done() && System.currentTimeMillis() < end)
    }

    @Test
    fun channelsDriveTheMdbPortTheReaderAndTheSystem() {
        assertEquals(ok, call("mdb_open"))
        // country_code is passed as a Long yet lands as the int 0x1978. The three booleans
        // collapse into Miscellaneous: restore_funds and cash_sale set their flags, and multivend
        // false sets none.
        val config = mapOf(
            "level" to 1, "country_code" to 0x1978L, "scale_factor" to 5, "decimal_places" to 2,
            "manufacturer_code" to 0x435453, "software_version" to 0x0102, "response_time_seconds" to 30,
            "restore_funds" to true, "multivend" to false, "cash_sale" to true,
        )
        assertEquals(ok, call("mdb_config_set", config))
        with(CtMDB.config()) {
            assertEquals(
                listOf(CtMDB.MDB_CONFIG_LEVEL_1, 0x1978, 5, 2, 0x435453, 0x0102, 30,
                    CtMDB.MDB_CONFIG_MISC_RESTORE_FUNDS or CtMDB.MDB_CONFIG_MISC_SUPPORT_CASH_SALE),
                listOf(Level, CountryCode, ScaleFactor, DecimalPlaces, ManufacturerCode, SoftVer, RSPTime, Miscellaneous),
            )
        }
        assertEquals(listOf(2, 4, 17), call("mdb_firmware"))
        // The type name becomes the VEND_APPROVED response constant and the level becomes its
        // constant, with the data bytes following in order.
        assertEquals(ok, call("mdb_response_send", mapOf("type" to "VEND_APPROVED", "level" to 1, "data" to listOf(1, 0x2c))))
        assertEquals(listOf(listOf(CtMDB.MDB_VMC_RSP_VEND_APPROVED, CtMDB.MDB_CONFIG_LEVEL_1, 1, 0x2c)), CtMDB.responses())
        assertEquals(ok, call("mdb_close"))
        assertEquals(false, CtMDB.isOpen())

        assertEquals(
            listOf(true, true, true),
            listOf(call("system_linked"), call("contactless_linked"), call("mdb_linked", channel = "io.vend.castles/mdb")),
        )
        assertEquals(
            mapOf(
                "modelName" to "S1F2", "serialNumber" to "CT52S1F2000123", "powerSource" to "battery",
                "firmware" to mapOf("kernel" to "4.19.232", "rootfs" to "ROOTFS 2.3.1", "bios" to "BIOS 1.0.7"),
            ),
            call("system_facts"),
        )
        assertEquals(listOf(true, true), listOf(call("contactless_power_on"), CtCL.isPowered()))
        CtCL.placeCard(4)
        assertEquals(false, call("contactless_remove_status"))
        CtCL.removeCard()
        assertEquals(true, call("contactless_remove_status"))
        assertEquals(listOf(null, false), listOf(call("contactless_power_off"), CtCL.isPowered()))
        // A method the plugin does not handle answers notImplemented.
        assertEquals("notImplemented", call("mdb_reboot"))
    }

    @Test
    fun mdbErrorsAreNamedByTheirConstantOrElseInHex() {
        val send = mapOf("type" to "VEND_DENIED", "level" to 1, "data" to emptyList<Int>())
        // Before mdb_open the plugin answers -1 NOT_OPEN itself.
        assertEquals(failed(-1, "NOT_OPEN"), call("mdb_close"))
        assertEquals(failed(-1, "NOT_OPEN"), call("mdb_response_send", send))
        assertEquals(ok, call("mdb_open"))
        CtMDB.failNext(0x3600)
        // 0x3600 has no named constant, so the error text is its hex form. The failed close leaves
        // the port open, so the next close succeeds.
        assertEquals(failed(0x3600, "0x3600"), call("mdb_close"))
        assertEquals(ok, call("mdb_close"))
        // Once the port has been opened, a close on it reaches CtMDB, whose MDB_ERR_NOT_OPEN code
        // is reported by its constant name rather than as the plugin's -1.
        assertEquals(failed(CtMDB.MDB_ERR_NOT_OPEN, "MDB_ERR_NOT_OPEN"), call("mdb_close"))
        // The port is closed here, yet an unknown type gives -2 rather than a not-open error, so
        // the type is checked first.
        assertEquals(failed(-2, "UNKNOWN_RESPONSE_TYPE"), call("mdb_response_send", send + ("type" to "VEND_MAYBE")))
    }

    @Test
    fun mdbCommandsStreamSendsQueuedCommandsUntilCancelled() {
        call("mdb_open")
        CtMDB.queueCommand(CtMDB.MDB_VMC_CMD_RESET)
        CtMDB.queueCommand(CtMDB.MDB_VMC_CMD_IDLE)
        // Data values are cut to one byte each: -1 becomes 0xff and 0x107 becomes 7.
        CtMDB.queueCommand(CtMDB.MDB_VMC_CMD_VEND_REQUEST, 1, 0x2c, -1, 0x107)
        CtMDB.queueCommand(18, 7)
        val events = mutableListOf<Any?>()
        val stream = listen("io.vend.castles/mdb_commands", events)
        await { events.size >= 3 }
        // IDLE yields no event, and the command 18, which has no name, is reported as UNKNOWN_18.
        assertEquals(
            listOf(
                mapOf("name" to "RESET", "data" to emptyList<Int>()),
                mapOf("name" to "VEND_REQUEST", "data" to listOf(1, 0x2c, 0xff, 7)),
                mapOf("name" to "UNKNOWN_18", "data" to listOf(7)),
            ),
            events,
        )
        stream.cancel(null)
        CtMDB.queueCommand(CtMDB.MDB_VMC_CMD_VEND_CANCEL)
        Thread.sleep(100)
        // The command queued after cancel is still pending, so cancelling stopped the stream from
        // reading commands.
        assertEquals(1, CtMDB.pending())
    }

    @Test
    fun nfcStreamSendsEachCardOnceAndPowersOffOnCancel() {
        val events = mutableListOf<Any?>()
        val stream = listen("io.vend.castles/nfc", events)
        // Every byte, including the first, goes out as two lower-case hex digits.
        CtCL.placeCard(4, 0xa1.toByte(), 0x5b, 0x7f)
        await { events.isNotEmpty() }
        Thread.sleep(100) // the card stays in the field while the stream polls
        val polls = CtCL.polls()
        CtCL.removeCard()
        await { CtCL.polls() > polls } // the stream saw the field empty and polls again
        CtCL.placeCard(8, 1)
        await { events.size >= 2 }
        // The card held in the field for 100 ms was sent once, and only the card placed after the
        // field was seen empty was sent again.
        assertEquals(listOf("04a15b7f", "0801"), events)
        stream.cancel(null)
        // Cancelling the nfc stream also powers the reader off.
        assertEquals(false, CtCL.isPowered())
    }
}
