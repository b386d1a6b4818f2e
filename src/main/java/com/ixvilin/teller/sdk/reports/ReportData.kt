/*
 * Request payload naming the report type; printing defaults to on.
 */
package com.ixvilin.teller.sdk.reports

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReportData(
    val reportType: ReportType,
    val printReport: Boolean = true,
) : Parcelable
