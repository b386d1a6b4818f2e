/*
 * Tests the simulated PAX utility managers directly, without any plugin in between. It covers
 * digital IO pins, the executive port's loopback, the imlink device, misc power control and wake
 * settings, each including rejected arguments. The last test joins IMdbService and its callback
 * across a fake process boundary, so every call goes through the generated Proxy and Parcel
 * marshalling in both directions.
 */
package pax.util

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PaxManagersTest {
    @Test
    fun digitalIoSetsAndReadsPins0To31() {
        val dio = DigitalIOManager.getInstance()
        // Pins 0 and 31 are the bounds; set returns 0 on success.
        assertEquals(listOf(0, 0), listOf(dio.digitalIOSet(31, 1), dio.digitalIOSet(0, 0)))
        assertEquals(listOf(1, 0), listOf(dio.digitalIOGet(31), dio.digitalIOGet(0)))
        // Pin 32 or -1 and value 2 all return INVALID_PARA instead of throwing.
        val rejected = listOf(dio.digitalIOSet(32, 1), dio.digitalIOSet(-1, 0), dio.digitalIOSet(0, 2), dio.digitalIOGet(32), dio.digitalIOGet(-1))
        assertEquals(List(5) { DigitalIOManager.INVALID_PARA }, rejected)
    }

    @Test
    fun executivePortLoopsWritesBackUntilFlushed() {
        val port = ExecutiveApi.getInstance()
        val buf = ShortArray(4)
        // An empty path is refused, and writing before open returns -1.
        assertFalse(port.open(""))
        assertEquals(-1, port.write(shortArrayOf(1), 1))
        // A second open while already open also succeeds.
        assertTrue(port.open("/dev/ttyS1") && port.open("/dev/other"))
        assertEquals(3, port.write(shortArrayOf(1, 2, 3), 3))
        assertEquals(2, port.read(buf, 100, 2, ExecutiveApi.EXECUTIVE_BUF_I))
        assertEquals(0, port.flush(ExecutiveApi.EXECUTIVE_BUF_O))
        // Flushing only the output buffer leaves word 3 looped back; it overwrites buf[0] while
        // buf[1] keeps 2 from the earlier read, giving [3, 2, 0, 0].
        assertEquals(1, port.read(buf, 100, 4, ExecutiveApi.EXECUTIVE_BUF_I))
        assertArrayEquals(shortArrayOf(3, 2, 0, 0), buf)
        port.write(shortArrayOf(9), 1)
        // Flushing both buffers drops the 9 written just before.
        assertEquals(0, port.flush(ExecutiveApi.EXECUTIVE_BUF_IO))
        assertEquals(0, port.read(buf, 100, 4, ExecutiveApi.EXECUTIVE_BUF_I))
        port.close()
        // After close, read and flush both return -1.
        assertEquals(listOf(-1, -1), listOf(port.read(buf, 100, 4, 1), port.flush(3)))
    }

    @Test
    fun imlinkOpensDrivesLedsDetectsCardsAndFailsWhenClosed() {
        val im = ImlinkManager.getInstance()
        assertEquals(ImlinkManager.IMLINK_STATUS_CONNECTED, im.imlikOpen())
        assertEquals(ImlinkManager.IMLINK_STATUS_CONNECTED, im.imlinkGetStatus())
        // Only the first call is accepted; 3 as either argument is refused with false rather than
        // an exception.
        assertEquals(listOf(true, false, false), listOf(im.imlinkLed(ImlinkManager.LED_RED, 2), im.imlinkLed(3, 1), im.imlinkLed(1, 3)))
        ImlinkCard.insert(true)
        assertTrue(im.imlinkCardInsertDetect())
        ImlinkCard.insert(false)
        assertFalse(im.imlinkCardInsertDetect())
        im.imlinkClose()
        assertEquals(ImlinkManager.IMLINK_STATUS_NOT_OPEN, im.imlinkGetStatus())
        // Once closed, calls throw IOException, and the cause carries the reason.
        val e = assertThrows(IOException::class.java) { im.imlinkLed(ImlinkManager.LED_GREEN, 1) }
        assertEquals("imlink device not open", e.cause!!.message)
        assertThrows(IOException::class.java) { im.imlinkCardInsertDetect() }
    }

    @Test
    fun miscPowerControlChecksIdAndSwitch() {
        // Id and switch are each accepted as 0 or 1; anything else gives INVALID_PARA.
        assertEquals(listOf(0, 0), listOf(MiscManager.powerCtrl(1, 1), MiscManager.powerCtrl(0, 0)))
        val rejected = listOf(MiscManager.powerCtrl(2, 1), MiscManager.powerCtrl(-1, 0), MiscManager.powerCtrl(0, 2))
        assertEquals(List(3) { MiscManager.INVALID_PARA }, rejected)
    }

    @Test
    fun wakeSettingsReadBackAndPulsesStayIn0To1000() {
        val wake = WakeManager.getInstance()
        wake.setTpDoubleClickWakeupEnabled(true)
        wake.setProximitySensorWakeupEnabled(false)
        wake.setEthernetWakeupEnabled(true)
        wake.setEthernetMagicNumber("00:11:22:33:44:55")
        assertEquals(0, wake.setRecentWakeupSource(WakeManager.SOURCE_ID_LAN))
        assertEquals(
            listOf(true, false, true, "00:11:22:33:44:55", 0x800005),
            listOf(wake.isTpDoubleClickWakeupEnabled, wake.isProximitySensorWakeupEnabled, wake.isEthernetWakeupEnabled,
                wake.ethernetMagicNumber, wake.recentWakeupSource),
        )
        // Pulse lengths 0 and 1000 come back as given, and -1 and 1001 return -2.
        assertEquals(listOf(0, 1000, -2, -2), listOf(0, 1000, -1, 1001).map(wake::sendWakeupPulse))
    }

    /** A binder of another process as its proxy sees it: no local interface, transactions parcelled to [stub]. */
    private fun remote(stub: Binder): IBinder = object : Binder() {
        // With no local interface, asInterface has to wrap the binder in a Proxy, so arguments
        // travel as parcels.
        override fun queryLocalInterface(descriptor: String): IInterface? = null
        // Forwards the parcels to the stub's transact, whose onTransact unpacks them.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = stub.transact(code, data, reply, flags)
    }

    @Test
    fun mdbServiceCallsAndCallbackTravelThroughParcels() {
        val results = mutableListOf<Int>()
        var callback: IMdbServiceCallback? = null
        val running = mutableSetOf<Int>()
        // The service keeps the callback it is given, calls back with i * 10 from startTest, and
        // cancelTest returns 0 only for a test still running.
        val service = IMdbService.Stub.asInterface(remote(object : IMdbService.Stub() {
            override fun init(cb: IMdbServiceCallback?) { callback = cb }
            override fun startTest(i: Int) { running += i; callback!!.onTest(i * 10) }
            override fun cancelTest(i: Int) = if (running.remove(i)) 0 else -1
        }))
        assertTrue(service is IMdbService.Stub.Proxy)
        // The callback is also made remote, so the service receives a Proxy, as the next assertion
        // checks.
        service.init(IMdbServiceCallback.Stub.asInterface(remote(object : IMdbServiceCallback.Stub() {
            override fun onTest(i: Int) { results += i }
        })))
        assertTrue(callback is IMdbServiceCallback.Stub.Proxy)
        service.startTest(7)
        // The callback runs within startTest, through both binders: 7 gives 70.
        assertEquals(listOf(70), results)
        // The first cancel removes test 7, so repeating it returns -1.
        assertEquals(listOf(0, -1), listOf(service.cancelTest(7), service.cancelTest(7)))
    }
}
