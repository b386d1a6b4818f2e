package com.ixvilin.teller.sdk.logger

import com.ixvilin.teller.sdk.LoomisTellerSdk

/**
 * A simple logging abstraction that mirrors the Android Log API.
 */
interface SdkLogger {
    /** Send a DEBUG log message. */
    fun d(message: String)

    /** Send an ERROR message with its [throwable]. */
    fun e(throwable: Throwable, message: String)

    /** Send an INFO log message. */
    fun i(message: String)

    /** Send a VERBOSE log message. */
    fun v(message: String)

    /** Send a WARNING message with its [throwable]. */
    fun w(throwable: Throwable, message: String)

    /** Send a WHAT A TERRIBLE FAILURE log message with its [throwable]. */
    fun wtf(throwable: Throwable, message: String)

    /** Send only an ERROR with its [throwable]. */
    fun e(throwable: Throwable)

    /** Send only a WARNING with its [throwable]. */
    fun w(throwable: Throwable)

    /** Send only a WHAT A TERRIBLE FAILURE log message with its [throwable]. */
    fun wtf(throwable: Throwable)

    /** Send only an ERROR message. */
    fun e(message: String)

    /** Send only a WARNING message. */
    fun w(message: String)

    /** Send only a WHAT A TERRIBLE FAILURE log message. */
    fun wtf(message: String)

    /**
     * Internal shortcuts that let SDK code log without holding a logger reference.
     */
    companion object {
        // Fifteen characters, within the 23-character tag limit that older Android releases
        // enforce in Log.isLoggable.
        const val DEFAULT_TAG: String = "LoomisTellerSDK"

        // Reads LoomisTellerSdk.logger on every call instead of caching it, so whichever logger is
        // set at call time receives the message.
        internal fun d(message: String) = LoomisTellerSdk.logger.d(message)

        internal fun e(throwable: Throwable, message: String) =
            LoomisTellerSdk.logger.e(throwable, message)

        internal fun i(message: String) = LoomisTellerSdk.logger.i(message)

        internal fun v(message: String) = LoomisTellerSdk.logger.v(message)

        internal fun w(throwable: Throwable, message: String) =
            LoomisTellerSdk.logger.w(throwable, message)

        internal fun wtf(throwable: Throwable, message: String) =
            LoomisTellerSdk.logger.wtf(throwable, message)

        // These throwable-only overloads leave the message to the logger implementation;
        // AndroidSdkLogger passes null.
        internal fun e(throwable: Throwable) = LoomisTellerSdk.logger.e(throwable)

        internal fun w(throwable: Throwable) = LoomisTellerSdk.logger.w(throwable)

        internal fun wtf(throwable: Throwable) = LoomisTellerSdk.logger.wtf(throwable)

        internal fun e(message: String) = LoomisTellerSdk.logger.e(message)

        internal fun w(message: String) = LoomisTellerSdk.logger.w(message)

        internal fun wtf(message: String) = LoomisTellerSdk.logger.wtf(message)
    }
}
