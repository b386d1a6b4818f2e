/*
 * Activity-result contract for gift card balance lookups: it takes GiftCardBalanceData, builds its
 * intent with GIFT_CARD_BALANCE_ACTION, and GiftCardBalanceResultParser decodes the reply.
 */
package com.ixvilin.teller.sdk.giftcardbalance

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

const val GIFT_CARD_BALANCE_ACTION = "com.ixvilin.teller.sdk.GIFT_CARD_BALANCE_TRANSACTION"

class StartGiftCardBalanceTransaction : TellerActivityResultContract<GiftCardBalanceData, GiftCardBalanceResult>(
    intentBuilder = ParcelableDataIntentBuilder(GIFT_CARD_BALANCE_ACTION),
    resultParser = GiftCardBalanceResultParser(),
)
