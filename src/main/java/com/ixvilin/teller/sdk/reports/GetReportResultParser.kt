/*
 * Reads the report activity's reply Intent into a ReportResult, using the type-safe extra lookup
 * where available and falling back to NoReportResult.
 */
package com.ixvilin.teller.sdk.reports

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

class GetReportResultParser : ResultParser<ReportResult> {
    override fun parse(intent: Intent?): ReportResult {
        if (intent != null) {
            // Type-safe extra lookup is only available from API 33 onwards
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("result-arg", ReportResult::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<ReportResult>("result-arg")
            }
            if (result != null) {
                return result
            }
        }
        // Reached when the intent is null or has no result-arg extra, so parse never returns null.
        return ReportResult.NoReportResult
    }
}
