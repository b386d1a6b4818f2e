/*
 * Tests PaxDioService over ManagerDioPort against a simulated PAX PeripheralService registered in
 * Robolectric's ServiceManager. handle runs capabilities, read, release and pulse synchronously
 * and reports errors by throwing; submit runs the same call on the executor and delivers its
 * Result on the main looper. The sleep function given to the service lets the pulse test watch the
 * pin level during the hold and inject a failure. The remaining tests check how SDK exceptions map
 * to error codes and which toasts the GPIO layer shows on misuse.
 */
package io.vend.pax

import android.os.Looper
import com.paxdroid.pio.IPeripheralManager
import com.paxdroid.pio.PeripheralService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import pax.util.pio.Gpio
import pax.util.pio.GpioImpl
import pax.util.pio.PeripheralManager
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaxDioServiceTest {
    companion object {
        // PeripheralManager looks the service up once per process, so there is one device for all tests.
        val device = PeripheralService()
    }

    /**
     * Single-threaded, so submitted jobs run in order; the submit test shuts it down to wait for
     * them.
     */
    private val executor = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        // The device object is shared across tests, so each test re-registers it and resets it to
        // inputs IN0, IN1 and output OUT0.
        ShadowServiceManager.addBinderService("PeripheralService", IPeripheralManager::class.java, device)
        device.reset(listOf("IN0", "IN1"), listOf("OUT0"))
    }

    /**
     * The default sleep returns at once, so a pulse costs no real time.
     */
    private fun dio(sleep: (Long) -> Unit = {}) = PaxDioService(ManagerDioPort(), executor, sleep)

    /**
     * Toasts are shown through the main looper, so it is idled before the latest text is read.
     */
    private fun toast(action: () -> Unit): String? {
        action()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun capabilitiesReadReleaseAndBadCalls() {
        val dio = dio()
        assertEquals(mapOf("apiAvailable" to true, "pins" to listOf("IN0", "IN1", "OUT0")), dio.handle("capabilities", mapOf()))
        device.drive("IN1", true)
        assertEquals(mapOf("value" to true), dio.handle("read", mapOf("input" to "IN1")))
        assertEquals(mapOf("value" to false), dio.handle("read", mapOf("input" to "IN0")))
        device.drive("OUT0", true)
        assertNull(dio.handle("release", mapOf("output" to "OUT0")))
        // Release drives OUT0 low and closes it, and the earlier read left IN1 closed, so reads do
        // not hold pins open.
        assertFalse(device.level("OUT0") || device.isOpen("OUT0") || device.isOpen("IN1"))

        val e = assertThrows(DioUnavailable::class.java) { dio.handle("read", mapOf("input" to "IN9")) }
        assertEquals("pin_unavailable", e.code)
        // A blank pin name, an "input" key passed to release, and an unknown method each throw
        // IllegalArgumentException.
        for ((method, args) in listOf("read" to mapOf("input" to " "), "release" to mapOf("input" to "OUT0"), "blink" to mapOf()))
            assertThrows(IllegalArgumentException::class.java) { dio.handle(method, args) }

        // With no pins, capabilities answers with a no_pins code instead of throwing.
        device.reset(listOf(), listOf())
        val none = dio.handle("capabilities", mapOf()) as Map<*, *>
        assertEquals(listOf(false, "no_pins", listOf<String>()), listOf(none["apiAvailable"], none["code"], none["pins"]))
    }

    @Test
    fun pulseHoldsThePinHighForMsThenDrivesItLow() {
        val seen = mutableListOf<Any>()
        // Records each requested hold and the level of OUT0 at that moment, showing the pin is
        // high during the wait.
        val dio = dio { ms -> seen.addAll(listOf(ms, device.level("OUT0"))) }
        // ms may be an Int or a Double: 60_000.9 is cut to 60000, and 1 and 60000 are both
        // accepted.
        for (ms in listOf(250, 1, 60_000.9)) assertNull(dio.handle("pulse", mapOf("output" to "OUT0", "ms" to ms)))
        assertEquals(listOf(250L, true, 1L, true, 60_000L, true), seen)
        assertFalse(device.level("OUT0"))
        // 0, 60001, null and a string are rejected, and seen still holding 6 entries shows none of
        // them reached sleep.
        for (ms in listOf(0, 60_001, null, "5"))
            assertThrows(IllegalArgumentException::class.java) { dio.handle("pulse", mapOf("output" to "OUT0", "ms" to ms)) }
        assertEquals(6, seen.size)

        // This sleep copies OUT0's level onto IN0 before throwing, so IN0 records whether OUT0 was
        // high when the failure hit.
        val failing = dio { device.drive("IN0", device.level("OUT0")); throw InterruptedException() }
        assertThrows(InterruptedException::class.java) { failing.handle("pulse", mapOf("output" to "OUT0", "ms" to 5)) }
        assertTrue(device.level("IN0"))
        // OUT0 ends low even though the hold threw, and the InterruptedException still reaches the
        // caller.
        assertFalse(device.level("OUT0"))
    }

    @Test
    fun submitRepliesOnTheMainLooper() {
        val replies = mutableListOf<Result<Any?>>()
        val dio = dio()
        // The callback checks that it runs on the main looper's thread.
        dio.submit("read", mapOf("input" to "IN0")) { assertSame(Looper.getMainLooper().thread, Thread.currentThread()); replies += it }
        dio.submit("blink", mapOf()) { replies += it }
        executor.shutdown()
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        // Both jobs have finished on the executor, yet no reply has arrived: replies are posted to
        // the main looper, not called from the worker.
        assertEquals(0, replies.size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("value" to false), replies[0].getOrNull())
        // Failures come back as a failed Result rather than being thrown.
        assertTrue(replies[1].exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun capabilitiesAndClassifyReportSdkFailures() {
        val absent = PaxDioService(object : DioPort {
            // pins throws what classify makes of a missing class wrapped in
            // ExceptionInInitializerError.
            override fun pins() = throw ManagerDioPort.classify(ExceptionInInitializerError(ClassNotFoundException("pax.util.pio.PeripheralManager")))
            override fun get(pin: String) = false
            override fun set(pin: String, value: Boolean) {}
        }, executor)
        val caps = absent.handle("capabilities", mapOf()) as Map<*, *>
        // capabilities turns that failure into uptapi_missing with an empty pin list.
        assertEquals(listOf(false, "uptapi_missing", listOf<String>()), listOf(caps["apiAvailable"], caps["code"], caps["pins"]))

        val codes = listOf(
            InvocationTargetException(SecurityException("no")), RuntimeException("open: Permission denied"),
            InvocationTargetException(IOException("eio")), IllegalStateException("x"), DioUnavailable("pin_unavailable", "p"),
        ).map { ManagerDioPort.classify(it).code }
        // A SecurityException inside InvocationTargetException and a "Permission denied" message
        // both give permission_denied, a wrapped IOException gives io_error, other exceptions give
        // sdk_error, and a DioUnavailable keeps its own code.
        assertEquals(listOf("permission_denied", "permission_denied", "io_error", "sdk_error", "pin_unavailable"), codes)
    }

    @Test
    fun gpioErrorCodesShowToasts() {
        // Uses the PeripheralManager singleton directly, without the service, to see the toasts of
        // the GPIO layer itself.
        val pm = PeripheralManager.getInstance()
        val input = pm.openGpio("IN0")!!
        val output = pm.openGpio("OUT0")!!
        // Opening a pin that is already open, or one that does not exist, returns null and shows a
        // toast.
        assertEquals("openGpio failed for IN0", toast { assertNull(pm.openGpio("IN0")) })
        assertEquals("openGpio failed for IN7", toast { assertNull(pm.openGpio("IN7")) })
        assertEquals("set value is not allowed for gpio IN0", toast { input.setValue(true) })
        assertEquals("get value is not allowed for gpio OUT0", toast { assertFalse(output.value) })
        assertEquals("direction is not allowed for gpio IN0", toast { input.setDirection(Gpio.DIRECTION_OUT_INITIALLY_HIGH) })
        assertEquals("active type is not allowed for gpio OUT0", toast { output.setActiveType(Gpio.ACTIVE_LOW) })
        // An output set to DIRECTION_OUT_INITIALLY_HIGH is driven high at once.
        output.setDirection(Gpio.DIRECTION_OUT_INITIALLY_HIGH)
        assertTrue(device.level("OUT0"))
        input.close()
        assertEquals("gpio IN0 is not opened", toast { assertFalse(input.value) })
        assertEquals("gpio IN7 not exist", toast { GpioImpl("IN7", device).close() })
        // Six toasts above, plus the closed-pin read and the unknown-pin close, make eight; the
        // setDirection and close calls between them showed none.
        assertEquals(8, ShadowToast.shownToastCount())
    }
}
