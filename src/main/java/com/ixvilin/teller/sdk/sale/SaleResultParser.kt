/*
 * Reads the SaleResult from the returned Intent's result-arg extra, choosing the typed or
 * deprecated getter by API level.
 */
package com.ixvilin.teller.sdk.sale

import android.content.Intent
import android.os.Build

import com.ixvilin.teller.sdk.common.ResultParser

internal class SaleResultParser : ResultParser<SaleResult> {
  override fun parse(intent: Intent?): SaleResult {
    // The typed getter is only available from API 33 on
    val result = intent?.let {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        it.getParcelableExtra("result-arg", SaleResult::class.java)
      } else {
        @Suppress("DEPRECATION")
        it.getParcelableExtra<SaleResult>("result-arg")
      }
    }
    // A null intent and an absent extra both end here, so callers never receive null.
    return result ?: SaleResult.NoSaleResult
  }
}
