/*
 * Decodes the gift card balance reply Intent into a GiftCardBalanceResult read from the
 * "result-arg" extra. It returns NoGiftCardBalanceResult when the intent is null or holds no such
 * extra.
 */
package com.ixvilin.teller.sdk.giftcardbalance

import android.content.Intent
import android.os.Build
import com.ixvilin.teller.sdk.common.ResultParser

class GiftCardBalanceResultParser : ResultParser<GiftCardBalanceResult> {
    override fun parse(intent: Intent?): GiftCardBalanceResult {
        return intent
            ?.let {
                // The class-typed getter only exists from API 33, so earlier versions fall back to
                // the deprecated form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra("result-arg", GiftCardBalanceResult::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelableExtra<GiftCardBalanceResult>("result-arg")
                }
            }
            ?: GiftCardBalanceResult.NoGiftCardBalanceResult
    }
}
