/*
 * Tests PaxMdbService over ManagerMdbPort against simulated PAX MDB and misc services registered
 * in Robolectric's ServiceManager. The service gets a fake clock, a fixed process id and a fixed
 * thread id, so timings and ids in the replies are exact. The first test drives a whole exchange:
 * probe, open master and slave, set mode and address, write, read, flush, thread priority, close.
 * Other tests cover read count limits and submit's off-thread replies, how load failures map to
 * error codes, and MDBManager's test callbacks.
 */
package io.vend.pax

import android.os.Build
import android.os.IPaxMiscService
import android.os.Looper
import com.paxdroid.os.PaxMiscService
import com.paxdroid.os.PaxNativeHelper
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import pax.server.MdbTestService
import pax.util.IMdb
import pax.util.MDBManager
import pax.util.MdbUtil

@RunWith(RobolectricTestRunner::class)
class PaxMdbServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Fake clock in nanoseconds: each read returns now and advances it by 1_000, i.e. 1 µs.
     */
    private var now = 0L
    /**
     * The lambdas are the clock, the process id (4321) and the thread id (77) that the replies and
     * setThreadPriority use.
     */
    private val service = PaxMdbService(ManagerMdbPort(app), executor, { now.also { now += 1_000 } }, { 4321 }, { 77 })

    @After
    fun stopExecutor() = executor.shutdown()

    private fun call(method: String, vararg args: Pair<String, Any?>) = service.handle(method, mapOf(*args)) as Map<*, *>

    /**
     * Fixed read parameters: a 5000 µs timeout, no interval, and no early return on mode set.
     */
    private fun read(fd: Any?, count: Int) =
        call("read", "fd" to fd, "count" to count, "timeoutUs" to 5_000, "intervalUs" to 0, "returnOnModeset" to 0)

    @Test
    fun drivesTheMdbBusThroughTheSdk() {
        ShadowServiceManager.addBinderService("PaxMiscService", IPaxMiscService::class.java, PaxMiscService())
        // Before EnableMdbAndReboot the misc service reports MDB as off.
        assertEquals(false, call("probe")["mdbEnabled"])
        assertEquals(0, MdbUtil().EnableMdbAndReboot(true))
        val probe = call("probe")
        assertEquals(listOf(true, true), listOf(probe["available"], probe["mdbEnabled"]))
        // probe lists the master and slave nodes with their device paths.
        assertEquals(
            mapOf("master" to PaxMdbService.MASTER_DEV, "slave" to PaxMdbService.SLAVE_DEV),
            (probe["nodes"] as Map<*, *>).mapValues { (it.value as Map<*, *>)["path"] },
        )

        // open returns the file descriptor in rc, later passed back as fd.
        val master = call("open", "device" to PaxMdbService.MASTER_DEV)["rc"]
        val slave = call("open", "device" to PaxMdbService.SLAVE_DEV)["rc"]
        assertEquals(0, call("setMode", "fd" to master, "mode" to MDBManager.MDB_MASTER)["rc"])
        assertEquals(0, call("setAddr", "fd" to slave, "addr" to listOf(0x10, 0x1FF))["rc"])
        val sent = call("write", "fd" to master, "words" to listOf(0x110, 0x05, 0x15))
        // turnaroundUs is null because nothing has been read yet; writeUs is 1 because the clock
        // moved 1_000 ns between the write's two reads of it.
        assertEquals(mapOf<String, Any?>("rc" to 3, "turnaroundUs" to null, "writeUs" to 1L), sent)
        now = 5_000_000
        // The slave reads what the master wrote; atUs is the read time in µs: 5_000_000 ns gives
        // 5_000.
        assertEquals(mapOf<String, Any?>("rc" to 3, "words" to listOf(0x110, 0x05, 0x15), "atUs" to 5_000L), read(slave, 36))
        now = 5_250_000
        val answer = call("write", "fd" to slave, "words" to listOf(0x100, 0x1FFFF, 0x07))
        // turnaroundUs is the write start minus the last read time: (5_250_000 - 5_000_000) /
        // 1_000 = 250 µs.
        assertEquals(mapOf<String, Any?>("rc" to 3, "turnaroundUs" to 250L, "writeUs" to 1L), answer)
        // Only two words are asked for, and 0x1FFFF comes back as 0xFFFF, so written words are
        // kept to 16 bits.
        assertEquals(listOf(0x100, 0xFFFF), read(master, 2)["words"])
        assertEquals(0, call("flush", "fd" to master, "selector" to MDBManager.MDB_BUF_I)["rc"])
        // Flushing the master's input buffer drops the third word, so the next read gets rc 0 and
        // no words.
        assertEquals(listOf(0, emptyList<Int>()), read(master, 1).let { listOf(it["rc"], it["words"]) })

        // With no target given, the priority is set on the thread, so id is the thread id 77.
        assertEquals(
            mapOf("rc" to 0, "id" to 77, "target" to "thread", "pid" to 4321, "tid" to 77),
            call("setThreadPriority"),
        )
        assertEquals(listOf(0, 4321), call("setThreadPriority", "target" to "process").let { listOf(it["rc"], it["id"]) })
        // The native helper holds the settings applied for process 4321.
        assertArrayEquals(intArrayOf(1, 0), PaxNativeHelper.settings(4321))

        assertEquals(listOf(0, 0), listOf(master, slave).map { call("close", "fd" to it)["rc"] })
        // A read on a closed fd returns rc -1 and no words.
        assertEquals(listOf(-1, emptyList<Int>()), read(slave, 1).let { listOf(it["rc"], it["words"]) })
        assertThrows(IllegalArgumentException::class.java) { call("reset") }

        // On Android 7.1 and below a helper without the MDB calls reads as MDB off and -1.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 25 and restored in finally, so later tests see the real value even
        // if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            assertEquals(listOf(false, -1), listOf(call("probe")["mdbEnabled"], MdbUtil().EnableMdbAndReboot(true)))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun readCountOutside1To36IsRefusedAndSubmitRepliesTheFailure() {
        // A blocking queue with a timed poll is used because submit answers on another thread, not
        // through the test thread's looper.
        val replies = LinkedBlockingQueue<Pair<Throwable?, Thread>>()
        // 0 and 37 are the values just outside the accepted range 1..36.
        for (count in listOf(0, 37)) {
            service.submit("read", mapOf("fd" to 3, "count" to count)) {
                replies += it.exceptionOrNull() to Thread.currentThread()
            }
        }
        repeat(2) {
            val (error, thread) = replies.poll(5, TimeUnit.SECONDS)!!
            assertEquals(listOf(IllegalArgumentException::class, "count must be 1..36"), listOf(error!!::class, error.message))
            // The reply was delivered on a thread other than the test's.
            assertNotSame(Thread.currentThread(), thread)
        }
    }

    @Test
    fun classifyTellsTheLoadFailuresApart() {
        // Class and loader errors naming an SDK class give uptapi_missing; link errors about ELF
        // class or bit width give abi_unsupported; a library missing from java.library.path gives
        // jni_library_missing; security errors and EACCES give permission_denied; "Could not
        // initialize class" falls to sdk_error.
        val cases = listOf(
            ClassNotFoundException("pax.util.MDBManager") to "uptapi_missing",
            NoClassDefFoundError("pax/util/MdbUtil") to "uptapi_missing",
            ExceptionInInitializerError(UnsatisfiedLinkError("libpaxmdbjni.so: wrong ELF class: ELFCLASS32")) to "abi_unsupported",
            UnsatisfiedLinkError("libpaxmdbjni.so is 32-bit instead of 64-bit") to "abi_unsupported",
            UnsatisfiedLinkError("no paxmdbjni in java.library.path") to "jni_library_missing",
            InvocationTargetException(SecurityException("mdb")) to "permission_denied",
            IOException("open /dev/mdb_master failed: EACCES") to "permission_denied",
            NoClassDefFoundError("Could not initialize class (paxmdbjni)") to "sdk_error",
            InvocationTargetException(IllegalStateException()) to "sdk_error",
        )
        assertEquals(cases.map { it.second }, cases.map { ManagerMdbPort.classify(it.first).code })
        // The message is "The PAX MDB SDK failed: " plus the class name and the message; with no
        // message the class name appears a second time.
        assertEquals(
            "The PAX MDB SDK failed: IllegalStateException: IllegalStateException",
            ManagerMdbPort.classify(IllegalStateException()).message,
        )
        val own = MdbUnavailable("uptapi_missing", "gone")
        // classify unwraps InvocationTargetException and returns an MdbUnavailable found inside as
        // the same object.
        assertSame(own, ManagerMdbPort.classify(InvocationTargetException(own)))

        // Without a context MDBManager can't be built: probe reports the code, calls throw it.
        val unloaded = PaxMdbService(ManagerMdbPort(null), executor, processId = { 1 }, threadId = { 1 })
        assertEquals(listOf(false, "sdk_error"), (unloaded.handle("probe", emptyMap()) as Map<*, *>).let { listOf(it["available"], it["code"]) })
        assertEquals("sdk_error", assertThrows(MdbUnavailable::class.java) { unloaded.handle("close", mapOf("fd" to 3)) }.code)
    }

    @Test
    fun startTestAnswersOnTheMainLooperAndCancelTestReturns() {
        // MdbTestService queues each test until runPending, so the order of starts and results can
        // be controlled.
        val mdb = MdbTestService()
        ShadowServiceManager.addBinderService(MDBManager.PAX_MDB, IMdb::class.java, mdb)
        val manager = MDBManager(app)
        val results = mutableListOf<Pair<Int, Boolean>>()
        val callback = object : MDBManager.ResultCallback() {
            override fun onResult(result: Int) {
                results += result to (Looper.myLooper() == Looper.getMainLooper())
            }
        }
        // Peripheral succeeds and type 9 fails; runPending runs each queued test right away.
        for (type in listOf(MDBManager.MDB_PERIPHERAL, 9)) {
            manager.startTest(callback, type)
            mdb.runPending()
        }
        // No result has arrived yet: MDBManager posts the callbacks to the main looper, which has
        // not been idled.
        assertEquals(emptyList<Any>(), results)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(MDBManager.MDB_TEST_SUCESS to true, MDBManager.MDB_TEST_FAILED to true), results)

        manager.startTest(callback, MDBManager.MDB_MASTER)
        // The master test is left running, so the first cancel succeeds and the second finds
        // nothing left to cancel.
        assertEquals(listOf(MDBManager.MDB_CANCEL_SUCESS, MDBManager.MDB_CANCEL_FAILED), List(2) { manager.cancelTest(3) })
    }
}
