package handlers

import io.flutter.plugin.common.EventChannel

/**
 * Stream handler of the PAX event channel [name]. No PAX SDK is linked in this build, so a
 * listener gets the SDK_UNAVAILABLE error naming the channel.
 */
class PaxStreamHandler(private val name: String) : EventChannel.StreamHandler {
  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    events?.error(
      "SDK_UNAVAILABLE",
      "The PAX SDK is not integrated in this build ($name); see docs/PAX_INTEGRATION.md",
      null,
    )
  }

  override fun onCancel(arguments: Any?) = Unit
}
