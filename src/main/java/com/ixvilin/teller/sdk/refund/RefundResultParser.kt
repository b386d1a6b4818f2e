/*
 * Reads the RefundResult parcelable stored under "result-arg" in the Intent returned by the refund
 * Activity.
 */
package com.ixvilin.teller.sdk.refund

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

/**
 * Parses the Activity result returned from the refund contract.
 *
 */
class RefundResultParser : ResultParser<RefundResult> {
    override fun parse(intent: Intent?): RefundResult {
        val result = when {
            intent == null -> null
            // Typed lookup exists from API 33 on; earlier versions use the deprecated untyped
            // getter.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getParcelableExtra("result-arg", RefundResult::class.java)
            else -> @Suppress("DEPRECATION") intent.getParcelableExtra<RefundResult>("result-arg")
        }
        // A null Intent or absent extra yields NoRefundResult, so callers never receive null.
        return result ?: RefundResult.NoRefundResult
    }
}
