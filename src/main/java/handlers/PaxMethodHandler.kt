package handlers

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.vend.pax.VendPaxPlugin

/**
 * Hands each call on one of the PAX method channels to [plugin], naming that channel:
 * [index] 0 to 3 is the device, payment, printer or mdb channel.
 */
class PaxMethodHandler(
  private val plugin: VendPaxPlugin,
  private val index: Int,
) : MethodChannel.MethodCallHandler {
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    plugin.handleMethodCall(call, result, CHANNELS[index])
  }

  private companion object {
    val CHANNELS = listOf(
      VendPaxPlugin.DEVICE_CHANNEL,
      VendPaxPlugin.PAYMENT_CHANNEL,
      VendPaxPlugin.PRINTER_CHANNEL,
      VendPaxPlugin.MDB_CHANNEL,
    )
  }
}
