/*
 * Checked exception for digital I/O failures, tagged with a machine-readable code.
 */
package io.vend.pax

class DioUnavailable(val code: String, message: String, cause: Throwable? = null) :
    Exception(message, cause)
