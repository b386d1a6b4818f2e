/*
 * Activity result contract that builds the launch intent for the GET_REPORT action from ReportData
 * and turns the reply into a ReportResult with GetReportResultParser.
 */
package com.ixvilin.teller.sdk.reports

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

const val GET_REPORT_ACTION = "com.ixvilin.teller.sdk.GET_REPORT"

class StartGetReport : TellerActivityResultContract<ReportData, ReportResult>(
    intentBuilder = ParcelableDataIntentBuilder(GET_REPORT_ACTION),
    resultParser = GetReportResultParser(),
)
