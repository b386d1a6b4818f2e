/*
 * Pairs an intent builder for the refund action with RefundResultParser, so launching with
 * RefundData yields a RefundResult.
 */
package com.ixvilin.teller.sdk.refund

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

/**
 * Action string passed to the intent builder.
 */
const val REFUND_ACTION = "com.ixvilin.teller.sdk.REFUND_TRANSACTION"

/**
 * Starts a card refund for the provided [RefundData].
 */
class StartRefundTransaction : TellerActivityResultContract<RefundData, RefundResult>(
    intentBuilder = ParcelableDataIntentBuilder(REFUND_ACTION),
    resultParser = RefundResultParser()
)
