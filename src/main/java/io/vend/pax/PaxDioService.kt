package io.vend.pax

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService

/// Handler for the PAX digital I/O methods: capabilities, read, pulse and
/// release.
class PaxDioService(
    private val port: DioPort,
    private val executor: ExecutorService,
    private val sleep: (Long) -> Unit = Thread::sleep,
) {
    /// Synchronous dispatch. Returns the result map or null; throws
    /// IllegalArgumentException for protocol errors (bad args / unknown method)
    /// and [DioUnavailable] when the SDK fails.
    @Throws(DioUnavailable::class)
    fun handle(method: String, args: Map<String, Any?>): Any? {
        when (method) {
            "capabilities" -> {
                // SDK failures are reported inside the map rather than thrown, so capabilities
                // answers even when the API is absent.
                return try {
                    val pins = port.pins()
                    // An empty pin list counts as unavailable, with code no_pins.
                    if (pins.isEmpty()) {
                        mapOf(
                            "apiAvailable" to false,
                            "code" to "no_pins",
                            "reason" to "The terminal lists no digital I/O pins",
                            "pins" to pins
                        )
                    } else {
                        mapOf("apiAvailable" to true, "pins" to pins)
                    }
                } catch (e: DioUnavailable) {
                    mapOf(
                        "apiAvailable" to false,
                        "code" to e.code,
                        "reason" to e.message,
                        "pins" to emptyList<String>()
                    )
                }
            }

            "read" -> return mapOf("value" to port.get(pinArg("input", args)))

            "pulse" -> {
                val pin = pinArg("output", args)
                // A missing or non-numeric ms becomes null; fractions truncate, so 1.9 becomes 1.
                val ms = (args["ms"] as? Number)?.toLong()
                require(ms != null) { "missing ms" }
                // Range is inclusive: 1 through 60000 ms.
                require(ms in 1..MAX_PULSE_MS) { "ms must be 1..$MAX_PULSE_MS" }
                // Drive, hold, then always release, so the pin can't stay
                // latched if the sleep throws.
                port.set(pin, true)
                try {
                    sleep(ms)
                } finally {
                    port.set(pin, false)
                }
                // Pulse and release reply with null on success.
                return null
            }

            "release" -> {
                port.set(pinArg("output", args), false)
                return null
            }

            else -> throw IllegalArgumentException("unknown method $method")
        }
    }

    /// Runs [handle] on the executor and posts the result to the main thread.
    fun submit(method: String, args: Map<String, Any?>, reply: (Result<Any?>) -> Unit) {
        // Runs off the main thread because SDK calls block and a pulse can sleep up to 60 s.
        executor.execute {
            // Captures every throwable, including argument errors and DioUnavailable, so reply is
            // always called.
            val result = runCatching { handle(method, args) }
            // reply always runs on the main looper, never on the executor thread.
            Handler(Looper.getMainLooper()).post { reply(result) }
        }
    }

    companion object {
        /// Longest pulse `pulse` accepts, in milliseconds.
        const val MAX_PULSE_MS = 60_000L

        /**
         * A missing, non-string or blank pin is a protocol error.
         */
        private fun pinArg(key: String, args: Map<String, Any?>): String =
            (args[key] as? String)?.takeIf { it.isNotBlank() }
                ?: throw IllegalArgumentException("missing pin ($key)")
    }
}
