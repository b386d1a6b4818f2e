/*
 * The closed set of outcomes a print request reports, each Parcelable so it can travel in an
 * Intent extra.
 */
package com.ixvilin.teller.sdk.hardware.print

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface PrintResult : Parcelable {

    @Parcelize
    data object Success : PrintResult

    @Parcelize
    data class Failure(val reason: String) : PrintResult

    /**
     * Returned by PrintResultParser when no result could be read at all.
     */
    @Parcelize
    data object NoPrintResult : PrintResult
}
