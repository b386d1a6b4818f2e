/*
 * Drives the PAX MDB interface through methods looked up once, by reflection, on MDBManager and
 * MdbUtil. Under a lock, loadBridge builds the manager, the optional util and a name-to-Method
 * table into a bridge. It keeps either that bridge or the first load error for the life of the
 * object. Each port method goes through call, which loads the bridge, invokes the named method on
 * the manager and converts the returned number to Int. classify turns linkage, native-library and
 * SDK failures into MdbUnavailable codes.
 */
package io.vend.pax

import android.content.Context

import holder.SdkBridge

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import pax.util.MDBManager
import pax.util.MdbUtil

/// Live port — routes every SDK call through the reflected methods of the
/// [bridge], which is loaded on first use and cached (as is a load failure).
class ManagerMdbPort(private val context: Context?) : MdbPort {

    private var bridge: SdkBridge? = null
    /**
     * Once set, every later load rethrows this same error without retrying; nothing here clears
     * it.
     */
    private var loadError: MdbUnavailable? = null

    @Synchronized
    private fun loadBridge(): SdkBridge {
        bridge?.let { return it }
        loadError?.let { throw it }
        try {
            val manager = MDBManager::class.java.getConstructor(Context::class.java)
                .newInstance(context)
            val util = try {
                // MdbUtil is optional: if it cannot be constructed, util stays null and no
                // isEnabled method is registered, so isMdbEnabled returns null.
                MdbUtil::class.java.getConstructor().newInstance()
            } catch (_: Throwable) {
                null
            }
            val intType = Int::class.javaPrimitiveType!!
            val shortArray = ShortArray::class.java
            val methods = LinkedHashMap<String, Method>()
            // getMethod needs the exact parameter types, primitive int included; a mismatch raises
            // NoSuchMethodException, which fails the whole load and is cached as sdk_error.
            methods["open"] = MDBManager::class.java.getMethod("mdbOpen", String::class.java)
            methods["setMode"] = MDBManager::class.java.getMethod(
                "mdbSetMode", intType, intType
            )
            methods["read"] = MDBManager::class.java.getMethod(
                "mdbRead", intType, shortArray, intType, intType, intType, intType
            )
            methods["write"] = MDBManager::class.java.getMethod(
                "mdbWrite", intType, shortArray, intType
            )
            methods["flush"] = MDBManager::class.java.getMethod("mdbFlush", intType, intType)
            methods["close"] = MDBManager::class.java.getMethod("mdbClose", intType)
            methods["setAddr"] = MDBManager::class.java.getMethod(
                "mdbpSetAddr", intType, ByteArray::class.java, intType
            )
            methods["priority"] = MDBManager::class.java.getMethod(
                "setThreadPriority", intType
            )
            // Optional probe helper on MdbUtil.
            if (util != null) {
                try {
                    methods["isEnabled"] = util.javaClass.getMethod("isMdbEnable")
                } catch (_: Throwable) {
                }
            }
            return SdkBridge(manager!!, util, methods).also { bridge = it }
        } catch (t: Throwable) {
            val e = classify(t)
            loadError = e
            throw e
        }
    }

    /// One reflective SDK call with error mapping.
    @Throws(MdbUnavailable::class)
    private fun call(method: String, vararg args: Any?): Any? {
        // loadBridge sits outside the try, so a load failure reaches the caller as the cached
        // MdbUnavailable itself.
        val loaded = loadBridge()
        return try {
            // The key must be one that loadBridge registered; an unknown key makes getValue throw
            // inside this try, which classify maps to sdk_error.
            loaded.methods.getValue(method).invoke(loaded.manager, *args)
        } catch (t: Throwable) {
            throw classify(t)
        }
    }

