/*
 * Report kinds a caller can request; @Keep blocks shrinking from removing or renaming them.
 */
package com.ixvilin.teller.sdk.reports

import androidx.annotation.Keep

@Keep
enum class ReportType {
    X,
    Z,
}
