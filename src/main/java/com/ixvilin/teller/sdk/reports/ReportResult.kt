/*
 * Closed set of report outcomes, all Parcelable so GetReportResultParser can read them from the
 * reply Intent's result-arg extra.
 */
package com.ixvilin.teller.sdk.reports

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.jvm.JvmInline

sealed interface ReportResult : Parcelable {

    @Parcelize
    data object NoReportResult : ReportResult

    @JvmInline
    @Parcelize
    value class Failure(
        val reason: String
    ) : ReportResult

    /**
     * Figures come in count and amount pairs per transaction category; receipt may be null.
     */
    @Parcelize
    data class Available(
        val saleCount: Long,
        val saleAmount: Long,
        val refundCount: Long,
        val refundAmount: Long,
        val completionCount: Long,
        val completionAmount: Long,
        val cashbackCount: Long,
        val cashbackAmount: Long,
        val gratuityCount: Long,
        val gratuityAmount: Long,
        val receipt: String?,
    ) : ReportResult
}