    @Throws(MdbUnavailable::class)
    override fun open(device: String): Int = (call("open", device) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun setMode(fd: Int, mode: Int): Int = (call("setMode", fd, mode) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun read(
        fd: Int,
        buf: ShortArray,
        count: Int,
        timeoutUs: Int,
        intervalUs: Int,
        returnOnModeset: Int,
    ): Int =
        (call("read", fd, buf, count, timeoutUs, intervalUs, returnOnModeset) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun write(fd: Int, buf: ShortArray, count: Int): Int =
        (call("write", fd, buf, count) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun flush(fd: Int, selector: Int): Int = (call("flush", fd, selector) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun close(fd: Int): Int = (call("close", fd) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun setAddr(fd: Int, addr: ByteArray, size: Int): Int =
        (call("setAddr", fd, addr, size) as Number).toInt()

    @Throws(MdbUnavailable::class)
    override fun setThreadPriority(id: Int): Int = (call("priority", id) as Number).toInt()

    override fun isMdbEnabled(): Boolean? {
        // A failed SDK load still throws from here; only a missing helper, a failing call or a
        // non-Boolean result gives null.
        val loaded = loadBridge()
        val method = loaded.methods["isEnabled"] ?: return null
        return try {
            method.invoke(loaded.util) as? Boolean
        } catch (_: Throwable) {
            null
        }
    }

    override fun ensureLoaded() {
        // Forces the load so a caller can learn early whether the SDK links; after a failure it
        // rethrows the cached error.
        loadBridge()
    }

    companion object {
        /// Map any linkage or SDK failure to a structured [MdbUnavailable].
        fun classify(t: Throwable): MdbUnavailable {
            // Only one wrapper level is unwrapped, so the checks below see what the reflected
            // method or static initializer actually threw.
            val cause = when (t) {
                is InvocationTargetException, is ExceptionInInitializerError -> t.cause ?: t
                else -> t
            }
            val msg = cause.message ?: cause.javaClass.simpleName
            if (cause is MdbUnavailable) return cause
            // A NoClassDefFoundError whose message mentions paxmdbjni is not reported as a missing
            // jar; it falls through and, without permission text, ends as sdk_error.
            if (cause is ClassNotFoundException ||
                (cause is NoClassDefFoundError && !msg.contains("paxmdbjni"))
            ) {
                return MdbUnavailable(
                    "uptapi_missing",
                    "The PAX UptApi jar (pax.util.MDBManager) is not in this build: $msg",
                    cause
                )
            }
            // The ABI substrings are tested before the generic link case: an UnsatisfiedLinkError
            // saying 32-bit instead of 64-bit becomes abi_unsupported, while one reporting the
            // library not found becomes jni_library_missing.
            val unsatisfiedLink = cause is UnsatisfiedLinkError
            if (unsatisfiedLink && (
                    msg.contains("wrong ELF class", ignoreCase = true) ||
                        msg.contains("bad ELF", ignoreCase = true) ||
                        msg.contains("32-bit instead of 64-bit", ignoreCase = true) ||
                        msg.contains("64-bit instead of 32-bit", ignoreCase = true) ||
                        msg.contains("is for EM_", ignoreCase = true)
                    )
            ) {
                return MdbUnavailable(
                    "abi_unsupported",
                    "The PAX MDB native library does not match this process ABI: $msg",
                    cause
                )
            }
            if (unsatisfiedLink) {
                return MdbUnavailable(
                    "jni_library_missing",
                    "The PAX MDB JNI library could not be loaded: $msg",
                    cause
                )
            }
            // Link errors are classified first, so an UnsatisfiedLinkError mentioning Permission
            // denied is jni_library_missing, not permission_denied. EACCES is matched
            // case-sensitively, while Permission denied is matched in any case.
            if (cause is SecurityException || "EACCES" in msg ||
                msg.contains("Permission denied", ignoreCase = true)
            ) {
                return MdbUnavailable(
                    "permission_denied",
                    "Not permitted to use the PAX MDB device: $msg",
                    cause
                )
            }
            // Everything else, IOException included since there is no separate io case here, lands
            // in sdk_error with the exception's class name in the message.
            return MdbUnavailable(
                "sdk_error",
                "The PAX MDB SDK failed: ${cause.javaClass.simpleName}: $msg",
                cause
            )
        }
    }
}
