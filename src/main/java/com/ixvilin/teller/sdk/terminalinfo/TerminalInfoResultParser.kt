/*
 * Turns a returned intent into a TerminalInfoResult read from the "result-arg" extra.
 */
package com.ixvilin.teller.sdk.terminalinfo

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

/**
 * ResultParser for parsing [TerminalInfoResult].
 *
 * @see StartTerminalInfo
 */
class TerminalInfoResultParser: ResultParser<TerminalInfoResult> {
    /**
     * A null intent or a missing extra both give NoTerminalInfoResult, never null.
     */
    override fun parse(intent: Intent?): TerminalInfoResult = 
        intent 
            ?.let {
                // Android 13 and later use the typed overload; older versions use the deprecated
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) 
                    it.getParcelableExtra("result-arg", TerminalInfoResult::class.java)
                else 
                    @Suppress("DEPRECATION")
                    it.getParcelableExtra<TerminalInfoResult>("result-arg")
            }
            ?: TerminalInfoResult.NoTerminalInfoResult
}
