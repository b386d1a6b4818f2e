/*
 * Registers four method channels and two event channels on the engine's messenger and keeps each
 * in a list, so that detaching can unhook exactly what attaching created. handleMethodCall answers
 * from the held SDK seam. While that seam is UnavailablePaxSdk, whose linked is false, it returns
 * the SDK_UNAVAILABLE error.
 */
package io.vend.pax

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import handlers.PaxMethodHandler
import handlers.PaxStreamHandler

/**
 * Flutter plugin entry point: registers the [PaxMethodHandler]-backed method
 * channels and the [PaxStreamHandler]-backed NFC/MDB event channels.
 */
class VendPaxPlugin : FlutterPlugin {
  private val sdk: UnavailablePaxSdk = UnavailablePaxSdk()
  private val methodChannels = mutableListOf<MethodChannel>()
  private val eventChannels = mutableListOf<EventChannel>()

  /**
   * Answers a call made on [channel]: `SDK_UNAVAILABLE` while the SDK is not
   * linked, otherwise "not implemented".
   */
  fun handleMethodCall(call: MethodCall, result: MethodChannel.Result, channel: String) {
    // The error message names the channel and the method joined by a dot, and the return stops the
    // result from being answered a second time.
    if (!sdk.linked) {
      result.error(
        "SDK_UNAVAILABLE",
        "The PAX SDK is not integrated in this build ($channel.${call.method}); " +
          "see docs/PAX_INTEGRATION.md",
        null,
      )
      return
    }
    result.notImplemented()
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    fun registerChannel(
      channelName: String,
      handler: MethodChannel.MethodCallHandler,
    ) {
      MethodChannel(binding.binaryMessenger, channelName).also {
        it.setMethodCallHandler(handler)
        methodChannels.add(it)
      }
    }

    // Method channels.
    registerChannel(DEVICE_CHANNEL, PaxMethodHandler(this, 0))
    registerChannel(PAYMENT_CHANNEL, PaxMethodHandler(this, 1))
    registerChannel(PRINTER_CHANNEL, PaxMethodHandler(this, 2))
    registerChannel(MDB_CHANNEL, PaxMethodHandler(this, 3))

    // Event channels.
    for (name in listOf(NFC_EVENTS, MDB_EVENTS)) {
      EventChannel(binding.binaryMessenger, name).also {
        it.setStreamHandler(PaxStreamHandler(name))
        eventChannels.add(it)
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The handlers are cleared before the lists are emptied, so the messenger stops dispatching to
    // this plugin and a later attach starts with empty lists.
    methodChannels.forEach { it.setMethodCallHandler(null) }
    eventChannels.forEach { it.setStreamHandler(null) }
    methodChannels.clear()
    eventChannels.clear()
  }

  companion object {
    const val DEVICE_CHANNEL = "io.vend.pax/device"
    const val PAYMENT_CHANNEL = "io.vend.pax/payment"
    const val PRINTER_CHANNEL = "io.vend.pax/printer"
    const val MDB_CHANNEL = "io.vend.pax/mdb"
    const val NFC_EVENTS = "io.vend.pax/nfc"
    /**
     * MDB_EVENTS sits under the MDB method-channel path, but it is a separate event channel name.
     */
    const val MDB_EVENTS = "io.vend.pax/mdb/bytes"
  }
}
