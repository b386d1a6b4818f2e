package io.vend.pax

/// Structured error for a PAX MDB SDK that can't be loaded or used; [code]
/// names the kind of failure.
class MdbUnavailable(val code: String, message: String, cause: Throwable? = null) :
    Exception(message, cause)
