/*
 * Turns the intent returned by a reversal into a ReversalResult, reading it from the "result-arg"
 * extra.
 */
package com.ixvilin.teller.sdk.reversal

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

class ReversalResultResultParser : ResultParser<ReversalResult> {
    override fun parse(intent: Intent?): ReversalResult {
        intent?.let {
            // API 33 and later use the typed overload; older versions fall back to the deprecated
            // untyped call.
            val result =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra("result-arg", ReversalResult::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelableExtra<ReversalResult>("result-arg")
                }
            // A null intent and a missing extra both end in NoReversalResult, so parse never
            // returns null.
            result?.let { return it }
        }

        return ReversalResult.NoReversalResult
    }
}
