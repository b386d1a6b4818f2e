package io.vend.pax

/// Seam over the PAX MDB SDK. The real impl, [ManagerMdbPort], calls
/// `pax.util.MDBManager` through reflected methods.
interface MdbPort {
    /// Open `device` and return its handle (fd).
    @Throws(MdbUnavailable::class)
    fun open(device: String): Int

    /// Set the MDB mode of `fd`.
    @Throws(MdbUnavailable::class)
    fun setMode(fd: Int, mode: Int): Int

    /// Read up to `count` shorts into `buf`.
    @Throws(MdbUnavailable::class)
    fun read(fd: Int, buf: ShortArray, count: Int, timeoutUs: Int, intervalUs: Int, returnOnModeset: Int): Int

    /// Write the first `count` shorts of `buf`.
    @Throws(MdbUnavailable::class)
    fun write(fd: Int, buf: ShortArray, count: Int): Int

    /// Flush the buffer picked by `selector`.
    @Throws(MdbUnavailable::class)
    fun flush(fd: Int, selector: Int): Int

    /// Close `fd`.
    @Throws(MdbUnavailable::class)
    fun close(fd: Int): Int

    /// Set the MDB peripheral address.
    @Throws(MdbUnavailable::class)
    fun setAddr(fd: Int, addr: ByteArray, size: Int): Int

    /// Set the reader-thread priority.
    @Throws(MdbUnavailable::class)
    fun setThreadPriority(id: Int): Int

    /// The SDK's own "is MDB enabled" probe (`MdbUtil.isMdbEnable`), best-effort:
    /// `null` when the helper is absent or the call fails.
    fun isMdbEnabled(): Boolean?

    /// Load the SDK, throwing [MdbUnavailable] if it can't be linked.
    /// Implementations cache the outcome.
    fun ensureLoaded()
}
