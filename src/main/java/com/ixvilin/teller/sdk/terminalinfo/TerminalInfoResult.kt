/*
 * Sealed, parcelable outcomes of a terminal-info request: success with device details, no result,
 * or failure.
 */
package com.ixvilin.teller.sdk.terminalinfo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface TerminalInfoResult : Parcelable {

    /**
     * Only the Teller version and serial number are required; the other details default to null.
     */
    @Parcelize
    data class Success(
        val tellerVersion: String,
        val serialNumber: String,
        val firmwareVersion: String? = null,
        val deviceModel: String? = null,
        val networkType: NetworkType? = null,
        val vendorAppVersions: Map<String, String>? = null
    ) : TerminalInfoResult

    /**
     * The parser returns this when the intent or its extra is absent.
     */
    @Parcelize
    data object NoTerminalInfoResult : TerminalInfoResult

    @Parcelize
    data object Failure : TerminalInfoResult
}
