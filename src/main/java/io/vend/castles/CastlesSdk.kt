package io.vend.castles

import kotlin.text.startsWith
import kotlin.text.removePrefix

/**
 * Reflection-based bridge to the Castles CTOS SDK. The SDK classes
 * (`CTOS.CtMDB`, `CTOS.CtMDBConfig`, `CTOS.CtCL`, `CTOS.CtSystem`) are
 * resolved by name at runtime.
 */
class CastlesSdk {

    /** Loads a vendor-SDK class by name, instantiates it (no-arg constructor). */
    private fun createInstance(className: String): Any {
        // Any failure to load the class, including linkage errors, is rethrown as
        // ClassNotFoundException carrying the class name.
        val clazz = try {
            Class.forName(className)
        } catch (_: Throwable) {
            null
        }
        val c = clazz ?: throw ClassNotFoundException(className)
        // Only a no-arg constructor is used; a class without one throws NoSuchMethodException to
        // the caller.
        val ctor = c.getDeclaredConstructor()
        return ctor.newInstance()
    }

    /**
     * Gives null instead of throwing when the public field is missing or not readable as an int,
     * so callers can fall back.
     */
    private fun readIntField(obj: Any, fieldName: String): Int? {
        return try {
            obj.javaClass.getField(fieldName).getInt(obj)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Unlike readIntField, a missing or mistyped field throws out of the calling method.
     */
    private fun writeIntField(obj: Any, value: Int, fieldName: String) {
        obj.javaClass.getField(fieldName).setInt(obj, value)
    }

    /** Maps each int `MDB_VMC_CMD_*` constant, without that prefix, to its value. */
    private fun readVmcCommandCodes(mdb: Any): Map<String, Int> =
        mdb.javaClass.fields
            .filter { it.name.startsWith("MDB_VMC_CMD_") && it.type == Int::class.javaPrimitiveType }
            .associate { it.name.removePrefix("MDB_VMC_CMD_") to it.getInt(mdb) }

    /**
     * Only code 0 counts as success; name stays null for success and for codes without a matching
     * constant.
     */
    class Outcome(val code: Int, val name: String?) {
        val ok: Boolean get() = code == 0
    }

    /** Maps a raw SDK return code to its `MDB_*` constant name by reflection. */
    private fun outcomeFor(code: Int): Outcome {
        if (code == 0) return Outcome(code, null)
        val mdb = mdbHandle ?: return Outcome(code, null)
        // Only codes from 0x3500 up are looked up among the `MDB_*` constants.
        if (code < 0x3500) return Outcome(code, null)
        // The VMC and CONFIG families are skipped so a command or config constant with the same
        // value is not reported as the error name. getFields has no fixed order, so if two
        // constants share a value, which name wins is not fixed.
        val name = mdb.javaClass.fields
            .firstOrNull { f ->
                f.name.startsWith("MDB_") &&
                    !f.name.startsWith("MDB_VMC_") &&
                    !f.name.startsWith("MDB_CONFIG_") &&
                    f.type == Int::class.javaPrimitiveType &&
                    try { f.getInt(mdb) == code } catch (_: Throwable) { false }
            }
            ?.name
        return Outcome(code, name)
    }

    /**
     * mdbHandle and commandNames are only read or written inside synchronized(lock).
     */
    private var mdbHandle: Any? = null
    private var commandNames: Map<Int, String>? = null
    private var contactlessHandle: Any? = null
    private val lock = Any()

    /**
     * Class.forName never returns null, so each flag is true exactly when the class loads. The
     * class is looked up again on every read.
     */
    val mdbLinked: Boolean
        get() = try { Class.forName("CTOS.CtMDB") != null } catch (_: Throwable) { false }

    val systemLinked: Boolean
        get() = try { Class.forName("CTOS.CtSystem") != null } catch (_: Throwable) { false }

    val contactlessLinked: Boolean
        get() = try { Class.forName("CTOS.CtCL") != null } catch (_: Throwable) { false }

    fun mdbOpen(): Outcome = synchronized(lock) {
        // The handle is created once and kept even if open fails, so later calls reuse it.
        val mdb = mdbHandle ?: createInstance("CTOS.CtMDB").also { mdbHandle = it }
        val open = mdb.javaClass.getMethod("open")
        return outcomeFor(open.invoke(mdb) as Int)
    }

    fun mdbClose(): Outcome? = synchronized(lock) {
        // Null only when open was never attempted; close does not clear the handle.
        val mdb = mdbHandle ?: return null
        val close = mdb.javaClass.getMethod("close")
        return outcomeFor(close.invoke(mdb) as Int)
    }

    class VmcCommand(val name: String, val data: List<Int>)

    /**
     * Fetches the next VMC command via `commandGet`. Returns null when MDB is
     * not open, on a non-zero result, or for an `IDLE` command.
     */
    fun mdbCommandGet(): VmcCommand? = synchronized(lock) {
        val mdb = mdbHandle ?: return null
        /**
         * Built once per handle and inverted to code→name. If two constants share a value, the
         * last one iterated wins.
         */
        if (commandNames == null) {
            commandNames = readVmcCommandCodes(mdb).entries.associate { it.value to it.key }
        }
        val command = IntArray(1)
        val data = IntArray(32)
        /**
         * count is in/out: it passes the buffer capacity (32) and holds the number of bytes
         * written after the call.
         */
        val count = intArrayOf(data.size)
        val code = mdb.javaClass.getMethod(
            "commandGet",
            IntArray::class.java,
            IntArray::class.java,
            IntArray::class.java,
        ).invoke(mdb, command, data, count) as Int
        if (code != 0) return null
        /**
         * A code with no constant becomes a decimal name, e.g. 18 → "UNKNOWN_18".
         */
        val name = commandNames!![command[0]] ?: "UNKNOWN_${command[0]}"
        // IDLE commands are not reported.
        if (name == "IDLE") return null
        /**
         * The count is clamped to 0..32 and each value is masked to one byte, e.g. -1 → 255.
         */
        val payload = data.take(count[0].coerceIn(0, data.size)).map { it and 0xff }
        return VmcCommand(name, payload)
    }

    /**
     * Fills a `CTOS.CtMDBConfig` with the given values and applies it through
     * the SDK's single-argument `configSet`.
     */
    fun mdbConfigSet(
        level: Int,
        countryCode: Int,
        scaleFactor: Int,
        decimalPlaces: Int,
        manufacturerCode: Int,
        softwareVersion: Int,
        responseTimeSeconds: Int,
        restoreFunds: Boolean,
        multivend: Boolean,
        cashSale: Boolean,
    ): Outcome = synchronized(lock) {
        val mdb = mdbHandle ?: return Outcome(-1, "NOT_OPEN")
        val config = createInstance("CTOS.CtMDBConfig")
        // A flag whose constant is missing adds 0, so it is dropped without error.
        var misc = 0
        if (restoreFunds) misc = misc or (readIntField(mdb, "MDB_CONFIG_MISC_RESTORE_FUNDS") ?: 0)
        if (multivend) misc = misc or (readIntField(mdb, "MDB_CONFIG_MISC_MULTIVEND") ?: 0)
        if (cashSale) misc = misc or (readIntField(mdb, "MDB_CONFIG_MISC_SUPPORT_CASH_SALE") ?: 0)
        // Level 1 is translated to the SDK's own constant (falling back to 1); any other level is
        // written as given.
        writeIntField(
            config,
            if (level == 1) readIntField(mdb, "MDB_CONFIG_LEVEL_1") ?: 1 else level,
            "Level",
        )
        // These names must match the SDK's public fields exactly; a missing field aborts with
        // NoSuchFieldException before configSet runs.
        writeIntField(config, countryCode, "CountryCode")
        writeIntField(config, scaleFactor, "ScaleFactor")
        writeIntField(config, decimalPlaces, "DecimalPlaces")
        writeIntField(config, manufacturerCode, "ManufacturerCode")
        writeIntField(config, softwareVersion, "SoftVer")
        writeIntField(config, responseTimeSeconds, "RSPTime")
        writeIntField(config, misc, "Miscellaneous")
        // Picks the first single-parameter overload; throws NoSuchElementException if none exists.
        val configSet = mdb.javaClass.methods.first { method ->
            method.name == "configSet" && method.parameterTypes.size == 1
        }
        return outcomeFor(configSet.invoke(mdb, config) as Int)
    }

    /** Reads the `MDB_FWINFO_VER` firmware info; null if not open, unknown or on error. */
    fun mdbFirmware(): List<Int>? = synchronized(lock) {
        val mdb = mdbHandle ?: return null
        val version = readIntField(mdb, "MDB_FWINFO_VER") ?: return null
        val fields = IntArray(32)
        val count = intArrayOf(fields.size)
        val code = mdb.javaClass.getMethod(
            "fwinfoGet",
            Int::class.javaPrimitiveType,
            IntArray::class.java,
            IntArray::class.java,
        ).invoke(mdb, version, fields, count) as Int
        if (code != 0) return null
        // The count is clamped to the 32-slot buffer; values are returned unmasked.
        return fields.take(count[0].coerceIn(0, fields.size))
    }

    /** Sends a VMC response of the given `MDB_VMC_RSP_*` type. */
    fun mdbResponseSend(type: String, level: Int, data: IntArray): Outcome = synchronized(lock) {
        val mdb = mdbHandle ?: return Outcome(-1, "NOT_OPEN")
        // The type is appended to the prefix, e.g. "X" → MDB_VMC_RSP_X. The negative local codes
        // never reach the SDK.
        val response = readIntField(mdb, "MDB_VMC_RSP_$type") ?: return Outcome(-2, "UNKNOWN_RESPONSE_TYPE")
        val resolvedLevel = if (level == 1) readIntField(mdb, "MDB_CONFIG_LEVEL_1") ?: 1 else level
        // Either spelling of the send method is accepted.
        val send = mdb.javaClass.methods.firstOrNull {
            (it.name == "responseSend" || it.name == "responesSend") && it.parameterTypes.size == 3
        } ?: return Outcome(-3, "NO_RESPONSE_METHOD")
        // The third parameter's type is not checked; the IntArray is passed as is.
        return outcomeFor(send.invoke(mdb, response, resolvedLevel, data) as Int)
    }

    class SystemFacts(
        val modelName: String?,
        val serialNumber: String?,
        val powerSource: String?,
        val firmware: Map<String, String>,
    )

    /**
     * Reads model name, serial number, power source and module versions from
     * `CTOS.CtSystem`; null if the class is missing or cannot be created.
     */
    fun systemFacts(): SystemFacts? {
        if (!systemLinked) return null
        /**
         * Only a missing or unconstructible class yields null; each later read fails on its own
         * into a null or omitted value.
         */
        val sys = try { createInstance("CTOS.CtSystem") } catch (_: Throwable) { return null }

        val powerSource: String? = try {
            val psrc = ByteArray(1)
            val rc = sys.javaClass.getMethod("powerSource", ByteArray::class.java).invoke(sys, psrc)
            // The source byte is read only on a zero return; values outside 0..3 give null.
            if (rc is Int && rc == 0) {
                val names = mapOf(0 to "dc", 1 to "cradle", 2 to "battery", 3 to "usb")
                names[psrc[0].toInt()]
            } else null
        } catch (_: Throwable) { null }

        val firmware = mutableMapOf<String, String>()
        for ((label, constant) in listOf(
            "kernel" to "ID_LINUX_KERNEL",
            "rootfs" to "ID_ROOTFS",
            "bios" to "ID_BIOS",
        )) {
            // A missing module constant skips that module, and blank versions are also left out,
            // so the map may be empty.
            val id = readIntField(sys, constant) ?: continue
            try {
                val version = sys.javaClass.getMethod("getModuleVersion", Int::class.javaPrimitiveType).invoke(sys, id)
                if (version is String && version.isNotBlank()) firmware[label] = version
            } catch (_: Throwable) {
                // A module whose version cannot be read is left out.
            }
        }

        val modelName: String? = try {
            sys.javaClass.getMethod("getModelName").invoke(sys) as? String
        } catch (_: Throwable) { null }
        val serialNumber: String? = try {
            sys.javaClass.getMethod("getFactorySNEx").invoke(sys) as? String
        } catch (_: Throwable) { null }

        return SystemFacts(modelName = modelName, serialNumber = serialNumber, powerSource = powerSource, firmware = firmware)
    }

    /** Creates the `CTOS.CtCL` handle if needed and powers the reader on. */
    fun contactlessPowerOn(): Boolean {
        // The handle is kept after the first creation even if powerOn fails; creation and call
        // errors propagate.
        val handle = contactlessHandle ?: createInstance("CTOS.CtCL").also { contactlessHandle = it }
        val result = handle.javaClass.getMethod("powerOn").invoke(handle)
        return (result as Int) == 0
    }

    fun contactlessPowerOff() {
        // Does nothing if the reader was never created; errors are swallowed and the handle is
        // kept.
        val handle = contactlessHandle ?: return
        try {
            handle.javaClass.getMethod("powerOff").invoke(handle)
        } catch (_: Throwable) {
        }
    }

    /** Polls once for a card; returns its CSN as a hex string, or null if none. */
    fun contactlessPoll(): String? {
        val handle = contactlessHandle ?: return null
        val csnBuf = ByteArray(10)
        val ppPolling = handle.javaClass.getMethod("ppPolling", ByteArray::class.java, Int::class.javaPrimitiveType)
        if (ppPolling.invoke(handle, csnBuf, 0) as Int != 0) return null
        // The length comes from a separate call and is clamped to the 10-byte buffer; 0 means no
        // card.
        val csnLen = (handle.javaClass.getMethod("getPPPollingCSNLen").invoke(handle) as Int).coerceIn(0, csnBuf.size)
        if (csnLen == 0) return null
        // Lowercase hex, two digits per byte, e.g. 0x04, 0xA1 → "04a1".
        return csnBuf.take(csnLen).joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    /** True when no reader handle exists or `ppRemoval` returns OK. */
    fun contactlessRemoved(): Boolean {
        // With no handle, no card can be present, so this counts as removed.
        val handle = contactlessHandle ?: return true
        val result = handle.javaClass.getMethod("ppRemoval", Int::class.javaPrimitiveType).invoke(handle, 0)
        return (result as Int) == 0
    }

}
