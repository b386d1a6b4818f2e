/*
 * Declares the activity-result contract for completion transactions, pairing an intent builder for
 * COMPLETION_ACTION with CompletionResultParser to decode the reply.
 */
package com.ixvilin.teller.sdk.completion

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

const val COMPLETION_ACTION = "com.ixvilin.teller.sdk.COMPLETION_TRANSACTION"

class StartCompletionTransaction : TellerActivityResultContract<CompletionData, CompletionResult>(
    intentBuilder = ParcelableDataIntentBuilder(COMPLETION_ACTION),
    resultParser = CompletionResultParser(),
)
