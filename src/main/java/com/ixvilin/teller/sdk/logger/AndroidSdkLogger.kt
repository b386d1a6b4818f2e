/*
 * Implements SdkLogger by passing every call to android.util.Log under the shared
 * SdkLogger.DEFAULT_TAG. Each level (d, i, v, w, e, wtf) maps to the Log method of the same name.
 * Being a singleton object, it holds no state of its own.
 */
package com.ixvilin.teller.sdk.logger

import android.util.Log

object AndroidSdkLogger : SdkLogger {

    override fun d(message: String) {
        Log.d(SdkLogger.DEFAULT_TAG, message)
    }

    override fun e(throwable: Throwable, message: String) {
        Log.e(SdkLogger.DEFAULT_TAG, message, throwable)
    }

    override fun i(message: String) {
        Log.i(SdkLogger.DEFAULT_TAG, message)
    }

    override fun v(message: String) {
        Log.v(SdkLogger.DEFAULT_TAG, message)
    }

    override fun w(throwable: Throwable, message: String) {
        Log.w(SdkLogger.DEFAULT_TAG, message, throwable)
    }

    /**
     * Log.wtf is meant for conditions that should never happen and, depending on device settings,
     * can do more than write a log line.
     */
    override fun wtf(throwable: Throwable, message: String) {
        Log.wtf(SdkLogger.DEFAULT_TAG, message, throwable)
    }

    /**
     * The throwable-only overloads pass null as the message argument of the three-argument Log
     * calls.
     */
    override fun e(throwable: Throwable) {
        Log.e(SdkLogger.DEFAULT_TAG, null, throwable)
    }

    override fun w(throwable: Throwable) {
        Log.w(SdkLogger.DEFAULT_TAG, null, throwable)
    }

    override fun wtf(throwable: Throwable) {
        Log.wtf(SdkLogger.DEFAULT_TAG, null, throwable)
    }

    override fun e(message: String) {
        Log.e(SdkLogger.DEFAULT_TAG, message)
    }

    override fun w(message: String) {
        Log.w(SdkLogger.DEFAULT_TAG, message)
    }

    override fun wtf(message: String) {
        Log.wtf(SdkLogger.DEFAULT_TAG, message)
    }
}
