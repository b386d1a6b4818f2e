// The start: does the Flutter host's part, which the Flutter engine does in an app (the engine is not
// served here), on Android hosted by Robolectric. It puts the stand-ins of stubs/ in place, attaches
// the four plug-ins to a ComponentActivity through the Flutter stand-in and sends a few calls to each,
// printing each reply. Run by the README's start command.
package io.vend.example

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.IPaxMiscService
import com.ixvilin.teller.sdk.TellerRoundTrip
import com.paxdroid.os.PaxMiscService
import com.paxdroid.pio.IPeripheralManager
import com.paxdroid.pio.PeripheralService
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import io.vend.androidnfc.VendAndroidNfcPlugin
import io.vend.castles.VendCastlesPlugin
import io.vend.loomis.VendLoomisTellerPlugin
import io.vend.pax.VendPaxPlugin
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import pax.server.MdbTestService
import pax.util.IMdb
import pax.util.MDBManager

@RunWith(RobolectricTestRunner::class)
class HostExample {
    private val messenger = DartMessenger()

    private fun call(channel: String, method: String, args: Any? = null, answer: () -> Unit = {}) {
        MethodChannel(messenger.dart(), channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) = println("$channel $method -> $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                println("$channel $method -> error $errorCode: $errorMessage")
            override fun notImplemented() = println("$channel $method -> not implemented")
        })
        answer()
    }

    @Test
    fun run() {
        // The Teller app installed, its service bound, and the host activity.
        val teller = TellerRoundTrip()
        val app = teller.app
        // The Castles device is CTOS.* on the class path. The PAX terminal: its services here, its
        // native libraries on java.library.path. The host's NFC, switched on.
        ShadowServiceManager.addBinderService("PaxMiscService", IPaxMiscService::class.java, PaxMiscService())
        ShadowServiceManager.addBinderService(MDBManager.PAX_MDB, IMdb::class.java, MdbTestService())
        ShadowServiceManager.addBinderService("PeripheralService", IPeripheralManager::class.java, PeripheralService())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)

        val binding = FlutterPlugin.FlutterPluginBinding(app, messenger)
        for (plugin in listOf(VendPaxPlugin(), VendCastlesPlugin(), VendLoomisTellerPlugin(), VendAndroidNfcPlugin())) {
            plugin.onAttachedToEngine(binding)
            (plugin as? ActivityAware)?.onAttachedToActivity { teller.host }
        }

        call("io.vend.pax/device", "getInfo")
        call("io.vend.castles/device", "mdb_open")
        call("io.vend.castles/device", "mdb_firmware")
        call("io.vend.castles/device", "system_facts")
        call("io.vend.castles/mdb", "mdb_linked")
        call("io.vend.loomis/teller", "status")
        // Each Teller request runs in RequestReaderActivity, which the host starts for a result.
        call("io.vend.loomis/teller", "sale", mapOf("amount" to "1500", "reference" to "order-1"), teller::finishRequest)
        call("io.vend.loomis/teller", "query", mapOf("reference" to "order-1"), teller::finishRequest)
        call("io.vend.loomis/teller", "terminalInfo", answer = teller::finishRequest)
        call("io.vend.android_nfc/control", "availability")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(HostExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
