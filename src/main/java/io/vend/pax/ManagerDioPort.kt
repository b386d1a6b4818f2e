/*
 * Drives the terminal's digital I/O pins by calling the PAX peripheral manager entirely through
 * reflection. The manager singleton is fetched lazily on first use. pins() queries it directly,
 * while get and set go through withGpio, which opens the named pin, runs one action on it and
 * closes it again. Every reflective or SDK failure passes through classify and leaves as a
 * DioUnavailable carrying a code.
 */
package io.vend.pax

import java.io.IOException
import java.lang.reflect.InvocationTargetException

/// Live port — reflection against the PAX digital I/O SDK.
class ManagerDioPort : DioPort {

    /**
     * Kotlin's lazy does not store an exception thrown by its initializer, so after a failed
     * lookup the next access tries again rather than rethrowing a cached error.
     */
    private val sdk = lazy {
        try {
            val cls = Class.forName("pax.util.pio.PeripheralManager")
            cls.getMethod("getInstance").invoke(null)!!
        } catch (t: Throwable) {
            throw classify(t)
        }
    }

    /// Open the GPIO by name, run [body], close it — with the same
    /// reflection + error-surfacing discipline as the MDB port.
    @Throws(DioUnavailable::class)
    private fun <T> withGpio(pin: String, body: (gpio: Any) -> T): T {
        // A null handle from openGpio is reported as pin_unavailable rather than passed to body;
        // that throw sits outside the try, so classify never sees it.
        val gpio = try {
            sdk.value.javaClass.getMethod("openGpio", String::class.java).invoke(sdk.value, pin)
        } catch (t: Throwable) {
            throw classify(t)
        } ?: throw DioUnavailable("pin_unavailable", "The terminal could not open $pin")
        try {
            return body(gpio)
        } catch (t: Throwable) {
            throw classify(t)
        } finally {
            // Close the GPIO whether body returned or threw.
            try {
                gpio.javaClass.getMethod("close").invoke(gpio)
            } catch (_: Throwable) {
                // Best-effort teardown.
            }
        }
    }

    @Throws(DioUnavailable::class)
    override fun pins(): List<String> {
        return try {
            @Suppress("UNCHECKED_CAST")
            val list = sdk.value.javaClass.getMethod("getGpioList")
                .invoke(sdk.value) as List<String>?
            list ?: emptyList()
        } catch (t: Throwable) {
            throw classify(t)
        }
    }

    @Throws(DioUnavailable::class)
    override fun get(pin: String): Boolean = withGpio(pin) { gpio ->
        gpio.javaClass.getMethod("getValue").invoke(gpio) as? Boolean ?: false
    }

    @Throws(DioUnavailable::class)
    override fun set(pin: String, value: Boolean) {
        withGpio(pin) { gpio ->
            gpio.javaClass.getMethod("setValue", Boolean::class.javaPrimitiveType).invoke(gpio, value)
        }
    }

    companion object {
        /// Maps any reflection, linkage or SDK failure to a structured
        /// [DioUnavailable].
        fun classify(t: Throwable): DioUnavailable {
            // Only one wrapper level is unwrapped. An IOException thrown inside openGpio arrives
            // as an InvocationTargetException and becomes io_error. Permission is tested before
            // IOException, so an IOException saying Permission denied becomes permission_denied.
            val cause = if (t is InvocationTargetException || t is ExceptionInInitializerError) {
                t.cause ?: t
            } else {
                t
            }
            if (cause is DioUnavailable) return cause
            val msg = cause.message ?: cause.javaClass.simpleName
            if (cause is ClassNotFoundException || cause is NoClassDefFoundError) {
                return DioUnavailable(
                    "uptapi_missing",
                    "The PAX UptApi jar (pax.util.pio) is not in this build: $msg",
                    cause
                )
            }
            if (cause is SecurityException || msg.contains("Permission denied", ignoreCase = true)) {
                return DioUnavailable(
                    "permission_denied",
                    "Not permitted to use the PAX digital I/O: $msg",
                    cause
                )
            }
            if (cause is IOException) return DioUnavailable("io_error", "PAX digital I/O failed: $msg", cause)
            return DioUnavailable(
                "sdk_error",
                "The PAX digital I/O SDK failed: ${cause.javaClass.simpleName}: $msg",
                cause
            )
        }
    }
}
