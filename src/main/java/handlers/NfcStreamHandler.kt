package handlers

import io.flutter.plugin.common.EventChannel
import io.vend.castles.VendCastlesPlugin

/**
 * Powers the Castles contactless reader on and, off the main thread, sends the CSN of each card
 * that enters its field, once per card, to the listener on the plug-in's main handler; on cancel
 * the reader is powered off.
 */
class NfcStreamHandler(private val plugin: VendCastlesPlugin) : EventChannel.StreamHandler {
  @Volatile
  private var poller: Thread? = null

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    val sink = events ?: return
    // The old poller powers the reader off as it ends, so it must end before a new one powers it on.
    poller?.run { interrupt(); join() }
    poller = Thread {
      val self = Thread.currentThread()
      try {
        check(plugin.sdk.contactlessPowerOn()) { "The contactless reader did not power on" }
        while (!self.isInterrupted) {
          val csn = plugin.sdk.contactlessPoll()
          if (csn == null) {
            Thread.sleep(POLL_MS)
            continue
          }
          // Checked on the main thread, so nothing reaches the sink once the stream is cancelled.
          plugin.mainHandler.post { if (poller === self) sink.success(csn) }
          // The same card is not sent again until it has left the field.
          while (!plugin.sdk.contactlessRemoved()) Thread.sleep(POLL_MS)
        }
      } catch (_: InterruptedException) {
      } catch (t: Throwable) {
        plugin.mainHandler.post { if (poller === self) sink.error("castles_unavailable", t.toString(), null) }
      } finally {
        plugin.sdk.contactlessPowerOff()
      }
    }.apply {
      isDaemon = true
      start()
    }
  }

  override fun onCancel(arguments: Any?) {
    poller?.run { interrupt(); join() }
    poller = null
  }

  private companion object {
    const val POLL_MS = 20L
  }
}
