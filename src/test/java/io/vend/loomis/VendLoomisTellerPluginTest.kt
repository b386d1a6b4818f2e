/*
 * Exercises VendLoomisTellerPlugin through its Flutter method channel under Robolectric, with a
 * TellerRoundTrip that supplies the application, a host activity and a simulated Teller app. Each
 * test attaches the plugin to one shared DartMessenger, and to the host activity unless asked not
 * to, then invokes methods as Dart would and compares the replies. Teller operations must not
 * answer until the round trip's finishRequest, so the helpers check that nothing came back before
 * finishing and exactly one reply came after. The tests cover status and install checks, sale,
 * query, reversal, refund and terminal info, and the error codes for busy, missing arguments,
 * unknown methods and a backgrounded host.
 */
package io.vend.loomis

import android.os.Build
import com.ixvilin.teller.sdk.TellerRoundTrip
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class VendLoomisTellerPluginTest {
    /**
     * The plugin registers its handler on this messenger in onAttachedToEngine, and call() sends
     * through messenger.dart(), so both sides must use this one instance.
     */
    private val messenger = DartMessenger()
    private val plugin = VendLoomisTellerPlugin()

    /** Attaches the plug-in to the engine and, as FlutterFragmentActivity would, to the host activity. */
    private fun attach(trip: TellerRoundTrip = TellerRoundTrip(), activity: Boolean = true) = trip.also {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(it.app, messenger))
        // The status test passes activity = false to see the replies of a plugin that has no host
        // activity yet.
        if (activity) plugin.onAttachedToActivity { it.host }
    }

    /** Calls [method] from Dart; replies land in the list, a Teller round trip's after finishRequest. */
    private fun call(method: String, args: Map<String, Any?>? = null): List<Any?> {
        // The callback fills this list only when the plugin answers; for a Teller operation it
        // stays empty until finishRequest, so callers keep the returned list and read it later, as
        // the sale tests do with pending.
        val replies = mutableListOf<Any?>()
        MethodChannel(messenger.dart(), VendLoomisTellerPlugin.CHANNEL).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            // Errors are folded into one "CODE: message" string, so a test compares a single
            // value.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "$errorCode: $errorMessage" }
            override fun notImplemented() { replies += "notImplemented" }
        })
        return replies
    }

    /**
     * Runs a full round trip: an empty list first proves the plugin held its answer while Teller
     * worked, then finishRequest delivers it, and single() fails on zero or on several replies.
     */
    private fun TellerRoundTrip.call(method: String, args: Map<String, Any?>? = null): Any? {
        val replies = this@VendLoomisTellerPluginTest.call(method, args)
        assertEquals(emptyList<Any?>(), replies)
        finishRequest()
        return replies.single()
    }

    private fun TellerRoundTrip.sale(reference: String, amount: String = "1500") =
        call("sale", mapOf("amount" to amount, "reference" to reference)) as Map<*, *>

    /**
     * Expected reply for a card sale; n is the sale's position in the trip, giving transactionId
     * "T3", receiptNumber "3" and retrievalReferenceNumber "000000000003" for n = 3.
     */
    private fun cardMap(state: String, reference: String, n: Int, method: String? = "Card") = mapOf(
        "state" to state, "tellerTransactionId" to reference, "transactionId" to "T$n", "paymentMethod" to method,
        "scheme" to "VISA", "last4" to "0119", "retrievalReferenceNumber" to "%012d".format(n), "receiptNumber" to "$n",
    )

    @Test
    fun status() {
        // No Teller app installed (tellerVersion = null) and no activity attached yet.
        val trip = attach(TellerRoundTrip(tellerVersion = null), activity = false)
        fun status() = call("status").single() as Map<*, *>
        // Without an activity, appInstalled is null rather than false: installation is not
        // reported at all.
        assertEquals(listOf(false, false, null), status().let { listOf(it["activityAvailable"], it["foreground"], it["appInstalled"]) })
        plugin.onAttachedToActivity { trip.host }
        fun app() = status().let { listOf(it["activityAvailable"], it["foreground"], it["appInstalled"], it["appVersion"], it["appCompatible"]) }
        assertEquals(listOf(true, true, false, null, null), app())
        val sale = mapOf("amount" to "100", "reference" to "K-3001")
        // The sale is refused before any Teller intent is launched, which the null
        // nextStartedActivityForResult on the next line confirms.
        assertEquals(listOf("APP_NOT_INSTALLED: The Loomis Teller app is not installed"), call("sale", sale))
        assertEquals(null, shadowOf(trip.host).nextStartedActivityForResult)
        assertEquals(listOf(true, true, false, null, null), app())
        // Status is worked out again on each call, so installs made after attaching show up
        // without reattaching; 1.39.5 reports as installed but not compatible.
        trip.install("com.ixvilin.teller.stage", "1.39.5")
        assertEquals(listOf(true, true, true, "1.39.5", false), app())
        trip.install("com.ixvilin.teller", "1.40.0-rc1")
        assertEquals(listOf(true, true, true, "1.40.0-rc1", true), app())
        // The sale refused earlier did not count, so this first completed sale expects n = 1.
        assertEquals(cardMap("success", "K-3001", 1), trip.call("sale", sale))
    }

    @Test
    fun sale() {
        val trip = attach()
        assertEquals(cardMap("success", "ref-1", 1), trip.sale("ref-1"))
        val declined = mapOf("state" to "failure", "tellerTransactionId" to "ref-2", "transactionId" to null, "paymentMethod" to null,
            "scheme" to null, "last4" to null, "retrievalReferenceNumber" to null, "receiptNumber" to null, "failureReason" to "INVALID_AMOUNT")
        // The declined sale still takes number 2, which is why ref-3 below expects n = 3.
        assertEquals(declined, trip.sale("ref-2", amount = "-15"))
        // The host activity is recreated while Teller handles the sale: the new one gets the result.
        val pending = call("sale", mapOf("amount" to "1500", "reference" to "ref-3"))
        // The request intent is taken from the original host before it is recreated, so it can be
        // run on Teller's side afterwards.
        val request = shadowOf(trip.host).nextStartedActivityForResult.intent
        // Detach, recreate and reattach follow the order Flutter uses on a configuration change;
        // the result must reach the plugin through the recreated activity, not the destroyed one.
        plugin.onDetachedFromActivityForConfigChanges()
        val recreated = trip.hostController.recreate().get()
        plugin.onReattachedToActivityForConfigChanges { recreated }
        val reader = shadowOf(trip.runActivity(request))
        // Delivers the Teller activity's result code and intent to the new host, which should
        // complete the Dart call made before recreation.
        shadowOf(recreated).receiveResult(request, reader.resultCode, reader.resultIntent)
        assertEquals(cardMap("success", "ref-3", 3), pending.single())
    }

    @Test
    fun query() {
        val trip = attach()
        trip.sale("ref-1")
        assertEquals(cardMap("success", "ref-1", 1), trip.call("query", mapOf("reference" to "ref-1")))
        // An unknown reference yields only the state, with none of the card fields.
        assertEquals(mapOf("state" to "not_found"), trip.call("query", mapOf("reference" to "ref-9")))
    }

    @Test
    fun reversal() {
        val trip = attach()
        val sale = trip.sale("ref-1")
        val args = mapOf("saleReference" to "ref-1", "receiptNumber" to sale["receiptNumber"])
        // The reversal names the sale by its reference and receipt number; repeating it for the
        // same sale fails.
        assertEquals(mapOf("state" to "success", "tellerTransactionId" to "ref-1"), trip.call("reversal", args))
        assertEquals(mapOf("state" to "failure", "tellerTransactionId" to "ref-1"), trip.call("reversal", args))
    }

    @Test
    fun refund() {
        val trip = attach()
        val sale = trip.sale("ref-1")
        // The refund has its own reference ref-2, which is what the reply's tellerTransactionId
        // carries, and points at the sale through saleReference and its retrievalReferenceNumber.
        val args = mapOf("amount" to "500", "reference" to "ref-2", "saleReference" to "ref-1",
            "retrievalReferenceNumber" to sale["retrievalReferenceNumber"])
        assertEquals(mapOf("state" to "success", "tellerTransactionId" to "ref-2"), trip.call("refund", args))
    }

    @Test
    fun terminalInfo() {
        // ShadowBuild sets the serial that terminalInfo reports as serialNumber.
        ShadowBuild.setSerial("SN-7788")
        val map = attach(TellerRoundTrip("1.41.0")).call("terminalInfo")
        // firmwareVersion and deviceModel come from Build, and networkType is null in this
        // environment.
        assertEquals(mapOf("state" to "success", "tellerVersion" to "1.41.0", "serialNumber" to "SN-7788",
            "firmwareVersion" to Build.DISPLAY, "deviceModel" to Build.MODEL, "networkType" to null), map)
    }

    @Test
    fun foregroundBusyMissingArgumentAndUnknownMethod() {
        val trip = attach()
        // The sale stays pending because finishRequest has not been called, which keeps the plugin
        // busy.
        val pending = call("sale", mapOf("amount" to "1500", "reference" to "ref-1"))
        // A second operation is rejected at once with BUSY rather than queued.
        assertEquals(listOf("BUSY: Another Teller operation is in progress"), call("terminalInfo"))
        trip.finishRequest()
        assertEquals(cardMap("success", "ref-1", 1), pending.single())
        // A refund lacking saleReference and retrievalReferenceNumber surfaces as SDK_ERROR
        // carrying the exception's class name.
        assertEquals(listOf("SDK_ERROR: NullPointerException"), call("refund", mapOf("amount" to "500", "reference" to "ref-2")))
        assertEquals(listOf("notImplemented"), call("refundAll"))
        // Pausing and stopping the host takes it out of the foreground, and Teller operations are
        // then refused.
        trip.hostController.pause().stop()
        assertEquals(listOf("FOREGROUND_REQUIRED: The Teller SDK needs a visible Tillpoint app"), call("terminalInfo"))
    }
}
