/*
 * Turns the Intent handed back after printing into a PrintResult by reading the Parcelable stored
 * under "result-arg". The platform version decides whether the typed or the untyped lookup is
 * used.
 */
package com.ixvilin.teller.sdk.hardware.print

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

class PrintResultParser : ResultParser<PrintResult> {
    override fun parse(intent: Intent?): PrintResult {
        // A null intent and a missing "result-arg" extra both end in NoPrintResult rather than an
        // exception.
        if (intent != null) {
            // The typed lookup is only available from API 33 on
            val result: PrintResult? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("result-arg", PrintResult::class.java)
            } else {
                // Older platforms need the untyped call; the suppression only silences its
                // deprecation warning.
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("result-arg")
            }
            if (result != null) {
                return result
            }
        }
        return PrintResult.NoPrintResult
    }
}
