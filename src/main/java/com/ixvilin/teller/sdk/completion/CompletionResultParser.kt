/*
 * Turns the Intent that the completion activity returns into a CompletionResult. It reads the
 * parcelable under "result-arg" and falls back to NoCompletionResult when the intent is null or
 * the extra is absent.
 */
package com.ixvilin.teller.sdk.completion

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

class CompletionResultParser : ResultParser<CompletionResult> {
    override fun parse(intent: Intent?): CompletionResult {
        return intent
            ?.let {
                // API 33 and later use the class-typed getter, while older releases need the
                // deprecated reified form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra("result-arg", CompletionResult::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelableExtra<CompletionResult>("result-arg")
                }
            }
            ?: CompletionResult.NoCompletionResult
    }
}
