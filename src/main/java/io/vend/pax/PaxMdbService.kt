package io.vend.pax

import java.io.File
import java.util.concurrent.ExecutorService

/**
 * Transport-agnostic handler for the MDB driver IPC methods.
 *
 * @param port kernel driver operations.
 * @param executor runs every call made through [submit].
 * @param nanoTime monotonic clock for `atUs`/`turnaroundUs`/`writeUs`
 *   (injectable for tests).
 * @param processId/[threadId] this process's pid and the current thread's
 *   tid, used by `setThreadPriority`.
 * @param nodeInfo describes a device node for `probe`.
 */
class PaxMdbService(
    private val port: MdbPort,
    private val executor: ExecutorService,
    private val nanoTime: () -> Long = System::nanoTime,
    private val processId: () -> Int,
    private val threadId: () -> Int,
    private val nodeInfo: (String) -> Map<String, Any?> = Companion::fileNodeInfo,
) {
    /** [nanoTime] stamp of the last `read`, used for `turnaroundUs`. */
    private var lastReadTime: Long? = null

    /**
     * Handle one call and return its reply payload. Throws on an unknown
     * [method] or missing/invalid arguments.
     */
    @Throws(MdbUnavailable::class)
    fun handle(method: String, args: Map<String, Any?>): Any? = when (method) {
        "open" -> mapOf(
            "rc" to port.open(args.str("device")),
        )
        "close" -> mapOf(
            "rc" to port.close(args.int("fd")),
        )
        "setMode" -> mapOf(
            "rc" to port.setMode(args.int("fd"), args.int("mode")),
        )
        "setAddr" -> {
            // Each value keeps only its low 8 bits, e.g. 0x1FF becomes byte -1.
            val addr = args.ints("addr")
            mapOf(
                "rc" to port.setAddr(
                    fd = args.int("fd"),
                    addr = addr.map { it.toByte() }.toByteArray(),
                    size = addr.size,
                ),
            )
        }
        "write" -> {
            // Each value keeps only its low 16 bits once converted to a short.
            val words = args.ints("words")
            val requestAtNanos = nanoTime()
            // Null until the first successful `read`; afterwards, the gap between that read's
            // return and this request, e.g. read stamped at 1_000_000 ns and write at 1_250_000 ns
            // gives 250 µs.
            val turnaroundUs = lastReadTime?.let { (requestAtNanos - it) / 1000 }
            val rc = port.write(
                fd = args.int("fd"),
                buf = words.map { it.toShort() }.toShortArray(),
                count = words.size,
            )
            val doneAtNanos = nanoTime()
            mapOf(
                "rc" to rc,
                "turnaroundUs" to turnaroundUs,
                "writeUs" to (doneAtNanos - requestAtNanos) / 1000,
            )
        }
        "read" -> {
            val count = args.int("count")
            // Checked before allocating the buffer and calling the port, so 0, negative or
            // oversized counts never reach the driver.
            require(count in 1..MAX_WORDS) {
                "count must be 1..$MAX_WORDS"
            }
            val buffer = ShortArray(count)
            val rc = port.read(
                fd = args.int("fd"),
                buf = buffer,
                count = count,
                timeoutUs = args.int("timeoutUs"),
                intervalUs = args.int("intervalUs"),
                returnOnModeset = args.int("returnOnModeset"),
            )
            // Stamped after `port.read` returns, so the turnaround excludes the time the read
            // itself blocked.
            val readAtNanos = nanoTime()
            lastReadTime = readAtNanos
            mapOf(
                "rc" to rc,
                "words" to if (rc > 0) {
                    // `rc` can exceed `count`, so it is clamped to the buffer size; the mask
                    // yields unsigned values, e.g. a short of -1 becomes 65535.
                    buffer.take(rc.coerceAtMost(count)).map { it.toInt() and 0xFFFF }
                } else {
                    emptyList()
                },
                // Microseconds, to match `write`'s own timing fields — this
                // is the same [nanoTime] clock that anchors `turnaroundUs`.
                "atUs" to readAtNanos / 1000,
            )
        }
        "flush" -> mapOf(
            "rc" to port.flush(args.int("fd"), args.int("selector")),
        )
        "setThreadPriority" -> {
            val target = args["target"] as? String ?: "thread"
            // When called through [submit], this is the executor worker's tid, not the caller's.
            val id = if (target == "process") processId() else threadId()
            mapOf(
                "rc" to port.setThreadPriority(id),
                "id" to id,
                "target" to target,
                "pid" to processId(),
                "tid" to threadId(),
            )
        }
        "probe" -> availability()
        else -> throw IllegalArgumentException("unknown method $method")
    }

    /**
     * Run [handle] on [executor] and [reply] with its result or the
     * exception it threw.
     */
    fun submit(method: String, args: Map<String, Any?>, reply: (Result<Any?>) -> Unit) {
        executor.execute {
            // Catches every Throwable, including argument errors, so [reply] is always invoked on
            // the executor thread.
            reply(runCatching { handle(method, args) })
        }
    }

    /**
     * Report whether the driver is available and, if so, whether MDB mode is
     * enabled, plus the state of both device nodes. An [MdbUnavailable] from
     * the port is reported in the payload rather than thrown; `nodes` is
     * always included.
     */
    private fun availability(): Map<String, Any?> {
        // Built before the load attempt so both outcomes report the nodes.
        val nodes = mapOf(
            "master" to nodeInfo(MASTER_DEV),
            "slave" to nodeInfo(SLAVE_DEV),
        )
        return try {
            port.ensureLoaded()
            mapOf(
                "available" to true,
                "mdbEnabled" to port.isMdbEnabled(),
                "nodes" to nodes,
            )
        } catch (unavailable: MdbUnavailable) {
            mapOf(
                "available" to false,
                "code" to unavailable.code,
                "message" to unavailable.message,
                "nodes" to nodes,
            )
        }
    }

    companion object {
        /** Master channel device. */
        const val MASTER_DEV = "/dev/mdb_master"

        /** Slave channel device. */
        const val SLAVE_DEV = "/dev/mdb_slave"

        /** Largest word count a single `read` accepts. */
        const val MAX_WORDS = 36

        /** Reports whether the node at [path] exists and is readable/writable. */
        fun fileNodeInfo(path: String): Map<String, Any?> {
            val file = File(path)
            return mapOf(
                "path" to path,
                "exists" to file.exists(),
                "canRead" to file.canRead(),
                "canWrite" to file.canWrite(),
            )
        }
    }
}

private fun Map<String, Any?>.str(key: String): String =
    (this[key] as? String) ?: throw IllegalArgumentException("missing string argument $key")

/**
 * Accepts any Number; fractional values truncate, e.g. 2.9 becomes 2.
 */
private fun Map<String, Any?>.int(key: String): Int =
    (this[key] as? Number)?.toInt() ?: throw IllegalArgumentException("missing int argument $key")

/**
 * A null or non-number element throws ClassCastException rather than IllegalArgumentException.
 */
private fun Map<String, Any?>.ints(key: String): List<Int> =
    (this[key] as? List<*>)?.map { (it as Number).toInt() }
        ?: throw IllegalArgumentException("missing list argument $key")
