/*
 * Extracts the ReadCardTokenResult parcelled under the "result-arg" extra of a returned intent. It
 * falls back to NoReadCardTokenResult when the intent or that extra is missing.
 */
package com.ixvilin.teller.sdk.readcardtoken

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

class ReadCardTokenResultParser : ResultParser<ReadCardTokenResult> {
    override fun parse(intent: Intent?): ReadCardTokenResult = intent?.let {
        // API 33 and later use the typed getter; older releases need the deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            it.getParcelableExtra("result-arg", ReadCardTokenResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            it.getParcelableExtra<ReadCardTokenResult>("result-arg")
        }
    }
        ?: ReadCardTokenResult.NoReadCardTokenResult
}
