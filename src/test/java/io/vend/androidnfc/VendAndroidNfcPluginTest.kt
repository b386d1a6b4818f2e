/*
 * Checks the NFC plugin through its channels. Method calls on the control channel and a listener
 * on the tags stream go through a DartMessenger, and one sink records every reply, error code and
 * event into got in arrival order. The plugin is attached to the engine at construction but to the
 * activity only when a test calls attach. The activity lifecycle is driven by hand through
 * controller.
 */
package io.vend.androidnfc

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class VendAndroidNfcPluginTest {
    private val messenger = DartMessenger()
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
    private val activity = controller.get()
    private val plugin = VendAndroidNfcPlugin().apply {
        onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.application, messenger))
    }
    private val got = mutableListOf<Any?>()
    private val sink = object : MethodChannel.Result, EventChannel.EventSink {
        override fun success(result: Any?) { got += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { got += errorCode }
        override fun notImplemented() { got += "notImplemented" }
        override fun endOfStream() { got += "end" }
    }

    private fun attach() = plugin.onAttachedToActivity(ActivityPluginBinding { activity })
    private fun call(method: String) =
        MethodChannel(messenger.dart(), "io.vend.android_nfc/control").invokeMethod(method, null, sink)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun nfc(): NfcAdapter {
        // getDefaultAdapter gives an adapter only once the package manager reports the NFC
        // feature.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        return NfcAdapter.getDefaultAdapter(activity)
    }

    @Test
    fun availabilityAnswersUnsupportedDisabledReady() {
        // Each call answers before the next state change, so got holds one answer per state, in
        // order.
        attach()
        ShadowNfcAdapter.setNfcHardwareExists(false)
        call("availability")
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val adapter = nfc()
        call("availability")
        shadowOf(adapter).setEnabled(true)
        call("availability")
        assertEquals(listOf("unsupported", "disabled", "ready"), got)
    }

    @Test
    fun openSettingsStartsNfcSettingsAndAnswersSuccess() {
        // Answers success with null even before an activity is attached; the started-activity
        // check reads what followed the attached call.
        call("openSettings")
        attach()
        call("openSettings")
        assertEquals(listOf(null, null), got)
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun tagsStreamSendsHexIdsWhileResumed() {
        val adapter = shadowOf(nfc())
        adapter.setEnabled(true)
        attach()
        val tags = EventChannel(messenger.dart(), "io.vend.android_nfc/tags")
        tags.listen(null, sink)
        controller.start().resume()
        idle()
        // Tag.createMockTag is a hidden method reached by reflection; the id bytes 0x04 and 0xA1
        // are expected on the stream as the lower-case hex "04a1".
        val tag = Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java,
            Array<Bundle>::class.java, Long::class.javaPrimitiveType)
            .invoke(null, byteArrayOf(0x04, 0xA1.toByte()), IntArray(0), arrayOf<Bundle>(), 0L) as Tag
        adapter.dispatchTagDiscovered(tag)
        idle()
        controller.pause()
        // Pausing leaves reader mode.
        val afterPause = adapter.isInReaderMode
        adapter.setEnabled(false)
        // Resuming with NFC off keeps reader mode off and sends the NFC_DISABLED error code to the
        // stream.
        controller.resume()
        idle()
        val whenOff = adapter.isInReaderMode
        adapter.setEnabled(true)
        // Once NFC is back on, a pause and resume enters reader mode again.
        controller.pause().resume()
        idle()
        val again = adapter.isInReaderMode
        // Cancelling the stream ends reader mode, and the tag dispatched after that produces no
        // event.
        tags.cancel(null)
        adapter.dispatchTagDiscovered(tag)
        idle()
        assertEquals(listOf("04a1", "NFC_DISABLED"), got)
        assertEquals(listOf(false, false, true, false), listOf(afterPause, whenOff, again, adapter.isInReaderMode))
    }
}
