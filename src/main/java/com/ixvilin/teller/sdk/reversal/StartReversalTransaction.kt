/*
 * Wires reversal into the activity-result API: ReversalData is packed into an intent carrying
 * REVERSAL_ACTION, and the returned intent is parsed into a ReversalResult.
 */
package com.ixvilin.teller.sdk.reversal

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

const val REVERSAL_ACTION = "com.ixvilin.teller.sdk.REVERSAL_TRANSACTION"

class StartReversalTransaction : TellerActivityResultContract<ReversalData, ReversalResult>(
    ParcelableDataIntentBuilder(REVERSAL_ACTION),
    ReversalResultResultParser(),
)
