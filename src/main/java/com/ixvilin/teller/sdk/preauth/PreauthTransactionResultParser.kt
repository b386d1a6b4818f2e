package com.ixvilin.teller.sdk.preauth

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

/**
 * A parser for the Teller's preauth transaction result.
 */
internal class PreauthTransactionResultParser : ResultParser<PreauthResult> {

  /**
   * Needed for the untyped getParcelableExtra used below API 33.
   */
  @Suppress("DEPRECATION")
  override fun parse(intent: Intent?): PreauthResult {
    // A null intent or a missing extra both fall back to NoPreauthResult, so parse never returns
    // null.
    return  intent?.let {
      // API 33 added the type-safe overload; older versions only have the untyped one
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        it.getParcelableExtra("result-arg", PreauthResult::class.java)
      } else {
        it.getParcelableExtra<PreauthResult>("result-arg")
      }
    }
      ?: PreauthResult.NoPreauthResult
  }
}
