/*
 * Holds the SDK-wide logger: it starts as AndroidSdkLogger, disableLogger installs NoLogsLogger,
 * and enableLogger installs the given logger or the default.
 */
package com.ixvilin.teller.sdk

import com.ixvilin.teller.sdk.logger.AndroidSdkLogger
import com.ixvilin.teller.sdk.logger.NoLogsLogger
import com.ixvilin.teller.sdk.logger.SdkLogger

object LoomisTellerSdk {
    internal var logger: SdkLogger = AndroidSdkLogger

    @JvmStatic
    fun disableLogger() { logger = NoLogsLogger }

    @JvmStatic
    @JvmOverloads
    fun enableLogger(logger: SdkLogger = AndroidSdkLogger){
        this.logger = logger
    }
}
