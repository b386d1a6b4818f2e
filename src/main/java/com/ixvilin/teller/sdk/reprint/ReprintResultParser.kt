/*
 * Reads a ReprintResult from the "result-arg" extra of the returned intent.
 */
package com.ixvilin.teller.sdk.reprint

import android.content.Intent
import android.os.Build

import com.ixvilin.teller.sdk.common.ResultParser

internal class ReprintResultParser : ResultParser<ReprintResult> {
    override fun parse(intent: Intent?): ReprintResult {
        // Android 13 and later take the class-typed lookup; older versions need the deprecated
        // untyped call.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("result-arg", ReprintResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra<ReprintResult>("result-arg")
        }
        // A null intent or missing extra gives NoReprintResult, so parse never returns null.
        return result ?: ReprintResult.NoReprintResult
    }
}
