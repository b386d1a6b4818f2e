/*
 * Exposes Android NFC to Flutter. A method channel answers availability queries and opens the
 * system NFC settings, and an event channel streams the ID of each tag read as a lowercase hex
 * string. Reader mode runs only while an activity is attached and resumed and a Dart listener is
 * subscribed. Attaching, listening and resuming post updateReaderMode to the main looper, which
 * checks all three conditions. Pausing, cancelling and detaching call stopReaderMode directly, and
 * failures reach the stream as NFC_UNSUPPORTED, NFC_DISABLED or NFC_ERROR.
 */
package io.vend.androidnfc

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class VendAndroidNfcPlugin :
    FlutterPlugin,
    ActivityAware,
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler,
    Application.ActivityLifecycleCallbacks {

    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    private var eventSink: EventChannel.EventSink? = null

    private var activity: Activity? = null
    /**
     * True only after enableReaderMode returned without throwing, so stopReaderMode calls
     * disableReaderMode only for a reader it actually started.
     */
    private var readerModeEnabled = false
    /**
     * Set only by the lifecycle callbacks. If the plugin attaches to an activity that is already
     * resumed, this stays false until that activity's next resume.
     */
    private var activityResumed = false

    /**
     * Tag callbacks from enableReaderMode are not guaranteed to arrive on the main thread, so
     * results are posted here before touching the event sink.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(binding.binaryMessenger, "io.vend.android_nfc/control").also { channel ->
            channel.setMethodCallHandler(this)
        }
        eventChannel = EventChannel(binding.binaryMessenger, "io.vend.android_nfc/tags").also { channel ->
            channel.setStreamHandler(this)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // This registration covers the whole application, so callbacks arrive for every activity;
        // the identity checks in onActivityResumed and onActivityPaused drop the others.
        binding.activity.application.registerActivityLifecycleCallbacks(this)
        // Posted rather than called directly, so the check runs after attachment has finished.
        handler.post(::updateReaderMode)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "availability" -> {
                // Maps the adapter to a status. With no attached activity, or getDefaultAdapter
                // returning null or throwing, the result is "unsupported"; an adapter that is
                // switched off gives "disabled"; otherwise "ready".
                val status = try {
                    val adapter = activity?.let { current ->
                        try { NfcAdapter.getDefaultAdapter(current) } catch (error: Throwable) {
                            Log.w(TAG, "No NFC adapter", error)
                            null
                        }
                    }
                    when {
                        adapter == null -> "unsupported"
                        !adapter.isEnabled -> "disabled"
                        else -> "ready"
                    }
                } catch (error: Throwable) {
                    Log.w(TAG, "NFC availability check failed", error)
                    "unsupported"
                }
                result.success(status)
            }

            "openSettings" -> {
                try {
                    // Without an attached activity nothing opens, but Dart still receives
                    // success(null).
                    activity?.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                } catch (error: Throwable) {
                    Log.w(TAG, "Could not open NFC settings", error)
                }
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // The sink is kept even when the check below fails, so a later updateReaderMode can still
        // report to this listener.
        eventSink = events
        // With no attached activity the adapter is null, so this reports NFC_UNSUPPORTED even on
        // hardware that has NFC.
        val adapter = activity?.let { current ->
            try {
                NfcAdapter.getDefaultAdapter(current)
            } catch (error: Throwable) {
                Log.w(TAG, "No NFC adapter", error)
                null
            }
        }
        if (adapter == null) {
            events?.error("NFC_UNSUPPORTED", "This device has no NFC reader", null)
            return
        }
        handler.post(::updateReaderMode)
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        stopReaderMode()
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onDetachedFromActivity() {
        // Must run before activity is cleared, because stopReaderMode needs the activity to
        // disable reader mode.
        stopReaderMode()
        activity?.application?.unregisterActivityLifecycleCallbacks(this)
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        methodChannel = null
        eventChannel = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        if (activity !== this.activity) return
        activityResumed = true
        handler.post(::updateReaderMode)
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity !== this.activity) return
        activityResumed = false
        // Stops synchronously instead of posting, so reader mode is off before this callback
        // returns.
        stopReaderMode()
    }

    private fun updateReaderMode() {
        // With no activity, returns without changing readerModeEnabled.
        val current = activity ?: return
        val sink = eventSink
        // Tags are only read while the activity is in front and someone listens.
        if (!activityResumed || sink == null) {
            stopReaderMode()
            return
        }

        try {
            val adapter = NfcAdapter.getDefaultAdapter(current)
            if (adapter == null) {
                stopReaderMode()
                sink.error("NFC_UNSUPPORTED", "This device has no NFC reader", null)
                return
            }
            if (!adapter.isEnabled) {
                stopReaderMode()
                sink.error("NFC_DISABLED", "NFC is turned off", null)
                return
            }
            // Reads only NFC-A and NFC-B tags and suppresses the platform sound. Each ID byte
            // becomes two hex digits, so bytes 0x04 and 0xA1 give "04a1".
            adapter.enableReaderMode(
                current,
                { tag -> handler.post { sink.success(tag.id.joinToString("") { "%02x".format(it) }) } },
                NfcAdapter.FLAG_READER_NFC_A or
                    NfcAdapter.FLAG_READER_NFC_B or
                    NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                null,
            )
            readerModeEnabled = true
        } catch (error: Throwable) {
            Log.w(TAG, "Could not start NFC reader mode", error)
            stopReaderMode()
            sink.error("NFC_ERROR", error.message ?: "Could not start NFC reader", null)
        }
    }

    private fun stopReaderMode() {
        val current = activity
        if (readerModeEnabled && current != null) {
            try {
                NfcAdapter.getDefaultAdapter(current)?.disableReaderMode(current)
            } catch (error: Throwable) {
                Log.w(TAG, "Could not stop NFC reader mode", error)
            }
        }
        // Cleared even when disabling threw or no activity exists, so the next start is never
        // skipped.
        readerModeEnabled = false
    }

    private companion object {
        const val TAG = "VendAndroidNfc"
    }
}
