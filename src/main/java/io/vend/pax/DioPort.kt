package io.vend.pax

/// Seam over the PAX digital I/O SDK; the real impl is [ManagerDioPort].
interface DioPort {
    /// Pin names the terminal's digital I/O exposes.
    @Throws(DioUnavailable::class)
    fun pins(): List<String>

    /// Read the pin's value.
    @Throws(DioUnavailable::class)
    fun get(pin: String): Boolean

    /// Drive the pin to [value].
    @Throws(DioUnavailable::class)
    fun set(pin: String, value: Boolean)
}
