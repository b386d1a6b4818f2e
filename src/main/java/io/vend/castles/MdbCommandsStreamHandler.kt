package io.vend.castles

import io.flutter.plugin.common.EventChannel

/**
 * Polls the plug-in's [CastlesSdk] for VMC commands off the main thread and sends each one, as its
 * name and data bytes, to the listener on the plug-in's main handler until the stream is cancelled.
 */
class MdbCommandsStreamHandler(private val plugin: VendCastlesPlugin) : EventChannel.StreamHandler {
  @Volatile
  private var poller: Thread? = null

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    val sink = events ?: return
    poller?.interrupt()
    poller = Thread {
      val self = Thread.currentThread()
      try {
        while (!self.isInterrupted) {
          // Null means no command, MDB not open, or IDLE.
          val command = plugin.sdk.mdbCommandGet()
          if (command == null) {
            Thread.sleep(POLL_MS)
            continue
          }
          // Checked on the main thread, so nothing reaches the sink once the stream is cancelled.
          plugin.mainHandler.post {
            if (poller === self) sink.success(mapOf("name" to command.name, "data" to command.data))
          }
        }
      } catch (_: InterruptedException) {
      } catch (t: Throwable) {
        plugin.mainHandler.post { if (poller === self) sink.error("castles_unavailable", t.toString(), null) }
      }
    }.apply {
      isDaemon = true
      start()
    }
  }

  override fun onCancel(arguments: Any?) {
    poller?.interrupt()
    poller = null
  }

  private companion object {
    const val POLL_MS = 20L
  }
}
