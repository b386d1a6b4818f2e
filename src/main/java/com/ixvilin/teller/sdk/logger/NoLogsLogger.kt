/*
 * Implements SdkLogger with every method doing nothing, so assigning it where
 * LoomisTellerSdk.logger is read silences all SDK output.
 */
package com.ixvilin.teller.sdk.logger

object NoLogsLogger : SdkLogger {
    /**
     * Each override returns Unit at once, so messages and throwables are dropped without being
     * formatted or stored.
     */
    override fun d(message: String) = Unit
    override fun e(throwable: Throwable, message: String) = Unit
    override fun i(message: String) = Unit
    override fun v(message: String) = Unit
    override fun w(throwable: Throwable, message: String) = Unit
    override fun wtf(throwable: Throwable, message: String) = Unit
    override fun e(throwable: Throwable) = Unit
    override fun w(throwable: Throwable) = Unit
    override fun wtf(throwable: Throwable) = Unit
    override fun e(message: String) = Unit
    override fun w(message: String) = Unit
    override fun wtf(message: String) = Unit
}
